/*
 * Checks, under Robolectric, that TourGallery reports the index chosen with setSelection to its
 * IndexChangeListener and calls its FinishListener, and that the ThumbnailAdapter's views then
 * hold a drawable. Three 40x30 PNG files are written to a temporary folder and passed to the
 * adapter with three labels. The test selects index 2, then runs the main looper until the finish
 * flag is set.
 */
package com.cynovik.smartguide.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class TourGalleryTest {

    /**
     * TemporaryFolder deletes the thumbnail files after each test, so every run writes fresh
     * files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reportsSelectedIndexAndEndOfThumbnailLoading() throws Exception {
        String[] paths = new String[3];
        for (int i = 0; i < paths.length; i++) {
            File file = folder.newFile("thumb" + i + ".png");
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
            paths[i] = file.getAbsolutePath();
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TourGallery gallery = new TourGallery(activity, null);
        activity.setContentView(gallery);
        final List<Integer> indexes = new ArrayList<Integer>();
        final ThumbnailAdapter adapter = new ThumbnailAdapter(new String[] {"a", "b", "c"}, paths);
        final boolean[] finished = new boolean[1];
        gallery.setAdapter(adapter);
        gallery.addListener(new IndexChangeListener() {
            public void onIndexChanged(int index) {
                indexes.add(index);
            }
        });
        gallery.addListener(new FinishListener() {
            public void onFinished() {
                finished[0] = true;
            }
        });

        gallery.setSelection(2, false);
        // Idling the main looper runs posted callbacks, and the sleep leaves time for work done
        // off it. The loop stops after 500 rounds of at least 10 ms each, so a listener that never
        // fires fails the assertion below instead of hanging.
        for (int i = 0; i < 500 && !finished[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // Only the last reported index is checked, so any earlier notifications do not change the
        // result.
        assertEquals(Integer.valueOf(2), indexes.get(indexes.size() - 1));
        assertEquals(true, finished[0]);
        ImageView item = (ImageView) adapter.getView(1, null, gallery);
        assertNotNull(item.getDrawable());
    }
}
