/*
 * Forwards every broadcast it receives to the fragment's handler as message 15529 with the intent
 * attached. The album named by its albumid extra is then redrawn on the handler's thread rather
 * than inside onReceive.
 */
package com.lanbetor.music.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class AlbumUpdateReceiver extends BroadcastReceiver {
    final AlbumListFragment owner;

    AlbumUpdateReceiver(AlbumListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Message message = this.owner.handler.obtainMessage(15529);
        message.obj = intent;
        this.owner.handler.sendMessage(message);
    }
}
