/*
 * Pauses tour playback while the phone rings and resumes it when the line goes idle. After
 * resuming, if GPS is on, it requests GPS updates again.
 */
package com.cynovik.smartguide.activity;

import android.location.LocationManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Pauses or resumes tour player playback when call state is changed
 */
final class PhoneCallStateListener extends PhoneStateListener {
    final TourGuideActivity activity;

    PhoneCallStateListener(TourGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            // Only ringing pauses; an off-hook call falls to the default case and changes nothing.
            case TelephonyManager.CALL_STATE_RINGING:
                activity.tourPlayer.pausePlayback();
                break;

            case TelephonyManager.CALL_STATE_IDLE:
                activity.tourPlayer.resumePlayback();

                // Updates come at most every 4000 ms or 1 m of movement and go to the activity's
                // location listener.
                if (activity.gpsEnabled)
                    activity.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            4000L, 1.0F,
                            activity.locationListener);

                break;

            default:

                break;
        }
    }
}
