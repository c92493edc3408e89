package com.lanbetor.music;

/**
 * Forwards button actions to startOffsetSeek; argument order is swapped.
 */
final class PositionListener implements ButtonActionListener {
    final MediaPlaybackActivity activity;

    PositionListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction(long action, int direction) {
        activity.startOffsetSeek(direction, action);
    }
}
