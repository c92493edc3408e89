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
				// seek(0) is called and the progress is redrawn, without calling
				// prev.
				if (iPlaybackService.position() < 2000) {
					MediaPlaybackActivity.threadPool.submit(new PreviousTask(this));
				} else {
					iPlaybackService.seek(0);
					activity.refreshProgress();
				}
			} catch (RemoteException ex) {
			}
		}
	}
}
