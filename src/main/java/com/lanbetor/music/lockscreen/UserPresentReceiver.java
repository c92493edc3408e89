package com.lanbetor.music.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for USER_PRESENT: the keyguard is gone, so DismissActivity has done its work and
 * finishes.
 */
final class UserPresentReceiver extends BroadcastReceiver {
	final DismissActivity activity;

	UserPresentReceiver(DismissActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.unlocked = true;
		activity.finish();
	}
}
