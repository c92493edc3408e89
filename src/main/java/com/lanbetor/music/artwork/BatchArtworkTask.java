/*
 * Fetches artwork for a list of keys on a background thread, reporting each fetched key as
 * progress and the number fetched at the end. ids[i] pairs with paths[i]. The only constructor
 * builds one-element arrays, so one key and its id are processed.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.os.AsyncTask;

import com.lanbetor.music.TaskCallback;

public final class BatchArtworkTask extends AsyncTask<Void, String, Integer> {
    private Context context;
    private long[] ids;
    private String[] paths;
    private TaskCallback callback;

    public BatchArtworkTask(Context context, long id, String key, TaskCallback callback) {
        this.context = context;
        this.ids = new long[]{id};
        this.paths = new String[]{key};
        this.callback = callback;
    }

    @Override
    protected final Integer doInBackground(Void[] params) {
        int fetched = 0;

        for (int i = 0; i < this.paths.length; i++) {
            // Only successful fetches call placeholderResult, publish the key and count toward the
            // total passed to onResult.
            if (GenreArtwork.fetchGenreArt(this.context, this.paths[i])) {
                // The matching id goes to ArtworkCache.removeIdDE only after its fetch succeeded.
                ArtworkCache.removeIdDE(this.ids[i]);
                publishProgress(this.paths[i]);
                ++fetched;
            }
        }

        return fetched;
    }

    @Override
    protected final void onPostExecute(Integer result) {
        callback.onResult(result);
        super.onPostExecute(result);
    }

    @Override
    protected final void onProgressUpdate(String[] progress) {
        // Runs on the main thread with the keys published from doInBackground.
        callback.onProgress(progress);
        super.onProgressUpdate(progress);
    }
}
