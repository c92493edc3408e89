/*
 * Looks up album info for an artist and album off the UI thread. It then hands the resulting
 * ArtworkSet to the callback on the UI thread, or null if the lookup threw.
 */
package com.lanbetor.music.artwork;

import android.os.AsyncTask;
import android.util.Log;

import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.artwork.model.ArtworkSet;

public final class AlbumInfoTask extends AsyncTask<Object, Object, Object> {
    private String artist;
    private String album;
    private ResultCallback callback;
    
    /**
     * The album comes before the artist in the parameters. Both are trimmed, and null stays null.
     */
    public AlbumInfoTask(final String album, final String artist,
            final ResultCallback callback) {
        this.artist = artist != null ? artist.trim() : null;
        this.album = album != null ? album.trim() : null;
        this.callback = callback;
    }
    
    private ArtworkSet search() {
        ArtworkSet result = null;
        try {
            result = LastFmClient.getInstance().getAlbumInfo(artist, album);
        } catch (Exception e) {
            // Any exception is swallowed after being logged with both names, so the callback
            // receives null.
            Log.e("AlbumGetInfoTask", "album=" + album //$NON-NLS-1$ //$NON-NLS-2$
                    + ",artist=" + artist, e); //$NON-NLS-1$
        }
        return result;
    }
    
    @Override
    protected final Object doInBackground(final Object... params) {
        return search();
    }
    
    @Override
    protected final void onPostExecute(final Object result) {
        ArtworkSet info = (ArtworkSet) result;
        callback.accept(info);
        super.onPostExecute(result);
    }
}
