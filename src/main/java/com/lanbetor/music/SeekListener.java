package com.lanbetor.music;

/**
 * Forwards button actions to seekRelative; argument order is swapped.
 */
final class SeekListener implements ButtonActionListener {
    final MediaPlaybackActivity activity;

    SeekListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction(long action, int direction) {
        activity.seekRelative(direction, action);
    }
}
