/*
 * Runs a worker thread that warms the artwork cache around the visible part of a list of album and
 * artist rows. The calling thread feeds it through a queue: loadCursor sends a snapshot of ids,
 * types and artist names, and scrollTo sends a new center. The worker applies each request, then
 * asks for artwork at center minus and plus each step, two steps per pass so newer requests are
 * seen quickly. It blocks on the queue once the window is covered. Missing art is requested
 * through AlbumArtUpdater; once stop has run, start never creates a thread again.
 */
package com.lanbetor.music.track;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.artwork.AlbumArtUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

final class ArtworkPrefetcher implements Runnable
{
    /**
     * Index-aligned snapshot of the leading album and artist rows, swapped in only by the worker
     * thread when it takes a type 0 request; count holds their length.
     */
    private long[] trackIds;
    private String[] types;
    private String[] artistNames;
    private final Context context;
    private int count;
    private int cursorCount;
    private volatile boolean internetEnabled;
    private volatile boolean artistLookupEnabled;
    private int lastRequestedPosition;
    /**
     * Serves both as the margin scrollTo keeps from the list ends and as the number of steps the
     * worker walks out from a center.
     */
    private final int prefetchWindow;
    private final LinkedBlockingQueue queue;
    private volatile boolean stopped;
    private Thread thread;
    private String threadName;
    private final BitmapFactory.Options decodeOptions;
    private final int artworkSize;
    private final AlbumArtUpdater artworkUpdater;

    public ArtworkPrefetcher(Context context, String threadName, int artSize,
            boolean internetEnabled, boolean artistLookupEnabled)
    {
        this.context = context;
        this.threadName = threadName;

        stopped = false;
        lastRequestedPosition = -1;
        cursorCount = -1;

        queue = new LinkedBlockingQueue();
        decodeOptions = new android.graphics.BitmapFactory.Options();
        decodeOptions.inTempStorage = new byte[32768];
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        artworkSize = artSize;
        // For example, a cache limit of 4194304 and artSize 256 give 4194304 / 262144 = 16 items,
        // inside the 12 to 40 clamp; artSize 96 gives 113, which is clamped to 40.
        int cacheItems = (int) (ArtworkCache.getCacheLimit() / (artSize * artSize * 4));
        if (cacheItems < 12) {
            prefetchWindow = 12;
        } else if (cacheItems > 40) {
            prefetchWindow = 40;
        } else {
            prefetchWindow = cacheItems;
        }

        this.internetEnabled = internetEnabled;
        this.artistLookupEnabled = artistLookupEnabled;
        artworkUpdater = new AlbumArtUpdater();
    }

    private void prefetchAt(int position)
    {
        // Out-of-range positions are ignored, so center minus or plus step may run past either
        // end; while count is 0 the still-null arrays are never read.
        if (position >= 0 && position < count)
        {
            if ("album".equals(types[position])) {
                // Only a cache miss sends the album update intent, which carries the internet flag
                // as it stands at this moment.
                if (ArtworkCache.getIdCacheBBitmap(context, Long.valueOf(trackIds[position]), artworkSize, artworkSize, decodeOptions) == null) {
                    Intent intent = new Intent();
                    intent.setAction("com.tbig.lanbetor.albumartupdate");
                    intent.putExtra("albumid", trackIds[position]);
                    intent.putExtra("internet", internetEnabled);
                    artworkUpdater.sendIntent(context, intent);
                }

            } else if ("artist".equals(types[position])) {
                if (ArtworkCache.getAlbumBitmap(Long.valueOf(trackIds[position]), artistNames[position], artworkSize, artworkSize, decodeOptions) == null
                        && artistLookupEnabled) {
                    Intent intent = new Intent();
                    intent.setAction("com.tbig.lanbetor.artistartupdate");
                    intent.putExtra("artist", artistNames[position]);
                    intent.putExtra("artistid", trackIds[position]);
                    artworkUpdater.sendIntent(context, intent);
                }
            }
        }
    }

    public final synchronized void start()
    {
        // A second start while running, or any start after stop, does nothing.
        if (!stopped && thread == null) {
            thread = new Thread(this, threadName);
            thread.start();
        }
    }

