package com.lanbetor.music;

import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

final class RatingTouchListener implements View.OnTouchListener {
	final MediaPlaybackActivity activity;

	RatingTouchListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		IPlaybackService iPlaybackService = activity.playbackService;
		if (iPlaybackService == null)
			return false;
		// If getTrackId fails, trackId stays 0 and the touch passes to the bar as usual.
		long trackId = 0;
		try {
			trackId = iPlaybackService.getTrackId();
		} catch (RemoteException e) {
		}
		// Only a negative track id blocks rating.
		if (trackId >= 0)
			return false;
		// Only ACTION_UP shows the toast, so it shows once per gesture while every event of it is
		// consumed.
		if (event.getAction() == MotionEvent.ACTION_UP)
			Toast.makeText(activity, activity.getResources().getString(R.string.rating_impossible), Toast.LENGTH_LONG).show();
		return true;
	}
}
