/*
 * Links the help tour's steps: once a step hides, the activity's static method shows the following
 * one.
 */
package com.lanbetor.music;

import com.lanbetor.music.tour.HelpTour;

/**
 * After the volume step, shows the shortcuts step.
 */
final class VolumeHelpListener implements HelpTour.OnHideListener {
    final MediaPlaybackActivity activity;
    final HelpTour tour;

    VolumeHelpListener(MediaPlaybackActivity activity, HelpTour tour) {
        this.activity = activity;
        this.tour = tour;
    }

    @Override
    public final void onHide(HelpTour hidden) {
        // Hands on the tour given at construction, not the hidden one passed in.
        MediaPlaybackActivity.showShortcutsHelp(activity, tour);
    }
}
