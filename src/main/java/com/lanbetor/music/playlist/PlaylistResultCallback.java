/*
 * Called when artwork for one playlist finishes loading. It ignores the result and posts the
 * playlist's name and id, wrapped in an Intent under the keys name and plistid, to the fragment's
 * artwork handler, which updates the row.
 */
package com.lanbetor.music.playlist;

import android.content.Intent;
import android.os.Message;

import com.lanbetor.music.ResultCallback;

final class PlaylistResultCallback implements ResultCallback {
    final PlaylistFragment owner;
    private final String playlistName;
    private final long playlistId;

    public PlaylistResultCallback(PlaylistFragment playlistfragment, String name, long id) {
        owner = playlistfragment;
        playlistName = name;
        playlistId = id;
    }

    @Override
    public final void accept(Object obj) {
        Intent intent = new Intent();
        intent.putExtra("name", playlistName);
        intent.putExtra("plistid", playlistId);
        Message message = owner.artworkHandler.obtainMessage();
        message.obj = intent;
        owner.artworkHandler.sendMessage(message);
    }
}
