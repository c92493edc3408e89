package com.lanbetor.music.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for CALL_START, sent by LockScreenService when a call goes off-hook while the lock
 * screen is up, or when the service stops: the lock screen closes and leaves the keyguard in
 * place. After the call the service brings it back or dismisses the keyguard.
 */
final class CallStartReceiver extends BroadcastReceiver {
	final LockScreenActivity activity;

	CallStartReceiver(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// ignoreFocusLoss keeps dismissLockScreen from starting DismissActivity.
		activity.ignoreFocusLoss = true;
		activity.dismissLockScreen();
	}
}
