/*
 * View that pans and zooms a tiled map from a TileSource. Its state is an integer tile level plus
 * a float scale applied to the canvas about the view centre, with scroll held in unscaled pixels
 * of the current level. Pinches change scale directly; double taps, zoom buttons and smooth zoomTo
 * calls run a ScaleAnimation whose listener writes the new scale. Every path ends in
 * rescaleToZoom, which switches level when scale drifts far enough, rescales the limits by powers
 * of two, keeps the centre fixed and re-clamps the scroll.
 */
package com.cynovik.smartguide.map;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ZoomButtonsController;

/**
 * Simple tile map viewer widget.
 * 
 */
public class TileMapView extends ViewGroup implements GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener {

	protected final TileSource tileProvider;

	/**
	 * Current display scale of the tiles.
	 */
	protected float scale = 1.0f;

	/**
	 * When set, neither the scroll bounds nor the range of drawn tiles are
	 * limited to the map area.
	 */
	protected boolean wrapTiles = false;

	/**
	 * The smallest zoom level to be used.
	 */
	protected int minZoom;
	/**
	 * The largest zoom level to be used. This must be supported by the provided
	 * TileProvider.
	 */
	protected int maxZoom;

	/**
	 * The current zoom level.
	 */
	protected int zoom;

	protected int tileSize;

	private final GestureDetector gestureDetector;

	/**
	 * Scale at which the map's width fills the view's width, set by updateMinScale and multiplied
	 * by 2^-zoomAdjust on each level change.
	 */
	protected float minScale;

	/**
	 * Starts at 1.1 at maxZoom and, like minScale, doubles for each level dropped, so one level
	 * down it is 2.2.
	 */
	protected float maxScale;

	protected int mapWidth;

	protected int mapHeight;

	/**
	 * Scroll bounds of the view.
	 */
	protected int minScrollX = Integer.MIN_VALUE;

	protected int maxScrollX = Integer.MAX_VALUE;

	protected int minScrollY = Integer.MIN_VALUE;

	protected int maxScrollY = Integer.MAX_VALUE;

	protected ZoomButtonsController zoomControls;

	protected int bottomPadding = 0;

	protected final Paint paint = new Paint();

	protected final Rect clipBounds = new Rect();

	// --- Things for animated/smooth zoom (actual zoom)
	private ScaleAnimation zoomInAnimation;

	private ScaleAnimation zoomOutAnimation;

	private ZoomAnimationListener animationListener = new ZoomAnimationListener(
			this, 1.0f);

	/**
	 * Set by the zoom animation listener while an animation runs; zoomTo defers and zoomIn and
	 * zoomOut refuse while it is true.
	 */
	boolean animating = false;

	private ScrollAnimator scroller = null;

	/**
	 * Set when a pinch begins and cleared on a single-pointer up or cancel; onScroll ignores drags
	 * while it is set.
	 */
	boolean pinching = false;

	// //// Multitouch stuff
	private final boolean multiTouch;

	/**
	 * Null when the device lacks multitouch, so every use first checks multiTouch.
	 */
	private final ScaleGestureDetector scaleDetector;

	private ScaleGestureDetector.OnScaleGestureListener scaleListener = new PinchZoomListener(
			this);

	/**
	 * Initializes the zoom-view with the given tile provider.
	 * 
	 * @param context
	 */
	public TileMapView(final Context context, TileSource tileProvider) {
		super(context);
		this.tileProvider = tileProvider;
		wrapTiles =false;
		tileSize = this.tileProvider.getTileSize();
		minZoom = this.tileProvider.getMinZoom();
		maxZoom = this.tileProvider.getMaxZoom();
		// Starts at the finest level; before layout getWidth() is 0, so updateMinScale computes 0,
		// equal to the initial minScale, and does nothing, which matters because scroller and
		// zoomControls do not exist yet.
		zoom = maxZoom;
		mapWidth = this.tileProvider.getWidthPixels(zoom);
		mapHeight = this.tileProvider.getHeightPixels(zoom);
		maxScale = 1.1f;
		updateMinScale();
		updateScrollBounds();
		gestureDetector = new GestureDetector(context, this);

		final PackageManager pm = context.getPackageManager();
		multiTouch = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
		if (this.multiTouch) {
			scaleDetector = new ScaleGestureDetector(context, scaleListener);
		} else {
			scaleDetector = null;
		}
		scroller = new ScrollAnimator(this);
		zoomControls = new ZoomButtonsController(this);
		zoomControls.setAutoDismissed(true);
		zoomControls.setOnZoomListener(new ZoomButtonListener(this));

		// Fixed 2x and 0.5x animations about the view centre share animationListener, whose target
		// zoomIn and zoomOut set before starting them.
		zoomInAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		zoomOutAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		zoomInAnimation.setDuration(500);
		zoomOutAnimation.setDuration(500);
		zoomInAnimation.setAnimationListener(animationListener);
		zoomOutAnimation.setAnimationListener(animationListener);
		// ViewGroups skip onDraw by default; this turns drawing back on.
		this.setWillNotDraw(false);
	}

