/*
 * Draws one tour hotspot as a map marker and builds its info bubble. Marker drawables, hit
 * rectangles and bubble offsets live in static tables shared by all instances, filled on first
 * construction and indexed by kind and state. Kind is 1 for position 0, 0 for waypoints and 2 for
 * hints; state runs 0 to 3 and is set at construction and by setState. MarkerOverlay sets pixel
 * while drawing, and hitTest checks taps against the hit rectangle relative to it. The bubble view
 * is inflated once, lazily, and only for kinds 0 and 2.
 */
package com.cynovik.smartguide.map;

import com.cynovik.smartguide.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.cynovik.smartguide.model.Hint;
import com.cynovik.smartguide.model.Hotspot;
import com.cynovik.smartguide.model.Waypoint;
import com.cynovik.util.graphics.BitmapUtil;
import com.cynovik.util.ui.ImageUtils;

public final class MapMarkerOverlayItem extends BaseOverlayItem {
  /**
   * Only rows 0 and 2 are filled, so kind 1 gets a null drawable, null hit bounds and offset 0.
   */
  private static Drawable markerImages[][] = null;
  private static Rect markerBounds[][] = null;
  private static float density = 0.0F;
  private static int markerOffsets[][] = null;
  private boolean shown;
  private View.OnClickListener clickListener;
  private ImageButton button;
  private View view;
  private Context context;
  /**
   * Pixel hit rectangle for the current state, relative to the drawn point; null makes hitTest
   * fail.
   */
  private Rect hitBounds;
  /**
   * Distance from the point up to the marker top, used to lift the bubble.
   */
  private int offsetY;
  private int position;
  private int stateIndex;
  private Hotspot item;
  /**
   * Stays 0 when position is not 0 and the hotspot is neither a Waypoint nor a Hint.
   */
  private int kind;

  public MapMarkerOverlayItem(Context context, Hotspot hotspot, int position, boolean shown) {
    super(BaseOverlayItem.toGeoPoint(hotspot.getPoint()), "", "");
    hitBounds = null;
    offsetY = 0;
    this.position = 0;
    this.shown = false;
    button = null;
    view = null;
    clickListener = null;
    if (markerImages == null) {
      // The shared tables outlive any single instance, so they take resources from the application
      // context.
      Context appContext = context.getApplicationContext();
      markerImages = new BitmapDrawable[3][4];
      markerBounds = new Rect[3][4];
      markerOffsets = new int[3][4];
      Resources resources = appContext.getResources();
      density = ImageUtils.getDensity(appContext);
      markerImages[0][0] = resources.getDrawable(R.drawable.h);
      // Rectangles are in base units for density 1.5; layoutMarker converts them to pixels in
      // place, which is why it runs once per entry.
      markerBounds[0][0] = new Rect(0, 0, 34, 82);
      markerOffsets[0][0] = layoutMarker(markerImages[0][0], markerBounds[0][0], 25, -40);
      markerImages[0][1] = resources.getDrawable(R.drawable.k);
      markerBounds[0][1] = new Rect(4, 4, 30, 30);
      markerOffsets[0][1] = layoutMarker(markerImages[0][1], markerBounds[0][1], 0, 0);
      markerImages[0][2] = resources.getDrawable(R.drawable.i);
      markerBounds[0][2] = new Rect(0, 0, 43, 82);
      markerOffsets[0][2] = layoutMarker(markerImages[0][2], markerBounds[0][2], 25, -40);
      markerImages[0][3] = resources.getDrawable(R.drawable.j);
      markerBounds[0][3] = new Rect(4, 4, 30, 30);
      markerOffsets[0][3] = layoutMarker(markerImages[0][3], markerBounds[0][3], 0, 0);
      markerImages[2][0] = resources.getDrawable(R.drawable.d);
      markerBounds[2][0] = new Rect(0, 0, 34, 64);
      markerOffsets[2][0] = layoutMarker(markerImages[2][0], markerBounds[2][0], 18, -30);
      markerImages[2][1] = resources.getDrawable(R.drawable.g);
      markerBounds[2][1] = new Rect(4, 4, 32, 30);
      markerOffsets[2][1] = layoutMarker(markerImages[2][1], markerBounds[2][1], 0, 0);
      markerImages[2][2] = resources.getDrawable(R.drawable.e);
      markerBounds[2][2] = new Rect(0, 0, 34, 64);
      markerOffsets[2][2] = layoutMarker(markerImages[2][2], markerBounds[2][2], 18, -30);
      markerImages[2][3] = resources.getDrawable(R.drawable.f);
      markerBounds[2][3] = new Rect(4, 4, 32, 30);
      markerOffsets[2][3] = layoutMarker(markerImages[2][3], markerBounds[2][3], 0, 0);
    }
    this.context = context;
    item = hotspot;
    this.position = position;
    // shown true starts the marker in state 1 and marks it as already shown. Otherwise it starts in
    // state 3, not yet shown.
    if (shown) {
      stateIndex = 1;
      this.shown = true;
    } else {
      stateIndex = 3;
    }
    // Position 0 takes kind 1 whatever the hotspot's type.
    if (position == 0) {
      kind = 1;
    } else if (hotspot instanceof Waypoint) {
      kind = 0;
    } else if (hotspot instanceof Hint) {
      kind = 2;
    }
    hitBounds = markerBounds[kind][stateIndex];
    offsetY = markerOffsets[kind][stateIndex];
    setMarker(markerImages[kind][stateIndex]);
  }

