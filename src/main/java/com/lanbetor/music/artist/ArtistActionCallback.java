/*
 * Handles the Boolean result of an artist artwork action: it dismisses the host's progress dialog
 * if one is showing, and on true posts message 15528 to the host's handler with an Intent holding
 * the artist name and id.
 */
package com.lanbetor.music.artist;

import android.content.Intent;
import android.os.Message;

import com.lanbetor.music.ResultCallback;

final class ArtistActionCallback implements ResultCallback {
	final ArtistListFragment2 host;
	private long artistId;
	private String artistName;

	public ArtistActionCallback(final ArtistListFragment2 host, final long artistId, final String artistName) {
		super();
		this.host = host;
		this.artistId = artistId;
		this.artistName = artistName;
	}

	@Override
	public final void accept(final Object o) {
		final Boolean b = (Boolean)o;
		if(host.progressDialog != null) {
			host.progressDialog.dismiss();
		}

		// A null or false result only dismisses the dialog, and an argument that is not a Boolean
		// fails the cast above.
		if(b != null && b) {
			final Intent intent = new Intent();
			intent.putExtra("artist", this.artistName);
			intent.putExtra("artistid", this.artistId);
			final Message message = this.host.handler.obtainMessage(15528);
			message.obj = intent;
			this.host.handler.sendMessage(message);
		}

	}
}
