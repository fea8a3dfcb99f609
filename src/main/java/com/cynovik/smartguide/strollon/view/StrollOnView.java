/*
 * Custom ViewGroup that runs the app's main screen and switches between modes held in the int
 * field mode: 0 while download progress shows, 1 for the welcome info, 2 and 3 for the eye-point
 * map and one selected eye point, and 4 and 5 for the tour map with its gallery and one selected
 * tour. Each switch method sets mode first, then highlights one action button and calls
 * updateButtons and updateOverlays, which read mode, and then shows or hides panels. setEyePoints
 * and setWalkTours build the marker overlays and pager adapters that the switch methods later
 * index by the same position. onMeasure and onLayout stack a top bar, the main content and the
 * action bar, and they size and place the bottom bar and lower content only when slideHandler
 * reports a pending offset.
 */
package com.cynovik.smartguide.strollon.view;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.cynovik.common.image.ImageManager;
import com.cynovik.common.image.ImageLoader;
import com.cynovik.common.image.ImageLoaderConfig;
import com.cynovik.data.node.JsonArray;
import com.cynovik.data.node.JsonObject;
import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.SmartGuideApp;
import com.cynovik.smartguide.activity.ChooseTourModeActivity;
import com.cynovik.smartguide.data.PaymentProvider;
import com.cynovik.smartguide.map.BaseOverlayItem;
import com.cynovik.smartguide.map.MarkerOverlay;
import com.cynovik.smartguide.map.PolylineOverlay;
import com.cynovik.smartguide.map.TourItem;
import com.cynovik.smartguide.model.CoordinatePoint;
import com.cynovik.smartguide.model.LocalizedTour;
import com.cynovik.smartguide.model.Tour;
import com.cynovik.smartguide.strollon.R;
import com.cynovik.smartguide.strollon.download.InfoPinFiles;
import com.cynovik.smartguide.strollon.download.InfoPoint;
import com.cynovik.smartguide.strollon.download.IntroDownloader;
import com.cynovik.smartguide.view.TourGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

public class StrollOnView extends ViewGroup implements View.OnClickListener {
	private static final String TAG = "StrollOnView";
	
	/**
	 * Background of whichever action button matches the current mode; the other buttons get a null
	 * background.
	 */
	private static int highlightColor = Color.rgb(0, 169, 167);
    
	private TextView topBarTitle;
    private ImageView topBarIcon;
	
    private ViewGroup actionBar;
    ImageButton actionUpDown;
    private ImageButton actionInfo;
    private ImageButton actionEye;
    private ImageButton actionWalk;
    
    private ViewGroup contentText;
    private TextView contentTitle;
    private TextView contentMessage;
    private SinglePointPager pointPager;
    View lowerContent;
    private View mainContent;
    private ImageView welcomeImage;
    private MapView mapView;
    MapController mapController;
    Button bottomLeftButton;
    private Button bottomRightButton;
    TextView bottomTitle;
    private TourGallery tourGallery;
    
    private ProgressBar downloadProgress;
    private int downloadTotalSize;
    private TextView downloadCurrent;
    private TextView downloadTotal;
    private String downloadTextFormat;
    
    private MarkerOverlay eyeOverlay;
    private MarkerOverlay walkOverlay;
    /**
     * One PolylineOverlay per tour, in the same order as tours, with null where a tour has no
     * route.
     */
    private ArrayList walkRoutes;
    
    private ViewGroup downloadPanel;
    private View preventClickView;

	private Drawable eyePin;
	private Drawable walkPin;
	private TextView eyePopupView;
	private ThumbLabelView walkLabelView;
	
	/**
	 * Index-aligned with the eyeOverlay items and the eyePointAdapter pages, so one index selects
	 * the same point in all three.
	 */
	InfoPoint[] eyePoints;
	ArrayList<Tour> tours;
	
	private IntroPagerAdapter eyePointAdapter;
	private TourPagerAdapter tourPagerAdapter;
	
	IntroDownloader contentLoader;

	/**
	 * Map position stored when the view stops being visible and restored once when it shows again;
	 * a null savedCenter means nothing is waiting to be restored.
	 */
	private GeoPoint savedCenter = null;
	private int savedLatSpan = -1;
	private int savedLonSpan = -1;
    
    /**
     * 0 download, 1 info, 2 eye map, 3 eye point, 4 tour gallery, 5 selected tour; it starts at 0
     * so the switchToInfo call in onFinishInflate takes effect.
     */
    int mode = 0;
    /**
     * Index into eyePoints in mode 3 and into tours in mode 5; -1 until a point or tour is picked.
     */
    int selectedIndex = -1;
    
    /**
     * Added to the height that onMeasure gives mainContent.
     */
    int extraHeight = 0;
    
