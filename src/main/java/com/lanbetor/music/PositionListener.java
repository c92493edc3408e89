package com.lanbetor.music;

/**
 * Rewinds while the previous button is held: forwards button actions to callSeekBackward;
 * argument order is swapped.
 */
final class PositionListener implements ButtonActionListener {
    final MediaPlaybackActivity activity;

    PositionListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction(long heldTime, int repeatCount) {
        MediaPlaybackActivity.callSeekBackward(activity, repeatCount, heldTime);
    }
}
