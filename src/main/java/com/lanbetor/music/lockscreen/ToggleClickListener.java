package com.lanbetor.music.lockscreen;

import android.view.View;

/**
 * Listener for the toggle info button; shows or hides the info controls.
 */
final class ToggleClickListener implements View.OnClickListener {
	final LockScreenActivity activity;
	
	ToggleClickListener(LockScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onClick(View view) {
    	// This is the same call a double tap makes in GestureListener.
    	activity.toggleInfoControls();
    }

}
