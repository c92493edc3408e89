/*
 * Showcase click handler that opens the queue. With a queue helper it stores this showcase as
 * pending and shows the queue. Without one it presses the playlist button and then shows the queue
 * showcase after the activity's click delay.
 */
package com.lanbetor.music;

import android.view.View;

import com.lanbetor.music.showcase.PendingArtwork;

final class PlayOrQueueClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;
    final PendingArtwork showcase;

    PlayOrQueueClickListener(MediaPlaybackActivity activity, PendingArtwork showcase) {
        this.activity = activity;
        this.showcase = showcase;
    }

    @Override
    public void onClick(View view) {
        if (activity.queueHelper != null) {
            activity.pendingShowcase = showcase;
            activity.queueHelper.show();
        } else {
            activity.playClickListener.onClick(activity.playlistButton);
            activity.handler.postDelayed(new PlayOrQueueDelayedRunnable(this), activity.clickDelay);
        }
    }
}
