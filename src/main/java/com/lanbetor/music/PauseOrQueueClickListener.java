/*
 * Showcase click handler for the queue step. When the queue helper exists it hides the queue.
 * Otherwise it presses the playlist button through its listener and moves on to the queue-closed
 * showcase.
 */
package com.lanbetor.music;

import android.view.View;

import com.lanbetor.music.showcase.PendingArtwork;

final class PauseOrQueueClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;
    final PendingArtwork showcase;

    PauseOrQueueClickListener(MediaPlaybackActivity activity, PendingArtwork showcase) {
        this.activity = activity;
        this.showcase = showcase;
    }

    @Override
    public void onClick(View view) {
        if (activity.queueHelper != null) {
            activity.queueHelper.hide();
        } else {
            activity.playClickListener.onClick(activity.playlistButton);
            activity.showQueueClosedShowcase(showcase);
        }
    }
}
