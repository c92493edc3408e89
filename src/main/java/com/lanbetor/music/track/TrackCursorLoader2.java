/*
 * Loads a QueueCursor in the background and keeps the latest one. Cursors that are replaced,
 * cancelled or delivered after reset are closed.
 */
package com.lanbetor.music.track;

import android.content.Context;
import android.database.Cursor;

final class TrackCursorLoader2 extends android.support.v4.content.AsyncTaskLoader {
    private Cursor cursor;

    public TrackCursorLoader2(Context context) {
        super(context);
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    private void deliverCursor(Cursor cursor) {
        // A cursor arriving after reset is closed at once. The result is delivered only while
        // started, and the old cursor is closed after the new one is handed on, only if they
        // differ.
        if (isReset()) {
            closeCursor(cursor);
            return;
        }
        Cursor oldCursor = this.cursor;
        this.cursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        if (oldCursor != this.cursor) {
            closeCursor(oldCursor);
        }
    }

    @Override
    public final void onCanceled(Object obj) {
        Cursor cursor = (Cursor) obj;
        super.onCanceled(cursor);
        closeCursor(cursor);
    }

    @Override
    public final void deliverResult(Object obj) {
        deliverCursor((Cursor) obj);
    }

    @Override
    protected final void onStartLoading() {
        if (this.cursor != null) {
            deliverCursor(this.cursor);
        }
        // A cached cursor is re-delivered first. A reload follows if the content changed while
        // stopped or if nothing is cached.
        if (takeContentChanged() || this.cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected final void onReset() {
        // Releases the held cursor, so the next start loads afresh.
        super.onReset();
        cancelLoad();
        closeCursor(this.cursor);
        this.cursor = null;
    }

    @Override
    public final Object loadInBackground() {
        return new QueueCursor(getContext());
    }
}
