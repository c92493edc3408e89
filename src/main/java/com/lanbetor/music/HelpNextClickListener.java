package com.lanbetor.music;

import android.view.View;

import com.lanbetor.music.showcase.PendingArtwork;

/**
 * Handles "Next" on the first help showcase.
 */
final class HelpNextClickListener implements View.OnClickListener {
    final HelpTourStarter starter;
    final PendingArtwork showcase;

    HelpNextClickListener(HelpTourStarter starter, PendingArtwork showcase) {
        this.starter = starter;
        this.showcase = showcase;
    }

    @Override
    public void onClick(View view) {
        // If the quick actions are hidden, they are shown first and the next step waits for
        // their animation.
        if (!starter.activity.quickActionsEnabled) {
            MediaPlaybackActivity.showQuickActions(starter.activity);
            starter.activity.handler.postDelayed(
                    new HelpNextDelayedRunnable(this), starter.activity.shortAnimTime);
        } else {
            new HelpNextDelayedRunnable(this).run();
        }
    }
}
