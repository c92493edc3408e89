/*
 * Handles album-art messages on the handler's thread. It reads an album ID from the Intent each
 * message carries and refreshes that album's thumbnail in the browser. For some codes it first
 * calls the art cache or then shows a toast.
 */
package com.lanbetor.music.browse;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lanbetor.music.artwork.ArtworkCache;

final class AlbumEventHandler extends Handler {
    final FolderBrowserFragment browser;

    AlbumEventHandler(FolderBrowserFragment parent) {
        this.browser = parent;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        // message.obj is cast before the switch, so every message, even one with an ignored code,
        // must carry an Intent. A missing "albumid" extra gives -1.
        Long albumId = ((Intent) message.obj).getLongExtra("albumid", -1L);
        switch (message.what) {
            case 11116:
                FolderBrowserFragment.refreshAlbumThumbnail(this.browser, albumId);
                return;
            case 11117:
                // The cache call comes before the refresh and the toast, so both follow the cache
                // update.
                ArtworkCache.clearAndHasAlbumArt(this.browser.activity, albumId);
                FolderBrowserFragment.refreshAlbumThumbnail(this.browser, albumId);
                FolderBrowserFragment.showArtClearedToast(this.browser);
                return;
            case 11118:
                FolderBrowserFragment.refreshAlbumThumbnail(this.browser, albumId);
                FolderBrowserFragment.showArtSuccessToast(this.browser, 1);
                return;
            default:
                return;
        }
    }
}
