/*
 * Carries out media-button actions on the handler's thread. Message 1 carries a MediaButtonCommand
 * and maps its word to a service command or to opening the browser screen. Messages 2, 3 and 4
 * carry a bare Context and send next, toggle-pause and play. Each case does nothing while the
 * receiver's static cancelled flag is set; otherwise it clears the receiver's pending command
 * afterwards, and cases 2 to 4 also reset its click count, last click time and long-press state.
 */
package com.lanbetor.music;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class MediaButtonMessageHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// When cancelled, the pending command and the click state are left as they are.
			if (MediaButtonIntentReceiver.cancelled)
				break;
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
				// NEW_TASK lets the activity start from a context that is not an activity, and
				// CLEAR_TOP closes any screens above an existing instance of it.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				cmd.context.startActivity(i);
			}
			// Reached for every command word, so an unknown word sends nothing but still clears
			// the pending command.
			MediaButtonIntentReceiver.clearPendingCommand();
			break;
		case 2:
			if (MediaButtonIntentReceiver.cancelled)
				break;
			Context nextContext = (Context)msg.obj;
			Intent nextIntent = new Intent(nextContext, MediaPlaybackService.class);
			nextIntent.setAction("com.tbig.lanbetor.musicservicecommand");
			nextIntent.putExtra("command", "next");
			nextContext.startService(nextIntent);
			MediaButtonIntentReceiver.resetClickCount();
			MediaButtonIntentReceiver.resetLastClickTime();
			MediaButtonIntentReceiver.resetLongPress();
			MediaButtonIntentReceiver.clearPendingCommand();
			break;
		case 3:
			if (MediaButtonIntentReceiver.cancelled)
				break;
			Context togglePauseContext = (Context)msg.obj;
			Intent togglePauseIntent = new Intent(togglePauseContext, MediaPlaybackService.class);
			togglePauseIntent.setAction("com.tbig.lanbetor.musicservicecommand");
			togglePauseIntent.putExtra("command", "togglepause");
			togglePauseContext.startService(togglePauseIntent);
			MediaButtonIntentReceiver.resetClickCount();
			MediaButtonIntentReceiver.resetLastClickTime();
			MediaButtonIntentReceiver.resetLongPress();
			MediaButtonIntentReceiver.clearPendingCommand();
			break;
		case 4:
			if (MediaButtonIntentReceiver.cancelled)
				break;
			Context context = (Context)msg.obj;
			Intent playIntent = new Intent(context, MediaPlaybackService.class);
			playIntent.setAction("com.tbig.lanbetor.musicservicecommand");
			playIntent.putExtra("command", "play");
			context.startService(playIntent);
			MediaButtonIntentReceiver.resetClickCount();
			MediaButtonIntentReceiver.resetLastClickTime();
			MediaButtonIntentReceiver.resetLongPress();
			MediaButtonIntentReceiver.clearPendingCommand();
			// This return has the same effect as break; any other what value is ignored.
			return;
		}
	}
}
