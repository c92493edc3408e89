/*
 * Runs each message as a check on the Bluetooth audio route: once A2DP is on, playback resumes,
 * otherwise the service's waitForA2dp is called again with the same context.
 */
package com.lanbetor.music;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

final class AudioRouteHandler extends Handler {

	final HeadsetMicroService service;

	AudioRouteHandler(HeadsetMicroService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		// msg.obj must hold a Context; any other object fails this cast.
		Context context = (Context) msg.obj;
		AudioManager audioManager = (AudioManager) service
				.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.isBluetoothA2dpOn()) {
			HeadsetMicroService.resumePlayback(context);
		} else {
			service.waitForA2dp(context);
		}
	}
}