    public final void scrollTo(int position)
    {
        int newPosition;
        // The lower bound is applied last, so it wins when the list is shorter than twice the
        // window. With 100 rows and a window of 12, position 95 becomes 88 and 3 becomes 12; lists
        // of 12 rows or fewer always use 0.
        if (cursorCount > prefetchWindow) {
            newPosition = position;
            if (newPosition > cursorCount - prefetchWindow) {
                newPosition = cursorCount - prefetchWindow;
            }
            if (newPosition < prefetchWindow) {
                newPosition = prefetchWindow;
            }
        } else {
            newPosition = 0;
        }

        // Queues only when the clamped center changes, so a burst of scroll events that clamp to
        // one value adds at most one request.
        if (newPosition != lastRequestedPosition) {
            queue.add(new PrefetchRequest(1, newPosition, null, null));
            lastRequestedPosition = newPosition;
        }
    }

    public final void loadCursor(Cursor cursor)
    {
        if (cursor != null)
        {
            cursorCount = cursor.getCount();
            if (cursorCount > prefetchWindow) {
                lastRequestedPosition = prefetchWindow;
            } else {
                lastRequestedPosition = 0;
            }

            List _trackids = new ArrayList();
            List _types = new ArrayList();
            List _artists = new ArrayList();
            if (cursor.moveToFirst()) {
                do {
                    String type = cursor.getString(1);
                    // Collection stops at the first row that is neither album nor artist, so album
                    // or artist rows after it are not prefetched.
                    if ("album".equals(type) || "artist".equals(type)) {
                        _trackids.add(Long.valueOf(cursor.getLong(0)));
                        _types.add(type);
                        _artists.add(cursor.getString(2));
                    } else {
                        break;
                    }
                } while (cursor.moveToNext());
            }

            long[] trackidsArr = new long[_trackids.size()];
            String[] typesArr = new String[_types.size()];
            String[] artistsArr = new String[_artists.size()];
            for (int i = 0; i < trackidsArr.length; i++) {
                trackidsArr[i] = ((Long)_trackids.get(i)).longValue();
                typesArr[i] = (String)_types.get(i);
                artistsArr[i] = (String)_artists.get(i);
            }

            queue.add(new PrefetchRequest(0, trackidsArr, typesArr, artistsArr));
        }
    }

    public final void setInternetEnabled(boolean enabled)
    {
        internetEnabled = enabled;
    }

    public final void setArtistLookupEnabled(boolean enabled)
    {
        artistLookupEnabled = enabled;
    }

    public final synchronized void stop()
    {
        // The interrupt wakes a worker blocked in take; the loop then sees stopped and exits.
        stopped = true;
        if (thread != null) {
            thread.interrupt();
        }
    }

    // Prefetches artwork outward from the requested center, two steps per pass,
    // and blocks on the queue once the window is covered.
    @Override
    public final void run()
    {
        int step = prefetchWindow;
        int center = -1;
        PrefetchRequest request = null;

        while (!stopped)
        {
            if (request == null) {
                request = (PrefetchRequest)queue.poll();
            }

            if (request != null) {
                switch (request.type)
                {
                case 0:
                    long[] _trackIds = (long[])request.payload;
                    String[] _types = (String[])request.types;
                    String[] _artists = (String[])request.artistNames;
                    count = _trackIds.length;
                    // A new snapshot restarts the walk at the same start point scrollTo would
                    // clamp to for a long list, or at 0 for a short one.
                    center = count > prefetchWindow ? prefetchWindow : 0;
                    step = 0;
                    trackIds = _trackIds;
                    types = _types;
                    artistNames = _artists;
                    break;

                case 1:
                    center = ((Integer)request.payload).intValue();
                    step = 0;
                    break;
                }

                request = null;
            }

            if (center >= 0 && step < prefetchWindow) {
                // Each pass covers two steps, and step 0 fetches the center twice; with a window
                // of 12 and center 20, six passes cover positions 9 to 31 before the worker
                // blocks.
                int fetched = 2;
                do {
                    if (fetched <= 0) {
                        break;
                    }

                    fetched--;
                    prefetchAt(center - step);
                    prefetchAt(center + step);
                    step++;
                } while (true);

            } else {
                try {
                    // The taken request is applied at the top of the next loop; an interrupt
                    // leaves it null, and the loop rechecks stopped.
                    request = (PrefetchRequest)queue.take();
                } catch (InterruptedException e) {
                }
            }
        }

        artworkUpdater.release(context);
    }
}
