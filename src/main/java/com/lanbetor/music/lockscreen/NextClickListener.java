/*
 * Skips to the next track when the playback service is bound. Clicks before binding, and failed
 * remote calls, do nothing.
 */
package com.lanbetor.music.lockscreen;

import android.os.RemoteException;
import android.view.View;

/**
 * Listener for the next button.
 */
final class NextClickListener implements View.OnClickListener {
	final LockScreenActivity activity;
	
	NextClickListener(LockScreenActivity activity) {
		this.activity = activity;
	}
	
@Override
public final void onClick(View v) {
	if(activity.playbackService != null) {
		try {
			  activity.playbackService.next();
		  } catch (RemoteException e) {
		  	
		  }
	  }   
   }
}
