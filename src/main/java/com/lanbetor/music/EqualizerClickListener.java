/*
 * Click handler that opens the equalizer through the playback activity.
 */
package com.lanbetor.music;

import android.view.View;

final class EqualizerClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    EqualizerClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openEqualizer();
    }
}
