package com.cynovik.smartguide;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cynovik.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the content server stand-in on this machine, launches the launcher named by
 * -Dlauncher (strollon, smartguide or catalog), lets the splash pass and follows each started activity, then
 * prints the activity that shows with its visible texts and saves a PNG of the screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer.start();
        String launcher = System.getProperty("launcher", "strollon");
        AppHost host = new AppHost();
        host.launch(launcher.equals("catalog") ? com.cynovik.smartguide.activity.CatalogActivity.class
                : launcher.equals("smartguide") ? com.cynovik.smartguide.activity.SplashActivity.class
                : com.cynovik.smartguide.strollon.acitivity.SplashActivity.class);
        host.runFor(Long.getLong("runMillis", 15000));
        Activity shown = host.current;
        Dialog dialog = AppHost.dialog();
        View screen = shown.getWindow().getDecorView();
        System.out.println("Showing: " + shown.getClass().getName());
        System.out.println("Texts: " + AppHost.texts(screen));
        if (dialog != null) {
            System.out.println("Dialog: " + AppHost.texts(dialog.getWindow().getDecorView()));
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("buildDir", "target"), "screen-" + launcher + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
