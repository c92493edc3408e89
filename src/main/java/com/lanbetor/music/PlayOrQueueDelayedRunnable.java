/*
 * Delayed step that shows the queue showcase for the listener's showcase once the click delay has
 * passed.
 */
package com.lanbetor.music;

final class PlayOrQueueDelayedRunnable implements Runnable {
    private final PlayOrQueueClickListener listener;

    PlayOrQueueDelayedRunnable(PlayOrQueueClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.activity.showQueueShowcase(listener.showcase);
    }
}
