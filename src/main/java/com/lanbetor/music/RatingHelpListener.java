/*
 * Links the rating step of the help tour to the volume step through the tour's hide callback.
 */
package com.lanbetor.music;

import com.lanbetor.music.tour.HelpTour;

/**
 * After the rating step, shows the volume step.
 */
final class RatingHelpListener implements HelpTour.OnHideListener {
    final MediaPlaybackActivity activity;
    final HelpTour tour;

    RatingHelpListener(MediaPlaybackActivity activity, HelpTour tour) {
        this.activity = activity;
        this.tour = tour;
    }

    @Override
    public final void onHide(HelpTour hidden) {
        // Ignores hidden and passes on the tour stored at construction.
        MediaPlaybackActivity.showVolumeHelp(activity, tour);
    }
}
