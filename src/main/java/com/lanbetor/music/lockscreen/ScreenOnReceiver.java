package com.lanbetor.music.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for SCREEN_ON, registered by MediatorService; forwards it to onUserPresent.
 */
final class ScreenOnReceiver extends BroadcastReceiver {
	final MediatorService service;

	ScreenOnReceiver(MediatorService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		service.onUserPresent();
	}
}
