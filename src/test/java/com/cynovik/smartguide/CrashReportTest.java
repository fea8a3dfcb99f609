/*
 * Checks crash reporting end to end against the stub content server. The default uncaught
 * exception handler must already be a CrashReporter. A reporter made with create while a recording
 * handler is the default must pass the crash on to it. It must also run exactly one
 * CrashToastThread that ends only once the main looper has idled. Finally, exactly one new file,
 * holding the exception message, must appear in the folder named by smartguide.stub.crashlogs. The
 * installed handler is restored in finally, so later tests keep it.
 */
package com.cynovik.smartguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cynovik.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J17: an uncaught exception posts its report to the crash-log server, then reaches the previous handler. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void uncaughtExceptionPostsItsReport() throws Exception {
        ContentServer.start();
        // Set before the test runs, so it is kept here and restored in finally.
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof CrashReporter);
        // Counting the files already there lets the test expect exactly one new report, whatever
        // earlier runs left.
        File logs = new File(System.getProperty("smartguide.stub.crashlogs"));
        int before = logs.exists() ? logs.list().length : 0;
        List<Throwable> passedOn = new ArrayList<>();
        // Recording handler made the default before create, so the reporter passes the crash to it
        // instead of ending the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        try {
            RuntimeException crash = new IllegalStateException("crash under test");
            // Called directly on the current thread, so nothing is actually thrown and the test
            // keeps running.
            CrashReporter.create(RuntimeEnvironment.getApplication()).uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), passedOn);
            // The crash toast shows from a thread of its own: it loops while the toast shows, then ends while the
            // app is still there.
            int toasts = 0;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof CrashToastThread) {
                    // After 1 s the thread must still be alive; 3500 ms of main looper time is
                    // what lets it end, and the join without a limit then returns.
                    thread.join(1000);
                    assertTrue(thread.isAlive());
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
                    thread.join();
                    toasts++;
                }
            }
            assertEquals(1, toasts);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
        File[] reports = logs.listFiles();
        // Exactly one report was added by this crash.
        assertEquals(before + 1, reports.length);
        boolean found = false;
        for (File report : reports) {
            // |= lets any report count, since reports from earlier runs may share the folder.
            found |= new String(Files.readAllBytes(report.toPath())).contains("crash under test");
        }
        assertTrue(found);
    }
}
