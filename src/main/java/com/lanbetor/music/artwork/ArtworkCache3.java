package com.lanbetor.music.artwork;

import android.support.v4.util.LruCache;

/**
 * Holds at most three bitmaps. Whenever an entry leaves the cache, whether evicted, removed or
 * replaced, its old value is marked recycled, so it is recycled once no holder keeps it.
 */
final class ArtworkCache3 extends LruCache<Long, RefCountedBitmap> {
    ArtworkCache3() {
        super(3);
    }

    @Override
    protected final void entryRemoved(boolean evicted, Long key, RefCountedBitmap oldValue, RefCountedBitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        oldValue.markRecycled();
    }
}
