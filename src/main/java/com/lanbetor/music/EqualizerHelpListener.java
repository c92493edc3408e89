/*
 * Ends the help tour once its last step is hidden by setting the activity's helpTour field back to
 * null, so no further step follows.
 */
package com.lanbetor.music;

import com.lanbetor.music.tour.HelpTour;

/**
 * Ends the tour after its last step.
 */
final class EqualizerHelpListener implements HelpTour.OnHideListener {
    final MediaPlaybackActivity activity;
    final HelpTour tour;

    EqualizerHelpListener(MediaPlaybackActivity activity, HelpTour tour) {
        this.activity = activity;
        this.tour = tour;
    }

    @Override
    public final void onHide(HelpTour hidden) {
        activity.helpTour = null;
    }
}
