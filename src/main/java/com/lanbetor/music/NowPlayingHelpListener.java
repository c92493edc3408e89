/*
 * Reacts to a help tour's hide callback by asking the activity to show its equalizer help, using
 * the activity and tour held since construction.
 */
package com.lanbetor.music;

import com.lanbetor.music.tour.HelpTour;

/**
 * After the queue step, shows the last step, the equalizer.
 */
final class NowPlayingHelpListener implements HelpTour.OnHideListener {
    final MediaPlaybackActivity activity;
    final HelpTour tour;

    NowPlayingHelpListener(MediaPlaybackActivity activity, HelpTour tour) {
        this.activity = activity;
        this.tour = tour;
    }

    @Override
    public final void onHide(HelpTour hidden) {
        // Passes the tour given at construction, not the hidden argument.
        MediaPlaybackActivity.showEqualizerHelp(activity, tour);
    }
}