    /**
     * Each helper listener and handler is built once with this view and reused every time buttons
     * or pagers are rebound.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(this);
    private View.OnClickListener startTourListener = new StopPointClickListener(this);
    private View.OnClickListener installTourListener = new InstallTourClickListener(this);
    private View.OnClickListener removeTourListener = new RemoveTourClickListener(this);
	private SlideHandler slideHandler = new SlideHandler(this);
	StrollOnDialogHandler dialogHandler = new StrollOnDialogHandler(this);
	private AudioHandler audioHandler = new AudioHandler(this);
	
	public StrollOnView(Context context) {
		this(context, null);
	}
	
	public StrollOnView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public StrollOnView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p){
		// Accepting only this class's LayoutParams is what lets onMeasure and onLayout cast child
		// params to read their margins.
		return p instanceof LayoutParams;
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}
	
	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams();
	}
	
	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}
	
	@Override
	public void onClick(View v) {
		// The up/down button does nothing while a slide animation runs; otherwise it sends message
		// 1 when no offset is pending and message 0 when one is.
		if (v==actionUpDown) {
			if (!slideHandler.isAnimating()) {
				if (!slideHandler.hasPendingOffset()) {
					slideHandler.sendEmptyMessage(1);
				} else {
					slideHandler.sendEmptyMessage(0);
				}
			}
		} else if (v==actionInfo) {
			switchToInfo();
		} else if (v==actionEye) {
			switchToEye();
		} else if (v==actionWalk) {
			AppLog.logInfo(TAG, "switch to walk");
			
			// Walk mode needs tours from setWalkTours; a click while already in mode 4 does
			// nothing, while a click from mode 5 returns to the gallery.
			if (tours != null && mode != 4) {
				mode = 4;
			
				actionUpDown.setVisibility(View.VISIBLE);
				actionInfo.setBackgroundDrawable(null);
				actionEye.setBackgroundDrawable(null);
				actionWalk.setBackgroundColor(highlightColor);
				tourGallery.setVisibility(View.VISIBLE);
				audioHandler.sendEmptyMessage(3);
		
				updateButtons();
				updateOverlays();
		
				// Centers and zooms the map to fit the whole set of tour markers.
				mapController.setCenter(walkOverlay.getCenter());
				mapController.zoomToSpan(walkOverlay.getLatSpanE6(), walkOverlay.getLonSpanE6());
				mapView.invalidate();
		
				if (downloadPanel!=null) {
					downloadPanel.setVisibility(View.GONE);	
				}
				preventClickView.setVisibility(View.GONE);
				welcomeImage.setVisibility(View.GONE);
				// The gallery adapter is built from tours in the same order, so the selected
				// gallery position indexes tours directly.
				bottomTitle.setText(tours.get(tourGallery.getSelectedItemPosition()).getSelectedLocale().getLocalizedTitle());
				contentText.setVisibility(View.GONE);
				pointPager.setVisibility(View.GONE);
			}
		} else if (v == bottomLeftButton) {
			AppLog.logInfo(TAG, "left btn clicked");
			// Passes mode as arg1 and selectedIndex as arg2, so the handler can tell an eye point
			// from a tour.
			audioHandler.obtainMessage(0, mode, selectedIndex).sendToTarget();
		}
	}

    /**
     * Shows the welcome screen with the map hidden; it is the initial screen through
     * onFinishInflate and is skipped when mode is already 1.
     */
    private void switchToInfo() {
	    AppLog.logInfo(TAG, "switch to info");
		if (mode != 1) {
			mode = 1;
			
			actionUpDown.setVisibility(View.GONE);
			actionInfo.setBackgroundColor(highlightColor);
			actionEye.setBackgroundDrawable(null);
			actionWalk.setBackgroundDrawable(null);
			tourGallery.setVisibility(View.GONE);
			audioHandler.sendEmptyMessage(3);

			updateButtons();
			updateOverlays();

			if (downloadPanel!=null) {
				downloadPanel.setVisibility(View.GONE);
			}
			preventClickView.setVisibility(View.GONE);
			welcomeImage.setVisibility(View.VISIBLE);
			bottomTitle.setText(R.string.free_sample);
			contentText.setVisibility(View.VISIBLE);
			contentTitle.setText(R.string.welcome_title);
			contentMessage.setText(R.string.welcome_message);
			pointPager.setVisibility(View.GONE);
			
			// Message 1 is sent only when no offset is pending, matching the up/down button's
			// handling.
			if (!slideHandler.hasPendingOffset()) {
			    slideHandler.sendEmptyMessage(1);
			}
		}
	}
	
