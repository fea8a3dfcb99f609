/*
 * Unpacks a downloaded tour archive on a background thread, then prepares its content for display.
 * The archive is extracted into the files directory and deleted either way. On success the tour's
 * plist or XML is parsed into a Tour2, and each waypoint and hint image wider than the screen is
 * shrunk in place. The download dialog gives way to a loading dialog before the work; afterwards
 * the loading dialog closes and the activity gets either handler message 0 or a warning dialog.
 */
package com.cynovik.smartguide.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.cynovik.data.node.JsonNode;
import com.cynovik.data.node.JsonObject;
import com.cynovik.download.ZipUtils;
import com.cynovik.smartguide.model.Hint;
import com.cynovik.smartguide.model.Storage;
import com.cynovik.smartguide.model.Tour2;
import com.cynovik.smartguide.model.Waypoint;
import com.cynovik.util.ui.ImageUtils;
import com.cynovik.util.ui.XmlReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import org.xml.sax.SAXException;

final class LocaleTourLoadTask extends AsyncTask {
  /**
   * Reused across scaleImage calls, so each call sets inJustDecodeBounds before decoding.
   */
  private BitmapFactory.Options options;
  final CatalogLocaleTourActivity activity;
  private int maxWidth;

  LocaleTourLoadTask(CatalogLocaleTourActivity activity) {
    super();
    options = new BitmapFactory.Options();
    this.activity = activity;
  }

  // Downscales the image file in place to at most maxWidth pixels wide.
  private void scaleImage(String path) throws IOException {
    // A bounds-only decode fills outWidth without allocating pixels, so an image that is already
    // small costs no bitmap.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    if (options.outWidth > maxWidth) {
      options.inJustDecodeBounds = false;
      Bitmap bitmap = BitmapFactory.decodeFile(path, this.options);
      // Height keeps the aspect ratio: a 1600x1200 image with maxWidth 800 becomes 800x600.
      int scaledHeight = (maxWidth * bitmap.getHeight()) / bitmap.getWidth();
      Bitmap scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, scaledHeight, false);
      bitmap.recycle();
      FileOutputStream out = new FileOutputStream(new File(path));
      // The file is overwritten as JPEG at quality 100 whatever its original format.
      scaled.compress(Bitmap.CompressFormat.JPEG, 100, out);
      out.close();
      scaled.recycle();
    }
  }

  private boolean loadLocaleData() {
    boolean success = true;
    File file = Storage.getPlistOrXml(activity.tour.getDownloadKey());
    try {
      JsonNode root = XmlReader.parse(file);
      if (root == null) {
        success = false;
      } else {
        Tour2 tour = new Tour2((JsonObject) root.getValue());
        // maxWidth must be set before any scaleImage call, because scaleImage compares against it.
        maxWidth = ImageUtils.getScreenWidth(activity);
        Iterator waypoints = Arrays.asList(tour.getWaypoints()).iterator();
        while (waypoints.hasNext()) {
          Waypoint waypoint = (Waypoint) waypoints.next();
          // Images are scaled one by one, so a failure partway leaves earlier files already
          // rewritten.
          if (waypoint.getImageFile() != null) {
            scaleImage(waypoint.getImageFile().getAbsolutePath());
          }
          Iterator hints = Arrays.asList(waypoint.getHints()).iterator();
          while (hints.hasNext()) {
            Hint hint = (Hint) hints.next();
            if (hint.getImageFile() != null) {
              scaleImage(hint.getImageFile().getAbsolutePath());
            }
          }
        }

      }
    } catch (IOException e) {
      e.printStackTrace();
      success = false;
    } catch (SAXException e) {
      e.printStackTrace();
      success = false;
    }
    return success;
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    // params must be a String array whose first element is the archive path.
    String archivePath = ((String[]) params)[0];
    boolean unzipped = true;
    // A null result means extraction failed.
    File extractedDir = ZipUtils.unzip(new File(archivePath), Storage.getFilesDir());
    if (extractedDir == null) {
      ZipUtils.deleteRecursively(new File(archivePath));
      unzipped = false;
    }
    Boolean result;
    if (unzipped) {
      ZipUtils.deleteRecursively(new File(archivePath));
      result = Boolean.valueOf(loadLocaleData());
    } else {
      result = Boolean.valueOf(false);
    }
    return result;
  }

  @Override
  protected final void onPostExecute(Object obj) {
    // Runs on the UI thread with the Boolean returned by doInBackground.
    boolean success = ((Boolean) obj).booleanValue();
    activity.dismissDialog(CatalogLocaleTourActivity.DIALOG_LOADING);
    if (success) {
      activity.handler.sendEmptyMessage(0);
    } else {
      activity.showDialog(CatalogLocaleTourActivity.DIALOG_WARNING);
    }
  }

  @Override
  protected final void onPreExecute() {
    activity.downloadDialog.dismiss();
    activity.showDialog(CatalogLocaleTourActivity.DIALOG_LOADING);
  }
}
