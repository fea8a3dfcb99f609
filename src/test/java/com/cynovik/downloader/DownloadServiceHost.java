package com.cynovik.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.cynovik.downloader.service.DownloadService;

import org.robolectric.Robolectric;

/**
 * The host's part for the download service: creates DownloadService and makes every bindService hand out its
 * binder. Give the device its Wi-Fi network first (the service reads the network state when bound).
 */
public final class DownloadServiceHost {

    public static DownloadService bind(Application app) {
        DownloadService service = Robolectric.setupService(DownloadService.class);
        ComponentName name = new ComponentName(app, DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
        return service;
    }
}
