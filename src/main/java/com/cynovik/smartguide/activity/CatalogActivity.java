package com.cynovik.smartguide.activity;

import com.cynovik.smartguide.R;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.cynovik.download.ZipUtils;
import com.cynovik.smartguide.LayoutResources;
import com.cynovik.smartguide.SmartGuideApp;
import com.cynovik.smartguide.catalog.CatalogProvider;
import com.cynovik.smartguide.catalog.CatalogRegionFragment;
import com.cynovik.smartguide.catalog.RegionSelectListener;
import com.cynovik.smartguide.catalog.StartGuideCallback;
import com.cynovik.smartguide.catalog.StartGuideFragment;
import com.cynovik.smartguide.model.DownloadManager;
import com.cynovik.smartguide.model.Region;
import com.cynovik.smartguide.model.Storage;

/**
 * Hosts the catalog screens in one fragment container and gives its fragments the shared
 * DownloadManager and the current Region through the provider and callback interfaces.
 */
public class CatalogActivity extends FragmentActivity
  implements RegionSelectListener, CatalogProvider, StartGuideCallback {
  SmartGuideApp app;

  DownloadManager catalog = null;
  private CatalogUpdateDialog updateDialog = null;
  private Region region;

  /**
   * True only between onResume and onPause.
   */
  boolean resumed = false;

  /**
   * Reloads the catalog before reading regions, so the region reflects fresh data. The region may
   * still be null, which onCreate checks.
   */
  private void loadRegion() {
    app.reloadCatalog();
    this.region = app.getRegions();
  }

  /**
   * The Long.MAX_VALUE default means the dialog never shows until a revision time has been saved.
   * The dialog instance is reused on every resume; one already added (or restored) is left showing.
   */
  final void checkCatalogUpdate() {
    final long expire = this.getSharedPreferences("TourGuidePrefsFile", 0).getLong("CatalogRevisionTimeStamp", Long.MAX_VALUE);

    if (expire < System.currentTimeMillis()) {
      if (updateDialog == null) {
        updateDialog = new CatalogUpdateDialog();
      }
      if (getSupportFragmentManager().findFragmentByTag("update_catalog") == null)
        updateDialog.show(getSupportFragmentManager(), "update_catalog");
    }
  }

  @Override
  public final DownloadManager getCatalog() {
    return this.catalog;
  }

  /**
   * Writes the same file and key that checkCatalogUpdate reads. commit() is synchronous, so the
   * value is stored before this returns.
   */
  protected final void saveRevisionTime(long time) {
    SharedPreferences.Editor editor = getSharedPreferences("TourGuidePrefsFile", 0).edit();
    editor.putLong("CatalogRevisionTimeStamp", time);
    editor.commit();
  }

  /**
   * Added to the back stack so Back returns to the previous fragment. The region id travels as
   * "IntentRegionId".
   */
  @Override
  public final void selectRegion(Region region)
  {
    CatalogRegionFragment regionFragment = new CatalogRegionFragment();
    Bundle args = new Bundle();
    args.putString("IntentRegionId", region.getId());
    regionFragment.setArguments(args);

    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.setCustomAnimations(R.anim.fragmententer, R.anim.fragmentexit, R.anim.fragmentpopenter, R.anim.fragmentpopexit);
    fragmentTransaction.replace(R.id.fragmentContainer, regionFragment);
    fragmentTransaction.addToBackStack(null);
    fragmentTransaction.commit();
  }

  /**
   * The argument is a tour id and opens the tour screen. setPackage limits the intent to this
   * application package.
   */
  @Override
  public final void selectTourById(String tourId)
  {
    Intent intent = new Intent(this, CatalogTourActivity.class);
    intent.putExtra("IntentTourProductId", tourId);
    intent.setPackage("com.cynovik.smartguide.strollon");

    startActivity(intent);
  }

  @Override
  public final Region getRegion()
  {
    return this.region;
  }

  /**
   * Reloads the region first, so the fresh start fragment sees the updated catalog. Nothing is
   * added to the back stack.
   */
  @Override
  public final void onGuideClosed()
  {
    loadRegion();

    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.replace(R.id.fragmentContainer, new StartGuideFragment());
    fragmentTransaction.commit();
  }

  /**
   * getRegion returns null from here until loadRegion runs again.
   */
  final void resetRegion() {
    this.region = null;

    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.replace(R.id.fragmentContainer, new StartGuideFragment());
    fragmentTransaction.commit();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // app and catalog must be set before loadRegion and before any fragment asks for getCatalog or
    // getRegion.
    app = ((SmartGuideApp)getApplication());
    this.catalog = new DownloadManager(this);
    loadRegion();

    // The content view must exist before the transaction, because the transaction targets a
    // container inside it.
    setContentView(R.layout.activitycatalog);

    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.replace(R.id.fragmentContainer, new StartGuideFragment());
    fragmentTransaction.commit();

    // The catalog check runs only when a region was loaded.
    if (this.region != null)
      new CatalogCheckTask(this).execute(new Void[0]);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.catalog_menu, menu);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean retValue = true;
    int id = item.getItemId();

    // Clears all four preference files, including the revision timestamp, so no update prompt
    // appears until a new time is saved. It then deletes downloaded files and closes the screen.
    if (id == R.id.menuClearData)
    {
      getSharedPreferences("LocaleTourStopPoint", 0).edit().clear().commit();
      getSharedPreferences("TourBought", 0).edit().clear().commit();
      getSharedPreferences("LocaleTourDownloaded", 0).edit().clear().commit();

      getSharedPreferences("TourGuidePrefsFile", 0).edit().clear().commit();

      ZipUtils.deleteRecursively(Storage.getFilesDir());
      finish();
    }
    else if (id == R.id.menuSettings)
    {
      Intent intent = new Intent(this, Settings.class);
      intent.setPackage("com.cynovik.smartguide.strollon");

      startActivity(intent);
    } else {
      retValue = super.onOptionsItemSelected(item);
    }

    return retValue;
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    this.resumed = false;
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    this.resumed = true;
    checkCatalogUpdate();
  }
}
