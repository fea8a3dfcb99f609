package com.cynovik.smartguide.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cynovik.common.image.ImageTarget;

import java.util.ArrayList;

/**
 * ImageView with drawables drawn over its image at their intrinsic size. An overlay offset is
 * measured from the left/top edge, or from the right/bottom edge when negative, so (-w, -h) puts
 * a w x h overlay in the bottom-right corner.
 */
public class ThumbImageView extends ImageView implements ImageTarget {

    private final ArrayList overlays = new ArrayList();
    private final ArrayList offsets = new ArrayList();

    public ThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOverlay(Drawable overlay, int x, int y) {
        overlays.add(overlay);
        offsets.add(new Point(x, y));
        invalidate();
    }

    /**
     * Replaces all overlays with this one.
     */
    public void setOverlay(Drawable overlay, int x, int y) {
        overlays.clear();
        offsets.clear();
        addOverlay(overlay, x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < overlays.size(); i++) {
            Drawable overlay = (Drawable) overlays.get(i);
            Point offset = (Point) offsets.get(i);
            int left = offset.x < 0 ? getWidth() + offset.x : offset.x;
            int top = offset.y < 0 ? getHeight() + offset.y : offset.y;
            overlay.setBounds(left, top, left + overlay.getIntrinsicWidth(),
                    top + overlay.getIntrinsicHeight());
            overlay.draw(canvas);
        }
    }
}
