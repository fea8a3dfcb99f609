/*
 * Drives both splash activities on Robolectric's paused main looper and checks when and how each
 * hands over to its start screen. The helper passes builds a splash, counts the entries in
 * R.array.splashes, and moves the looper clock to just before and then just after frames × 2000
 * ms. The start intent must appear only inside that 200 ms window, and the splash must then be
 * finishing. The second test recreates a splash part-way through and checks that exactly one start
 * intent is queued in all.
 */
package com.cynovik.smartguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** J1: each splash shows its splash images in turn, 2 s each, then opens its own start screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * With three frames, the first idle stops at 2000 × 3 − 100 = 5900 ms, where nothing may have
     * started yet. The second 200 ms step reaches 6100 ms, so the start has to fall between those
     * two times.
     */
    private static void passes(Class<? extends Activity> splash, Class<? extends Activity> start) {
        Activity activity = Robolectric.buildActivity(splash).setup().get();
        int frames = activity.getResources().obtainTypedArray(R.array.splashes).length();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000L * frames - 100));
        // getNextStartedActivity takes the intent off the queue, so null here means no start yet.
        // The next call then sees only what the second idle produced.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(start.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bothSplashesShowTheirImagesThenOpenTheirStartScreen() {
        passes(com.cynovik.smartguide.activity.SplashActivity.class,
                com.cynovik.smartguide.activity.StartGuideActivity.class);
        passes(com.cynovik.smartguide.strollon.acitivity.SplashActivity.class,
                com.cynovik.smartguide.strollon.acitivity.StartGuideActivity.class);
    }

    @Test
    public void recreatedSplashOpensItsStartScreenOnce() {
        ActivityController<com.cynovik.smartguide.activity.SplashActivity> splash =
                Robolectric.buildActivity(com.cynovik.smartguide.activity.SplashActivity.class).setup();
        // The recreate happens at 1000 ms, before any start is due. The 20 s idle then runs every
        // timer either instance posted. The second lookup returns null only if a single start
        // intent was queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        splash.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
        assertEquals(com.cynovik.smartguide.activity.StartGuideActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
    }
}
