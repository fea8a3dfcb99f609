/*
 * Shows the catalog's root region as a map with a button for each sub-region, and downloads the
 * catalog when none is loaded. onCreate loads the regions unless it was started with the
 * update-catalog action. onResume then starts a download with the loading dialog if there is no
 * root region and no unzip is running. CatalogDownloadListener swaps that dialog for a progress
 * dialog and hands the zip to UnzipCatalogTask, which reloads the regions in the background and
 * calls showRegionButtons. The listeners and tasks share this activity's package-private fields.
 */
package com.cynovik.smartguide.activity;

import com.cynovik.smartguide.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.cynovik.download.DownloadCallback;
import com.cynovik.download.ZipUtils;
import com.cynovik.util.ui.ImageUtils;
import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.SmartGuideApp;
import com.cynovik.smartguide.model.DownloadManager;
import com.cynovik.smartguide.model.Region;
import com.cynovik.smartguide.model.Storage;

public class StartGuideActivity extends CatalogBaseActivity {
	SmartGuideApp app;
	private FrameLayout regionContainer = null;
	/**
	 * Carries the expected file size from the download start callback to onPrepareDialog.
	 */
	Bundle downloadInfo = null;
	String fileSizeKey = "FileSize";
	
	/**
	 * Reloads the catalog and takes its root; called from onCreate and from the unzip task's
	 * background thread.
	 */
	final void loadRootRegion() {
		this.app.reloadCatalog();
		this.rootRegion = this.app.getRegions();
	}
	
	DownloadManager catalogManager = null;
	/**
	 * Set and cleared by the unzip task around the extraction, so onResume does not start a second
	 * download meanwhile.
	 */
	volatile boolean unzipping = false;
	private Region rootRegion = null;
	/**
	 * Created together with the manager and reused by the retry listener.
	 */
	DownloadCallback downloadListener = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.app = ((SmartGuideApp) getApplication());
		Intent intent = getIntent();
		String action = intent.getAction();
		
		// A start with the update-catalog action skips loading and leaves the root null, so
		// onResume downloads the catalog again.
		if (action == null || !action.equals("com.cynovik.smartguide.action.UPDATE_CATALOG")) {
			this.loadRootRegion();
		}
		
		setContentView(R.layout.activity_start_guide);
		
		ImageUtils.loadImage(
					(ImageView) this.findViewById(R.id.background_image),
					R.drawable.welcome_background);
		
		((ImageButton) findViewById(R.id.info_button)).setOnClickListener(new InfoClickListener(this));
		this.regionContainer = ((FrameLayout) findViewById(R.id.region_container));
		
		this.initCatalogManager();
		
		// Returns false and adds nothing when no root region was loaded; the unzip task calls it
		// again once the catalog is extracted.
		this.showRegionButtons();
		
