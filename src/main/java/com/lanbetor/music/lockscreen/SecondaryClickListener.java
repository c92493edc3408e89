/*
 * Click listener that hands every click to the activity's performSecondaryClick, whichever view
 * raised it.
 */
package com.lanbetor.music.lockscreen;

import android.view.View;

/**
 * Listener for the secondary button click.
 */
final class SecondaryClickListener implements View.OnClickListener {
	final LockScreenActivity activity;
	
	SecondaryClickListener(LockScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onClick(View view) {
   	 activity.performSecondaryClick();
    }

}
