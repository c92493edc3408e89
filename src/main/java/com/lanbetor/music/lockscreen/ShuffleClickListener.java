package com.lanbetor.music.lockscreen;

import android.view.View;

/**
 * Listener for the shuffle button; the activity toggles shuffle on the playback service.
 */
final class ShuffleClickListener implements View.OnClickListener {
	final LockScreenActivity activity;
	
	ShuffleClickListener(LockScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onClick(View view) {
   	 activity.doToggleShuffle();
    }

}
