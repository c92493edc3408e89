/*
 * Reacts to the unlock slider. Handle 1 dismisses the lock screen; handle 2 toggles music mute or
 * the ringer mode. Grabbing either handle blocks swipes until handle 0 is reported.
 */
package com.lanbetor.music.lockscreen;

import android.media.AudioManager;

import com.lanbetor.music.widgets.UnlockTabListener;

/**
 * Handles unlock slider triggers and grab state changes.
 */
final class ModeChangeListener implements UnlockTabListener {
	final LockScreenActivity activity; 
	
	ModeChangeListener(LockScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onTrigger(int whichHandle) {
		  if(whichHandle == 1) {
			  activity.dismissLockScreen();
		  } else if(whichHandle == 2) {
			  // With musicStream set, the music stream's mute flips. Otherwise vibrateEnabled
			  // flips and selects the ringer mode.
			  if(activity.musicStream) {
			  	activity.muted = !activity.muted ? true : false;
		      	activity.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, activity.muted); 
			  } else {
			  	activity. vibrateEnabled = !activity.vibrateEnabled;
			  	// vibrateMode chooses the quiet mode: VIBRATE when true, SILENT when false. A
			  	// cleared vibrateEnabled always returns the ringer to NORMAL.
			  	int ringerMode = activity.vibrateMode ? activity.vibrateEnabled ? AudioManager.RINGER_MODE_VIBRATE 
			  			: AudioManager.RINGER_MODE_NORMAL : activity.vibrateEnabled ? AudioManager.RINGER_MODE_SILENT 
			  					: AudioManager.RINGER_MODE_NORMAL;
			    activity.audioManager.setRingerMode(ringerMode); 
			  }
			  activity.updateVibrateToggle();
		  }
	}
	  
	
	@Override
	public void onGrabbedStateChange(int whichHandle) {
		if(whichHandle == 2) {
			 activity.swipeDisabled = true;
			 activity.updateSoundState();
		 } else if(whichHandle == 1) {
			 activity.swipeDisabled = true;
		 } else if(whichHandle == 0) {
			 activity.swipeDisabled = false;
		 }
    }

}
