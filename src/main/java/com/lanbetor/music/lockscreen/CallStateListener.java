package com.lanbetor.music.lockscreen;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Listener to monitor call state changes.
 */
final class CallStateListener extends PhoneStateListener {
	final MediatorService service;

	CallStateListener(MediatorService service) {
		this.service = service;
	}

	@Override
	public final void onCallStateChanged(int state, String ignored) {
		// Idle events are ignored until a first call state has been recorded.
		if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			// We're an offhook callstate.
			if (service.callState == TelephonyManager.CALL_STATE_IDLE) {
				// callOffhook is set only for an off-hook that follows idle directly. An answered
				// ringing call leaves it false and ringing true.
				service.callOffhook = true;
			}
			service.onCallOffhook();
		} else if (state == TelephonyManager.CALL_STATE_RINGING) {
			service.ringing = true;
			service.onCallRinging();
		} else if (service.callState != 42) {
			// Ringing then idle is a call that was never answered, so onCallEnded is skipped.
			if (service.callState == TelephonyManager.CALL_STATE_RINGING) {
				service.ringing = false;
				MediatorService.resetCallState();
			} else {
				service.onCallEnded();
				service.ringing = false;
				service.callOffhook = false;
			}
		}
		service.callState = state;
	}
}