		if (this.rootRegion != null) {
			// A newer revision is checked for only when a catalog was already loaded.
			new CheckCatalogUpdateTask(this).execute(new Void[0]);
		}
	}
	
	private void initCatalogManager() {
		// Guarded so a repeated call keeps the existing manager and listener.
		if (this.catalogManager == null) {
			this.downloadListener = new CatalogDownloadListener(this);
			this.catalogManager = new DownloadManager(this);
		}
	}
	
	// Shows the root region map with one button per sub-region placed on it.
	final boolean showRegionButtons() {
		boolean result;
		if (this.rootRegion == null) {
			result = false;
		} else {
			((TextView) findViewById(R.id.region_name)).setText(this.rootRegion.getLocalizedName());
			
			// Searched within the region container rather than the whole layout, whose first
			// background_image gets the welcome picture.
			ImageView mapImage = (ImageView) this.regionContainer.findViewById(R.id.background_image);
			ImageUtils.loadImage(mapImage, this.rootRegion.getMap());
			
			for (Region region : this.rootRegion.getSubRegions()) {
				Rect rect = region.getParentRect();
				// A sub-region with no rectangle on the parent map gets no button.
				if (rect != null) {
					ImageButton button = new ImageButton(this);
					button.setPadding(0, 0, 0, 0);
					
					FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT,
								FrameLayout.LayoutParams.WRAP_CONTENT);
					// The rectangle places the button from the container's top-left; for example,
					// rect (40, 100, 140, 160) gives a 100 by 60 button at left 40 and top 100.
					layout.gravity = (Gravity.TOP | Gravity.LEFT);
					layout.topMargin = rect.top;
					layout.leftMargin = rect.left;
					layout.height = rect.height();
					layout.width = rect.width();
					
					button.setBackgroundResource(R.drawable.region_button_background);
					button.setImageResource(R.drawable.region_button_icon);
					button.setScaleType(ScaleType.CENTER_INSIDE);
					
					button.setOnClickListener(new RegionClickListener(this, region));
					this.regionContainer.addView(button, layout);
				}
			}
			result = true;
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflate = getMenuInflater();
		menuInflate.inflate(R.menu.start_guide, menu);
		return true;
	}
	
	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// Dropping the loaded region makes the following onResume fetch the catalog again.
		this.rootRegion = null;
		this.initCatalogManager();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = false;
		int itemId = menuItem.getItemId();
		
		// Clears four preference files and the whole files directory, then finishes the activity.
		if (itemId == R.id.menu_reset) {
			getSharedPreferences("LocaleTourStopPoint", MODE_PRIVATE).edit().clear().commit();
			getSharedPreferences("TourBought", MODE_PRIVATE).edit().clear().commit();
			getSharedPreferences("LocaleTourDownloaded", MODE_PRIVATE).edit().clear().commit();
			getSharedPreferences("TourGuidePrefsFile", MODE_PRIVATE).edit().clear().commit();
			ZipUtils.deleteRecursively(Storage.getFilesDir());
			this.finish();
			result = true;
		} else if (itemId == R.id.menu_settings) {
			Intent intent = new Intent(this, Settings.class);
			intent.setPackage("com.cynovik.smartguide.strollon");
			this.startActivity(intent);
			result = true;
		} else {
			result = super.onOptionsItemSelected(menuItem);
		}
		
		return result;
	}
	
	ProgressDialog progressDialog = null;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs the base class builds take precedence; only ids it returns null for are built
		// here.
		Dialog dialog = super.onCreateDialog(id);
		
		if (dialog == null) {
			if (id == DIALOG_ERROR) {
				dialog = new AlertDialog.Builder(this)
							.setMessage(R.string.unzip_failed)
							.setCancelable(false)
							.setPositiveButton(R.string.exit, new FinishOnClickListener(this))
							.create();
			} else {
				ProgressDialog prdDialog;
				if (id == DIALOG_UNZIPPING) {
					prdDialog = new ProgressDialog(this);
					dialog = prdDialog;
					prdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					prdDialog.setMessage(getString(R.string.unzipping));
					prdDialog.setCancelable(false);
				} else if (id == DIALOG_LOADING) {
					prdDialog = new ProgressDialog(this);
					dialog = prdDialog;
					prdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					prdDialog.setMessage(getString(R.string.loading));
					prdDialog.setCancelable(false);
				} else if (id == DIALOG_DOWNLOAD_PROGRESS) {
					// The progress dialog replaces the loading spinner that was shown when the
					// fetch began.
					this.dismissDialog(DIALOG_LOADING);
					prdDialog = new ProgressDialog(this);
					dialog = prdDialog;
					prdDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					prdDialog.setMessage(getString(R.string.downloading));
					prdDialog.setCancelable(false);
					// Kept so progress callbacks can update it and the retry dialog knows which
					// dialog to close.
					this.progressDialog = prdDialog;
				} else if (id == DIALOG_RETRY) {
					// A recorded progress dialog means that one is open; otherwise the loading
					// spinner is.
					if (this.progressDialog != null) {
						this.dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
					} else {
						this.dismissDialog(DIALOG_LOADING);
					}
					dialog = new AlertDialog.Builder(this)
								.setMessage(R.string.download_failed)
								.setCancelable(false)
								.setPositiveButton(R.string.exit, new ExitDialogListener(this))
								.setNegativeButton(R.string.retry, new RetryDownloadListener(this))
								.create();
				}
			}
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// onCreateDialog builds the dialog once per id, so the maximum is set again from the
		// stored size each time the dialog is shown.
		if (id == DIALOG_DOWNLOAD_PROGRESS) {
			progressDialog.setMax(downloadInfo.getInt(fileSizeKey));
		}
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Skipped while unzipping, because the extraction will fill the root region.
		if (this.rootRegion == null && !this.unzipping) {
			if (this.catalogManager.isCatalogDownloading()) {
				AppLog.logError("StartGuideActivity", "the catalog is downloading but the root region is still null");
			} else {
				this.catalogManager.fetchCatalog(this.downloadListener);
				this.showDialog(DIALOG_LOADING);
			}
		}
	}
	
	/**
	 * Dialog ids reuse resource ids, which keeps them distinct from one another.
	 */
	static final int DIALOG_ERROR = R.id.dialog_error;
	static final int DIALOG_LOADING = R.id.dialog_loading;
	static final int DIALOG_DOWNLOAD_PROGRESS = R.id.dialog_download_progress;
	static final int DIALOG_RETRY = R.id.dialog_retry;
	static final int DIALOG_UNZIPPING = R.id.dialog_unzipping;
}
