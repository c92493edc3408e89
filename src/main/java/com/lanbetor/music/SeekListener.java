package com.lanbetor.music;

/**
 * Fast-forwards while the next button is held: forwards button actions to callSeekForward;
 * argument order is swapped.
 */
final class SeekListener implements ButtonActionListener {
    final MediaPlaybackActivity activity;

    SeekListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction(long heldTime, int repeatCount) {
        MediaPlaybackActivity.callSeekForward(activity, repeatCount, heldTime);
    }
}
