package com.lanbetor.music.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for CALL_PENDING, sent by LockScreenService while a call rings: the incoming call
 * screen takes the focus, and that focus loss must not unlock the keyguard.
 */
final class CallPendingReceiver extends BroadcastReceiver {
	final LockScreenActivity activity;

	CallPendingReceiver(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.ignoreFocusLoss = true;
	}
}
