/*
 * Runs a background thread that warms the artwork cache for the artist rows around the list's
 * scroll position. On the UI thread, setCursor supplies new rows and setPosition is called as the
 * list scrolls; each posts an ArtistQueueMessage to a blocking queue. run applies each message,
 * then fetches bitmaps in widening rings around the current centre. It checks the queue between
 * passes, so a new position restarts the sweep. Cache misses send an artist-art update request
 * while notifyUpdates is set; start launches the thread and stop ends the loop.
 */
package com.lanbetor.music.artist;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanbetor.music.artwork.AlbumArtUpdater;
import com.lanbetor.music.artwork.ArtworkCache;

import java.util.concurrent.LinkedBlockingQueue;

final class ArtistArtPreloader implements Runnable {
    private final Context context;
    private final AlbumArtUpdater artworkLoader;
    /**
     * Reused for every decode on the worker thread: a 32 KB scratch buffer and RGB_565 output.
     */
    private final BitmapFactory.Options decodeOptions;
    private final String threadName;
    private final int sampleSize;
    /**
     * How far the sweep reaches on each side of the centre, between 12 and 40.
     */
    private final int windowSize;
    private final LinkedBlockingQueue requestQueue;
    /**
     * Last centre sent by setPosition, kept on the calling thread so repeats are not queued.
     */
    private int currentPosition;
    private volatile boolean notifyUpdates;
    /**
     * Row data owned by the worker thread; replaced only when run applies a kind 0 message.
     */
    private long[] trackIds;
    private String[] artistNames;
    private int trackCount;
    private int itemCount;
    private volatile boolean stopped;
    private Thread thread;

    public ArtistArtPreloader(Context context, String threadName, int decodeSize, boolean notifyUpdates) {
        this.context = context;
        this.threadName = threadName;
        this.stopped = false;
        this.currentPosition = -1;
        this.itemCount = -1;
        this.requestQueue = new LinkedBlockingQueue();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTempStorage = new byte[32768];
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        this.decodeOptions = options;
        this.sampleSize = decodeSize;
        int totalPixels = decodeSize * decodeSize;
        // Number of bitmaps to prefetch on each side, bounded by the cache size
        int limit = (int) (ArtworkCache.getCacheLimit() / (totalPixels * 4));
        // Example: with decodeSize 100 each bitmap counts as 100 * 100 * 4 = 40000 bytes, so a
        // cache limit of 1,000,000 bytes gives 25; results below 12 or above 40 are clamped.
        if (limit < 12) {
            limit = 12;
        } else if (limit > 40) {
            limit = 40;
        }
        this.windowSize = limit;
        this.notifyUpdates = notifyUpdates;
        this.artworkLoader = new AlbumArtUpdater();
    }

    private void prefetchIndex(int index) {
        // Indexes outside the loaded rows are ignored, so the sweep can run past either end.
        if (index >= 0 && index < trackCount) {
            long trackId = this.trackIds[index];
            String artistName = this.artistNames[index];
            Bitmap bitmap = ArtworkCache.getAlbumBitmap(Long.valueOf(trackId), artistName, this.sampleSize, this.sampleSize, this.decodeOptions);
            // A miss becomes an update request only while notifyUpdates is true; the intent names
            // the artist and its id.
            if (bitmap == null && this.notifyUpdates) {
                Intent intent = new Intent();
                intent.setAction("com.tbig.lanbetor.artistartupdate");
                intent.putExtra("artist", artistName);
                intent.putExtra("artistid", trackId);
                this.artworkLoader.sendIntent(this.context, intent);
            }
        }
    }

    public final synchronized void start() {
        // Synchronized and guarded, so the thread starts at most once and never after stop.
        if (!this.stopped && this.thread == null) {
            Thread thread = new Thread(this, this.threadName);
            this.thread = thread;
            thread.start();
        }
    }

    public final void setPosition(int index) {
        int position;
        // Example with 100 rows and a window of 20: index 90 becomes 80, index 5 becomes 20, and
        // index 50 stays 50. With 20 rows or fewer, or before any cursor while itemCount is still
        // -1, the centre is 0.
        if (this.itemCount <= this.windowSize) {
            position = 0;
        } else {
            // Keep the prefetch centre a full window away from both ends
            if (index > this.itemCount - this.windowSize) {
                position = this.itemCount - this.windowSize;
            } else {
                position = index;
            }
            if (position < this.windowSize) {
                position = this.windowSize;
            }
        }
        // Only a changed centre is queued.
        if (position != this.currentPosition) {
            this.requestQueue.add(new ArtistQueueMessage(Integer.valueOf(position)));
            this.currentPosition = position;
        }
    }

    public final void setCursor(Cursor cursor) {
        if (cursor != null) {
            this.itemCount = cursor.getCount();
            // Resets the centre the same way run does when it applies a kind 0 message.
            this.currentPosition = this.itemCount > this.windowSize ? this.windowSize : 0;
            long[] trackIds = new long[this.itemCount];
            String[] artistNames = new String[this.itemCount];
            if (cursor.moveToFirst()) {
                int position = 0;
                do {
                    // Column 0 is read as the id and column 1 as the artist name.
                    trackIds[position] = cursor.getLong(0);
                    artistNames[position] = cursor.getString(1);
                    position++;
                } while (cursor.moveToNext());
            }
            this.requestQueue.add(new ArtistQueueMessage(trackIds, artistNames));
        }
    }

    public final void setNotifyUpdates(boolean notifyUpdates) {
        this.notifyUpdates = notifyUpdates;
    }

    public final void stop() {
        this.stopped = true;
        // Interrupting wakes a blocked take, so the loop sees stopped and exits.
        this.thread.interrupt();
    }

    @Override
    public final void run() {
        // i is the ring distance from currentPos; currentPos stays -1 until the first message, so
        // nothing is fetched before then.
        int i = this.windowSize;
        ArtistQueueMessage message = null;
        int currentPos = -1;
        while (!stopped) {
            // A message taken in the blocking branch is kept and applied on the next pass instead
            // of polling again.
            if (message == null) {
                message = (ArtistQueueMessage) this.requestQueue.poll();
            }
            if (message != null) {
                switch (message.kind) {
                    case 0:
                        trackIds = (long[]) message.first;
                        artistNames = (String[]) message.second;
                        trackCount = trackIds.length;
                        currentPos = trackCount > windowSize ? windowSize : 0;
                        i = 0;
                        break;
                    case 1:
                        currentPos = (Integer) message.first;
                        i = 0;
                        break;
                }
                message = null;
            }
            // Each pass covers two distances on both sides: with centre 20 the first pass fetches
            // 20, 20, 19, 21 and the second 18, 22, 17, 23, and the queue is polled between
            // passes.
            if (currentPos >= 0 && i < windowSize) {
                // Prefetch outward from the current position, two steps per pass
                for (int currentDir = 2; currentDir > 0; currentDir--) {
                    prefetchIndex(currentPos - i);
                    prefetchIndex(currentPos + i);
                    ++i;
                }
            } else {
                // With the window used up or no data, this blocks until the next message; an
                // interrupt is swallowed and the loop rechecks stopped.
                try {
                    message = (ArtistQueueMessage) requestQueue.take();
                } catch (InterruptedException e) {
                }
            }
        }
        // Released on the worker thread once the loop ends.
        artworkLoader.release(this.context);
    }
}
