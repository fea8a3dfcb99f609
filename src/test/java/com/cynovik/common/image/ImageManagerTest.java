/*
 * Checks with Robolectric that ImageManager sets the default image on the target at once and later
 * replaces it with the file's image scaled down. The test writes a 2000 by 1000 PNG to a temporary
 * folder and builds a manager with 100 and an ImageLoader with a 1 MB memory cache. It then runs
 * the main looper until the placeholder is gone and checks that the shown bitmap is 100 by 50.
 */
package com.cynovik.common.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

    /**
     * Deletes the written PNG after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** An ImageView as target, as ThumbImageView is. */
    static final class Target extends ImageView implements ImageTarget {
        Target(Context context) {
            super(context);
        }
    }

    @Test
    public void showsPlaceholderThenLargeFileScaledDownToAskedSize() throws Exception {
        File file = folder.newFile("large.png");
        // A blank 2000 by 1000 image, much larger than the asked size, so the shown bitmap can
        // only match by having been scaled.
        ImageIO.write(new BufferedImage(2000, 1000, BufferedImage.TYPE_INT_RGB), "png", file);
        Context context = RuntimeEnvironment.getApplication();
        ImageManager manager = new ImageManager(context, 100);
        ImageLoaderConfig config = new ImageLoaderConfig("images");
        config.memoryCacheSize = 1024 * 1024;
        manager.setImageLoader(new ImageLoader(context, config));
        // A separate 3 by 4 bitmap, so assertSame can tell the placeholder from any decoded image.
        Bitmap placeholder = Bitmap.createBitmap(3, 4, Bitmap.Config.RGB_565);
        manager.setDefaultImage(placeholder);
        Target target = new Target(context);

        manager.load(file, target);
        // Checked before the looper runs at all, so the placeholder must already be set by the
        // time load returns.
        assertSame(placeholder, ((BitmapDrawable) target.getDrawable()).getBitmap());
        // At most 500 rounds of idling the main looper and sleeping 10 ms, about 5 s, give the
        // background decode time to post its result; the loop stops as soon as the drawable
        // changes.
        for (int i = 0; i < 500 && ((BitmapDrawable) target.getDrawable()).getBitmap() == placeholder; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        Bitmap shown = ((BitmapDrawable) target.getDrawable()).getBitmap();
        // 2000 by 1000 brought to width 100 keeps the 2:1 ratio, so the height is 100 / 2 = 50.
        assertEquals(100, shown.getWidth());
        assertEquals(50, shown.getHeight());
    }
}
