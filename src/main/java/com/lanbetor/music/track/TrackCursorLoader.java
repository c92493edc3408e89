package com.lanbetor.music.track;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

/**
 * Loads rows and always wraps them in a HeaderCursor.
 */
final class TrackCursorLoader extends android.support.v4.content.d {

    public TrackCursorLoader(Context context, Uri uri, String[] strProjection) {
        super(context, uri, strProjection, null, null, null);
    }

    @Override
    public final Object d() {
        // Returns the same wrapped cursor as e().
        return e();
    }

    @Override
    public final Cursor e() {
        Cursor cursor = null;
        try {
            cursor = super.e();
        } catch (SQLiteException e) {
        }
        if (cursor != null) {
            return new HeaderCursor(cursor);
        }
        return null;
    }
}
