/*
 * Reacts to non-sticky Bluetooth broadcasts for the headset service. A new ACL link from
 * headphones, or from a wearable headset when Bluetooth auto-start is on, starts the service's
 * wait for A2DP. A headset state change to connected resumes playback at once when that preference
 * is on.
 */
package com.lanbetor.music;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BluetoothConnectionReceiver extends BroadcastReceiver {

	final HeadsetMicroService service;

	BluetoothConnectionReceiver(HeadsetMicroService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Status of Bluetooth connection has changed
		if (!isInitialStickyBroadcast()) {
			if (intent.getAction().equals(
					BluetoothDevice.ACTION_ACL_CONNECTED)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int deviceClass = device.getBluetoothClass()
						.getDeviceClass();

				// Headphones always qualify; wearable headsets need the preference, and any other
				// device class is ignored.
				if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
						|| (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET && service.preferences
								.isHeadsetBtAutoStart())) {
					service.waitForA2dp(context);
				}

			} else {

				// Every action other than ACL connected lands here, and a missing EXTRA_STATE
				// reads as -1, which is never STATE_CONNECTED.
				int state = intent.getIntExtra(
						BluetoothHeadset.EXTRA_STATE, -1);
				if (state == BluetoothHeadset.STATE_CONNECTED
						&& service.preferences.isHeadsetBtAutoStart()) {
					HeadsetMicroService.resumePlayback(context);
				}
			}
		}
	}
}
