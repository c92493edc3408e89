/*
 * Next button handler for a help showcase. It first advances the showcase, then cancels the play
 * showcase if the activity's controls are ready.
 */
package com.lanbetor.music;

import android.view.View;

import com.lanbetor.music.showcase.PendingArtwork;

final class ShowcaseNextClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;
    final PendingArtwork showcase;

    ShowcaseNextClickListener(MediaPlaybackActivity activity, PendingArtwork showcase) {
        this.activity = activity;
        this.showcase = showcase;
    }

    @Override
    public void onClick(View view) {
        showcase.next();
        if (activity.controlsReady) {
            activity.cancelPlayShowcase();
        }
    }
}