	/**
	 * Floor keeps negative coordinates on the correct tile: -10 with 256-pixel tiles gives -1,
	 * where a plain cast would give 0.
	 */
	private static int toTileIndex(float coordinate, float tileSizeWithScale) {
		return (int) Math.floor(coordinate / tileSizeWithScale);
	}

	/**
	 * Maps any index, negative included, into 0..divideBy-1: with divideBy 4, -1 gives wrapped 0,
	 * then -1 + 4 = 3, and 5 gives 1.
	 */
	private static int wrapIndex(int index, int divideBy) {
		int wrapped = index / divideBy;
		index = index - (wrapped - 1) * divideBy;
		index = index % divideBy;
		return index;
	}

	private void updateMinScale() {
		// A 480-pixel view over a 1920-pixel map gives 0.25; a smaller current scale animates up
		// to it, otherwise rescaleToZoom refreshes level and bounds.
		float newMinScale = (float) getWidth() / this.mapWidth;
		if (newMinScale != this.minScale) {
			this.minScale = newMinScale;
			if (this.scale < newMinScale) {
				zoomTo(newMinScale, true);
			} else {
				rescaleToZoom();
			}
		}
	}

	private void updateZoomControls() {
		zoomControls.setZoomInEnabled(canZoomIn());
		zoomControls.setZoomOutEnabled(canZoomOut());
	}

	private boolean canZoomIn() {
		// Zoom in only when doubling stays under maxScale: at maxScale 1.1, scale 0.5 qualifies
		// (1.0) but 0.6 does not (1.2).
		return (scale * 2.0 < this.maxScale);
	}

	private boolean canZoomOut() {
		return (scale * 0.5 > this.minScale);
	}

	public final TileSource getTileProvider() {
		return tileProvider;
	}

