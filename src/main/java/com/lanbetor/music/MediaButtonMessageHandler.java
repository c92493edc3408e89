package com.lanbetor.music;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class MediaButtonMessageHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {
		// Each case drops the message if the receiver's cancelled flag is set, so a command queued
		// before cancellation does nothing.
		switch (msg.what) {
		case 1:
			if (MediaButtonIntentReceiver.cancelled)
				break;
			// For code 1, obj must be a MediaButtonCommand. For codes 2 to 4, it must be a
			// Context.
			MediaButtonCommand cmd = (MediaButtonCommand)msg.obj;
			Intent i;
			if ("next".equals(cmd.command)) {
				i = new Intent(cmd.context, MediaPlaybackService.class);
				i.setAction("com.tbig.lanbetor.musicservicecommand");
				i.putExtra("command", "next");
				cmd.context.startService(i);
			} else if ("partyshuffle".equals(cmd.command)) {
				i = new Intent(cmd.context, MediaPlaybackService.class);
				i.setAction("com.tbig.lanbetor.musicservicecommand");
				i.putExtra("command", "partyshuffle");
				cmd.context.startService(i);
			} else if ("openml".equals(cmd.command)) {
				i = new Intent();
				i.setClass(cmd.context, MusicBrowserActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				cmd.context.startActivity(i);
			}
			MediaButtonIntentReceiver.clearPendingCommand();
			break;
		case 2:
			if (MediaButtonIntentReceiver.cancelled)
				break;
			Context context2 = (Context)msg.obj;
			Intent i2 = new Intent(context2, MediaPlaybackService.class);
			i2.setAction("com.tbig.lanbetor.musicservicecommand");
			i2.putExtra("command", "next");
			context2.startService(i2);
			// After a service command, the click count, last click time and long-press state are
			// reset so the next press starts from scratch.
			MediaButtonIntentReceiver.resetClickCount();
			MediaButtonIntentReceiver.resetLastClickTime();
			MediaButtonIntentReceiver.resetLongPress();
			MediaButtonIntentReceiver.clearPendingCommand();
			break;
		case 3:
			if (MediaButtonIntentReceiver.cancelled)
				break;
			Context context3 = (Context)msg.obj;
			Intent i3 = new Intent(context3, MediaPlaybackService.class);
			i3.setAction("com.tbig.lanbetor.musicservicecommand");
			i3.putExtra("command", "togglepause");
			context3.startService(i3);
			MediaButtonIntentReceiver.resetClickCount();
			MediaButtonIntentReceiver.resetLastClickTime();
			MediaButtonIntentReceiver.resetLongPress();
			MediaButtonIntentReceiver.clearPendingCommand();
			break;
		case 4:
			if (MediaButtonIntentReceiver.cancelled)
				break;
			Context context = (Context)msg.obj;
			Intent i4 = new Intent(context, MediaPlaybackService.class);
			i4.setAction("com.tbig.lanbetor.musicservicecommand");
			i4.putExtra("command", "play");
			context.startService(i4);
			MediaButtonIntentReceiver.resetClickCount();
			MediaButtonIntentReceiver.resetLastClickTime();
			MediaButtonIntentReceiver.resetLongPress();
			MediaButtonIntentReceiver.clearPendingCommand();
			return;
		}
	}
}
