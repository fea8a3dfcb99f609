package com.cynovik.smartguide.activity;

import com.cynovik.smartguide.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;

import com.google.android.maps.MapActivity;

/**
 * Map-based catalog screen that asks about catalog updates through the managed dialog with id
 * 10000.
 */
public class CatalogBaseActivity extends MapActivity
{
  Dialog dialog;
  private CatalogDialogListener dialogListener = new CatalogDialogListener(this);

  protected final void saveRevisionTime(long time) {
    SharedPreferences.Editor editor = getSharedPreferences("TourGuidePrefsFile", 0).edit();
    editor.putLong("CatalogRevisionTimeStamp", time);
    editor.commit();
  }

  /**
   * Required by MapActivity; these screens display no route.
   */
  protected boolean isRouteDisplayed() {
    return false;
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog ret = super.onCreateDialog(id);

    // Builds the dialog only when super supplies none. All three buttons and cancel report to the
    // one listener.
    if ((ret == null) && 
      (id == 10000)) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(R.string.catalogUpdateMessage).setPositiveButton(R.string.catalogUpdatePositive, dialogListener).setNeutralButton(R.string.catalogUpdateNeutral, dialogListener).setNegativeButton(R.string.catalogUpdateNegative, dialogListener).setOnCancelListener(dialogListener);

      this.dialog = (ret = builder.create());
    }

    return ret;
  }

  @Override
  protected void onResume() {
    TourGuideActivity.onCatalogResume();
      
    // Same key and default as CatalogActivity, so with no saved time the prompt never appears.
    final long expire = this.getSharedPreferences("TourGuidePrefsFile", 0).getLong("CatalogRevisionTimeStamp", Long.MAX_VALUE);

    if (expire < System.currentTimeMillis()) {
      showDialog(10000);
    }
    super.onResume();
  }
}
