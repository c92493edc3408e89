/*
 * Forwards every received broadcast Intent to the owner's handler as message 15529, so
 * AlbumChangeHandler refreshes that album's art on the handler's thread rather than inside
 * onReceive.
 */
package com.lanbetor.music.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class AlbumChangeReceiver extends BroadcastReceiver {
    final AlbumListHost owner;

    AlbumChangeReceiver(AlbumListHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Message msg = this.owner.handler.obtainMessage(15529);
        msg.obj = intent;
        this.owner.handler.sendMessage(msg);
    }

}
