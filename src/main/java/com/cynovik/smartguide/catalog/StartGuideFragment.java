/*
 * Start screen of the guide. It shows the current region's map with a button over each sub-region,
 * or a welcome image when no region is loaded. On resume it asks the host for the region, and if
 * there is none and no download is running, it starts the catalog download.
 * CatalogDownloadListener swaps download progress and error dialogs in through showDialog. The
 * dialog field holds the one on screen, so each new dialog replaces the old. The host activity
 * must implement StartGuideCallback.
 */
package com.cynovik.smartguide.catalog;

import com.cynovik.smartguide.R;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynovik.download.DownloadCallback;
import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.model.DownloadManager;
import com.cynovik.smartguide.model.Region;
import com.cynovik.util.ui.ImageUtils;

@SuppressWarnings("deprecation")
public final class StartGuideFragment extends Fragment {
	private CatalogProvider provider = null;
	private DownloadManager catalog;
	private Region currentRegion;
	StartGuideCallback callback;
	private TextView titleView;
	private ImageView imageView;
	private FrameLayout buttonContainer;
	/**
	 * Created with the fragment and reused for every fetch, so retries report to the same
	 * listener.
	 */
	DownloadCallback downloadListener = new CatalogDownloadListener(this);
	/**
	 * Dialog on screen, or null. showDialog sets it, and CatalogDownloadListener.onFinish clears
	 * it after dismissing the dialog.
	 */
	DialogFragment dialog;

	/**
	 * Called from onResume and from the retry button. It starts the fetch, then shows the spinner,
	 * which replaces any error prompt still tracked in dialog.
	 */
	final void downloadCatalog() {
		this.catalog.fetchCatalog(this.downloadListener);
		showDialog(new LoadingDialog());
	}

	// Replaces the dialog currently shown, if any, with the given one.
	final void showDialog(DialogFragment paramDialogFragment) {
		// The remove and the add go in one transaction under the same tag, so the swap is
		// committed as a single change.
		if (this.dialog != null) {
			FragmentTransaction localFragmentTransaction = getFragmentManager()
					.beginTransaction();
			localFragmentTransaction.remove(this.dialog);
			localFragmentTransaction.add(paramDialogFragment, "catalog_dialog");
			localFragmentTransaction.commit();
			this.dialog = paramDialogFragment;
			return;
		}
		// With nothing tracked, show() adds the dialog through its own transaction.
		paramDialogFragment.show(getFragmentManager(), "catalog_dialog");
		this.dialog = paramDialogFragment;
	}

	public final void onAttach(Activity paramActivity) {
		super.onAttach(paramActivity);
		AppLog.logInfo("StartGuideFragment", "onattach");
		// Both casts need the activity to implement StartGuideCallback, which extends
		// CatalogProvider. catalog is read once here and used for every later download.
		this.provider = (CatalogProvider) paramActivity;
		this.catalog = this.provider.getCatalog();
		this.callback = (StartGuideCallback) paramActivity;
	}

	public final View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		AppLog.logInfo("StartGuideFragment", "oncreateView");
		View localView = paramLayoutInflater.inflate(R.layout.start_guide,
				paramViewGroup, false);
		this.imageView = ((ImageView) localView
				.findViewById(R.id.start_map));
		TextView labelView = (TextView) localView
				.findViewById(R.id.start_label);
		Bitmap localBitmap = ImageUtils.loadResourceBitmap(getActivity(),
				R.drawable.label_background, true);
		labelView.setBackgroundDrawable(new BitmapDrawable(localBitmap));
		labelView.setMinHeight(localBitmap.getHeight());
		this.titleView = ((TextView) localView.findViewById(R.id.title));
		((ImageButton) localView.findViewById(R.id.info_button))
				.setOnClickListener(new InfoClickListener(this));
		this.buttonContainer = ((FrameLayout) localView
				.findViewById(R.id.map_container));
		return localView;
	}

	/**
	 * The remaining lifecycle overrides only log.
	 */
	public final void onDestroy() {
		super.onDestroy();
		AppLog.logInfo("StartGuideFragment", "ondestroy");
	}

	public final void onDestroyView() {
		super.onDestroyView();
		AppLog.logInfo("StartGuideFragment",
				"ondestroyview");
	}

	public final void onDetach() {
		super.onDetach();
		AppLog.logInfo("StartGuideFragment", "ondetach");
	}

	public final void onPause() {
		super.onPause();
		AppLog.logInfo("StartGuideFragment", "onpause");
		// Cleared so that onResume reads the region afresh from the provider.
		this.currentRegion = null;
	}

	public final void onResume() {
		super.onResume();
		AppLog.logInfo("StartGuideFragment", "onresume");
		// A null region means no catalog is loaded. The downloading check keeps a resume during a
		// download from starting a second fetch.
		this.currentRegion = this.provider.getRegion();
		if ((this.currentRegion == null) && (!this.catalog.isCatalogDownloading()))
			downloadCatalog();
		if (this.currentRegion == null) {
			this.titleView.setText(R.string.welcome_title);
			this.imageView.setImageBitmap(ImageUtils.loadResourceBitmap(getActivity(),
					R.drawable.welcome_background, true));
			// Keeps the container's first child and drops the buttons added by an earlier resume,
			// so returning to the screen does not stack duplicates.
			this.buttonContainer.removeViews(1, this.buttonContainer
					.getChildCount() - 1);
			return;
		}
		this.titleView.setText(this.currentRegion.getLocalizedName());
		this.imageView.setImageBitmap(ImageUtils.loadMapBitmap(getActivity(),
				this.currentRegion.getMap()));
		this.buttonContainer.removeViews(1, this.buttonContainer
				.getChildCount() - 1);
		for (Region localRegion : this.currentRegion.getSubRegions()) {
			Rect localRect = localRegion.getParentRect();
			if (localRect != null) {
				ImageButton localImageButton = new ImageButton(getActivity());
				localImageButton.setPadding(0, 0, 0, 0);
				FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				// The margins are offsets from the container's top-left corner.
				localLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				// A rect from (10, 20) to (110, 70) places a 100 by 50 button 10 px right and 20
				// px down.
				localLayoutParams.topMargin = localRect.top;
				localLayoutParams.leftMargin = localRect.left;
				localLayoutParams.height = localRect.height();
				localLayoutParams.width = localRect.width();
				localImageButton.setBackgroundResource(R.drawable.region_button_background);
				localImageButton.setImageResource(R.drawable.region_button_icon);
				localImageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// Tapping a button passes its region to the host's selectRegion.
				localImageButton.setOnClickListener(new StartRegionClickListener(
						this, localRegion));
				this.buttonContainer.addView(localImageButton, localLayoutParams);
			}
		}
	}

	public final void onStart() {
		super.onStart();
		AppLog.logInfo("StartGuideFragment", "onstart");
	}

	public final void onStop() {
		super.onStop();
		AppLog.logInfo("StartGuideFragment", "onstop");
	}
}
