/*
 * Prefetches album covers on a background thread around the list position being viewed. The UI
 * side feeds it through a queue: setCursor posts the full array of album ids and setPosition posts
 * a clamped centre. run consumes both and works outward from the centre, cacheRadius covers on
 * each side. Covers that ArtworkCache cannot return are requested through AlbumArtUpdater. start
 * launches the thread once, and stop ends it for good.
 */
package com.lanbetor.music.album;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanbetor.music.artwork.AlbumArtUpdater;
import com.lanbetor.music.artwork.ArtworkCache;

import java.util.concurrent.LinkedBlockingQueue;

final class AlbumArtPreloader implements Runnable {
    private final LinkedBlockingQueue queue;
    private final String threadName;
    private final Context context;
    private final AlbumArtUpdater updater;
    private final int coverSize;
    private final BitmapFactory.Options decodeOptions;
    private final int cacheRadius;
    /**
     * Written under the lock in stop and read without it by the worker loop, hence volatile.
     */
    private volatile boolean stopped;
    private int totalCount;
    private int trackCount;
    /**
     * The last centre queued; setPosition compares against it to skip duplicates.
     */
    private int lastRequested;
    private long[] trackIds;
    private volatile boolean internetEnabled;
    private Thread thread;

    public AlbumArtPreloader(Context context, String name, int coverSize, boolean internetEnabled) {
        this.context = context;
        this.threadName = name;
        this.stopped = false;
        this.lastRequested = -1;
        this.totalCount = -1;
        this.queue = new LinkedBlockingQueue();
        this.decodeOptions = new BitmapFactory.Options();
        this.decodeOptions.inTempStorage = new byte[32768];
        this.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        this.coverSize = coverSize;
        // Number of covers to prefetch on each side, bounded by what the cache can hold
        int cache = (int) (ArtworkCache.getCacheLimit() / (coverSize * coverSize * 4));
        if (cache < 12) {
            cache = 12;
        } else if (cache > 20) {
            cache = 20;
        }
        this.cacheRadius = cache;
        this.internetEnabled = internetEnabled;
        this.updater = new AlbumArtUpdater();
    }

    private void fetchArt(int index) {
        // Out-of-range indices are skipped, including every index while trackCount is still 0, so
        // run can step past both ends of the list.
        if (index < 0 || index >= this.trackCount) {
            return;
        }
        if (ArtworkCache.getAlbumBitmap(this.context, Long.valueOf(this.trackIds[index]), this.coverSize, this.coverSize, this.decodeOptions) == null) {
            Intent intent = new Intent();
            intent.setAction("com.tbig.lanbetor.albumartupdate");
            intent.putExtra("albumid", this.trackIds[index]);
            intent.putExtra("internet", this.internetEnabled);
            this.updater.sendIntent(this.context, intent);
        }
    }

    /**
     * After stop, start does nothing; a second start before stop keeps the running thread.
     */
    public final synchronized void start() {
        if (this.stopped) {
            return;
        }
        if (this.thread == null) {
            this.thread = new Thread(this, this.threadName);
            this.thread.start();
        }
    }

    /**
     * Clamps the centre so the prefetch window fits inside the list. With 100 rows and a radius of
     * 15, position 95 becomes 85, position 3 becomes 15 and position 40 stays 40; with 15 rows or
     * fewer the centre is always 0.
     */
    public final void setPosition(int position) {
        int adjusted;
        if (this.totalCount > this.cacheRadius) {
            adjusted = position > this.totalCount - this.cacheRadius ? this.totalCount - this.cacheRadius : position;
            if (adjusted < this.cacheRadius) {
                adjusted = this.cacheRadius;
            }
        } else {
            adjusted = 0;
        }
        if (adjusted != this.lastRequested) {
            this.queue.add(new IdValuePair(1, adjusted));
            this.lastRequested = adjusted;
        }
    }

    /**
     * Copies the ids from column 0 into an array on the calling thread, so the worker never
     * touches the cursor. lastRequested is reset to the centre run will start from, so a
     * setPosition naming that same centre queues nothing.
     */
    public final void setCursor(Cursor cursor) {
        if (cursor != null) {
            this.totalCount = cursor.getCount();
            if (this.totalCount > this.cacheRadius) {
                this.lastRequested = this.cacheRadius;
            } else {
                this.lastRequested = 0;
            }
            long[] ids = new long[this.totalCount];
            if (cursor.moveToFirst()) {
                int i = 0;
                while (true) {
                    ids[i] = cursor.getLong(0);
                    i++;
                    if (cursor.moveToNext()) {
                        continue;
                    } else {
                        break;
                    }
                }
            }
            this.queue.add(new IdValuePair(0, ids));
        }
    }

    public final void setInternetEnabled(boolean enabled) {
        this.internetEnabled = enabled;
    }

    /**
     * The interrupt wakes the worker from queue.take, and the loop then sees stopped and exits.
     */
    public final synchronized void stop() {
        this.stopped = true;
        if (this.thread != null) {
            this.thread.interrupt();
        }
    }

    @Override
    public final void run() {
        // Starting with offset equal to cacheRadius means nothing is fetched until a message
        // arrives.
        int current = -1;
        int offset = this.cacheRadius;
        IdValuePair msg = null;
        while (!this.stopped) {
            // A message received while waiting is kept in msg and handled on the next pass.
            // Otherwise the queue is polled on every pass, so new ids or a new centre restart the
            // walk at offset 0.
            if (msg == null) {
                msg = (IdValuePair) this.queue.poll();
            }
            if (msg != null) {
                switch (msg.id) {
                    case 0:
                        this.trackIds = (long[]) msg.value;
                        this.trackCount = this.trackIds.length;
                        if (this.trackCount > this.cacheRadius) {
                            current = this.cacheRadius;
                        } else {
                            current = 0;
                        }
                        offset = 0;
                        break;
                    case 1:
                        current = ((Integer) msg.value).intValue();
                        offset = 0;
                        break;
                }
                msg = null;
            }
            if (current < 0 || offset >= this.cacheRadius) {
                try {
                    msg = (IdValuePair) this.queue.take();
                } catch (InterruptedException ex) {
                }
            } else {
                // Work outward from the current position, two steps per pass
                for (int i = 2; i > 0; i--) {
                    // At offset 0 both calls name the current index; each later step adds one
                    // index on each side.
                    fetchArt(current - offset);
                    fetchArt(current + offset);
                    offset++;
                }
            }
        }
        // Runs once, after stop has ended the loop.
        this.updater.release(this.context);
    }
}
