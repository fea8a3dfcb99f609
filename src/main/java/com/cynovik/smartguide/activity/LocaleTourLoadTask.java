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

/**
 * Background task that unpacks a downloaded locale archive and then shrinks the tour's waypoint
 * and hint images to the screen width. The result is a Boolean success flag.
 */
final class LocaleTourLoadTask extends AsyncTask {
  private BitmapFactory.Options options;
  final CatalogLocaleTourActivity activity;
  private int maxWidth;

  LocaleTourLoadTask(CatalogLocaleTourActivity localetourloadtask) {
    super();
    options = new BitmapFactory.Options();
    activity = localetourloadtask;
  }

  // Downscales the image file in place to at most maxWidth pixels wide.
  private void scaleImage(String s) throws IOException {
    // A bounds-only decode reads outWidth without loading any pixels. Images no wider than
    // maxWidth are left untouched.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(s, options);
    if (options.outWidth > maxWidth) {
      options.inJustDecodeBounds = false;
      Bitmap bitmap = BitmapFactory.decodeFile(s, this.options);
      // The height keeps the aspect ratio. For example, a 2000x1500 image with maxWidth 1000
      // becomes 1000x750.
      int i = (maxWidth * bitmap.getHeight()) / bitmap.getWidth();
      Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, maxWidth, i, false);
      bitmap.recycle();
      // The scaled bitmap overwrites the source file as a JPEG at quality 100, so later reads get
      // the smaller image.
      FileOutputStream out = new FileOutputStream(new File(s));
      bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, out);
      out.close();
      bitmap1.recycle();
    }
  }

  private boolean loadLocaleData() {
    boolean flag = true;
    File file = Storage.getPlistOrXml(activity.tour.getDownloadKey());
    try {
      JsonNode jsonnode = XmlReader.parse(file);
      // A null parse result counts as failure, the same as a parse exception.
      if (jsonnode == null) {
        flag = false;
      } else {
        Tour2 tour2 = new Tour2((JsonObject) jsonnode.getValue());
        // maxWidth must be set before the first scaleImage call, because that method compares
        // against it.
        maxWidth = ImageUtils.getScreenWidth(activity);
        Iterator iterator = Arrays.asList(tour2.getWaypoints()).iterator();
        while (iterator.hasNext()) {
          Waypoint waypoint = (Waypoint) iterator.next();
          if (waypoint.getImageFile() != null) {
            scaleImage(waypoint.getImageFile().getAbsolutePath());
          }
          Iterator iterator1 = Arrays.asList(waypoint.getHints()).iterator();
          while (iterator1.hasNext()) {
            Hint hint = (Hint) iterator1.next();
            if (hint.getImageFile() != null) {
              scaleImage(hint.getImageFile().getAbsolutePath());
            }
          }
        }

      }
    } catch (IOException ioexception) {
      ioexception.printStackTrace();
      flag = false;
    } catch (SAXException saxexception) {
      saxexception.printStackTrace();
      flag = false;
    }
    return flag;
  }

  @Override
  protected final Object doInBackground(Object aobj[]) {
    // Params[0] is the archive path. The archive is deleted whether or not unzip succeeds.
    String s = ((String[]) aobj)[0];
    boolean flag = true;
    File s1 = ZipUtils.unzip(new File(s), Storage.getFilesDir());
    // A null result from unzip means failure, and loadLocaleData is skipped.
    if (s1 == null) {
      ZipUtils.deleteRecursively(new File(s));
      flag = false;
    }
    Boolean boolean1;
    if (flag) {
      ZipUtils.deleteRecursively(new File(s));
      boolean1 = Boolean.valueOf(loadLocaleData());
    } else {
      boolean1 = Boolean.valueOf(false);
    }
    return boolean1;
  }

  @Override
  protected final void onPostExecute(Object obj) {
    // This runs on the UI thread. Success sends message 0 to the activity's handler; failure shows
    // the load-failed dialog.
    boolean flag = ((Boolean) obj).booleanValue();
    activity.dismissDialog(CatalogLocaleTourActivity.DIALOG_LOADING);
    if (flag) {
      activity.handler.sendEmptyMessage(0);
    } else {
      activity.showDialog(CatalogLocaleTourActivity.DIALOG_WARNING);
    }
  }

  @Override
  protected final void onPreExecute() {
    // The download dialog is closed before the loading dialog replaces it.
    activity.downloadDialog.dismiss();
    activity.showDialog(CatalogLocaleTourActivity.DIALOG_LOADING);
  }
}
