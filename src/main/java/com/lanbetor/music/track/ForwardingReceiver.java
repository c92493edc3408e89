/*
 * Receives a broadcast and passes its intent, unchanged, to the fragment's handler as message
 * 15529, which MessageHandler answers by refreshing album art for the intent's "albumid" extra.
 */
package com.lanbetor.music.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class ForwardingReceiver extends BroadcastReceiver {
	ForwardingReceiver(MediaListFragment activity) {
		this.activity = activity;
	}
	
	final MediaListFragment activity;
	
    @Override
	public final void onReceive(Context context, Intent intent) {
    	// Hand the broadcast over to the fragment's handler
    	Message message = activity.handler.obtainMessage(15529);
		message.obj = intent;
		activity.handler.sendMessage(message);
	}
}