  // Positions the drawable around the given anchor and scales the hit rectangle to the
  // screen density; returns the vertical distance from the anchor to the marker top.
  private static int layoutMarker(Drawable drawable, Rect rect, int anchorX, int anchorY) {
    // Dividing by unitsPerPixel converts base units to pixels. At density 1.5, unitsPerPixel is 1
    // and values are unchanged; at density 3, unitsPerPixel is 0.5 and values double.
    float unitsPerPixel = 1.5F / density;
    int width = drawable.getIntrinsicWidth();
    int height = drawable.getIntrinsicHeight();
    // The drawable is centred on the scaled anchor: with anchor x 25, density 1.5 and intrinsic
    // width 34, left is 25 - 17 = 8.
    int left = (int) (anchorX / unitsPerPixel) - width / 2;
    int top = (int) (anchorY / unitsPerPixel) - height / 2;
    drawable.setBounds(left, top, left + width, top + height);
    float hitLeft = rect.left / unitsPerPixel;
    float hitTop = rect.top / unitsPerPixel;
    // The hit rectangle is scaled to pixels; at density 3, rect 4,4,30,30 becomes 8,8,60,60.
    rect.set((int) hitLeft, (int) hitTop, (int) (hitLeft + rect.width() / unitsPerPixel), (int) (hitTop + rect.height() / unitsPerPixel));
    // It is then shifted by the drawable's offset so it lines up with the drawn image.
    rect.offset(left, top);
    // With anchor y -40, density 1.5 and height 82, top is -81, so 81 is returned. The bubble is
    // raised by this amount.
    return -top;
  }

  private View createView(ViewGroup viewgroup) {
    view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.h, viewgroup, false);
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    // A bounds-only decode reads the image size, and getImageFile must not be null here. An
    // outHeight of 0 means the size could not be read, and the image view is left as inflated.
    BitmapFactory.decodeFile(item.getImageFile().getAbsolutePath(), options);
    if (options.outHeight != 0) {
      ImageView imageview = (ImageView) view.findViewById(R.id.E);
      float scale = ImageUtils.getDensity(context);
      ViewGroup.LayoutParams layoutparams = imageview.getLayoutParams();
      layoutparams.height = (int) (56F * scale);
      // Height is 56 scaled by density, and width keeps the aspect ratio: a 400x300 image at
      // density 2 gives 112 high and 149 wide.
      layoutparams.width = (layoutparams.height * options.outWidth) / options.outHeight;
      imageview.setImageBitmap(BitmapUtil.decodeScaled(item.getImageFile().getAbsolutePath(), layoutparams.width, layoutparams.height));
    }
    ((TextView) view.findViewById(R.id.F)).setText(item.getTitle());
    ((TextView) view.findViewById(R.id.D)).setText(item.getSubtitle());
    button = (ImageButton) view.findViewById(R.id.C);
    // The button gets the current click listener and is tagged with the position, so the listener
    // can tell which item was tapped.
    button.setOnClickListener(clickListener);
    button.setTag(Integer.valueOf(position));
    // Tagging the view with this item maps the bubble back to its marker.
    view.setTag(this);
    return view;
  }

  public final int getKind() {
    return kind;
  }

  @Override
  public final View createBubbleView(MapView mapview) {
    // Built only once; kind 1 never gets a bubble here, so null is returned for it.
    if (view == null && (kind == 2 || kind == 0)) {
      view = createView((ViewGroup) mapview);
    }
    if (view != null) {
      // Bottom and centre-horizontal alignment centres the bubble above the marker top.
      view.setLayoutParams(new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
          MapView.LayoutParams.WRAP_CONTENT, getPoint(), 0, -offsetY,
          MapView.LayoutParams.BOTTOM | MapView.LayoutParams.CENTER_HORIZONTAL));
    }
    return view;
  }

  @Override
  public final View createBubbleView(MapOverlayView mapoverlayview) {
    if (view == null && (kind == 2 || kind == 0)) {
      view = createView((ViewGroup) mapoverlayview);
    }
    if (view != null) {
      // The MapOverlayView variant places the bubble at the hotspot's point, raised by offsetY.
      view.setLayoutParams(new OverlayLayoutParams(item.getPoint(), -offsetY));
    }
    return view;
  }

  public final void setState(int state) {
    // state must be 0 to 3. States 1 and 2 mark the marker as shown; returning to 0 or 3 does not
    // clear that.
    stateIndex = state;
    hitBounds = markerBounds[kind][stateIndex];
    offsetY = markerOffsets[kind][stateIndex];
    setMarker(markerImages[kind][stateIndex]);
    if (state == 2 || state == 1) {
      shown = true;
    }
  }

  public final void setClickListener(View.OnClickListener listener) {
    // createView reads clickListener only when the bubble is first built, so an existing button is
    // updated directly.
    if (button != null) {
      button.setOnClickListener(listener);
    }
    clickListener = listener;
  }

  @Override
  public final boolean hitTest(Point point) {
    boolean flag;
    // The tap is taken relative to pixel, the position where MarkerOverlay.drawItems last drew
    // this marker.
    if (hitBounds != null && hitBounds.contains(point.x - pixel.x, point.y - pixel.y)) {
      flag = true;
    } else {
      flag = false;
    }
    return flag;
  }

  public final int getStateIndex() {
    return stateIndex;
  }

  // Returns true only the first time the marker is reported as shown.
  public final boolean consumeFirstShow() {
    boolean flag;
    if (shown) {
      flag = false;
    } else {
      shown = true;
      flag = true;
    }
    return flag;
  }

  public final Hotspot getItem() {
    return item;
  }

  @Override
  public final Point getPixel() {
    // Returns the hotspot's stored point, which MarkerOverlay.drawItems converts with toPixel
    // before drawing.
    return item.getPoint();
  }
}
