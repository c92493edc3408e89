/*
 * Handles the Boolean result of an album action for its MediaListFragment: it dismisses the
 * fragment's progress dialog whenever there is one, and only on a true result posts message 15528
 * to the fragment's handler with an Intent carrying the album id.
 */
package com.lanbetor.music.track;

import android.content.Intent;
import android.os.Message;

import com.lanbetor.music.ResultCallback;

final class AlbumActionCallback implements ResultCallback
{
    private final long albumId;
    final MediaListFragment owner;

    public AlbumActionCallback(MediaListFragment owner, long albumId)
    {
        this.owner = owner;
        this.albumId = albumId;
    }

    @Override
    public final void accept(Object obj)
    {
        Boolean succeeded = (Boolean)obj;
        if (owner.progressDialog != null) {
            owner.progressDialog.dismiss();
        }

        if (succeeded != null && succeeded) {
            Intent intent = new Intent();
            intent.putExtra("albumid", albumId);
            Message msg = owner.handler.obtainMessage(15528);
            msg.obj = intent;
            owner.handler.sendMessage(msg);
        }
    }
}
