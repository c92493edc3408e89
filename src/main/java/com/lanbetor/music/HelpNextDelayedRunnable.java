package com.lanbetor.music;

import com.lanbetor.music.tour.HelpTour;

/**
 * Shows the next help showcase after the controls were toggled.
 */
final class HelpNextDelayedRunnable implements Runnable {
    private final HelpNextClickListener listener;

    HelpNextDelayedRunnable(HelpNextClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The first showcase gives way to the player's step-by-step tour, which starts at the
        // rating bar.
        listener.showcase.hide();
        MediaPlaybackActivity activity = listener.starter.activity;
        activity.helpTour = new HelpTour(activity);
        MediaPlaybackActivity.showRatingHelp(activity, activity.helpTour);
    }
}
