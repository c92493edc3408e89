/*
 * Loads one artwork bitmap off the UI thread, either from album and artist details given directly
 * or from a track whose details are first read from the media store. doInBackground resolves the
 * key fields and calls ArtLoader.loadArt, which tries album art, then artist art, with no skin
 * default. If nothing is found it returns ArtworkHelper2.emptyBitmap, so the result is never null.
 * The callback is held only weakly: a real bitmap that no callback receives, after cancellation or
 * after the callback was collected, is recycled, but the shared empty bitmap never is.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.ResultCallback;

import java.lang.ref.WeakReference;

public final class ArtBitmapTask extends AsyncTask
{

    public ArtBitmapTask(Context context, long albumId, long artistId, String artistName, String path, boolean embedded, ResultCallback callback)
    {
        this.context = context;
        callbackRef = new WeakReference(callback);
        // A trackId of -1 marks details mode, and doInBackground queries by track only when
        // trackId is not -1.
        trackId = -1L;
        this.albumId = albumId;
        this.artistId = artistId;
        this.artistName = artistName;
        this.path = path;
        this.embedded = embedded;
    }

    public ArtBitmapTask(Context context, long trackId, boolean embedded, ResultCallback callback)
    {
        this.context = context;
        callbackRef = new WeakReference(callback);
        this.trackId = trackId;
        // These -1 and null values fail the check in doInBackground unless the track lookup
        // replaces them.
        albumId = -1L;
        artistId = -1L;
        artistName = null;
        path = null;
        this.embedded = embedded;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        // Locals let the track lookup fill in values without changing the final fields.
        long albumId = this.albumId;
        long artistId = this.artistId;
        String artistName = this.artistName;
        String path = this.path;

        if(trackId != -1L)
        {
            // Columns come back in PROJECTION order, so indexes 0 to 3 are album id, artist id,
            // artist name and file path.
            Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, (new StringBuilder("_id=")).append(trackId).toString(), null, null);
            if(cursor != null)
            {
                // If no row matches, the -1 values stay and no art is loaded.
                if(cursor.moveToFirst())
                {
                    albumId = cursor.getLong(0);
                    artistId = cursor.getLong(1);
                    artistName = cursor.getString(2);
                    path = cursor.getString(3);
                }
                cursor.close();
            }
        }

        ArtResult artresult = null;
        // All four values are required; for example, a track row with a null artist name gives the
        // empty bitmap.
        if(albumId != -1L && artistId != -1L && artistName != null && path != null)
        {
            artresult = ArtLoader.loadArt(context, null, new ArtworkKey(albumId, artistId, artistName, path, embedded));
        }
        Bitmap bitmap = artresult != null ? artresult.bitmap : null;

        if(bitmap == null)
        {
            return ArtworkHelper2.emptyBitmap;
        } else
        {
            return bitmap;
        }
    }

    @Override
    protected final void onCancelled(Object obj)
    {
        Bitmap bitmap = (Bitmap)obj;
        // Cleanup happens here because AsyncTask does not call onPostExecute for a cancelled task.
        if(bitmap != null && bitmap != ArtworkHelper2.emptyBitmap)
        {
            bitmap.recycle();
        }
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Bitmap bitmap = (Bitmap)obj;
        // The callback may already have been garbage-collected, and then nothing else will use the
        // bitmap.
        ResultCallback resultcallback = (ResultCallback)callbackRef.get();
        if(resultcallback != null)
        {
            resultcallback.accept(bitmap);
        } else
        if(bitmap != null && bitmap != ArtworkHelper2.emptyBitmap)
        {
            bitmap.recycle();
        }
    }

    private static final String PROJECTION[] = {
        "album_id", "artist_id", "artist", "_data"
    };
    private final Context context;
    private final WeakReference callbackRef;
    private final long trackId;
    private final long albumId;
    private final long artistId;
    private final String artistName;
    private final String path;
    private final boolean embedded;

}
