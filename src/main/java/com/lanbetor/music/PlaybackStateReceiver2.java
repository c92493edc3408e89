/*
 * Refreshes the activity's playback screen when one of four broadcast actions arrives. Sticky
 * broadcasts replayed at registration are ignored, so only fresh events act. A meta change redraws
 * the now-playing view, updates the play button and schedules a progress update with a delay of 1.
 * A shuffle-queue change only redraws the view. Completion and play-state changes recompute the
 * progress and schedule the next update with the delay that refreshProgress returns.
 */
package com.lanbetor.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PlaybackStateReceiver2 extends BroadcastReceiver {
	final MediaPlaybackActivity activity;

	PlaybackStateReceiver2(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
    public final void onReceive(Context context, Intent intent) {
    	if (!isInitialStickyBroadcast()) {
			String action = intent.getAction();
    		if (action.equals("com.tbig.lanbetor.metachanged")) {
    			MediaPlaybackActivity.callRefreshNowPlaying(activity, false);
    			activity.updatePlayButton();
    			MediaPlaybackActivity.callScheduleProgressUpdate(activity, 1L);
    		} else if (action.equals("com.tbig.lanbetor.shufflequeuechanged")) {
    			MediaPlaybackActivity.callRefreshNowPlaying(activity, true);
    		} else if (action.equals("com.tbig.lanbetor.playbackcomplete")) {
    			// The value refreshProgress returns is passed straight to callScheduleProgressUpdate as the
    			// next delay.
    			long next = activity.refreshProgress();
    			MediaPlaybackActivity.callScheduleProgressUpdate(activity, next);
    			activity.updatePlayButton();
    		} else if (action.equals("com.tbig.lanbetor.playstatechanged")) {
    			long next = activity.refreshProgress();
    			MediaPlaybackActivity.callScheduleProgressUpdate(activity, next);
    			activity.updatePlayButton();
    		}
    	}
    }
}
