package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 add-on MapView (not served, no tiles): a plain background with
 * its overlays drawn through a Web Mercator projection of its centre and zoom. It pans on drag,
 * passes touches and taps to the overlays and places MapView.LayoutParams children at their
 * points.
 */
public class MapView extends ViewGroup implements Projection {
	static final int MIN_ZOOM = 1, MAX_ZOOM = 21;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = MIN_ZOOM;
	int[] pendingSpan;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final GestureDetector gestures;
	private ZoomButtonsController zoomButtons;
	private boolean builtInZoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				GeoPoint point = fromPixels((int) e.getX(), (int) e.getY());
				for (int i = overlays.size() - 1; i >= 0; i--)
					if (overlays.get(i).onTap(point, MapView.this))
						return true;
				return false;
			}

			// Dragging only pans the map; there is no fling here, unlike the add-on, whose map
			// keeps moving after a fast swipe.
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				controller.setCenter(fromPixels((int) (getWidth() / 2 + dx), (int) (getHeight() / 2 + dy)));
				return true;
			}
		});
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return this;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getLatitudeSpan() {
		return fromPixels(0, 0).getLatitudeE6() - fromPixels(0, getHeight()).getLatitudeE6();
	}

	public int getLongitudeSpan() {
		return fromPixels(getWidth(), 0).getLongitudeE6() - fromPixels(0, 0).getLongitudeE6();
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public ZoomButtonsController getZoomButtonsController() {
		if (zoomButtons == null) {
			zoomButtons = new ZoomButtonsController(this);
			zoomButtons.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
				public void onVisibilityChanged(boolean visible) {
				}

				public void onZoom(boolean zoomIn) {
					if (zoomIn)
						controller.zoomIn();
					else
						controller.zoomOut();
				}
			});
		}
		return zoomButtons;
	}

	private double worldSize() {
		return 256.0 * (1 << zoom);
	}

	private static double toWorldY(double latitude) {
		double lat = Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude)));
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
	}

	public Point toPixels(GeoPoint in, Point out) {
		double size = worldSize();
		double dx = (in.getLongitudeE6() - center.getLongitudeE6()) / 1E6 / 360 * size;
		double dy = (toWorldY(in.getLatitudeE6() / 1E6) - toWorldY(center.getLatitudeE6() / 1E6)) * size;
		out.set((int) Math.round(getWidth() / 2 + dx), (int) Math.round(getHeight() / 2 + dy));
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double size = worldSize();
		double lon = center.getLongitudeE6() / 1E6 + (x - getWidth() / 2) * 360 / size;
		double worldY = toWorldY(center.getLatitudeE6() / 1E6) + (y - getHeight() / 2) / size;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingSpan != null && w > 0 && h > 0) {
			controller.zoomToSpan(pendingSpan[0], pendingSpan[1]);
			pendingSpan = null;
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		measureChildren(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point at = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			at.set(0, 0);
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				toPixels(lp.point, at);
				at.offset(lp.x, lp.y);
				int hor = lp.alignment & 7, ver = lp.alignment & 112;
				at.x -= hor == LayoutParams.CENTER_HORIZONTAL ? w / 2 : hor == LayoutParams.RIGHT ? w : 0;
				at.y -= ver == LayoutParams.CENTER_VERTICAL ? h / 2 : ver == LayoutParams.BOTTOM ? h : 0;
			}
			child.layout(at.x, at.y, at.x + w, at.y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEA, 0xE6, 0xDF));
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, true);
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (builtInZoomControls)
			getZoomButtonsController().setVisible(true);
		for (int i = overlays.size() - 1; i >= 0; i--)
			if (overlays.get(i).onTouchEvent(event, this))
				return true;
		return gestures.onTouchEvent(event);
	}

	/**
	 * Places a child at a point on the map, moved by (x, y) pixels and aligned by the gravity
	 * bits in alignment.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int LEFT = 3, RIGHT = 5, TOP = 48, BOTTOM = 80;
		public static final int CENTER_HORIZONTAL = 1, CENTER_VERTICAL = 16, CENTER = 17;
		public GeoPoint point;
		public int x, y, alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
