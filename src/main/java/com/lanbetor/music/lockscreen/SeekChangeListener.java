package com.lanbetor.music.lockscreen;

import com.lanbetor.music.ButtonActionListener;

/**
 * Listener forwarding the held next button's actions to the activity's forward scan.
 */
final class SeekChangeListener implements ButtonActionListener  {
	final LockScreenActivity activity;
	
	SeekChangeListener(LockScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onAction(long position, int id) {
   	 // The id is passed first and the position second, the reverse of onAction's parameters.
   	 activity.scanForward(id, position);
    }

}
