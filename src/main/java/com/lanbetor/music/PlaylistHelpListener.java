package com.lanbetor.music;

import com.lanbetor.music.tour.HelpTour;

/**
 * After the queue button step, opens the queue and, once it is on screen, shows the queue step,
 * which points at the first row.
 */
final class PlaylistHelpListener implements HelpTour.OnHideListener {
    final MediaPlaybackActivity activity;
    final HelpTour tour;

    PlaylistHelpListener(MediaPlaybackActivity activity, HelpTour tour) {
        this.activity = activity;
        this.tour = tour;
    }

    @Override
    public final void onHide(HelpTour hidden) {
        if (activity.panelController != null) {
            activity.panelController.expand();
        } else if (activity.playlistShown) {
            // playlistShown is true while the inline queue is hidden.
            activity.playlistToggleListener.onClick(activity.playlistButton);
        }
        activity.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MediaPlaybackActivity.showNowPlayingHelp(activity, tour);
            }
        }, activity.shortAnimTime);
    }
}
