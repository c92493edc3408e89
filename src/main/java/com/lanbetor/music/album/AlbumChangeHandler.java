/*
 * Applies album art change messages to its AlbumListHost on the thread of the Looper it belongs
 * to. Each handled case reads "albumid" from the Intent in msg.obj, defaulting to -1, and
 * refreshes that album's art. Message 15527 also clears the cached art first and shows a cleared
 * notice, 15528 shows a success notice, and any other what value is ignored.
 */
package com.lanbetor.music.album;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lanbetor.music.artwork.ArtworkCache;

final class AlbumChangeHandler extends Handler {

    final AlbumListHost owner;

    AlbumChangeHandler(AlbumListHost owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        Intent intent;
        long albumId = -1L;
        switch (message.what) {
            case 15527:
                intent = (Intent) message.obj;
                albumId = intent.getLongExtra("albumid", albumId);
                // The cache is cleared before the refresh, so the refresh cannot pick up the old
                // bitmap.
                ArtworkCache.clearAndHasAlbumArt(owner.activity, Long.valueOf(albumId));
                AlbumListHost.refreshAlbumArt(owner, albumId);
                AlbumListHost.showAlbumArtCleared(owner);
                break;
            case 15528:
                intent = (Intent) message.obj;
                albumId = intent.getLongExtra("albumid", albumId);
                AlbumListHost.refreshAlbumArt(owner, albumId);
                AlbumListHost.showAlbumArtSuccess(owner, 1);
                break;
            case 15529:
                intent = (Intent) message.obj;
                albumId = intent.getLongExtra("albumid", albumId);
                AlbumListHost.refreshAlbumArt(owner, albumId);
                break;

        }
    }

}
