/*
 * Loads artwork bitmaps, either synchronously through loadArt or on a low-priority background
 * thread that posts each result to a Handler. loadArtInternal tries sources in a fixed order:
 * embedded art from the file, album art, artist art, then the skin's default image, and records in
 * the ArtResult which source succeeded. On the thread, load queues keys and run keeps only the
 * newest queued key. It skips that key when the last delivered result already matches it, and
 * otherwise loads it and sends the result to the handler. start creates the thread at most once
 * and not after stop, which sets the flag and interrupts the thread.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanbetor.music.artwork.model.ArtworkSize;
import com.lanbetor.music.rows.SkinHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public final class ArtLoader
    implements Runnable
{

    /**
     * The artwork size is read once here and used on the thread for every key whose own size is
     * not positive.
     */
    public ArtLoader(Context context, SkinHelper skin, String threadName, Handler handler)
    {
        stopped = false;
        this.handler = handler;
        this.context = context;
        this.skin = skin;
        this.threadName = threadName;
        artworkSize = ArtworkHelper2.getArtworkSize(context);
        queue = new LinkedBlockingQueue();
        batch = new ArrayList();
    }

    public static ArtResult loadArt(Context context, SkinHelper skin, ArtworkKey key)
    {
        // Passing -1 makes loadArtInternal look up the default artwork size itself, and a null
        // skin skips the default image.
        return loadArtInternal(context, skin, key, -1);
    }

    private static ArtResult loadArtInternal(Context context, SkinHelper skin, ArtworkKey key, int size)
    {
        Bitmap bitmap = null;
        boolean fromAlbum = false;
        boolean fromArtist = false;
        // A non-positive album id skips both album sources and goes straight to artist art.
        if (key.albumId <= 0L) {
            bitmap = null;
        } else {
            if(key.useEmbedded && key.path != null)
            {
                // A positive key size wins; otherwise the size argument is used, and if that is
                // not positive, ArtworkHelper2.getArtworkSize.
                if(key.size > 0)
                {
                    bitmap = EmbeddedArtLoader.getEmbeddedBitmap(context, key.path, key.size, key.size);
                } else
                {
                    if(size <= 0)
                    {
                        size = ArtworkHelper2.getArtworkSize(context);
                    }
                    bitmap = EmbeddedArtLoader.getEmbeddedBitmap(context, key.path, size, size, false);
                }
            } else
            {
                bitmap = null;
            }
            if(bitmap == null)
            {
                // Album art is tried when embedded art was not requested, the path is null, or the
                // embedded lookup found nothing.
                if(key.size > 0)
                {
                    bitmap = AlbumArtHelper.getAlbumArt(context, key.path, key.albumId, key.size, key.size);
                } else
                {
                    bitmap = AlbumArtHelper.getAlbumArt(context, key.path, key.albumId);
                }
            }
            if(bitmap != null)
            {
                fromAlbum = true;
            }
        }
        // Artist art is tried only when album art gave nothing, and an artist id of -1 skips it.
        if(bitmap == null && key.artistId != -1L)
        {
            if(key.size > 0)
            {
                bitmap = ArtworkHelper.getArtistBitmap(Long.valueOf(key.artistId), key.artistName, ArtworkSize.LARGE, key.size, key.size);
            } else
            {
                bitmap = ArtworkHelper.getArtistBitmapFullSize(Long.valueOf(key.artistId), key.artistName, ArtworkSize.LARGE);
            }
            if(bitmap != null)
            {
                fromArtist = true;
            }
        }
        // The default image comes from the skin, so with no skin the result can carry a null
        // bitmap.
        if(bitmap == null && skin != null)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
            if(key.size > 0)
            {
                InputStream inputstream = null;
                try {
                    inputstream = skin.openDefaultAlbumArtStream();
                    bitmap = BitmapHelper.decodeStreamScaled(inputstream, key.size, key.size, options);
                } catch(Throwable throwable) {
                    // A decoding failure is logged and leaves the bitmap null, and the finally
                    // block still closes the stream.
                    Log.e("AlbumArtHelper", "Failed to load default artwork: ", throwable);
                } finally {
                    if(inputstream != null)
                    {
                        try
                        {
                            inputstream.close();
                        } catch (Exception e) {}
                    }
                }
            } else
            {
                InputStream inputstream = null;
                try {
                    inputstream = skin.openDefaultAlbumArtStream();
                    bitmap = BitmapFactory.decodeStream(inputstream, null, options);
                } catch(Throwable throwable) {
                    Log.e("AlbumArtHelper", "Failed to load default artwork: ", throwable);
                } finally {
                    if(inputstream != null)
                    {
                        try
                        {
                            inputstream.close();
                        } catch (Exception e) {}
                    }
                }
            }
        }

        // fromAlbum and fromArtist are both false when the bitmap is null or came from the skin.
        return new ArtResult(key, bitmap, fromAlbum, fromArtist);
    }

    /**
     * Synchronized with stop, so once stop has run no thread can be started.
     */
    public final synchronized void start()
    {
        if(!stopped && thread == null)
        {
            thread = new Thread(this, threadName);
            // Priority 1 is Thread.MIN_PRIORITY, so artwork loading yields to other threads.
            thread.setPriority(1);
            thread.start();
        }
    }

    public final void load(ArtworkKey artworkkey)
    {
        // The queue is unbounded, so load never blocks, and run discards all but the newest
        // waiting key.
        queue.add(artworkkey);
    }

    public final synchronized void stop()
    {
        // stopped is volatile so run sees the change, and the interrupt wakes a thread blocked in
        // queue.take.
        stopped = true;
        if(thread != null)
        {
            thread.interrupt();
        }
    }

    @Override
    public final void run()
    {
        ArtworkKey artworkkey = null;

        while(!stopped)
        {
            // The key taken at the end of the previous pass goes in front of anything queued
            // since, so a newer key still wins.
            if(artworkkey != null)
            {
                batch.add(artworkkey);
            }
            // Only the most recent request is worth loading.
            queue.drainTo(batch);
            // For example, with keys A, B and C waiting the batch size is 3, and only C, at index
            // 2, is loaded.
            int i = batch.size();
            if(i > 0)
            {
                List list = batch;
                i--;
                artworkkey = (ArtworkKey)list.get(i);
                batch.clear();
            }
            // pending holds the last result sent to the handler and is read and written only on
            // this thread.
            boolean dontHaveCurrent = false;
            ArtResult artresult = pending;
            if(artworkkey != null)
            {
                if(artresult == null)
                {
                    dontHaveCurrent = true;
                } else
                {
                    ArtworkKey pendingKey = artresult.key;
                    // A reload is needed when the album differs, the embedded path differs, the
                    // key forces it, an artist-sourced result belongs to another artist, or
                    // AlbumArtHelper.hasNoArtwork is true for the new key.
                    if(artworkkey.useEmbedded && (pendingKey.path == null || !pendingKey.path.equals(artworkkey.path)) || pendingKey.albumId != artworkkey.albumId || artworkkey.forceReload || artresult.fromArtist && pendingKey.artistId != artworkkey.artistId || AlbumArtHelper.hasNoArtwork(artworkkey.path, Long.valueOf(artworkkey.albumId)))
                    {
                        dontHaveCurrent = true;
                    }
                }
            }
            if(dontHaveCurrent)
            {
                pending = loadArtInternal(context, skin, artworkkey, artworkSize);
                // Any earlier result message still waiting is dropped, so the handler gets only
                // the newest result.
                handler.removeMessages(521452);
                Message message = handler.obtainMessage(521452, pending);
                handler.sendMessage(message);
            }
            try
            {
                // If the wait is interrupted, artworkkey keeps its previous value; the loop then
                // exits if stopped, or otherwise processes that key again.
                artworkkey = (ArtworkKey)queue.take();
            }
            catch(InterruptedException interruptedexception) { }
        }
    }

    /**
     * batch is reused across passes and cleared after each drain.
     */
    private final List batch;
    private final LinkedBlockingQueue queue;
    private final int artworkSize;
    private final SkinHelper skin;
    private final Context context;
    private final Handler handler;
    private final String threadName;
    private volatile boolean stopped;
    private ArtResult pending;
    private Thread thread;
}
