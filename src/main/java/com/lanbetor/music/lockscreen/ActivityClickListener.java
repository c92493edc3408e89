package com.lanbetor.music.lockscreen;

import android.view.View;

/**
 * Lock Screen click listener that dismisses the lock screen.
 */
final class ActivityClickListener implements View.OnClickListener {
	final LockScreenActivity activity;
	
	ActivityClickListener(LockScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onClick(View view) {
    	// Any click on the view this is attached to dismisses the lock screen.
    	activity.dismissLockScreen();
    }

}
