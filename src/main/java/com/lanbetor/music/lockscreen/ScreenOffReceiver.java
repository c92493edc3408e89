package com.lanbetor.music.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for SCREEN_OFF, registered by MediatorService; forwards it to onScreenOff.
 */
final class ScreenOffReceiver extends BroadcastReceiver {
	final MediatorService service;

	ScreenOffReceiver(MediatorService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		service.onScreenOff();
	}
}
