package com.lanbetor.music.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for SCREEN_ON, registered by the lock screen while it exists: brings the track info,
 * the play/pause icon and the clock up to date for the screen that is coming on.
 */
final class LockScreenOnReceiver extends BroadcastReceiver {
	final LockScreenActivity activity;

	LockScreenOnReceiver(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.refreshTrackInfo();
		activity.updatePlayPauseIcon();
		// The pending clock message is replaced, so one minute update stays queued.
		activity.uiHandler.removeMessages(3);
		activity.updateClock();
	}
}
