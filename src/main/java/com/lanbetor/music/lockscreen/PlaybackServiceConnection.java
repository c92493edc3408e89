/*
 * Stores the playback service proxy on the activity when bound and clears it when the connection
 * drops. The other listeners check this field before each remote call.
 */
package com.lanbetor.music.lockscreen;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lanbetor.music.MediaPlaybackServiceStub;

/**
 * Connection to the playback service. The lock screen is dismissed when
 * nothing is loaded or playing.
 */
final class PlaybackServiceConnection implements ServiceConnection  {
	final LockScreenActivity activity;
	
	PlaybackServiceConnection(LockScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
   	 activity.playbackService = MediaPlaybackServiceStub.asInterface(binder);
        activity.refreshTrackInfo();
        try {
			// Something counts as loaded if there is a track id, playback is running or a file
			// path is set. Otherwise, or on a remote failure, the lock screen is dismissed.
			if(activity.playbackService.getTrackId() >= 0 || activity.playbackService.isPlaying() || activity.playbackService.getFilePath() != null) {
				activity.updateRepeatIcon();
				activity.updateShuffleIcon();
				activity.updatePlayPauseIcon();
			} else {
				activity.dismissLockScreen();
			}
		} catch (RemoteException e) {
			activity.dismissLockScreen();
		}
   	
    }

	@Override
    public final void onServiceDisconnected(ComponentName classname) {
        activity.playbackService = null;
    }

}
