/*
 * Turns headset and media key broadcasts into commands for MediaPlaybackService. Click counting
 * lives in static fields, so it carries over from one broadcast to the next. Delayed messages on
 * one shared handler let a first headset click wait for a possible second one. The next, previous,
 * pause and stop keys go straight to the service through startService. The headset and play keys
 * go through the handler. When audio becomes noisy, all pending state is cleared and playback
 * pauses.
 */
package com.lanbetor.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.lanbetor.music.settings.PlayerSettings;

/**
 * Headset and media buttons. One click of the headset button toggles pause, a double click skips
 * to the next track (when double press is on), and a long press runs the command chosen in the
 * settings. MediaButtonMessageHandler sends the commands to MediaPlaybackService.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver
{
	/**
	 * A second press that comes less than 400 ms after the first counts as a double click.
	 */
	private static final int DOUBLE_CLICK_DELAY = 400;
	/**
	 * A key held this long, measured from its down time, counts as a long press: 1000 ms.
	 */
	private static final int LONG_PRESS_DELAY = 1000;

	/** Set when the headset goes away, so commands still queued are dropped. */
	static volatile boolean cancelled;
	private static int clickCount;
	private static long lastClickTime;
	private static boolean longPress;
	/**
	 * The message posted last, kept so it can be forgotten when the headset goes away.
	 */
	private static Message pendingCommand;
	private static final Handler handler = new MediaButtonMessageHandler();

	static void clearPendingCommand() {
		pendingCommand = null;
	}

	static void resetClickCount() {
		clickCount = 0;
	}

	static void resetLastClickTime() {
		lastClickTime = 0;
	}

	static void resetLongPress() {
		longPress = false;
	}

	private static void post(Message msg, long delay) {
		pendingCommand = msg;
		handler.sendMessageDelayed(msg, delay);
	}

	private static void sendCommand(Context context, String command) {
		Intent i = new Intent(context, MediaPlaybackService.class);
		i.setAction("com.tbig.lanbetor.musicservicecommand");
		i.putExtra("command", command);
		context.startService(i);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// An unplugged headset or similar noisy-audio event sets cancelled and empties the
		// handler, so a click still waiting cannot act afterwards; then playback pauses.
		if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
			cancelled = true;
			handler.removeCallbacksAndMessages(null);
			clearPendingCommand();
			resetClickCount();
			sendCommand(context, "pause");
			return;
		}
		if (!Intent.ACTION_MEDIA_BUTTON.equals(action)) {
			return;
		}
		// A media-button intent without a key event is ignored, and the broadcast is not aborted.
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null) {
			return;
		}
		int keycode = event.getKeyCode();
		long eventTime = event.getEventTime();
		// Messages use the application context because a message can fire up to 400 ms after this
		// onReceive call returns.
		Context app = context.getApplicationContext();
		switch (keycode) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				cancelled = false;
				// Repeat count 0 marks the first down event of a press; a held key sends more down
				// events with higher counts, and those reach the long-press branch instead.
				if (event.getRepeatCount() == 0) {
					PlayerSettings settings = PlayerSettings.create(context);
					// Example with double press on: a click at t=1000 posts message 3 for t=1400.
					// A second click at t=1300 is 300 ms later, under 400, so message 3 is removed
					// and message 2 is posted at once.
					if (clickCount > 0 && eventTime - lastClickTime < DOUBLE_CLICK_DELAY
							&& settings.isHeadsetUseDbPress()) {
						// Second click: the pending pause toggle becomes a skip.
						handler.removeMessages(3);
						clickCount = 0;
						post(handler.obtainMessage(2, app), 0);
					} else {
						clickCount = 1;
						lastClickTime = eventTime;
						// With double press off, the toggle is posted with no delay because no
						// second click is awaited.
						post(handler.obtainMessage(3, app),
								settings.isHeadsetUseDbPress() ? DOUBLE_CLICK_DELAY : 0);
					}
				} else if (!longPress && eventTime - event.getDownTime() >= LONG_PRESS_DELAY) {
					// longPress lets this branch fire once per hold; it is cleared again on key
					// up.
					longPress = true;
					// The click messages are cancelled so that a long press does not also toggle
					// or skip.
					handler.removeMessages(2);
					handler.removeMessages(3);
					clickCount = 0;
					// The long-press command is read from the settings on each press, so a changed
					// setting applies at once.
					String command = PlayerSettings.create(context).getHeadsetLongPress();
					post(handler.obtainMessage(1, new MediaButtonCommand(app, command)), 0);
				}
			} else if (event.getAction() == KeyEvent.ACTION_UP && longPress) {
				resetLongPress();
			}
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				cancelled = false;
				// Play goes through the handler as message 4 rather than straight to the service.
				post(handler.obtainMessage(4, app), 0);
			}
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			if (event.getAction() == KeyEvent.ACTION_DOWN) sendCommand(app, "next");
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			if (event.getAction() == KeyEvent.ACTION_DOWN) sendCommand(app, "previous");
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			if (event.getAction() == KeyEvent.ACTION_DOWN) sendCommand(app, "pause");
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			if (event.getAction() == KeyEvent.ACTION_DOWN) sendCommand(app, "stop");
			break;
		// Unknown keys return before the abort, so the broadcast still reaches other receivers.
		default:
			return;
		}
		// A handled key stops an ordered broadcast so lower-priority receivers do not act on the
		// same press; abortBroadcast is only valid for ordered broadcasts.
		if (isOrderedBroadcast()) {
			abortBroadcast();
		}
	}
}
