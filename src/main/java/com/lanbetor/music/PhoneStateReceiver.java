package com.lanbetor.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Resumes playback on a headset plug broadcast when auto-play on headset is enabled.
 */
final class PhoneStateReceiver extends BroadcastReceiver {

	final HeadsetMicroService service;

	PhoneStateReceiver(HeadsetMicroService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Skipping the initial sticky broadcast avoids acting on a state replayed at registration.
		if (!isInitialStickyBroadcast()) {
			TelephonyManager phoneManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			int callState = phoneManager.getCallState();
			int newState = intent.getIntExtra(
					"state", -1);

			// Resumes only when no call is going on and the broadcast reports a headset plugged in
			// (state 1).
			if (callState == TelephonyManager.CALL_STATE_IDLE
					&& newState == 1) {
				if (service.preferences.isHeadsetAutoStart()) {
					HeadsetMicroService.resumePlayback(context);
				}
			}
		}

	}
}
