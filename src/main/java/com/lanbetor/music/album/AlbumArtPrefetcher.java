/*
 * Background worker that walks outward from a list position. For each album id whose art is not
 * available from ArtworkCache at artSize, it broadcasts an album art update intent through
 * AlbumArtUpdater. setAlbums and setPosition only enqueue QueuedMessage objects: type 0 carries
 * the id array and type 1 carries a centre position. run() consumes them on the worker thread, so
 * albumIds and albumCount are only touched there. start() creates the thread at most once. stop()
 * sets the flag and interrupts the thread, after which run() releases the notifier.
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

final class AlbumArtPrefetcher
        implements Runnable {
    private final int artSize;
    private final LinkedBlockingQueue requests;
    private final Context context;
    private final int prefetchCount;
    private final BitmapFactory.Options decodeOptions;
    private final AlbumArtUpdater notifier;
    private String threadName;
    private Thread worker;
    private volatile boolean stopped;
    private int loadedCenter;
    private int albumCount;
    private int albumTotal;
    private long[] albumIds;
    private volatile boolean updatesEnabled;

    public AlbumArtPrefetcher(Context context, String threadName, int artSize, boolean updatesEnabled) {
        this.context = context;
        this.threadName = threadName;
        this.stopped = false;
        this.loadedCenter = -1;
        this.albumTotal = -1;
        this.requests = new LinkedBlockingQueue();
        this.decodeOptions = new BitmapFactory.Options();
        // The 32 KB decode buffer and the RGB_565 config live in one shared options object, which
        // is used by sendArtUpdate on the worker thread.
        this.decodeOptions.inTempStorage = new byte[32768];
        this.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        this.artSize = artSize;
        // Number of neighbours to prefetch, derived from how many bitmaps fit in the cache
        int size = (int) (ArtworkCache.getCacheLimit() / (artSize * artSize * 4));
        if (size < 12) {
            size = 12;
        } else if (size > 40) {
            size = 40;
        }

        this.prefetchCount = size;
        this.updatesEnabled = updatesEnabled;
        this.notifier = new AlbumArtUpdater();
    }

    private void sendArtUpdate(int pos) {
        // Positions below 0 or past the end are skipped; the outward walk produces both near the
        // ends of the list.
        if ((pos >= 0) && (pos < this.albumCount)) {
            // A non-null lookup means art is already available, so no broadcast is sent for that
            // album.
            if (ArtworkCache.getIdCacheBBitmap(this.context, Long.valueOf(this.albumIds[pos]), this.artSize, this.artSize, this.decodeOptions) == null) {
                Intent intent = new Intent();
                intent.setAction("com.tbig.lanbetor.albumartupdate");
                intent.putExtra("albumid", this.albumIds[pos]);
                // updatesEnabled is volatile and read at send time, so setUpdatesEnabled takes
                // effect in the middle of a walk.
                intent.putExtra("internet", this.updatesEnabled);
                this.notifier.sendIntent(this.context, intent);
            }
        }
    }

    /**
     * Synchronized with stop(): a stopped prefetcher never starts a thread, and repeated calls do
     * not create a second one.
     */
    public final synchronized void start() {
        if (!this.stopped && this.worker == null) {
            this.worker = new Thread(this, this.threadName);
            this.worker.start();
        }
    }

    public final void setPosition(int pos) {
        // The centre is clamped so the window of prefetchCount on each side stays inside the list.
        // With prefetchCount 12 and 100 albums, position 95 becomes 88 and position 3 becomes 12.
        // The lower bound is applied last, so with 20 albums position 15 becomes 8 and then 12.
        if (this.albumTotal > this.prefetchCount) {
            if (pos > this.albumTotal - this.prefetchCount) {
                pos = this.albumTotal - this.prefetchCount;
            }
            if (pos < this.prefetchCount) {
                pos = this.prefetchCount;
            }
        } else {
            pos = 0;
        }

        // A repeated centre is not enqueued again. Before any setAlbums, albumTotal is -1, so
        // every position maps to 0.
        if (pos != this.loadedCenter) {
            this.requests.add(new QueuedMessage(1, pos));
            this.loadedCenter = pos;
        }
    }

    public final void setAlbums(Cursor albumCursor) {
        if (albumCursor != null) {
            int i = 0;

            // albumTotal and loadedCenter are updated on the caller's thread right away, so the
            // next setPosition clamps against the new list while the ids travel through the queue.
            this.albumTotal = albumCursor.getCount();

            if (this.albumTotal > this.prefetchCount) {
                this.loadedCenter = this.prefetchCount;
            } else {
                this.loadedCenter = 0;
            }

            long[] albumIds = new long[this.albumTotal];
            if (albumCursor.moveToFirst()) {
                do {
                    // Column 0 of the cursor is read as the album id.
                    albumIds[(i++)] = albumCursor.getLong(0);
                } while (albumCursor.moveToNext());
            }

            this.requests.add(new QueuedMessage(0, albumIds));
        }
    }

    public final void setUpdatesEnabled(boolean updatesEnabled) {
        this.updatesEnabled = updatesEnabled;
    }

    public final synchronized void stop() {
        // The flag ends the loop at its next check; the interrupt wakes a take() that is blocking.
        this.stopped = true;
        if (this.worker != null) {
            this.worker.interrupt();
        }
    }

    @Override
    public final void run() {
        int aroundCount = this.prefetchCount;
        int artLoadPos = -1;
        QueuedMessage message = null;

        while (!this.stopped) {
            if (message == null) {
                // poll() does not block. message may already hold the one returned by take() on
                // the previous pass.
                message = (QueuedMessage) this.requests.poll();
            }
            if (message != null) {
                switch (message.type) {
                    case 0:
                        this.albumIds = ((long[]) message.payload);
                        this.albumCount = this.albumIds.length;

                        // The initial centre matches the loadedCenter that setAlbums set on the
                        // caller's thread.
                        if (this.albumCount > this.prefetchCount) {
                            artLoadPos = this.prefetchCount;
                        } else {
                            artLoadPos = 0;
                        }
                        // Resetting aroundCount restarts the walk at the new centre.
                        aroundCount = 0;
                        break;
                    case 1:
                        artLoadPos = (Integer) message.payload;
                        aroundCount = 0;

                }
                message = null;
            }

            // Walk outwards from the current position, a few steps per pass,
            // so that new requests are picked up in between
            if ((artLoadPos >= 0) && (aroundCount < this.prefetchCount)) {
                // Each pass checks two offsets on both sides and then returns to the queue, so a
                // new position or list interrupts the walk quickly. With centre 12, the first pass
                // checks 12, 12, 11 and 13, and the next checks 10, 14, 9 and 15.
                int n = 2;
                while (n > 0) {
                    sendArtUpdate(artLoadPos - aroundCount);
                    sendArtUpdate(artLoadPos + aroundCount);
                    n--;
                    aroundCount++;
                }
            } else {
                // When the walk is complete or there is no list yet, the thread blocks until a
                // message arrives. On interrupt, message stays null and the loop re-checks
                // stopped.
                try {
                    message = (QueuedMessage) this.requests.take();
                } catch (InterruptedException ie) {
                }
            }
        }

        this.notifier.release(this.context);
    }

}
