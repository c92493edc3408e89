/*
 * Click listener that passes every click to the activity's performActionClick, whichever view
 * raised it.
 */
package com.lanbetor.music.lockscreen;

import android.view.View;

/**
 * Listener for the action button click.
 */
final class ActionClickListener implements View.OnClickListener {
	final LockScreenActivity activity;
	
	ActionClickListener(LockScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onClick(View view) {
   	 activity.performActionClick();
    }

}
