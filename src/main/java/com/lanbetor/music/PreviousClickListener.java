package com.lanbetor.music;

import android.os.RemoteException;
import android.view.View;

final class PreviousClickListener implements View.OnClickListener {
	final MediaPlaybackActivity activity;

	PreviousClickListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		IPlaybackService iPlaybackService;
		iPlaybackService = activity.playbackService;
		if (iPlaybackService != null) {
			try {
				// Below 2000, the previous track is requested off the UI thread. Otherwise
				// getPositionAt(0) is called and the progress is redrawn, without calling
				// skipPrevious.
				if (iPlaybackService.getPosition() < 2000) {
					MediaPlaybackActivity.threadPool.submit(new PreviousTask(this));
				} else {
					iPlaybackService.getPositionAt(0);
					activity.refreshProgress();
				}
			} catch (RemoteException ex) {
			}
		}
	}
}
