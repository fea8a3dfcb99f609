/*
 * Holds a list of map items, draws their markers and manages a single info popup shown when an
 * item is tapped or focused. It serves two hosts: the MapView, through ItemizedOverlay's draw, tap
 * and focus callbacks, and a MapOverlayView, through drawItems and handleTap. drawItems computes
 * each item's drawn pixel, and handleTap tests taps against that pixel. addItem, addItems and
 * refresh call populate so ItemizedOverlay sees the current list.
 */
package com.cynovik.smartguide.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.view.RotateAnimation;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class MarkerOverlay extends ItemizedOverlay {
  /**
   * Holds BaseOverlayItem entries; list order is both the draw order and the index ItemizedOverlay
   * uses through createItem.
   */
  protected LinkedList items;
  protected MapView mapView;
  protected ItemTapListener listener;
  protected boolean visible;
  /**
   * Latitude span at which onTouchEvent hides the overlay; the default Integer.MAX_VALUE
   * effectively never hides it.
   */
  protected int zoomThreshold;
  /**
   * Set whenever the contents change and read by getCenter, which does not reset it, so once it is
   * set the centre is recomputed on every call.
   */
  private boolean dirty;
  private GeoPoint center;
  protected MapOverlayView parentView;
  protected View popupView;

  public MarkerOverlay(Drawable drawable, MapView mapview, MapOverlayView mapoverlayview) {
    this(drawable, mapview, mapoverlayview, Integer.MAX_VALUE);
  }

  public MarkerOverlay(Drawable drawable, MapView mapview, MapOverlayView mapoverlayview, int zoomThreshold) {
    // boundCenterBottom places the default marker's bottom centre on each item's point; a null
    // drawable is passed through unchanged.
    super(drawable != null ? boundCenterBottom(drawable) : null);
    items = new LinkedList();
    mapView = null;
    parentView = null;
    popupView = null;
    listener = null;
    visible = true;
    this.zoomThreshold = Integer.MAX_VALUE;
    dirty = false;
    center = new GeoPoint(0, 0);
    mapView = mapview;
    parentView = mapoverlayview;
    this.zoomThreshold = zoomThreshold;
    // Rebuilds ItemizedOverlay's view of the list, which is still empty here.
    populate();
  }

  private void showPopup(BaseOverlayItem overlayitem, MapView mapview) {
    // Any earlier popup is removed first, so at most one popup is shown from here.
    hidePopup();
    if (overlayitem != null) {
      popupView = overlayitem.createBubbleView(mapview);
      if (popupView != null) {
        mapview.addView(popupView);
      }
    }
  }

  public final void refresh() {
    populate();
    mapView.invalidate();
    if (parentView != null) {
      parentView.invalidate();
    }
    dirty = true;
  }

  public void drawItems(Canvas canvas, MapOverlayView mapoverlayview) {
    int scrollX = mapoverlayview.getScrollX();
    // centerX and centerY are the centre of the visible area in scroll coordinates.
    int centerX = scrollX + mapoverlayview.getWidth() / 2;
    int scrollY = mapoverlayview.getScrollY();
    int centerY = scrollY + mapoverlayview.getHeight() / 2;
    Rect rect = mapoverlayview.getVisibleBounds();
    // Each point's distance from the centre is scaled by scale. For example, with scale 2, centre
    // x 240 and point x 300, the marker is drawn at 360.
    float scale = mapoverlayview.getScale();
    Iterator iterator = items.iterator();
    do {
      if (!iterator.hasNext()) {
        break;
      }
      BaseOverlayItem baseoverlayitem = (BaseOverlayItem) iterator.next();
      Point point = mapoverlayview.toPixel(baseoverlayitem.getPixel());
      // Items outside the visible bounds are disabled, so handleTap skips them until they are
      // drawn again.
      if (rect.contains(point.x, point.y)) {
        baseoverlayitem.setEnabled(true);
        int x = (int) (centerX + scale * (point.x - centerX));
        int y = (int) (centerY + scale * (point.y - centerY));
        // The scaled position is kept on the item for its hitTest.
        baseoverlayitem.pixel = new Point(x, y);
        Drawable drawable = baseoverlayitem.getMarkerDrawable();
        if (drawable != null) {
          canvas.save();
          // Translating lets the drawable's bounds, which are set relative to the anchor, land
          // around the point.
          canvas.translate(x, y);
          drawable.draw(canvas);
          canvas.restore();
        }
      } else {
        baseoverlayitem.setEnabled(false);
      }
    } while (true);
  }

  public final void setListener(ItemTapListener itemtaplistener) {
    listener = itemtaplistener;
  }

  public final void addItem(BaseOverlayItem baseoverlayitem) {
    items.add(baseoverlayitem);
    // populate runs after each addition so ItemizedOverlay's index range covers the new items.
    populate();
    dirty = true;
  }

  public final void addItems(Collection collection) {
    items.addAll(collection);
    populate();
    dirty = true;
  }

  public final void setVisible(boolean flag) {
    if (visible != flag) {
      visible = flag;
      // Redraws only when visibility actually changes.
      mapView.invalidate();
    }
  }

  public boolean handleTap(Point point, MapOverlayView mapoverlayview) {
    // The tap is converted to the same pixel space drawItems used, and the first enabled item in
    // list order whose hit test passes is taken.
    point = mapoverlayview.toPixel(point);
    Iterator iterator = items.iterator();
    while (iterator.hasNext()) {
      BaseOverlayItem baseoverlayitem = (BaseOverlayItem) iterator.next();
      if (baseoverlayitem.isEnabled() && baseoverlayitem.hitTest(point)) {
        View view = baseoverlayitem.createBubbleView(mapoverlayview);
        // Tapping the item whose bubble is already showing changes nothing but still consumes the
        // tap.
        if (view != popupView && view != null) {
          hidePopup();
          // The index is taken before the move, so the listener gets the item's old position.
          int index = items.indexOf(baseoverlayitem);
          // Move the tapped item to the end so it is drawn on top.
          iterator.remove();
          items.add(baseoverlayitem);
          popupView = view;
          mapoverlayview.addView(popupView);
          popupView.startAnimation(new RotateAnimation(270F, 360F));
          mapoverlayview.invalidate();
          if (listener != null) {
            listener.onItemSelected(index);
          }
        }
        return true;
      }
    }

    // A miss while a popup is showing plays a closing animation whose listener hides the popup at
    // its end, and the tap is consumed.
    if (popupView != null) {
      Animation animation = new RotateAnimation(0F, 90F);
      animation.setAnimationListener(new PopupDismissListener(this));
      popupView.startAnimation(animation);
      mapoverlayview.invalidate();
      return true;
    } else {
      return false;
    }
  }


  public final void hidePopup() {
    if (popupView != null) {
      // The popup may be a child of the MapView, via showPopup, or of the overlay view, via
      // handleTap, so both are asked to remove it.
      mapView.removeView(popupView);
      if (parentView != null) {
        parentView.removeView(popupView);
      }
      popupView = null;
    }
  }

  public final void focusItem(BaseOverlayItem baseoverlayitem) {
    AppLog.logDebug("ItemizedPopupOverlay", "setFocus");
    // A null item with a focused marker resets that drawable's state to 0 and leaves focus as it
    // is. Otherwise focus moves and the popup follows, and a null item only hides the popup.
    if (baseoverlayitem == null && getFocus() != null && ((BaseOverlayItem) getFocus()).getMarkerDrawable() != null) {
      Drawable drawable = ((BaseOverlayItem) getFocus()).getMarkerDrawable();
      OverlayItem.setState(drawable, 0);
    } else {
      super.setFocus(baseoverlayitem);
      showPopup(baseoverlayitem, mapView);
    }
  }

  /**
   * Called by ItemizedOverlay during populate for each index below size().
   */
  protected OverlayItem createItem(int index) {
    return (BaseOverlayItem) items.get(index);
  }

  @Override
  public void draw(Canvas canvas, MapView mapview, boolean flag) {
    if (visible) {
      super.draw(canvas, mapview, flag);
    }
  }

  public GeoPoint getCenter() {
    // The centre is recomputed only when dirty and the overlay holds items, as the integer mean of
    // E6 coordinates. For example, latitudes 64000000 and 65000000 give 64500000.
    if (dirty && !items.isEmpty()) {
      long latitude = 0;
      long longitude = 0;
      BaseOverlayItem baseoverlayitem;
      for (Iterator iterator = items.iterator(); iterator.hasNext(); longitude += baseoverlayitem.getPoint().getLongitudeE6()) {
        baseoverlayitem = (BaseOverlayItem) iterator.next();
        latitude += baseoverlayitem.getPoint().getLatitudeE6();
      }

      // The sums are kept in long so that adding many E6 coordinates does not overflow int before
      // dividing.
      latitude /= items.size();
      longitude /= items.size();
      center = new GeoPoint((int) latitude, (int) longitude);
    }
    return center;
  }

  protected boolean onTap(int index) {
    // Out-of-range indices show no popup but are still passed to the listener.
    if (index >= 0 && index < items.size()) {
      showPopup((BaseOverlayItem) getItem(index), mapView);
    }
    if (listener != null) {
      listener.onItemSelected(index);
    }
    return true;
  }

  @Override
  public boolean onTap(GeoPoint geopoint, MapView mapview) {
    // The popup is hidden before the default tap handling, which may reopen one through
    // onTap(int).
    hidePopup();
    return super.onTap(geopoint, mapview);
  }

  @Override
  public boolean onTouchEvent(MotionEvent motionevent, MapView mapview) {
    // Visibility is re-evaluated after each gesture. The overlay hides once the latitude span
    // reaches zoomThreshold.
    if (motionevent.getAction() == MotionEvent.ACTION_UP) {
      boolean flag;
      if (mapview.getLatitudeSpan() >= zoomThreshold)
        flag = false;
      else
        flag = true;
      setVisible(flag);
    }
    return super.onTouchEvent(motionevent, mapview);
  }

  @Override
  public void setFocus(OverlayItem overlayitem) {
    // Routed through focusItem so the popup follows focus changes.
    focusItem((BaseOverlayItem) overlayitem);
  }

  public int size() {
    return items.size();
  }

}
