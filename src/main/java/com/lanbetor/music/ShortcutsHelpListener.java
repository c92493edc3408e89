/*
 * Links the help tour's steps: when a step is hidden, the activity's static method is asked to
 * show the next one.
 */
package com.lanbetor.music;

import com.lanbetor.music.tour.HelpTour;

/**
 * After the shortcuts step, shows the context menu step.
 */
final class ShortcutsHelpListener implements HelpTour.OnHideListener {
    final MediaPlaybackActivity activity;
    final HelpTour tour;

    ShortcutsHelpListener(MediaPlaybackActivity activity, HelpTour tour) {
        this.activity = activity;
        this.tour = tour;
    }

    @Override
    public final void onHide(HelpTour hidden) {
        // Hands on the tour given at construction, not the hidden one passed in.
        MediaPlaybackActivity.showContextHelp(activity, tour);
    }
}
