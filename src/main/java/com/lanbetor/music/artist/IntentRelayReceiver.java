/*
 * Forwards every broadcast it receives to the fragment's handler as message 15529, with the Intent
 * as the message object. ArtistHandler reads the artist and artistid extras of that message.
 */
package com.lanbetor.music.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class IntentRelayReceiver extends BroadcastReceiver {
	final ArtistListFragment fragment;

	IntentRelayReceiver(final ArtistListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final Message message = this.fragment.handler.obtainMessage(15529);
		message.obj = intent;
		this.fragment.handler.sendMessage(message);
	}
}
