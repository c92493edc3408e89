/*
 * Finds cached album artwork for one artist in the background and hands it to a callback on the UI
 * thread. doInBackground queries the artist's albums sorted by album key and wraps the cursor in
 * CachedAlbumArtPages, which reads and closes it and groups the cached image files into pages.
 * onPostExecute then passes the result to the callback. The callback gets null when the artist id
 * is null, the query gives no cursor, or any exception is thrown; a result with zero pages is
 * still delivered.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lanbetor.music.AlbumInfoResult;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.ResultCallback;

public final class AlbumArtFromCacheTask extends AsyncTask
{

    public AlbumArtFromCacheTask(Context context, Long artistId, ResultCallback callback)
    {
        this.context = context;
        this.artistId = artistId;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return queryAlbums();
    }

    @Override
    public final void onPostExecute(Object obj)
    {
        // The cast is unchecked, and obj may be null, so the callback must accept null.
        com.lanbetor.music.AlbumInfoResult albuminforesult = (com.lanbetor.music.AlbumInfoResult)obj;
        callback.accept(albuminforesult);
        super.onPostExecute(albuminforesult);
    }

    private AlbumInfoResult queryAlbums()
    {
        AlbumInfoResult result = null;
        try
        {
            if (artistId != null)
            {
                // Only _id is read, and CachedAlbumArtPages takes column 0 as the album id.
                Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Artists.Albums.getContentUri("external", Long.valueOf(artistId).longValue()), new String[] {
                    "_id"
                }, null, null, "album_key");
                if (cursor != null)
                {
                    CachedAlbumArtPages cachedalbumartpages = new CachedAlbumArtPages(this, cursor, context);
                    result = cachedalbumartpages;
                    if (result.getPageCount() > 0)
                    {
                        // With any images the result is returned already positioned on page
                        // 1; with none the page count is 0 and it is returned unpositioned.
                        result.moveToFirst();
                        return result;
                    }
                }
            }

        } catch (Exception e)
        {
            // Any failure, including one thrown while the pages are built, gives null rather than
            // a partial result.
            Log.e("ArtGetAllFromCacheTask", "Error while fetching album artwork for artist: ", e);
            return null;
        }
        return result;
    }

    private Context context;
    private Long artistId;
    private ResultCallback callback;
}