	public final void zoomTo(float newScale, boolean smooth) {
		// While animating the request is retried after 300 ms; a smooth zoom animates by the ratio
		// newScale / scale (0.5 to 1 animates to 2x) and its own listener applies newScale at the
		// end; otherwise scale is set at once.
		if (animating) {
			postDelayed(new DelayedZoom(this, newScale, smooth), 300);
		} else if (smooth) {
			ScaleAnimation animation = new ScaleAnimation(1.0f, (newScale / scale),
					1.0f, (newScale / scale), Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setAnimationListener(new ZoomAnimationListener(this,
					newScale));

			this.startAnimation(animation);
		} else {
			scale = newScale;
			rescaleToZoom();
		}
	}

	final void rescaleToZoom() {
		// The first loop scans up from minZoom and takes the coarsest level whose threshold 2^diff
		// * 1.3 covers scale: at zoom 16, minZoom 12 and scale 0.3, levels 12 and 13 give 0.081
		// and 0.1625, level 14 gives 0.325, so zoomAdjust is -2 and scale becomes 1.2.
		int zoomAdjust = 0;
		// Find layer to change to if scale out of range
		for (int i = minZoom; i < zoom; i++) {
			int zoomDiff = i - zoom;
			// Is current zoom level good enough?
			if (scale <= Math.pow(2, zoomDiff) * 1.3) {
				zoomAdjust = zoomDiff;
				break;
			}
		}
		// Only when no coarser level applies does it look for a finer one, scanning down from
		// maxZoom for the first level with scale >= 2^diff: at zoom 14, maxZoom 16 and scale 2.5
		// it picks 15 and scale becomes 1.25.
		if (0 == zoomAdjust) {
			for (int i = maxZoom; i > zoom; i--) {
				int zoomDiff = i - zoom;
				if (this.scale >= Math.pow(2, zoomDiff)) {
					zoomAdjust = zoomDiff;
					break;
				}
			}
		}
		// Rescale at different zoom-level?
		int newCenterX = this.getScrollX()
				+ this.tileProvider.getLeftPixels(this.zoom);
		int newCenterY = this.getScrollY()
				+ this.tileProvider.getTopPixels(this.zoom);
		if (zoomAdjust != 0) {
			this.zoom += zoomAdjust;
			double zoomAdj = Math.pow(2, -zoomAdjust);
			this.mapWidth = this.tileProvider.getWidthPixels(this.zoom);
			this.mapHeight = this.tileProvider.getHeightPixels(this.zoom);
			this.maxScale *= zoomAdj;
			this.minScale *= zoomAdj;
			this.scale *= zoomAdj;
			// newCenterX and newCenterY are scroll positions in whole-map pixels; adding half the
			// view, dividing by zoomAdj and subtracting half the view keeps the point at the view
			// centre fixed across the level change.
			newCenterX = (int) ((newCenterX + this.getWidth() / 2.0f) / zoomAdj)
					- this.getWidth() / 2;
			newCenterY = (int) ((newCenterY + this.getHeight() / 2.0f) / zoomAdj)
					- this.getHeight() / 2;
			this.requestLayout();
		}
		int curX = newCenterX - this.tileProvider.getLeftPixels(this.zoom);
		int curY = newCenterY - this.tileProvider.getTopPixels(this.zoom);
		// Bounds are recomputed for the new scale and map size before clamping, so the restored
		// position is valid at the new level.
		this.updateZoomControls();
		this.updateScrollBounds();
		this.scrollClamped(curX, curY, false);
	}

	public final void setBottomPadding(int padding) {
		this.bottomPadding = padding;
		updateScrollBounds();
	}

	private void updateScrollBounds() {
		// Recomputed only while wrapTiles is false. Bounds are in unscaled map pixels with the
		// canvas scaled about the view centre. Width 480 at scale 0.5 gives minScrollX 240 and
		// maxScrollX mapWidth - 720.
		if ((!this.wrapTiles)) {
			double factor = 1.0 / scale;
			this.minScrollX = ((int) (((factor - 1.0) * this.getWidth()) / 2.0));
			this.minScrollY = ((int) (((factor - 1.0) * this.getHeight()) / 2.0));
			this.maxScrollX = (int) (this.mapWidth - (((factor + 1.0) * this
					.getWidth()) / 2.0));
			this.maxScrollY = (int) (this.mapHeight - (((factor + 1.0) * this
					.getHeight()) / 2.0));
			// Prevent scrolling if map too small
			if (this.maxScrollY < this.minScrollY) {
				this.maxScrollY = this.minScrollY;
			}
			// Lowers minScrollY by the padding in unscaled pixels, so padding 100 at scale 0.5
			// allows 200 more pixels of upward scroll.
			this.minScrollY -= this.bottomPadding / this.scale;
		}
	}

	/**
	 * The invalidate flag picks an animated scroll, handing ScrollAnimator the offset from the
	 * current position, over an immediate scrollTo and redraw.
	 */
	protected final void scrollClamped(int x, int y, boolean invalidate) {
		if (x < minScrollX) {
			x = minScrollX;
		} else if (x > maxScrollX) {
			x = maxScrollX;
		}
		if (y < minScrollY) {
			y = minScrollY;
		} else if (y > maxScrollY) {
			y = maxScrollY;
		}
		if (invalidate) {
			scroller.startScroll(x - getScrollX(), y - getScrollY());
		} else {
			scrollTo(x, y);
			invalidate();
		}
	}

	protected final void zoomIn() {
		if (canZoomIn() && !this.animating) {
			// The target 2 is written into scale by ZoomApplyRunnable once the animation ends.
			this.animationListener.targetScale = 2.0f;
			this.startAnimation(this.zoomInAnimation);
		}
	}

	protected final void zoomOut() {
		if (canZoomOut() && !this.animating) {
			this.animationListener.targetScale = 0.5f;
			this.startAnimation(this.zoomOutAnimation);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		updateZoomControls();
	}

	@Override
	protected void onDetachedFromWindow() {
		zoomControls.setVisible(false);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onDoubleTap(final MotionEvent e) {
		zoomIn();
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(final MotionEvent e) {
		// noop
		return false;
	}

	/**
	 * Returning true makes the GestureDetector report ACTION_DOWN as consumed, so the view keeps
	 * receiving the rest of the gesture.
	 */
	@Override
	public boolean onDown(final MotionEvent e) {
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int x = getScrollX() + this.getWidth() / 2;
		final int y = getScrollY() + this.getHeight() / 2;
		int layer = canvas.save();
		canvas.scale(scale, scale, x, y);
		// Get inner rectangle that will need tiles
		canvas.getClipBounds(clipBounds);
		// Figure out which tiles we need, consider scale as we draw with it
		final int sizeX = tileSize;
		final int sizeY = tileSize;
		final int xCnt = (int) Math.ceil(mapWidth / (float) sizeX);
		final int yCnt = (int) Math.ceil(mapHeight / (float) sizeY);
		// Scaling about the centre first makes getClipBounds return the visible area in unscaled
		// map pixels; with 256-pixel tiles a clip from x 300 to 900 needs columns 1 to 3.
		int startX = toTileIndex(clipBounds.left, sizeX);
		int endX = toTileIndex(clipBounds.right, sizeX);
		int startY = toTileIndex(clipBounds.top, sizeY);
		int endY = toTileIndex(clipBounds.bottom, sizeY);
		// While wrapTiles is false, the range is kept to the map's tiles. Otherwise wrapIndex
		// repeats tiles beyond the edges.
		if (!this.wrapTiles) {
			startX = Math.max(startX, 0);
			startY = Math.max(startY, 0);
			endX = Math.min(endX, xCnt - 1);
			endY = Math.min(endY, yCnt - 1);
		}

		// --- Draw the tiles
		for (int row = startY; row <= endY; row++) {
			for (int col = startX; col <= endX; col++) {
				int wrappedX = wrapIndex(col, xCnt);
				int wrappedY = wrapIndex(row, yCnt);
				TileIndex index = new TileIndex(zoom, wrappedX, wrappedY);
				// During a pinch getTile is asked for cached tiles only, so a frame never waits on
				// a tile read.
				final Bitmap tile = tileProvider.getTile(index,
						!multiTouch || !scaleDetector.isInProgress());
				if (tile != null) {
					// Tiles are placed at the unwrapped col and row, so a wrapped tile repeats at
					// its on-screen position.
					canvas.drawBitmap(tile, sizeX * col, sizeY * row, paint);
				}
			}
		}
		canvas.restoreToCount(layer);
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2,
			final float velocityX, final float velocityY) {
		// Fling is disabled
		return false;
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t,
			final int r, final int b) {
		// Noop
	}

	@Override
	public void onLongPress(final MotionEvent e) {
		// noop
	}

	@Override
	protected void onMeasure(final int wMeasureSpec, final int hMeasureSpec) {
		 super.onMeasure(wMeasureSpec, hMeasureSpec);
	}

	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
			final float distanceX, final float distanceY) {
		// Moves only while pinching is false. A component is dropped entirely when it would
		// pass a bound.
		if (!pinching) {
			zoomControls.setVisible(true);
			float x = distanceX;
			float y = distanceY;
			if ((x < 0 && getScrollX() + x < minScrollX)
					|| ((x >= 0) && (getScrollX() + x >= maxScrollX))) {
				x = 0.0f;
			}
			if ((y < 0 && getScrollY() + y < minScrollY)
					|| ((y > 0) && (getScrollY() + y >= maxScrollY))) {
				y = 0.0f;
			}
			scrollBy((int) x, (int) y);
				return true;
		}
		return false;
	}

	@Override
	public void onShowPress(final MotionEvent e) {
	}

	@Override
	public boolean onSingleTapConfirmed(final MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e) {
		return false;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth,
			int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		updateMinScale();
		updateScrollBounds();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean eventConsumed = true;
		// Stop a running scroll animation
		removeCallbacks(scroller);
		// Multi-pointer events go to the pinch detector only when minScale < maxScale leaves room
		// to zoom, and count as consumed.
		if (this.multiTouch && event.getPointerCount() > 1) {
			if ((minScale < maxScale)) {
				scaleDetector.onTouchEvent(event);
			}
		} else {
			eventConsumed = gestureDetector.onTouchEvent(event);
			// The last finger's ACTION_UP has one pointer, so it arrives here and ends the pinch
			// state.
			if ((event.getAction() == MotionEvent.ACTION_UP)
					|| (event.getAction() == MotionEvent.ACTION_CANCEL)) {
				this.pinching = false;
			}
		}
		return eventConsumed;
	}

	@Override
	public void scrollBy(int dx, int dy) {
		// Routing scrollBy through scrollClamped keeps every drag inside the bounds.
		scrollClamped(getScrollX() + dx, getScrollY() + dy, false);
	}

	@Override
	public void setVisibility(final int visibility) {
		super.setVisibility(visibility);
		if (visibility != VISIBLE) {
			this.zoomControls.setVisible(false);
		}
	}

}
