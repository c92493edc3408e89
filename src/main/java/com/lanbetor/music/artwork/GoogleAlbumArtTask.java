/*
 * Runs an artwork image search in the background, either by album and artist or by a free-text
 * query. It passes the AlbumInfoResult to the callback on the UI thread, or null after an
 * exception. Which search runs depends only on whether freeflowQuery is null.
 */
package com.lanbetor.music.artwork;

import android.os.AsyncTask;
import android.util.Log;

import com.lanbetor.music.AlbumInfoResult;
import com.lanbetor.music.ResultCallback;

public final class GoogleAlbumArtTask extends AsyncTask<Object, Object, Object> {
    private final ResultCallback callback;
    private final String artist;
    private final String album;
    private final String freeflowQuery;
    private final int sizeFilter;
    
    public GoogleAlbumArtTask(final String album, final String artist,
            final int sizeFilter, final ResultCallback callback) {
        this.artist = artist != null ? artist.trim() : null;
        this.album = album != null ? album.trim() : null;
        this.callback = callback;
        this.sizeFilter = sizeFilter;
        // A null freeflowQuery selects the album and artist search.
        this.freeflowQuery = null;
    }
    
    public GoogleAlbumArtTask(final String freeflowQuery, final int sizeFilter,
            final ResultCallback callback) {
        // If this constructor receives a null query, search falls back to the album search with
        // null album and artist.
        this.freeflowQuery = freeflowQuery != null ? freeflowQuery.trim() : null;
        this.callback = callback;
        this.sizeFilter = sizeFilter;
        this.artist = null;
        this.album = null;
    }
    
    private AlbumInfoResult search() {
        AlbumInfoResult result = null;
        try {
            if (freeflowQuery == null) {
                result = AlbumArtHelper.searchAlbums(album, artist, sizeFilter);
            } else {
                // The free-text search asks for 10 results with the same size filter.
                result = ArtworkSearcher.getInstance().searchArtwork(freeflowQuery,
                        10, false, sizeFilter);
            }
        } catch (Exception e) {
            // The log line includes all three inputs, so either kind of search can be identified
            // from it.
            Log.e("GoogleAlbumArtGetAllTask", //$NON-NLS-1$
                    "album=" + album + ",artist=" + artist //$NON-NLS-1$ //$NON-NLS-2$
                    + ",freeflow=" + freeflowQuery, e); //$NON-NLS-1$
        }
        return result;
    }
    
    @Override
    protected final Object doInBackground(final Object... params) {
        return search();
    }
    
    @Override
    public final void onPostExecute(final Object result) {
        callback.accept((AlbumInfoResult) result);
        super.onPostExecute(result);
    }
}
