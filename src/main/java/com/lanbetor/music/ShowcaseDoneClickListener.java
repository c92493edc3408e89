/*
 * Done button handler for a help showcase that passes it to the activity's cancelShowcase.
 */
package com.lanbetor.music;

import android.view.View;

import com.lanbetor.music.showcase.PendingArtwork;

final class ShowcaseDoneClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;
    final PendingArtwork showcase;

    ShowcaseDoneClickListener(MediaPlaybackActivity activity, PendingArtwork showcase) {
        this.activity = activity;
        this.showcase = showcase;
    }

    @Override
    public void onClick(View view) {
        activity.cancelShowcase(showcase);
    }
}
