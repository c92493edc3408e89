/*
 * Runs the genre photo lookup off the UI thread and hands the result to a callback. doInBackground
 * calls FlickrGenreArt.fetchGenreArt for the stored genre. onPostExecute, which AsyncTask runs on
 * the main thread, then passes the result to the listener, null on failure.
 */
package com.lanbetor.music.artwork;

import android.os.AsyncTask;
import android.util.Log;

import com.lanbetor.music.AlbumInfoResult;
import com.lanbetor.music.ResultCallback;

public final class GenreArtFetchTask extends AsyncTask {
    /*
     * ===========================================================
     * Variables
     * ===========================================================
     */

    private String         genre;
    private ResultCallback listener;

    /*
     * ===========================================================
     * Constructors
     * ===========================================================
     */

    public GenreArtFetchTask(String genre, ResultCallback listener) {
        this.genre = genre;
        this.listener = listener;
    }

    /*
     * ===========================================================
     * Methods
     * ===========================================================
     */

    private AlbumInfoResult fetchGenre() {
        // Any exception from the lookup is logged and turns into a null result.
        AlbumInfoResult info = null;

        try {
            FlickrGenreArt genreart = FlickrGenreArt.getInstance();
            info = genreart.fetchGenreArt(genre);
        } catch (Exception e) {
            Log.e("GenreArtGetAllTask", new StringBuilder("genre=").append(genre).toString(), e);
        }

        return info;
    }

    /*
     * ===========================================================
     * Methods from SuperClass/Interfaces
     * ===========================================================
     */

    @Override
    protected final Object doInBackground(Object[] args) {
        return fetchGenre();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        AlbumInfoResult info = (AlbumInfoResult) obj;
        // listener must not be null, and it also receives null results.
        listener.accept(info);
        super.onPostExecute(info);
    }
}
