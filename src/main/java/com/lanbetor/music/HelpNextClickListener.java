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
        // If the controls are not ready, they are toggled first and the next step waits
        // clickDelay.
        if (!starter.activity.controlsReady) {
            starter.activity.onControlsToggled();
            starter.activity.handler.postDelayed(
                    new HelpNextDelayedRunnable(this), starter.activity.clickDelay);
        } else {
            starter.activity.showNextShowcase(showcase);
        }
    }
}
