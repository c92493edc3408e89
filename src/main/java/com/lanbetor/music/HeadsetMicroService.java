package com.lanbetor.music;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.lanbetor.music.settings.PlayerSettings;

/**
 * Starts playback when a wired headset is plugged in or a Bluetooth audio device connects, as the
 * headset auto-start settings ask.
 */
public class HeadsetMicroService extends Service
{
	PlayerSettings preferences;
	private final AudioRouteHandler routeHandler = new AudioRouteHandler(this);
	private BluetoothConnectionReceiver bluetoothReceiver;
	private PhoneStateReceiver headsetReceiver;

	/** Tells the playback service to play. */
	static void resumePlayback(Context context) {
		Intent i = new Intent(context, MediaPlaybackService.class);
		i.setAction("com.tbig.lanbetor.musicservicecommand");
		i.putExtra("command", "play");
		context.startService(i);
	}

	/** Checks again in a second whether audio is routed to A2DP; AudioRouteHandler then plays. */
	final void waitForA2dp(Context context) {
		routeHandler.removeMessages(1);
		routeHandler.sendMessageDelayed(routeHandler.obtainMessage(1, context), 1000);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = PlayerSettings.create(this);
		bluetoothReceiver = new BluetoothConnectionReceiver(this);
		IntentFilter bluetoothFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		bluetoothFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		registerReceiver(bluetoothReceiver, bluetoothFilter);
		headsetReceiver = new PhoneStateReceiver(this);
		registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		routeHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(bluetoothReceiver);
		unregisterReceiver(headsetReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
