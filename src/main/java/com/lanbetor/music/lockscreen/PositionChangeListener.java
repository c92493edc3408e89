package com.lanbetor.music.lockscreen;

import com.lanbetor.music.ButtonActionListener;

/**
 * Listener forwarding the held previous button's actions to the activity's backward scan.
 */
final class PositionChangeListener implements ButtonActionListener  {
	final LockScreenActivity activity;
	
	PositionChangeListener(LockScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onAction(long position, int id) {
   	 // The id is passed first and the position second, the reverse of onAction's parameters.
   	 activity.scanBackward(id, position);
    }

}
