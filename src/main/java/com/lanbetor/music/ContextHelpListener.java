package com.lanbetor.music;

import com.lanbetor.music.tour.HelpTour;

/**
 * After the context menu step, shows the queue button step.
 */
final class ContextHelpListener implements HelpTour.OnHideListener {
    final MediaPlaybackActivity activity;
    final HelpTour tour;

    ContextHelpListener(MediaPlaybackActivity activity, HelpTour tour) {
        this.activity = activity;
        this.tour = tour;
    }

    @Override
    public final void onHide(HelpTour hidden) {
        MediaPlaybackActivity.showPlaylistHelp(activity, tour);
    }
}
