package com.lanbetor.music.artwork;

import android.support.v4.util.LruCache;

/**
 * Holds at most three hosts. Whenever an entry leaves the cache, whether evicted, removed or
 * replaced, its old value is released.
 */
final class ArtworkCache3 extends LruCache<Long, AlbumListHost> {
    ArtworkCache3() {
        super(3);
    }

    @Override
    protected final void entryRemoved(boolean evicted, Long key, AlbumListHost oldValue, AlbumListHost newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        oldValue.release();
    }
}
