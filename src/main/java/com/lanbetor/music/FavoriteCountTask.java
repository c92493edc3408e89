/*
 * Counts the rows that a FavoriteEntry's query returns on a background thread and caches that
 * count in PlayerSettings under the entry's target id. It writes the count into the row's TextView
 * only if that view is still alive and still carries the tag from the bind that started the task.
 */
package com.lanbetor.music;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.TextView;

import com.lanbetor.music.cache.FavoriteEntry;
import com.lanbetor.music.settings.PlayerSettings;

import java.lang.ref.WeakReference;

/**
 * AsyncTask implementation that looks up the content in a FavoriteEntry and counts it.
 *
 */
final class FavoriteCountTask extends AsyncTask {
    private final Context context;
    private final PlayerSettings settings;
    private final String query;
    private final FavoriteEntry source;
    /**
     * Held weakly so a pending task does not keep a scrolled-off row alive.
     */
    private final WeakReference viewRef;
    private final Object tag;

    public FavoriteCountTask(Context context, PlayerSettings settings, String query,
            FavoriteEntry source, TextView view, Object tag) {
        this.context = context;
        this.settings = settings;
        this.query = query;
        this.source = source;
        viewRef = new WeakReference(view);
        this.tag = tag;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        Cursor cursor = source.resolveAndQuery(context, query, null, null);
        // A null cursor yields null, so onPostExecute stores and shows nothing.
        if (cursor == null) {
            return null;
        }
        try {
            return Integer.valueOf(cursor.getCount());
        } finally {
            cursor.close();
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        Integer i = (Integer) result;
        if (i != null) {
            int intValue = i.intValue();
            settings.setNumFavorite(source.getTargetId(), intValue);
            TextView view = (TextView) viewRef.get();
            // Example: a row tagged t1 for entry A is rebound with tag t2 before A's count
            // arrives. The count is still cached for A but is not written to the row.
            if (view != null && view.getTag() == tag) {
                view.setText(String.valueOf(intValue));
            }
        }

        super.onPostExecute(result);
    }
}
