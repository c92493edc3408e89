package com.lanbetor.music.lockscreen;

import android.os.RemoteException;
import android.view.View;

/**
 * Lock Screen previous click handler.  Skips to the previous track if less than
 * 2 seconds into a track, else seeks to the beginning and starts playback.
 */
final class PreviousClickListener implements View.OnClickListener {
	final LockScreenActivity activity;
	
	PreviousClickListener(LockScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onClick(View v) {
   	 // Without a connected service the click is ignored, and remote errors are dropped.
   	 if(activity.playbackService != null) {
   		  try {
				// Positions are in ms: at 1500 it skips back, at 2500 it restarts the track.
				if(activity.playbackService.position() < 2000)
				         activity.playbackService.prev();
				     else {
				         activity.playbackService.seek(0); 
				         activity.playbackService.play();
				     }
		      } catch (RemoteException e) {
		           
		      }
       }
    }

}
