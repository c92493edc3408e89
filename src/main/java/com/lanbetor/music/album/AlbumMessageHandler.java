/*
 * Applies album-art updates for the fragment on the handler's thread. Each of the three message
 * codes carries an Intent whose albumid extra, or -1 when absent, names the album to redraw. 15527
 * first clears that album's cached art and shows a cleared toast, 15528 shows a success toast
 * counting one album, and 15529 only redraws. Other codes are ignored.
 */
package com.lanbetor.music.album;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lanbetor.music.artwork.ArtworkCache;

final class AlbumMessageHandler extends Handler {
    final AlbumListFragment owner;

    AlbumMessageHandler(AlbumListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        Long albumId;
        switch (message.what) {
            case 15527:
                albumId = ((Intent) message.obj).getLongExtra("albumid", -1L);
                ArtworkCache.clearAndHasAlbumArt(this.owner.activity, albumId);
                AlbumListFragment.updateAlbumArt(this.owner, albumId);
                AlbumListFragment.showArtClearedToast(this.owner);
                break;
            case 15528:
                albumId = ((Intent) message.obj).getLongExtra("albumid", -1L);
                AlbumListFragment.updateAlbumArt(this.owner, albumId);
                AlbumListFragment.showArtSuccessToast(this.owner, 1);
                break;
            case 15529:
                albumId = ((Intent) message.obj).getLongExtra("albumid", -1L);
                AlbumListFragment.updateAlbumArt(this.owner, albumId);
                break;
        }
    }
}
