package com.cynovik.smartguide.strollon.view;

import android.view.View;

final class PlayToggleClickListener implements View.OnClickListener {

    final StrollOnView owner;

    PlayToggleClickListener(StrollOnView view) {
        owner = view;
    }

    @Override
    public final void onClick(View v) {
        // Sends message 1 to zoomHandler when not playing, and message 2 when playing.
        if (!owner.isPlaying()) {
            owner.zoomHandler.sendEmptyMessage(1);
        } else {
            owner.zoomHandler.sendEmptyMessage(2);
        }
    }
}
