/*
 * Runs the view's dialogs and the payment and tour download steps on the handler's thread, chosen
 * by message number. Each dialog is built on first use and then kept for reuse. Message 3
 * registers PaymentResultReceiver, releases and fetches the purchase manager, and shows a spinner;
 * the receiver later posts 0 or 2. Message 5 shows the download progress and asks the content
 * loader for the current tour's product. Because this handler is the click listener for several
 * dialogs, onClick tells them apart by identity.
 */
package com.cynovik.smartguide.strollon.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.SmartGuideApp;
import com.cynovik.smartguide.model.LocalizedTour;
import com.cynovik.smartguide.strollon.R;

final class StrollOnDialogHandler extends Handler 
  		implements DialogInterface.OnClickListener {
	private static final String TAG = "StrollOnView";
	private Dialog missingAccountDialog = null;
	private Dialog paypalFailDialog = null;
	/**
	 * Shared with PaymentResultReceiver, which dismisses it when a result arrives.
	 */
	ProgressDialog paymentProgress = null;
	private IntentFilter paymentFilter;
	Dialog continueTourDialog = null;
	ProgressDialog downloadProgress = null;
	private Dialog extractErrorDialog = null;
	private Dialog downloadErrorDialog = null;
	Dialog unzipDialog = null;
	/**
	 * Registered in message 3 and unregistered by the receiver itself when a result arrives.
	 */
	BroadcastReceiver paymentReceiver = new PaymentResultReceiver(this);

	final StrollOnView view;

    StrollOnDialogHandler(StrollOnView view) {
		this.view = view;
	}
    @Override
    public final void handleMessage(Message message) {
      switch (message.what) {
      case 0:
        // Refreshes the buttons for the current tour; PaymentResultReceiver posts this message
        // after a successful payment initialisation.
        this.view.updateTourButtons(this.view.currentTour());
        break;
      case 1:
        // The positive button goes to a listener for creating a Google account; the negative
        // button dismisses the dialog.
        if (this.missingAccountDialog == null) {
          AlertDialog.Builder builder = new AlertDialog.Builder(
            this.view.getContext());
          builder.setMessage(R.string.dialog_message_missing_google_account)
            .setPositiveButton(R.string.create_google_account, new CreateAccountListener(this))
            .setNegativeButton(R.string.cancel, new DismissListener(this));
          this.missingAccountDialog = builder.create();
        }
        this.missingAccountDialog.show();
        break;
      case 2:
        if (this.paypalFailDialog == null) {
          AlertDialog.Builder builder = new AlertDialog.Builder(
                  this.view.getContext());
          builder.setMessage(R.string.dialog_paypal_initilize_failed_message);
          // For the retry button, this handler's onClick sends message 3 again; cancel just
          // dismisses the dialog.
          builder.setPositiveButton(R.string.retry, this);
          builder.setNegativeButton(R.string.cancel, this);
          this.paypalFailDialog = builder.create();
        }
        this.paypalFailDialog.show();
        break;
      case 3: {
        if (this.paymentProgress == null) {
          // The user cannot dismiss this spinner; it closes when PaymentResultReceiver gets a
          // result.
          this.paymentProgress = new ProgressDialog(this.view.getContext());
          this.paymentProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
          this.paymentProgress.setMessage(this.view.getContext().getResources().getString(R.string.dialog_init_paypal));
          this.paymentProgress.setCancelable(false);
        }
        if (this.paymentFilter == null) {
          IntentFilter filter = new IntentFilter();
          filter.addAction("com.cynovik.smartguide.strollon.payment.initfailure");
          filter.addAction("com.cynovik.smartguide.strollon.payment.initsuccess");
          this.paymentFilter = filter;
        }
        // Registered on every message 3; the receiver unregisters itself when either result
        // arrives.
        this.view.getContext().registerReceiver(this.paymentReceiver, this.paymentFilter);
        SmartGuideApp app = (SmartGuideApp)this.view.getContext().getApplicationContext();
        app.releasePurchaseManager();
        app.getPurchaseManager();
        this.paymentProgress.show();
        break;
      }
      case 4:
        // The layout's two buttons are wired to the continue-tour and restart listeners, and each
        // listener is given this handler.
        if (this.continueTourDialog == null) {
          AlertDialog.Builder builder = new AlertDialog.Builder(this.view.getContext());
          LinearLayout layout = (LinearLayout)View.inflate(this.view.getContext(), R.layout.dialog_continue_tour, null);
          layout.findViewById(R.id.dialog_continue_tour).setOnClickListener(new ContinueTourClickListener(this));
          layout.findViewById(R.id.dialog_restart_tour).setOnClickListener(new ResetStopPointClickListener(this));
          builder.setView(layout);
          this.continueTourDialog = builder.create();
        }
        this.continueTourDialog.show();
        break;
      case 5:
        // Horizontal progress that back cannot cancel; its negative cancel button routes to
        // onClick.
        if (this.downloadProgress == null) {
          this.downloadProgress = new ProgressDialog(this.view.getContext());
          this.downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
          this.downloadProgress.setMessage(this.view.getContext().getString(R.string.dialog_downloading_tour));
          this.downloadProgress.setCancelable(false);
          String text = this.view.getContext().getString(R.string.cancel);
          this.downloadProgress.setButton(DialogInterface.BUTTON_NEGATIVE, text, this);
        }
        this.downloadProgress.show();
        LocalizedTour currentTour = this.view.currentTour();
        if (currentTour != null) {
          SmartGuideApp app = (SmartGuideApp)this.view.getContext().getApplicationContext();
          String tourId = currentTour.getTourId();
          // A tour with no stored bought value sends an empty string instead of null.
          String value = app.getBoughtValue(tourId);
          if (value == null)
            value = "";
          // The purchase manager's custom id is sent along with the tour id, locale id and bought
          // value.
          String purchaseInfo = app.getPurchaseManager().getCustomId();
          this.view.contentLoader.fetchTourProduct(tourId, currentTour.getLocaleId(), purchaseInfo, value,
                  new TourDownloadCallback(this, currentTour));
        }
        else {
          // With no current tour there is nothing to fetch, so the progress dialog just shown is
          // closed at once.
          this.downloadProgress.dismiss();
        }
        break;
      case 6:
        if (this.extractErrorDialog == null) {
          // Not cancelable, so only the OK button closes it, and onClick just dismisses it.
          this.extractErrorDialog = new AlertDialog.Builder(this.view.getContext())
            .setMessage(R.string.dialog_extract_error)
            .setCancelable(false)
            .setPositiveButton(R.string.ok, this)
            .create();
        }
        this.extractErrorDialog.show();
        break;
      case 7:
        if (this.downloadErrorDialog == null) {
          this.downloadErrorDialog = new AlertDialog.Builder(this.view.getContext())
            .setMessage(R.string.dialog_download_error)
            .setCancelable(false)
            .setPositiveButton(R.string.ok, this)
            .create();
        }
        this.downloadErrorDialog.show();
        break;
      case 8:
        // A non-cancelable spinner, built once and reused on every message 8.
        if (this.unzipDialog == null) {
          ProgressDialog dialog = new ProgressDialog(this.view.getContext());
          dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
          dialog.setMessage(this.view.getContext().getString(R.string.dialog_download_unzipping_tour));
          dialog.setCancelable(false);
          this.unzipDialog = dialog;
        }
        this.unzipDialog.show();
      }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
      // Every button closes its dialog first; the branches below add the follow-up for retry and
      // for download cancel.
      dialog.dismiss();
      if (dialog == this.paypalFailDialog) {
        // Only retry runs the payment initialisation again; cancel ends the flow.
        if (which == DialogInterface.BUTTON_POSITIVE)
        	sendEmptyMessage(3);
      }
      else if (dialog == this.downloadProgress) {
        // The cancel button on the download progress marks the current tour's download as paused
        // in the content loader.
        LocalizedTour currentTour = this.view.currentTour();
        if (currentTour != null) {
          this.view.contentLoader.setTourPaused(currentTour.getTourId(),
                  currentTour.getLocaleId(), true);
        }
        else
          AppLog.logError(TAG,
            "the locale tour is null when downloading tours");
      }
    }
  }
