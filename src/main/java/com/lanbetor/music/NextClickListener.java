/*
 * Requests the next track from the shared thread pool when tapped, but only while the activity
 * holds a playback service.
 */
package com.lanbetor.music;

import android.view.View;

final class NextClickListener implements View.OnClickListener {
	final MediaPlaybackActivity activity;

	NextClickListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (activity.playbackService != null)
			MediaPlaybackActivity.threadPool.submit(new NextTrackRunnable(this));
	}
}
