/*
 * Handler that unpacks an Intent from msg.obj, reads its "name" and "plistid" extras, and forwards
 * them to fragment.onPlaylistIntent.
 */
package com.lanbetor.music.playlist;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class PlaylistIntentHandler extends Handler {
    final PlaylistFragment fragment;

    PlaylistIntentHandler(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        Intent intent = (Intent) msg.obj;
        String name = intent.getStringExtra("name");
        // If the intent has no "plistid" extra, the id is -1.
        long playlistId = intent.getLongExtra("plistid", -1);
        fragment.onPlaylistIntent(name, playlistId);
    }
}
