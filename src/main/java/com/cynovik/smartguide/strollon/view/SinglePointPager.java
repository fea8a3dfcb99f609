/*
 * A ViewPager that keeps two off-screen pages on each side and paints left and right arrow bitmaps
 * over its edges. Each arrow is drawn only when a previous or a next page exists. Horizontal
 * padding is widened by the arrow width so that page content does not sit under the arrows.
 */
package com.cynovik.smartguide.strollon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.cynovik.smartguide.strollon.R;

public class SinglePointPager extends ViewPager {

    private Bitmap leftArrow;
    private Bitmap rightArrow;
    private Paint paint;

    public SinglePointPager(Context context) {
        this(context, null);
    }

    public SinglePointPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOffscreenPageLimit(2);
        leftArrow = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_left);
        rightArrow = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_right);
        paint = new Paint();
        // Both sides grow by the left arrow bitmap's width.
        setPadding(getPaddingLeft() + leftArrow.getWidth(), getPaddingTop(),
                getPaddingRight() + leftArrow.getWidth(), getPaddingBottom());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Subtraction binds tighter than >>, so this is (height - arrowHeight) / 2; for example,
        // 300 and 60 give y = 120.
        int y = getMeasuredHeight() - leftArrow.getHeight() >> 1;
        if (getCurrentItem() > 0) {
            // Adding getScrollX keeps the arrow fixed at the visible left edge while the pager
            // content scrolls.
            canvas.drawBitmap(leftArrow, getScrollX(), y, paint);
        }
        // Needs an adapter set before drawing; for example, with 3 pages and current item 2, 3 > 3
        // is false, so no right arrow is drawn.
        if (getAdapter().getCount() > getCurrentItem() + 1) {
            canvas.drawBitmap(rightArrow, getScrollX() + getMeasuredWidth() - rightArrow.getWidth(), y, paint);
        }
    }
}
