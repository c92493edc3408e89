/*
 * Runs the query for the track list in the background with no selection, arguments or sort order,
 * and wraps the result in a HeaderCursor.
 */
package com.lanbetor.music.track;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

final class TrackCursorLoader extends android.support.v4.content.CursorLoader {

    public TrackCursorLoader(Context context, Uri uri, String[] strProjection) {
        super(context, uri, strProjection, null, null, null);
    }

    @Override
    public final Cursor loadInBackground() {
        Cursor cursor = null;
        try {
            // An SQLiteException is swallowed, leaving the result null.
            cursor = super.loadInBackground();
        } catch (SQLiteException e) {
        }
        if (cursor != null) {
            return new HeaderCursor(cursor);
        }
        return null;
    }
}
