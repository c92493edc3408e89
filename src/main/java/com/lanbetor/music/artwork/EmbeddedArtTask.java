/*
 * Collects, in the background, the audio files with embedded artwork for an album, or for an
 * artist when the album id is not positive. It delivers the paged result to a callback on the UI
 * thread. Files are queried from the media store sorted by track and then title key, and are
 * wrapped in EmbeddedArtPages. The callback gets null when both ids are negative, the query gives
 * no cursor, or an exception occurs.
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

public final class EmbeddedArtTask extends AsyncTask
{

    public EmbeddedArtTask(Context context, long albumId, long artistId, ResultCallback callback)
    {
        this.context = context;
        this.albumId = albumId;
        this.artistId = artistId;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return queryEmbeddedArt();
    }

    @Override
    public final void onPostExecute(Object obj)
    {
        // obj may be null, so the callback must accept null.
        com.lanbetor.music.AlbumInfoResult result = (com.lanbetor.music.AlbumInfoResult)obj;
        callback.accept(result);
        super.onPostExecute(result);
    }

    private AlbumInfoResult queryEmbeddedArt()
    {
        AlbumInfoResult result = null;
        try
        {
            // One non-negative id is enough, but the album query runs only for a positive album
            // id, so an album id of 0 falls through to the artist query.
            if (albumId >= 0L || artistId >= 0L)
            {
                Cursor cursor = null;
                if (albumId > 0L)
                {
                    cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                        "_data"
                    }, (new StringBuilder("album_id=")).append(albumId).toString(), null, "track,title_key");
                } else
                {
                    cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                        "_data"
                    }, (new StringBuilder("artist_id=")).append(artistId).toString(), null, "track,title_key");
                }
                if (cursor != null)
                {
                    // EmbeddedArtPages closes the cursor once it has read it. With any rows the
                    // result is returned on page 1; with none its page count is 0.
                    EmbeddedArtPages embeddedartpages = new EmbeddedArtPages(this, cursor);
                    result = embeddedartpages;
                    if (result.getPageCount() > 0)
                    {
                        result.moveToFirst();
                        return result;
                    }
                }
            }

        } catch (Exception e)
        {
            Log.e("ArtGetAllFromEmbeddedTask", "Error while fetching for embedded album artwork: ", e);
            return null;
        }
        return result;
    }

    /**
     * Package-visible so EmbeddedArtPages can use it for embedded art lookups.
     */
    Context context;
    private long albumId;
    private long artistId;
    private ResultCallback callback;
}
