package com.lanbetor.music;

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
        listener.starter.activity.showNextShowcase(listener.showcase);
    }
}
