/*
 * Back button handler for a help showcase: it passes the current showcase to the activity's
 * showPreviousShowcase.
 */
package com.lanbetor.music;

import android.view.View;

import com.lanbetor.music.showcase.PendingArtwork;

final class ShowcaseBackClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;
    final PendingArtwork showcase;

    ShowcaseBackClickListener(MediaPlaybackActivity activity, PendingArtwork showcase) {
        this.activity = activity;
        this.showcase = showcase;
    }

    @Override
    public void onClick(View view) {
        activity.showPreviousShowcase(showcase);
    }
}
