package com.cynovik.smartguide;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Gathers crash info and sends it to the crash log server
 */
final class CrashReporter implements Thread.UncaughtExceptionHandler {
    /**
     * Package-visible so CrashToastThread can use it for its toast.
     */
    Context context = null;

    // stores previous default exception handler
    private Thread.UncaughtExceptionHandler defaultHandler = null;

    private Properties crashInfo = new Properties();

    private CrashReporter(Context context) {
        this.context = context;
        // Captured at construction, so a handler installed later is not the one delegated to.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * creates a reporter that remembers the current default exception handler
     */
    public static CrashReporter create(Context context) {
        return new CrashReporter(context);
    }

    /**
     * collects info about the app and the device it is running on
     * and sends the crash report to the server
     *
     * @return true only if there was no throwable to report
     */
    private boolean collectAndReport(Throwable throwable) {
        // Stays false for any real throwable, even after a successful send, so real crashes always
        // reach the previous handler when one exists.
        boolean completeSuccess = false;
        if (throwable != null) {
            // toast for crash popup
            new CrashToastThread(this).start();

            try {
                PackageInfo pi =
                        context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (pi != null) {
                    String versionName = pi.versionName == null ? "not set" : pi.versionName;
                    crashInfo.put("versionName", versionName);
                }

                Field[] fields = Build.class.getDeclaredFields();
                for (Field field : fields) {
                    field.setAccessible(true);
                    // Records every static field of Build by name, e.g. MODEL; a null value is
                    // written as "not found".
                    crashInfo.put(field.getName(), field.get(null) == null ? "not found" : field.get(null).toString());
                }

            } catch (Exception e) {
                // A failure here stops collecting device info, but the report is still sent.
                Log.e("SmartGuideApp", "Error while collect crash info ", e);
            }


            sendReport(throwable);


        } else {
            // it wasn't a crash so return true to finish the app normally
            completeSuccess = true;
        }

        return completeSuccess;
    }


    /**
     * sends the crash report to the crash log server
     *
     * @return true if successfully sent
     */
    private boolean sendReport(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        Throwable cause = throwable;
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        printWriter.close();
        crashInfo.put("STACK_TRACE", stringWriter.toString());

        //send report
        boolean isSuccess = false;
        try {
            URL url = new URL("http://" + System.getProperty("smartguide.server.host", "test-cms.guidehost.example") + "/CreatorCMS/crashlog.php");
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");

            // Properties.store writes key=value lines after a comment header; the response code is
            // read only after the body is written.
            crashInfo.store(urlConnection.getOutputStream(), "");
            Log.e("SmartGuideApp", "send finished");
            isSuccess = urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Log.e("SmartGuideApp", "send finished");
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("SmartGuideApp", "uncaughtException");
        // Without a throwable or previous handler, the process waits 3000 ms, during which the
        // crash toast can show, and is then killed.
        if (!collectAndReport(throwable) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }


}
