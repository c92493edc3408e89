package com.lanbetor.music.lockscreen;

import android.view.View;

/**
 * Listener for the repeat button; the activity cycles the repeat mode on the playback service.
 */
final class RepeatClickListener implements View.OnClickListener {
	final LockScreenActivity activity;
	
	RepeatClickListener(LockScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onClick(View view) {
   	 activity.doCycleRepeat();
    }

}
