package com.cynovik.smartguide.activity;

import com.cynovik.smartguide.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cynovik.data.node.JsonArray;
import com.cynovik.data.node.JsonElement;
import com.cynovik.data.node.JsonNode;
import com.cynovik.data.node.JsonObject;
import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.AudioPlayer;
import com.cynovik.smartguide.map.CachedTileProvider;
import com.cynovik.smartguide.map.MapMarkerOverlayItem;
import com.cynovik.smartguide.map.MapOverlayView;
import com.cynovik.smartguide.map.MarkerOverlay;
import com.cynovik.smartguide.map.MarkerOverlayItem;
import com.cynovik.smartguide.map.PoiOverlayItem;
import com.cynovik.smartguide.map.PolylineOverlay;
import com.cynovik.smartguide.map.SqliteTileProvider;
import com.cynovik.smartguide.map.TourItem;
import com.cynovik.smartguide.model.CoordinatePoint;
import com.cynovik.smartguide.model.Hotspot;
import com.cynovik.smartguide.model.Landmark;
import com.cynovik.smartguide.model.MapPin;
import com.cynovik.smartguide.model.Storage;
import com.cynovik.smartguide.model.Tour2;
import com.cynovik.smartguide.model.Waypoint;
import com.cynovik.smartguide.view.MediaPlayerControl;
import com.cynovik.util.ui.XmlReader;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.xml.sax.SAXException;

/**
 * Guides the walker through a downloaded tour: its map with route and stops, the stop audio and
 * pictures. With GPS a stop is selected when the walker enters its radius, without it by hand.
 * Started with the extras LocaleTourId (the download key) and LocaleTourGPS.
 */
