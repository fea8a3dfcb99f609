/*
 * Background task that unpacks a downloaded tour zip into app storage, deletes the zip, then
 * parses the tour file and shrinks each waypoint and hint image wider than the screen.
 * onPreExecute closes the download progress dialog and sends message 8 to the dialog handler.
 * onPostExecute closes the unzip dialog if it exists, then sends 0 on success or 6 on any failure.
 * Failure covers an unzip that returns null, a parse that yields null, or an IO or SAX error. One
 * BitmapFactory.Options object is reused across all scaleImage calls, which run one after another
 * on the worker thread.
 */
package com.cynovik.smartguide.strollon.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.cynovik.download.ZipUtils;
import com.cynovik.data.node.JsonNode;
import com.cynovik.data.node.JsonObject;
import com.cynovik.smartguide.model.Hint;
import com.cynovik.smartguide.model.Storage;
import com.cynovik.smartguide.model.Tour2;
import com.cynovik.smartguide.model.Waypoint;
import com.cynovik.util.ui.ImageUtils;
import com.cynovik.util.ui.XmlReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xml.sax.SAXException;

final class PackageLoadTask extends AsyncTask {

    final TourDownloadCallback owner;
    private BitmapFactory.Options options = new BitmapFactory.Options();
    private int maxWidth;

    PackageLoadTask(TourDownloadCallback cb) {
        owner = cb;
    }

    /**
     * Reads only the dimensions first; an image whose width is at or below maxWidth is left
     * untouched. A wider one is decoded, scaled to maxWidth with its aspect ratio kept, and
     * written back over the same file.
     */
    private void scaleImage(String filename) throws IOException {
        options.inJustDecodeBounds = true;

        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel memory
        // is allocated.
        BitmapFactory.decodeFile(filename, options);
        if (options.outWidth > maxWidth) {
            // The shared options still carry the bounds-only flag from the previous step, so it
            // must be cleared before a real decode.
            options.inJustDecodeBounds = false;

            Bitmap prev = BitmapFactory.decodeFile(filename, options);

            // Multiplying first keeps precision; for example, a 2000 x 1500 image with maxWidth
            // 1080 becomes 1080 x 1500*1080/2000 = 810.
            int height = prev.getHeight() * maxWidth / prev.getWidth();
            Bitmap bitmap = Bitmap.createScaledBitmap(prev, maxWidth, height, false);

            prev.recycle();
            FileOutputStream out = new FileOutputStream(new File(filename));
            // Always written as JPEG at quality 100 under the original file name, whatever the
            // source format was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            bitmap.recycle();

        }
    }

    private boolean loadTourImages() {
        File tourFile = Storage.getPlistOrXml(owner.tour.getDownloadKey());

        try {
            JsonNode json = XmlReader.parse(tourFile);
            if (json != null) {
                Tour2 tour = new Tour2((JsonObject) json.getValue());
                // scaleImage reads maxWidth, so it is set here before any image is processed.
                maxWidth = ImageUtils.getScreenWidth(owner.owner.view.getContext());
                for (Waypoint waypoint : tour.getWaypoints()) {
                    if (waypoint.getImageFile() != null) {
                        scaleImage(waypoint.getImageFile().getAbsolutePath());
                    }
                    for (Hint hint : waypoint.getHints()) {
                        if (hint.getImageFile() != null) {
                            scaleImage(hint.getImageFile().getAbsolutePath());
                        }
                    }
                }
                // True only when the tour file parsed to a non-null node; a null node falls
                // through to false.
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean result = true;
        // execute is called with a String[], so this cast holds; the first element is the local
        // zip path.
        String packageFile = ((String[]) params)[0];
        File out = ZipUtils.unzip(new File(packageFile), Storage.getFilesDir());
        if (out == null) {
            result = false;
            // The zip is deleted on failure as well as on success.
            ZipUtils.deleteRecursively(new File(packageFile));
        }
        if (result) {
            // The archive is removed before images are scaled, since its contents are already
            // extracted.
            ZipUtils.deleteRecursively(new File(packageFile));
            result = loadTourImages();
        }
        return result;
    }

    @Override
    protected final void onPreExecute() {
        owner.owner.downloadProgress.dismiss();
        owner.owner.sendEmptyMessage(8);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // This is the Boolean that doInBackground returned.
        Boolean loadResult = (Boolean) result;
        if (owner.owner.unzipDialog != null) {
            owner.owner.unzipDialog.dismiss();
        }
        if (loadResult) {
            owner.owner.sendEmptyMessage(0);
        } else {
            owner.owner.sendEmptyMessage(6);
        }
    }
}
