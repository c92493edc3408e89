/*
 * Finishes the player activity it was built with when the attached view is clicked, which closes
 * that screen.
 */
package com.lanbetor.music;

import android.view.View;

/**
 * Closes the player screen.
 */
final class CloseClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    CloseClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