public class TourGuideActivity extends MapActivity
    implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    /**
     * Arguments of the image view dialog (2), set by TourImageProvider before it shows it.
     */
    static Bundle imageArgs = null;
    /**
     * The map tiles and tour images of the open tour screen, freed by the memory helpers.
     */
    private static LruCache tiles = null;
    private static LruCache images = null;

    Handler handler = new TourGuideHandler(this);
    AudioPlayer tourPlayer = null;
    int currentIndex = 0;
    MediaPlayer.OnCompletionListener introCompletion = new PlaybackFinishedListener(this);
    MediaPlayer.OnCompletionListener trackCompletion = new AudioCompletionListener(this);
    ImageView playIcon;
    ImageView accuracyIcon;
    MapOverlayView overlay;
    ArrayList<Integer> pendingStops = new ArrayList<Integer>();
    ArrayList hotspots = new ArrayList();
    ArrayList stopItems = new ArrayList();
    LocationManager locationManager;
    LocationListener locationListener = new TourLocationListener(this);
    boolean gpsEnabled;
    MapView mapView;
    MapController mapController;
    MyLocationOverlay myLocationOverlay;
    MarkerOverlay labelLayer = null;
    MarkerOverlay markerLayer = null;
    /**
     * 1 while the tour map shows, 2 while the Google map shows.
     */
    int locateMode = 1;
    AutoPlayer autoPlayer;
    LocatePopup locatePopup;
    LruCache bitmapCache = new ImageCache(this);

    private String tourId;
    private SqliteTileProvider database = null;
    private TelephonyManager telephony;
    private PhoneStateListener callListener = new PhoneCallStateListener(this);
    private Runnable showNext = new ShowNextStopRunnable(this);
    private Runnable animateNext = new AnimateToNextRunnable(this);
    private MediaPlayerControl playbackControl = new PlaybackControlAdapter(this);
    private TourImageProvider imageProvider;
    private ViewPager gallery;
    private View pictureButton;
    private View optionsButton;
    private Button mapSwitch;
    private SeekBar seekBar;
    private ImageView viewerImage;

    /**
     * Required by MapActivity; no route is requested from the map service.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * The standard test of the Android location guide: a fix more than two minutes newer wins and
     * one more than two minutes older loses; otherwise a more accurate fix wins, or a newer one
     * that is not less accurate, or a newer one at most 200 m less accurate from the same provider.
     */
    static boolean isBetterLocation(Location location, Location currentBest) {
        if (currentBest == null)
            return true;

        long timeDelta = location.getTime() - currentBest.getTime();
        if (timeDelta > 120000L)
            return true;
        if (timeDelta < -120000L)
            return false;

        float accuracyDelta = location.getAccuracy() - currentBest.getAccuracy();
        boolean newer = timeDelta > 0;
        return accuracyDelta < 0 || (newer && accuracyDelta <= 0)
                || (newer && accuracyDelta <= 200 && TextUtils.equals(location.getProvider(), currentBest.getProvider()));
    }

    /**
     * Frees the cached tiles and images when a map tile could not be decoded.
     */
    public static void releaseMemory() {
        if (tiles != null)
            tiles.evictAll();
        if (images != null)
            images.evictAll();
        System.gc();
    }

    /**
     * Runs before a tour image is decoded (on each image cache miss) and after one failed; the
     * cache it is called from is kept.
     */
    static void releaseImageMemory() {
        System.gc();
    }

    /**
     * A catalog screen shows again: the tour screen has been left, so its caches are freed.
     */
    static void onCatalogResume() {
        releaseMemory();
        tiles = null;
        images = null;
        imageArgs = null;
    }

    View getAnchorView() {
        return optionsButton;
    }

    // Adds a layer to both maps.
    private void addLayer(MarkerOverlay layer, Collection items) {
        layer.addItems(items);
        mapView.getOverlays().add(layer);
        overlay.addOverlay(layer);
    }

    // Moves both maps to the current stop, then pans them to the next one after a while.
    private void showStop() {
        MapMarkerOverlayItem item = (MapMarkerOverlayItem) stopItems.get(currentIndex);
        item.setState(0);
        overlay.centerOn(item.getPixel(), false);
        mapController.setCenter(item.getPoint());
        overlay.invalidate();

        handler.removeCallbacks(showNext);
        handler.removeCallbacks(animateNext);
        if (currentIndex + 1 < stopItems.size()) {
            handler.postDelayed(showNext, 3000L);
            handler.postDelayed(animateNext, 3000L);
        }
    }

    /**
     * Makes the stop at position the current one: marks it on the maps, shows its picture, saves
     * it as the stop point and plays its audio, then its clue.
     */
    final void selectStop(int position) {
        // Selecting the gallery page calls back here with the same position.
        if (position == currentIndex)
            return;

        ((MapMarkerOverlayItem) stopItems.get(currentIndex)).setState(1);
        currentIndex = position;
        gallery.setCurrentItem(position);
        showStop();

        SharedPreferences.Editor editor = getSharedPreferences("LocaleTourStopPoint", 0).edit();
        editor.putInt(tourId + "StopPoint", position);
        editor.commit();

        playIcon.setImageLevel(1);
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tourId = getIntent().getStringExtra("LocaleTourId");
        // The continue paths start without LocaleTourGPS, so GPS is the default.
        gpsEnabled = getIntent().getBooleanExtra("LocaleTourGPS", true);
        Tour2 tour;
        try {
            tour = new Tour2((JsonObject) XmlReader.parse(Storage.getPlistOrXml(tourId)).getValue());
        } catch (IOException e) {
            AppLog.logError("TourGuideActivity", e.toString());
            finish();
            return;
        } catch (SAXException e) {
            AppLog.logError("TourGuideActivity", e.toString());
            finish();
            return;
        }
        setContentView(R.layout.tourguide);
        currentIndex = getSharedPreferences("LocaleTourStopPoint", 0).getInt(tourId + "StopPoint", 0);

        // The stops in the order of the audio sources: each waypoint's hints, then the waypoint.
        Waypoint[] waypoints = tour.getWaypoints();
        for (int i = 0; i < waypoints.length; i++) {
            hotspots.addAll(Arrays.asList(waypoints[i].getHints()));
            hotspots.add(waypoints[i]);
        }
        tourPlayer = new AudioPlayer(tour);

        // 40 tiles, each counted as one.
        tiles = new LruCache(40);
        images = bitmapCache;
        if (tour.isUsesOsmFile())
            overlay = new MapOverlayView(this, tour, database = new SqliteTileProvider(tour, tiles));
        else
            overlay = new MapOverlayView(this, tour, new CachedTileProvider(tour, tiles));
        ((FrameLayout) findViewById(R.id.tourGuideMaps)).addView(overlay, 1);

        mapView = (MapView) findViewById(R.id.tourGuideMap);
        mapController = mapView.getController();
        mapView.setBuiltInZoomControls(true);
        mapView.getZoomButtonsController().setOnZoomListener(new MapZoomListener(this));
        myLocationOverlay = new MyLocationOverlay(this, mapView);
        mapView.getOverlays().add(myLocationOverlay);

        CoordinatePoint[] route = tour.getRoutes();
        if (route != null) {
            ArrayList points = new ArrayList();
            for (int i = 0; i < route.length; i++)
                points.add(new TourItem(route[i]));
            addLayer(new PolylineOverlay(mapView, overlay), points);
        }

        // Stops before the stop point were visited; those after it are still to be reached.
        StopClickListener stopListener = new StopClickListener(this);
        for (int i = 0; i < hotspots.size(); i++) {
            MapMarkerOverlayItem item = new MapMarkerOverlayItem(this, (Hotspot) hotspots.get(i), i, i < currentIndex);
            item.setClickListener(stopListener);
            stopItems.add(item);
            if (i > currentIndex)
                pendingStops.add(i);
        }
        MarkerOverlay stops = new MarkerOverlay(null, mapView, overlay);
        addLayer(stops, stopItems);
        mapController.zoomToSpan(stops.getLatSpanE6(), stops.getLonSpanE6());

        // The map extras, when downloaded: decorations as logo pins, commercials as titled marks.
        JsonNode extras = Storage.loadDecorations();
        if (extras != null) {
            ArrayList items = new ArrayList();
            for (JsonElement element : (JsonArray) extras.getValue())
                items.add(new MarkerOverlayItem(new MapPin(getResources(), (JsonObject) element)));
            addLayer(markerLayer = new MarkerOverlay(null, mapView, overlay, 4500), items);
        }
        extras = Storage.loadCommercials();
        if (extras != null) {
            ArrayList items = new ArrayList();
            for (JsonElement element : (JsonArray) extras.getValue())
                items.add(new PoiOverlayItem(new Landmark(getResources(), (JsonObject) element)));
            addLayer(labelLayer = new MarkerOverlay(null, mapView, overlay, 4500), items);
        }

        gallery = (ViewPager) findViewById(R.id.tourGuideGallery);
        gallery.setAdapter(new GalleryPagerAdapter(this, hotspots, bitmapCache));
        gallery.setCurrentItem(currentIndex);
        gallery.setOnPageChangeListener(new PagerChangeListener(this));
        autoPlayer = new AutoPlayer(gallery);
        imageProvider = new TourImageProvider(this, hotspots);

        playIcon = (ImageView) findViewById(R.id.tourGuidePlay);
        playIcon.setImageResource(R.drawable.playpause);
        playIcon.setOnClickListener(this);
        accuracyIcon = (ImageView) findViewById(R.id.tourGuideAccuracy);
        accuracyIcon.setVisibility(gpsEnabled ? View.VISIBLE : View.GONE);
        pictureButton = findViewById(R.id.tourGuidePicture);
        pictureButton.setOnClickListener(this);
        optionsButton = findViewById(R.id.tourGuideOptions);
        optionsButton.setOnClickListener(this);
        locatePopup = new LocatePopup(this);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);

        showStop();
        playIcon.setImageLevel(1);
        handler.sendEmptyMessage(0);
    }

    /**
     * With GPS off on the device, the location manager tells the listener so, which asks for the
     * location settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (gpsEnabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 4000L, 1.0F, locationListener);
            myLocationOverlay.enableMyLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationManager.removeUpdates(locationListener);
        myLocationOverlay.disableMyLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nothing was set up when the tour package could not be read.
        if (tourPlayer != null) {
            telephony.listen(callListener, PhoneStateListener.LISTEN_NONE);
            handler.removeCallbacksAndMessages(null);
            autoPlayer.stop();
            tourPlayer.release();
            if (database != null)
                database.close();
            onCatalogResume();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == playIcon) {
            // Pauses the playing track, resumes a paused one, or plays the stop again.
            if (tourPlayer.isPlaying()) {
                tourPlayer.pausePlayback();
                playIcon.setImageLevel(0);
            } else {
                playIcon.setImageLevel(1);
                if (!tourPlayer.resumePlayback())
                    handler.sendEmptyMessage(1);
            }
        } else if (v == pictureButton) {
            imageProvider.onItemClick(currentIndex);
        } else if (v == optionsButton) {
            showDialog(0);
        } else if (v == mapSwitch) {
            dismissDialog(0);
            locateMode = 3 - locateMode;
            mapView.setVisibility(locateMode == 2 ? View.VISIBLE : View.GONE);
            overlay.setVisibility(locateMode == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The seek bar of the options dialog moves the playback position.
     */
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser)
            playbackControl.seekTo(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    /**
     * Dialog 0 holds the options (locate, map switch, playback position), 2 the image view and 3
     * the GPS disabled notice.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog ret = super.onCreateDialog(id);

        if (ret == null) {
            if (id == 0) {
                LinearLayout box = new LinearLayout(this);
                box.setOrientation(LinearLayout.VERTICAL);
                Button locate = new Button(this);
                locate.setText(R.string.tourGuideLocate);
                locate.setOnClickListener(new LocateClickListener(this));
                box.addView(locate);
                mapSwitch = new Button(this);
                mapSwitch.setText(R.string.tourGuideSwitchMap);
                mapSwitch.setOnClickListener(this);
                box.addView(mapSwitch);
                seekBar = new SeekBar(this);
                seekBar.setOnSeekBarChangeListener(this);
                box.addView(seekBar);

                ret = new AlertDialog.Builder(this).setView(box).setNegativeButton(R.string.tourGuideClose, new DismissDialogListener(this)).create();
            } else if (id == 2) {
                viewerImage = new ImageView(this);
                viewerImage.setOnClickListener(new DismissImageDialogListener(this));
                ret = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                ret.setContentView(viewerImage);
            } else if (id == 3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.tourGuideGpsDisabled).setCancelable(false)
                        .setPositiveButton(R.string.tourGuideLocationSettings, new OpenLocationSettingsListener(this))
                        .setNeutralButton(R.string.tourGuideContinue, new DismissListener(this))
                        .setNegativeButton(R.string.tourGuideEnd, new DismissAndFinishListener(this));
                ret = builder.create();
            }
        }
        return ret;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 0) {
            seekBar.setMax(playbackControl.getDuration());
            seekBar.setProgress(playbackControl.getCurrentPosition());
        } else if (id == 2) {
            viewerImage.setImageBitmap(imageProvider.getBitmap(imageArgs.getInt("ImagePosition")));
        }
    }

    /**
     * Turns the gallery pages at an interval, up to the last page.
     */
    static final class AutoPlayer implements Runnable {
        private final ViewPager pager;
        private int interval;
        private boolean running = false;

        AutoPlayer(ViewPager pager) {
            this.pager = pager;
        }

        final boolean isRunning() {
            return running;
        }

        final void start(int interval) {
            this.interval = interval;
            running = true;
            pager.postDelayed(this, interval);
        }

        final void stop() {
            running = false;
            pager.removeCallbacks(this);
        }

        @Override
        public final void run() {
            int next = pager.getCurrentItem() + 1;
            running = next < pager.getAdapter().getCount();
            if (running) {
                pager.setCurrentItem(next);
                pager.postDelayed(this, interval);
            }
        }
    }

    /**
     * Shows a short note at the anchor, then runs the given action, if any.
     */
    static final class LocatePopup implements Runnable {
        private final PopupWindow window;
        private Runnable after;

        LocatePopup(Context context) {
            TextView text = new TextView(context);
            text.setText(R.string.tourGuideLocating);
            text.setBackgroundResource(android.R.drawable.toast_frame);
            window = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        final void show(View anchor, Runnable after) {
            this.after = after;
            window.showAsDropDown(anchor);
            anchor.postDelayed(this, 1500L);
        }

        @Override
        public final void run() {
            window.dismiss();
            if (after != null)
                after.run();
        }
    }
}
