/*
 * Handles the result of an artist art update: it dismisses the fragment's progress dialog, and on
 * a true result posts message 15528 to the fragment's handler with an intent naming the artist and
 * id.
 */
package com.lanbetor.music.artist;

import android.content.Intent;
import android.os.Message;

import com.lanbetor.music.ResultCallback;

final class ArtistUpdateCallback implements ResultCallback {
    final ArtistListFragment owner;
    private long artistId;
    private String artistName;

    public ArtistUpdateCallback(ArtistListFragment fragment, long artistId, String name) {
        owner = fragment;
        this.artistId = artistId;
        this.artistName = name;
    }

    @Override
    public final void accept(Object result) {
        Boolean value = (Boolean) result;
        if (owner.progressDialog != null) {
            owner.progressDialog.dismiss();
        }
        // A null or false result only dismisses the dialog.
        if (value != null && value) {
            Intent intent = new Intent();
            intent.putExtra("artist", this.artistName);
            intent.putExtra("artistid", this.artistId);
            Message message = owner.handler.obtainMessage(15528);
            message.obj = intent;
            owner.handler.sendMessage(message);
        }
    }
}