	/**
	 * Modes 0 and 1 only hide the map, leaving the overlay list as it is; modes 2 to 5 clear the
	 * list, which also drops any route added by switchToWalkPoint, and keep just the matching
	 * marker overlay. Every branch clears the focus of the overlays it touches with
	 * focusItem(null).
	 */
	private void updateOverlays() {
		List overlays = mapView.getOverlays();
		switch (mode) {
			case 0: case 1:
				if (eyeOverlay != null) {
					eyeOverlay.hidePopup();
					eyeOverlay.focusItem(null);
				}
				if (walkOverlay != null) {
					walkOverlay.hidePopup();
					walkOverlay.focusItem(null);
				}
				mapView.setVisibility(View.GONE);
				break;
			case 2: case 3:
				if (walkOverlay!=null) {
					walkOverlay.hidePopup();
					walkOverlay.focusItem(null);
				}
				overlays.clear();
				if (eyeOverlay!=null) {
					overlays.add(eyeOverlay);
					eyeOverlay.focusItem(null);
				}
				mapView.setVisibility(View.VISIBLE);
				break;
			case 4: case 5:
				if (eyeOverlay != null) {
					eyeOverlay.hidePopup();
					eyeOverlay.focusItem(null);
				}
				overlays.clear();
				if (walkOverlay != null) {
					overlays.add(walkOverlay);
					walkOverlay.focusItem(null);
				}
				mapView.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Sets the bottom bar from mode. Mode 3 needs eyePoints and a valid selectedIndex, and mode 5
	 * needs tours and a valid selectedIndex, since both index them directly.
	 */
	final void updateButtons() {
		switch (mode) {
			case 0: case 2: case 4:
				bottomRightButton.setVisibility(View.INVISIBLE);
				bottomLeftButton.setVisibility(View.INVISIBLE);
				break;
			case 1:
				bottomLeftButton.setVisibility(View.INVISIBLE);
				bottomRightButton.setVisibility(View.VISIBLE);
				bottomRightButton.setText(R.string.go);
				bottomRightButton.setOnClickListener(new SwitchToEyeClickListener(this));
				break;
			case 3:
				{
				    bottomRightButton.setVisibility(View.INVISIBLE);
					// A point without an audio key gets no play button and the title shows the
					// point's own title instead.
					String audioKey = eyePoints[this.selectedIndex].getAudio();
					if (audioKey==null || audioKey.length()==0) {
						bottomLeftButton.setVisibility(View.INVISIBLE);
						bottomTitle.setText(eyePoints[this.selectedIndex].getTitle());
					} else {
						bottomLeftButton.setVisibility(View.VISIBLE);
	    				bottomLeftButton.setText("");
	    				bottomLeftButton.setBackgroundResource(R.drawable.tourguide_player_play);
	    				bottomLeftButton.setOnClickListener(this);
	    				
	    				File file = InfoPinFiles.fileFor(audioKey);
	    				// The title offers play only when the audio file resolves to an existing
	    				// regular file; otherwise it offers download.
	    				bottomTitle.setText(((file!=null && file.exists() && file.isFile()) ? R.string.play_audio : R.string.download_audio));
					}
				}
				break;
			case 5:
				{
					// Non-null here because currentTour returns a tour only in mode 5.
					LocalizedTour tour = this.currentTour();
					this.updateTourButtons(tour);
					
					// The left button is still invisible only when updateTourButtons found the
					// tour or its locale not downloaded; in that case a play button for the guide
					// audio appears if the tour has an audio URL.
					if (bottomLeftButton.getVisibility()==View.INVISIBLE) {
						String audioUrl = tour.getGuideAudioUrl();
						if (audioUrl==null || audioUrl.length()==0) {
							bottomLeftButton.setVisibility(View.INVISIBLE);
						} else {
							bottomLeftButton.setVisibility(View.VISIBLE);
							bottomLeftButton.setText("");
							bottomLeftButton.setBackgroundResource(R.drawable.tourguide_player_play);
							bottomLeftButton.setOnClickListener(this);
						}
						bottomTitle.setText(R.string.download_tour);	
					}
				}
				break;
		}
	}
	
	/**
	 * Returns null in every mode other than 5.
	 */
	final LocalizedTour currentTour() {
		return (mode==5 ? tours.get(selectedIndex).getSelectedLocale() : null);
	}
	
	/**
	 * Picks one of three states: tour and locale downloaded gives remove plus start; tour
	 * downloaded without the locale gives install; tour not downloaded gives buy or a price. The
	 * left button starts invisible and only the first state shows it.
	 */
	void updateTourButtons(LocalizedTour tour) {
	    bottomRightButton.setVisibility(View.VISIBLE);
		bottomLeftButton.setVisibility(View.INVISIBLE);
		
		if (tour.isTourDownloaded(getContext())) {
			if (tour.isLocaleDownloaded(getContext())) {
				bottomLeftButton.setText(R.string.btn_remove_tour);
				bottomLeftButton.setBackgroundDrawable(null);
				bottomLeftButton.setVisibility(View.VISIBLE);
				bottomLeftButton.setOnClickListener(removeTourListener);
				
				bottomRightButton.setText(R.string.btn_start_tour);
				bottomRightButton.setOnClickListener(startTourListener);
				bottomTitle.setText(R.string.tour_ready);
			} else {
			    bottomRightButton.setText(R.string.btn_install_tour);
			    bottomRightButton.setOnClickListener(installTourListener);
			}
		} else {
            // The context must be an Activity and its application a SmartGuideApp, or these casts
            // throw ClassCastException.
            Activity activity = (Activity) this.getContext();
            SmartGuideApp app = (SmartGuideApp) this.getContext().getApplicationContext();
            PaymentProvider purchaseManager = app.getPurchaseManager();
			// Without a checkout button the right button reads buy and uses BuyTourClickListener;
			// with one it shows the price and uses PurchaseClickListener.
			if (purchaseManager.getCheckoutButton(activity) == null) {
                bottomRightButton.setText(R.string.btn_buy_tour);
                bottomRightButton.setOnClickListener(new BuyTourClickListener(this));				
			} else {
                // Falls back to "$" when the currency lookup throws, for example on an unknown
                // currency code; price 4.5 is then shown as "$4.50".
                String symbol = "$";
                try {
                    Currency currencyObject = Currency.getInstance(purchaseManager.getCurrency(tour.getTourId()));
                    symbol = currencyObject.getSymbol();                    
                } catch (Exception ex) {
                    // swallow this exception
                }
                float price = purchaseManager.getPrice(tour.getTourId());
                bottomRightButton.setText(String.format("%s%.2f", symbol, price));
                bottomRightButton.setOnClickListener(new PurchaseClickListener(
                        this, purchaseManager,
                        activity, tour, app));
			}
		}
	}
	
	/**
	 * Starts ChooseTourModeActivity with the localized title and the download key as extras, with
	 * the intent limited to the given package.
	 */
	final void startTour(LocalizedTour tour) {
		Intent intent = new Intent(getContext(), ChooseTourModeActivity.class);
		intent.putExtra("LocaleTourName", tour.getLocalizedTitle());
		intent.putExtra("LocaleTourId", tour.getDownloadKey());
		intent.setPackage("com.cynovik.smartguide.strollon");
		getContext().startActivity(intent);
	}
	
	/**
	 * True when the device has at least one account of type "com.google".
	 */
	final boolean hasGoogleAccount() {
		Account[] accounts = AccountManager.get(getContext()).getAccountsByType("com.google");
		return accounts != null && accounts.length > 0;
	}
	
	/**
	 * Creates the IntroDownloader only once and reuses it after that.
	 */
	final void ensureContentLoader() {
		if (contentLoader == null) {
			contentLoader = new IntroDownloader(getContext());
		}
	}
	
	/**
	 * Hiding records the map's center and spans; showing restores them once and then clears
	 * savedCenter, so a later show without a hide in between leaves the map where it is.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		
		if (visibility==View.VISIBLE) {
			if (savedCenter!=null) {
		        mapController.setCenter(savedCenter);
				mapController.zoomToSpan(savedLatSpan, savedLonSpan);
				
				this.savedCenter = null;
				mapView.invalidate();
			}
		} else {
			this.savedCenter = mapView.getMapCenter();
			this.savedLatSpan = mapView.getLatitudeSpan();
			this.savedLonSpan = mapView.getLongitudeSpan();
		
			// Hiding also sends audio message 3, the same message every mode switch sends.
			audioHandler.sendEmptyMessage(3);
		}
	}
	
	/**
	 * Binds every child by id, so the inflated layout must contain all of them, then enters mode
	 * 1.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		topBarTitle = (TextView)findViewById(R.id.topbar_title);
	    topBarIcon = (ImageView)findViewById(R.id.topbar_icon);
	    
	    actionBar = (ViewGroup)findViewById(R.id.action_bar);
	    actionUpDown = (ImageButton)findViewById(R.id.action_up_down);
	    actionUpDown.setOnClickListener(this);
	    actionInfo = (ImageButton)findViewById(R.id.action_info);
	    actionInfo.setOnClickListener(this);
	    actionEye = (ImageButton)findViewById(R.id.action_eye);
	    actionEye.setOnClickListener(this);
	    actionWalk = (ImageButton)findViewById(R.id.action_walk);
	    actionWalk.setOnClickListener(this);

	    contentText = (ViewGroup)findViewById(R.id.content_text);
	    contentTitle = (TextView)findViewById(R.id.content_title);
	    contentMessage = (TextView)findViewById(R.id.content_message);
	    pointPager = (SinglePointPager)findViewById(R.id.content_point_gallery);
	    lowerContent = findViewById(R.id.lower_content);
	    mainContent = findViewById(R.id.main_content);
	    welcomeImage = (ImageView)findViewById(R.id.main_welcome_image);
	    mapView = (MapView)findViewById(R.id.main_map);
	    mapController = mapView.getController();
	    bottomLeftButton = (Button)findViewById(R.id.bottombar_left_btn);
	    bottomRightButton = (Button)findViewById(R.id.bottombar_right_btn);
	    bottomTitle = (TextView)findViewById(R.id.bottombar_title);
	    tourGallery = (TourGallery)findViewById(R.id.content_gallery);
	    
	    preventClickView = findViewById(R.id.prevent_click);
	    // This view is shown during download and hidden by every switch method, so while it is
	    // visible it takes clicks meant for views under it.
	    preventClickView.setOnClickListener(new NoOpClickListener(this));
	    ensureContentLoader();
	    
	    switchToInfo();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The title sits at the top left; the icon is right-aligned and given the title's height.
		topBarTitle.layout(0, 0, topBarTitle.getMeasuredWidth(), topBarTitle.getMeasuredHeight());
		topBarIcon.layout(getMeasuredWidth()-topBarIcon.getMeasuredWidth(), 0, getMeasuredWidth(), topBarTitle.getMeasuredHeight());
	    
        // The bottom title, buttons and lower content are placed only when an offset is pending;
        // otherwise they keep their last positions.
        if (this.slideHandler.hasPendingOffset()) {
            bottomTitle.layout(0, getMeasuredHeight()-bottomTitle.getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight());
            
            // Vertical center of the bottom title below its top padding; with height 800, bottom
            // title 60 and top padding 10, centerY is 800 - 25 = 775.
            int centerY = getMeasuredHeight()-(bottomTitle.getMeasuredHeight()-bottomTitle.getPaddingTop())/2;
            if (bottomLeftButton.getVisibility()!=View.GONE) {
	            LayoutParams params = (LayoutParams)bottomLeftButton.getLayoutParams();
	            // The left button is inset by its left margin and the right button by its right
	            // margin from the right edge.
	            int bottomLeftX = params.leftMargin;
	            bottomLeftButton.layout(bottomLeftX, centerY-bottomLeftButton.getMeasuredHeight()/2,
	                                                    bottomLeftX+bottomLeftButton.getMeasuredWidth(), centerY+bottomLeftButton.getMeasuredHeight()/2);
            }
            if (bottomRightButton.getVisibility()!=View.GONE) {
	            LayoutParams params = (LayoutParams)bottomRightButton.getLayoutParams();
	            int bottomRightX = getMeasuredWidth()-params.rightMargin;
	            bottomRightButton.layout(bottomRightX-bottomRightButton.getMeasuredWidth(), centerY-bottomRightButton.getMeasuredHeight()/2,
	                                                    bottomRightX, centerY+bottomRightButton.getMeasuredHeight()/2);
            }
                                                    
            // lowerContent ends above the bottom title by its bottom margin; with height 800,
            // title 60 and margin 10, its bottom is at 730.
            int contentBottom = getMeasuredHeight()-bottomTitle.getMeasuredHeight()-((LayoutParams)lowerContent.getLayoutParams()).bottomMargin;
            lowerContent.layout(0, contentBottom-lowerContent.getMeasuredHeight(), lowerContent.getMeasuredWidth(), contentBottom);
        }
	    
	    // mainContent begins under the title bar and the action bar follows it, so both depend on
	    // the height onMeasure gave mainContent.
	    mainContent.layout(0, topBarTitle.getBottom(), mainContent.getMeasuredWidth(), topBarTitle.getBottom()+mainContent.getMeasuredHeight());
	    actionBar.layout(0, mainContent.getBottom(), actionBar.getMeasuredWidth(), mainContent.getBottom()+actionBar.getMeasuredHeight());
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    measureChildWithMargins(topBarTitle, widthMeasureSpec, 0, heightMeasureSpec, 0);
	    
	    // The icon takes its width from its layout width and is forced to the title's measured
	    // height.
	    int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, topBarIcon.getLayoutParams().width);
	    int childHeightSpec = MeasureSpec.makeMeasureSpec(topBarTitle.getMeasuredHeight(), MeasureSpec.EXACTLY);
	    topBarIcon.measure(childWidthSpec, childHeightSpec);
	    
        // Bottom bar children are measured only when an offset is pending, matching onLayout.
        if (this.slideHandler.hasPendingOffset()) {
	        measureChildWithMargins(bottomTitle, widthMeasureSpec, 0, heightMeasureSpec, 0);
	        if (bottomLeftButton.getVisibility()!=View.GONE) {
		        measureChildWithMargins(bottomLeftButton, widthMeasureSpec, 0, heightMeasureSpec, 0);
		    }
	        if (bottomRightButton.getVisibility()!=View.GONE) {
		        measureChildWithMargins(bottomRightButton, widthMeasureSpec, 0, heightMeasureSpec, 0);
		    }
	        measureChildWithMargins(lowerContent, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
	    measureChildWithMargins(actionBar, widthMeasureSpec, 0, heightMeasureSpec, 0);
	    
        // Uses the last measured heights of lowerContent and bottomTitle, which come from an
        // earlier pass when no offset is pending. With height 800, title 50, lower 200, margin 10,
        // action bar 60 and bottom title 60, mainContent gets 800 - 380 + extraHeight = 420.
        int mainContentHeight = topBarTitle.getMeasuredHeight()+lowerContent.getMeasuredHeight()+
									((LayoutParams)lowerContent.getLayoutParams()).bottomMargin+
									actionBar.getMeasuredHeight()+bottomTitle.getMeasuredHeight();
	    int mainContentHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec)-mainContentHeight+extraHeight, MeasureSpec.EXACTLY);
	    mainContent.measure(widthMeasureSpec, mainContentHeightSpec);
	    
	    // The view always takes the full size of both specs.
	    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}
	
	/**
	 * Margin params whose left, right and bottom margins onMeasure and onLayout read.
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		
	    public LayoutParams() {
	        super(WRAP_CONTENT, WRAP_CONTENT);
	    }
	
	    public LayoutParams(Context c, AttributeSet attrs) {
	        super(c, attrs);
	    }
	    
	    public LayoutParams(ViewGroup.LayoutParams p){
	        super(p);
	    }
	}
	
	/**
	 * A null or empty list disables the walk button and leaves walk mode, while keeping the
	 * earlier tours. A non-empty list rebuilds the markers, routes and gallery.
	 */
	public final void setWalkTours(ArrayList list) {
		if (list!=null && list.size()!=0) {
			tours = list;
			actionWalk.setClickable(true);
			
			if (walkPin == null) {
				walkPin = getResources().getDrawable(R.drawable.walk_pin);
				int width = walkPin.getIntrinsicWidth();
				int height = walkPin.getIntrinsicHeight();

				// Bounds put the pin's bottom center on the geo point; a 40 by 60 pin gets bounds
				// (-20, -60, 20, 0).
				walkPin.setBounds(-width/2, -height, width/2, 0);
				walkLabelView = new ThumbLabelView(getContext());
			}
			
			// A new overlay replaces any from an earlier call.
			this.walkOverlay = new MarkerOverlay(walkPin, mapView, null);
			
			// Thumbnails load through a fresh image manager sized by walk_popup_image_height, with
			// a 2 MB memory cache and no disk cache.
			ImageManager imageLoader = new ImageManager(getContext(), getResources().getDimensionPixelSize(R.dimen.walk_popup_image_height));
			ImageLoaderConfig imageLoaderConfig = new ImageLoaderConfig("images");
			imageLoaderConfig.memoryCacheSize = 2 * 1024 * 1024;
			imageLoaderConfig.diskCacheEnabled = false;
			imageLoader.setImageLoader(new ImageLoader(getContext(), imageLoaderConfig));
            imageLoader.initialize();
			
			ThumbMarker[] markers = new ThumbMarker[tours.size()];
			for(int i=0; i < markers.length; i++){
				Tour tour = tours.get(i);
			
				markers[i] = new ThumbMarker(
					walkPin,
					tour.getGeoPoint(),
					tour.getSelectedLocale().getLocalizedTitle(),
					walkLabelView,
					imageLoader,
					tour.getThumb()
				);
				
			}
			walkOverlay.addItems(Arrays.asList(markers));
			walkOverlay.setListener(new WalkItemTapListener(this));
			
			this.walkRoutes = new ArrayList(tours.size());
			
			List firstRoute = tours.get(0).getRoute();
			ArrayList routePoints = new ArrayList(firstRoute != null ? firstRoute.size() : 0);
			for (Tour tour : tours) {
				routePoints.clear();
				if (tour.getRoute()!=null) {
					for (CoordinatePoint point : (List<CoordinatePoint>) tour.getRoute()) {
						routePoints.add(new TourItem(point));
					}
					
					PolylineOverlay route = new PolylineOverlay(mapView, null);
					route.addItems(routePoints);
					this.walkRoutes.add(route);
				} else {
				    // A null route is logged and its slot kept as null so walkRoutes stays aligned
				    // with tours.
				    AppLog.logError(TAG, "Tour route is null. " + tour);
				    this.walkRoutes.add(null);
				}
			}
			
			setupGallery();
		} else {
			actionWalk.setClickable(false);
			if (mode == 4 || mode == 5)
				switchToInfo();
		}
	}
	
	public final void showUnzipping() {
		bottomTitle.setText(R.string.download_unzipping);
	}

	/**
	 * Each array element must be a JsonObject because of the cast. Null clears eyePoints and the
	 * adapter, leaving eyeOverlay as it was.
	 */
	public final void setEyePoints(JsonArray array) {
		if (array!=null) {
			if (eyePin == null) {
				eyePin = getResources().getDrawable(R.drawable.eye_pin);
				int width = eyePin.getIntrinsicWidth();
				int height = eyePin.getIntrinsicHeight();

				eyePin.setBounds(-width/2, -height, width/2, 0);
				// One popup TextView is shared by every eye marker.
				eyePopupView = new TextView(getContext());
				eyePopupView.setBackgroundResource(R.drawable.popup_base);
				eyePopupView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				eyePopupView.setTextColor(Color.WHITE);
				eyePopupView.setGravity(Gravity.CENTER);
			}

			eyePoints = new InfoPoint[array.size()];
			TitleMarker[] markers = new TitleMarker[array.size()];
			for (int i=0; i < eyePoints.length; i++) {
			    eyePoints[i] = new InfoPoint((JsonObject)array.get(i));
			
				markers[i] = new TitleMarker(
					eyePin,
					eyePopupView,
					eyePoints[i].getLocation(),
					eyePoints[i].getTitle()
				);
			}
			eyePointAdapter = new IntroPagerAdapter(eyePoints, getContext(), getResources().getDrawable(R.drawable.pin_info_small));
			
			eyeOverlay = new MarkerOverlay(eyePin, mapView, null);
			eyeOverlay.addItems(Arrays.asList(markers));
			eyeOverlay.setListener(new EyeItemTapListener(this));
		} else {
			this.eyePointAdapter = null;
			this.eyePoints = null;
		}
	}
	
	/**
	 * Builds parallel arrays in tour order; every tour needs a non-null thumb since its absolute
	 * path is read.
	 */
	private void setupGallery() {
	    String[] titles = new String[tours.size()];
	    String[] productIds = new String[tours.size()];
	    String[] thumbPaths = new String[tours.size()];
		for (int i = 0; i < productIds.length; i++) {
		    titles[i] = tours.get(i).getSelectedLocale().getLocalizedTitle();
		    productIds[i] = tours.get(i).getProductId();
			thumbPaths[i] = tours.get(i).getThumb().getAbsolutePath();
		}
		
	    tourPagerAdapter = new TourPagerAdapter(tours, getContext(), getResources().getDrawable(R.drawable.pin_tour_small));
		
        ColoredListAdapter adapter = new ColoredListAdapter(productIds, thumbPaths);
		tourGallery.setAdapter(adapter);

		tourGallery.addListener(new TitleUpdateListener(this, titles));
		tourGallery.addListener(new DataChangeListener(this, adapter));
			
		// Preselects the second tour when there is more than one, otherwise the first.
		tourGallery.setSelection((tours.size() > 1 ? 1 : 0), true);
		tourGallery.setOnItemClickListener(new ItemClickListener(this));
	}
	
	/**
	 * Needs eyePoints from setEyePoints and is skipped in mode 2; it zooms the map to fit all eye
	 * markers.
	 */
	public final void switchToEye() {
		AppLog.logInfo(TAG, "switch to eye");
		if (this.eyePoints != null && mode != 2) {
			mode = 2;
			
			actionUpDown.setVisibility(View.VISIBLE);
			actionInfo.setBackgroundDrawable(null);
			actionEye.setBackgroundColor(highlightColor);
			actionWalk.setBackgroundDrawable(null);
			tourGallery.setVisibility(View.GONE);
			audioHandler.sendEmptyMessage(3);
			
			updateButtons();
			updateOverlays();
			
	    	mapController.setCenter(eyeOverlay.getCenter());
	        mapController.zoomToSpan(eyeOverlay.getLatSpanE6(), eyeOverlay.getLonSpanE6());
	        mapView.invalidate();
	        
	        if (downloadPanel != null) {
				downloadPanel.setVisibility(View.GONE);
			}
	        preventClickView.setVisibility(View.GONE);
			welcomeImage.setVisibility(View.GONE);
			bottomTitle.setText(R.string.select_point_on_map);
			contentText.setVisibility(View.VISIBLE);
			contentTitle.setText(R.string.content_info_title);
			contentMessage.setText(R.string.content_info_msg);
			pointPager.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The first call enters mode 3 and binds the eye adapter; later calls while in mode 3 only
	 * move the page, buttons and map focus. The index must lie within eyePoints, since it indexes
	 * the array and overlay directly.
	 */
	public final void switchToEyePoint(int index) {
	    AppLog.logInfo(TAG, "switch to eye point");
		if (this.eyePoints != null) {
		    if (mode != 3) {
			    mode = 3;
			    
			    this.selectedIndex = index;
			    
			    actionUpDown.setVisibility(View.VISIBLE);
			    actionInfo.setBackgroundDrawable(null);
			    actionEye.setBackgroundColor(highlightColor);
			    actionWalk.setBackgroundDrawable(null);
			    tourGallery.setVisibility(View.GONE);
			    
			    updateOverlays();
			    
			    if (downloadPanel!=null) {
				    downloadPanel.setVisibility(View.GONE);	
				}
				preventClickView.setVisibility(View.GONE);
				welcomeImage.setVisibility(View.GONE);
				contentText.setVisibility(View.GONE);
				pointPager.setVisibility(View.VISIBLE);
				pointPager.setAdapter(eyePointAdapter);
				pointPager.setOnPageChangeListener(pageChangeListener);
		    }

			// Set again here so calls made while already in mode 3 also update the selection.
			this.selectedIndex = index;
		    audioHandler.sendEmptyMessage(3);
			
			pointPager.setCurrentItem(index, true);
		    
			updateButtons();
			
			if (mode == 3) {
				mapController.animateTo(this.eyePoints[index].getLocation());
				eyeOverlay.focusItem((BaseOverlayItem)eyeOverlay.getItem(index));
				mapView.invalidate();
			}
			
			if (!slideHandler.hasPendingOffset())
			    slideHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Returns quietly when tours is missing or the index is out of range; otherwise it behaves
	 * like switchToEyePoint but for tours, and also draws the tour's route.
	 */
	public final void switchToWalkPoint(int index, boolean animate) {
		AppLog.logInfo(TAG, "switch to walk point");
		if (tours == null || index < 0 || tours.size() <= index) {
			return;
		}
		
        if (mode != 5) {
            mode = 5;
            selectedIndex = index;
            actionUpDown.setVisibility(View.VISIBLE);
            actionInfo.setBackgroundDrawable(null);
            actionEye.setBackgroundDrawable(null);
            actionWalk.setBackgroundColor(highlightColor);
            tourGallery.setVisibility(View.GONE);

            updateOverlays();
            if (downloadPanel != null) {
                downloadPanel.setVisibility(View.GONE);
            }
            preventClickView.setVisibility(View.GONE);
            welcomeImage.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);
            pointPager.setVisibility(View.VISIBLE);
            pointPager.setAdapter(tourPagerAdapter);
            pointPager.setOnPageChangeListener(pageChangeListener);
        }

		selectedIndex = index;
        audioHandler.sendEmptyMessage(3);

        pointPager.setCurrentItem(index, animate);

        updateButtons();
        
        if (mode == 5 || mode == 4) {
        	walkOverlay.focusItem((BaseOverlayItem)walkOverlay.getItem(index));
			PolylineOverlay route = (PolylineOverlay)this.walkRoutes.get(index);
			
			ZoomToSpanRunnable callback = null;
            if (route!=null) {
            	// After updateOverlays the list holds only walkOverlay, so a size of 1 means no
            	// route yet: [walk] becomes [routeA, walk]. Otherwise slot 0 holds the previous
            	// route and is replaced: [routeB, walk]. Putting the route first draws it under
            	// the markers.
            	if (mapView.getOverlays().size()!=1) {
            	    mapView.getOverlays().set(0, route);
            	} else {
            	    mapView.getOverlays().add(0, route);
            	}
            	// The runnable goes to animateTo, which runs it once the animation ends.
            	callback = new ZoomToSpanRunnable(this, route);
			} else {
				// A tour without a route removes the previous tour's route, if any.
				if (mapView.getOverlays().size()!=1) {
					mapView.getOverlays().remove(0);
				}
			}
            
            // Without animation the map is only centered and no zoom callback runs.
            if (animate) {
            	mapController.animateTo(tours.get(index).getGeoPoint(), callback);
			} else {
            	mapController.setCenter(tours.get(index).getGeoPoint());
			}
            
        	mapView.invalidate();
        }
		
		if (!slideHandler.hasPendingOffset()) {
		    slideHandler.sendEmptyMessage(1);
		}
	}	
	
	public final void setTopBarIconListener(View.OnClickListener l) {
	    if (topBarIcon != null) {
		    topBarIcon.setOnClickListener(l);
		}
	}
	
	/**
	 * Switches to info only from mode 0, the download screen.
	 */
	public final void showInfoIfIdle() {
	    if (mode == 0)
	    	switchToInfo();
	}
	
    /**
     * The ViewStub is inflated on the first call; after that it is gone from the hierarchy, so
     * findViewById returns null and the kept downloadPanel is reused. The first call must find the
     * stub, since the progress views are used without a null check.
     */
    public final void showDownloadProgress() {
    	mode = 0;
    	
        ViewStub downloadStub = (ViewStub) findViewById(R.id.stub_content_download);
	    
		if (downloadStub != null) {
			downloadPanel = (ViewGroup) downloadStub.inflate();
			downloadProgress = (ProgressBar) downloadPanel.findViewById(R.id.download_progress);
			downloadCurrent = (TextView) downloadPanel.findViewById(R.id.download_current);
			downloadTotal = (TextView) downloadPanel.findViewById(R.id.download_total);
			
			downloadTextFormat = getResources().getString(R.string.download_text_format);
		}
		actionUpDown.setVisibility(View.GONE);
		contentText.setVisibility(View.GONE);
		tourGallery.setVisibility(View.GONE);

		updateButtons();
		updateOverlays();

		if (downloadPanel!=null) {
			downloadPanel.setVisibility(View.VISIBLE);	
		}
		welcomeImage.setVisibility(View.VISIBLE);
		preventClickView.setVisibility(View.VISIBLE);
		bottomTitle.setText(R.string.download_in_progress);
		downloadProgress.setProgress(0);
		// Both counters reset to 0 until setDownloadTotal and updateDownloadProgress report sizes.
		downloadCurrent.setText(String.format(downloadTextFormat, Integer.valueOf(0)));
		downloadTotal.setText(String.format(downloadTextFormat, Integer.valueOf(0)));
		actionInfo.setBackgroundDrawable(null);
		actionEye.setBackgroundDrawable(null);
		actionWalk.setBackgroundDrawable(null);
    }

    /**
     * progress is a fraction of downloadTotalSize, shown in KB through >>10; total 2097152 and
     * progress 0.5 give 1048576, shown as 1024. It is ignored outside mode 0, and until
     * setDownloadTotal runs the total is 0.
     */
    public final void updateDownloadProgress(float progress) {
        if (mode == 0) {
            int value = (int) (downloadTotalSize * progress);
		    downloadProgress.setProgress(value);
		    downloadCurrent.setText(String.format(downloadTextFormat, Integer.valueOf(value>>10)));
		}
    }

    /**
     * Sets the bar maximum in bytes and the total label in KB; it is ignored outside mode 0.
     */
    public final void setDownloadTotal(int maxValue) {
        if (mode == 0) {
		    downloadProgress.setMax(maxValue);
		    downloadTotal.setText(String.format(downloadTextFormat, Integer.valueOf(maxValue>>10)));
		    downloadTotalSize = maxValue;
		}
    }
}
