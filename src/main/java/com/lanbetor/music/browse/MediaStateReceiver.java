/*
 * On any broadcast it reloads the folder listing by restarting loader 0 with the browser's
 * callbacks. On a media unmount it also empties the artwork caches.
 */
package com.lanbetor.music.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.artwork.ArtworkHelper2;

final class MediaStateReceiver extends BroadcastReceiver {
    final FolderBrowserFragment browser;

    MediaStateReceiver(FolderBrowserFragment parent) {
        this.browser = parent;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        browser.getLoaderManager().restartLoader(0, null, browser.loaderCallbacks);
        // getAction() must be non-null here, or equals throws.
        if (intent.getAction().equals("android.intent.action.MEDIA_UNMOUNTED")) {
            ArtworkCache.clearAllCaches();
            ArtworkHelper2.clearCaches();
        }
    }
}
