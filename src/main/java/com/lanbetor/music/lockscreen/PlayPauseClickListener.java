package com.lanbetor.music.lockscreen;

import android.view.View;

/**
 * Listener for the play/pause button; the activity pauses or resumes playback.
 */
final class PlayPauseClickListener implements View.OnClickListener {
	final LockScreenActivity activity;
	
	PlayPauseClickListener(LockScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onClick(View view) {
   	 activity.doPauseResume();
    }

}
