/*
 * Routes three playback broadcasts to the activity. A metadata change redraws the track info and
 * the play/pause icon; playback completion and play-state changes only update the icon.
 */
package com.lanbetor.music.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for playback state and track meta-data changes.
 */
final class MetaChangeReceiver extends BroadcastReceiver  {
	final LockScreenActivity activity;
	
	MetaChangeReceiver(LockScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onReceive(Context context, Intent intent) 
    {

   	 // Actions are compared exactly, and any other action falls through with no effect.
   	 String action = intent.getAction();
   	 if (action.equals("com.tbig.lanbetor.metachanged")) {
            // redraw the track info
   		  activity.refreshTrackInfo();
          activity.updatePlayPauseIcon();
       } else if (action.equals("com.tbig.lanbetor.playbackcomplete")) {
          activity.updatePlayPauseIcon();
       } else if (action.equals("com.tbig.lanbetor.playstatechanged")) {
   		  activity.updatePlayPauseIcon();
   	}
    }
}
