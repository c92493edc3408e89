/*
 * Forwards every received broadcast intent to the fragment's handler as message 16426. That
 * handler reads the genre name and id extras and refreshes that genre's art on the handler's
 * thread.
 */
package com.lanbetor.music.genre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class GenreDataReceiver extends BroadcastReceiver
{
	final GenreFragment owner;
	
	GenreDataReceiver(GenreFragment owner)
	{
		this.owner = owner;
	}	
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		Message refreshMsg = owner.handler.obtainMessage(16426);
		refreshMsg.obj = intent;
		owner.handler.sendMessage(refreshMsg);
	}
}
