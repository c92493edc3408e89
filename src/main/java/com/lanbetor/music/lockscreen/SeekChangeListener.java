package com.lanbetor.music.lockscreen;

import com.lanbetor.music.ButtonActionListener;

/**
 * Listener forwarding button actions to the activity's seek handling.
 */
final class SeekChangeListener implements ButtonActionListener  {
	final LockScreenActivity activity;
	
	SeekChangeListener(LockScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onAction(long position, int id) {
   	 // The id is passed first and the position second, the reverse of onAction's parameters.
   	 activity.seek(id, position);
    }

}
