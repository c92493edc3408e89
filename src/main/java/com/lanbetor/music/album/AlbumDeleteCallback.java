/*
 * Takes a Boolean result for one album and dismisses the fragment's progress dialog if one is
 * showing. On success it posts message 15528, carrying the album id, to the fragment's handler,
 * which redraws that album's art and shows a success toast. A null or false result only closes the
 * dialog.
 */
package com.lanbetor.music.album;

import android.content.Intent;
import android.os.Message;

import com.lanbetor.music.ResultCallback;

final class AlbumDeleteCallback implements ResultCallback {
    private long albumId;
    final AlbumListFragment owner;

    public AlbumDeleteCallback(AlbumListFragment owner, long albumId) {
        this.owner = owner;
        this.albumId = albumId;
    }

    @Override
    public final void accept(Object value) {
        Boolean success = (Boolean) value;
        if (this.owner.progressDialog != null) {
            this.owner.progressDialog.dismiss();
        }
        if (success != null && success) {
            Intent intent = new Intent();
            intent.putExtra("albumid", this.albumId);
            Message msg = this.owner.handler.obtainMessage(15528);
            msg.obj = intent;
            this.owner.handler.sendMessage(msg);
        }
    }
}
