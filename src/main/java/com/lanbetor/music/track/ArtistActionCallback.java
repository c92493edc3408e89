/*
 * Same flow as the album callback, but for an artist: the progress dialog is dismissed whatever
 * the outcome, and a true result posts message 15531, whose Intent carries both the artist name
 * and id.
 */
package com.lanbetor.music.track;

import android.content.Intent;
import android.os.Message;

import com.lanbetor.music.ResultCallback;

final class ArtistActionCallback implements ResultCallback
{
    private final long artistId;
    private final String artistName;
    final MediaListFragment owner;

    public ArtistActionCallback(MediaListFragment owner, long artistId, String artistName)
    {
        this.owner = owner;
        this.artistId = artistId;
        this.artistName = artistName;
    }

    @Override
    public final void accept(Object obj)
    {
        // The check below treats a null result as failure; any non-Boolean argument fails this
        // cast.
        Boolean succeeded = (Boolean)obj;
        if (owner.progressDialog != null) {
            owner.progressDialog.dismiss();
        }

        if (succeeded != null && succeeded) {
            Intent intent = new Intent();
            intent.putExtra("artist", artistName);
            intent.putExtra("artistid", artistId);
            Message msg = owner.handler.obtainMessage(15531);
            msg.obj = intent;
            owner.handler.sendMessage(msg);
        }
    }
}
