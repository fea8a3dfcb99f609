package com.cynovik.smartguide.strollon.acitivity;

/**
 * Shows the downloaded info pins as eye points on the StrollOn view, on the UI thread.
 */
final class SetEyePointsRunnable implements Runnable {

    final StartGuideActivity activity;

    SetEyePointsRunnable(StartGuideActivity startGuideActivity) {
        activity = startGuideActivity;
    }

    @Override
    public final void run() {
        activity.strollOnView.setEyePoints(activity.infoPins);
    }
}
