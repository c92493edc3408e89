/*
 * Runs a background thread that walks outward from a list position and asks AlbumArtUpdater for
 * art for each artist whose large art is not cached. Callers feed it through a queue: setCursor
 * copies ids and names out of a cursor, and setPosition sends a clamped position; run is the only
 * writer of ids, names and count. Each new message restarts the walk at its position, which covers
 * up to prefetchCount steps on each side before the thread blocks for the next message. stop sets
 * the flag and interrupts the thread, which then releases the notifier.
 */
package com.lanbetor.music.artist2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanbetor.music.artwork.AlbumArtUpdater;
import com.lanbetor.music.artwork.ArtworkCache;

import java.util.concurrent.LinkedBlockingQueue;

final class ArtworkPrefetcher implements Runnable {

    private final String threadName;
    private final Context context;
    private final AlbumArtUpdater notifier;
    private final BitmapFactory.Options options;
    private int cursorCount;
    private int lastPosition;
    private final int size;
    private final int prefetchCount;
    private final LinkedBlockingQueue queue;
    private Thread thread;
    private long[] ids;
    private String[] names;
    private int count;
    private volatile boolean stopped;
    private volatile boolean enabled;

    private void prefetchAt(int i)
    {
        // The range check runs first so names[i] is never read out of bounds; nothing is sent when
        // large art is cached or prefetching is disabled.
        if (i >= 0 && i < count && 
            ArtworkCache.getLargeArtBitmap(null, names[i], size, size, options) == null &&
            enabled)
        {
            Intent intent = new Intent();
            intent.setAction("com.tbig.lanbetor.artistartupdate");
            intent.putExtra("artist", names[i]);
            intent.putExtra("artistid", -1L);
            notifier.sendIntent(context, intent);
        }
    }

    public ArtworkPrefetcher(Context context, String s, int size, boolean enabled)
    {
        cursorCount = -1;
        this.context = context;
        threadName = s;
        stopped = false;
        lastPosition = -1;
        queue = new LinkedBlockingQueue();
        options = new BitmapFactory.Options();
        options.inTempStorage = new byte[32768];
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        this.size = size;
        // Steps per side come from how many size by size bitmaps at four bytes per pixel fit the
        // cache limit, clamped to 12..20; e.g. size 100 and a limit of 400000 give 10, raised to
        // 12.
        int l = (int)(ArtworkCache.getCacheLimit() / (size * size * 4));
        if (l < 12)
        {
            l = 12;
        } else
        if (l > 20)
        {
            l = 20;
        }
        prefetchCount = l;
        this.enabled = enabled;
        notifier = new AlbumArtUpdater();
    }

    public final synchronized void start()
    {
        if (!stopped && thread == null)
        {
            thread = new Thread(this, threadName);
            thread.start();
        }
    }

    public final void setPosition(int pos)
    {
        // Keeps the position at least prefetchCount from both ends; with 100 rows and
        // prefetchCount 12, 95 becomes 88 and 3 becomes 12. The lower bound is applied last, so it
        // wins on short lists.
        if (cursorCount > prefetchCount)
        {
            if (pos > cursorCount - prefetchCount)
                pos = cursorCount - prefetchCount;
            if (pos < prefetchCount)
                pos = prefetchCount;
        } else
        {
            pos = 0;
        }
        // Unchanged positions are not queued again, so moving within the same clamp adds no work.
        if (pos != lastPosition)
        {
            queue.add(new ArtistMessage(Integer.valueOf(pos)));
            lastPosition = pos;
        }
    }

    public final void setCursor(Cursor cursor)
    {
        if (cursor != null)
        {
            cursorCount = cursor.getCount();
            // Matches the start position run picks for the new arrays, so an equal setPosition is
            // not queued.
            lastPosition = cursorCount > prefetchCount ? prefetchCount : 0;
            int i = cursorCount;
            long al[] = new long[i];
            String as[] = new String[i];
            if (cursor.moveToFirst())
            {
                i = 0;
                do
                {
                    // Column 0 is read as the id and column 1 as the name.
                    al[i] = cursor.getLong(0);
                    as[i] = cursor.getString(1);
                    i++;
                } while (cursor.moveToNext());
            }
            queue.add(new ArtistMessage(al, as));
        }
    }

    public final void setEnabled(boolean b)
    {
        enabled = b;
    }

    public final void stop()
    {
        stopped = true;
        thread.interrupt();
    }

    public final void run()
    {
        // local count: steps taken outwards from position
        int count = prefetchCount;
        // -1 until the first cursor arrives; until then the thread only waits.
        int position = -1;
        ArtistMessage msg = null;
        while (!stopped) 
        {
            // A message taken while blocked is kept in msg and handled on the next pass.
            if (msg == null)
                msg = (ArtistMessage)queue.poll();
            if (msg != null)
            {
                switch (msg.kind)
                {
                default:
                    break;

                case 0:
                    ids = (long[])msg.value;
                    names = (String[])msg.extra;
                    this.count = ids.length;
                    position = this.count > prefetchCount ? prefetchCount : 0;
                    count = 0;
                    break;

                case 1:
                    position = ((Integer)msg.value).intValue();
                    count = 0;
                    break;
                }
                msg = null;
            }
            // Blocks when there is no data or the walk is done; the interrupt from stop ends the
            // wait and the loop rechecks stopped.
            if (position < 0 || count >= prefetchCount)
                try
                {
                    msg = (ArtistMessage)queue.take();
                } catch (InterruptedException interruptedexception) { }
            else
                for (int i = 2; i > 0; i--)
                {
                    prefetchAt(position - count);
                    prefetchAt(position + count);
                    count++;
                }

        }
        notifier.release(context);
    }

}
