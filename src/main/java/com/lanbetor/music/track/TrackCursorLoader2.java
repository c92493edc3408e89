package com.lanbetor.music.track;

import android.content.Context;
import android.database.Cursor;

/**
 * Loader that produces QueueCursor instances. It keeps the cursor it last delivered and closes
 * that cursor once it is replaced or reset.
 */
final class TrackCursorLoader2 extends android.support.v4.content.a {
    private Cursor cursor;

    public TrackCursorLoader2(Context context) {
        super(context);
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * The old cursor is closed only after the new one is stored and passed on, and only if it is a
     * different object. Delivering the same cursor again therefore keeps it open.
     */
    private void deliverCursor(Cursor cursor) {
        if (l()) {
            closeCursor(cursor);
        }
        Cursor cursor2 = this.cursor;
        this.cursor = cursor;
        if (k()) {
            super.b(cursor);
        }
        if (cursor2 != this.cursor) {
            closeCursor(cursor2);
        }
    }

    @Override
    public final void a(Object obj) {
        Cursor cursor = (Cursor) obj;
        super.a(cursor);
        // The cursor given here is closed after the superclass call.
        closeCursor(cursor);
    }

    @Override
    public final void b(Object obj) {
        deliverCursor((Cursor) obj);
    }

    @Override
    protected final void f() {
        if (this.cursor != null) {
            deliverCursor(this.cursor);
        }
        if (r() || this.cursor == null) {
            n();
        }
    }

    @Override
    protected final void g() {
        b();
    }

    @Override
    protected final void h() {
        super.h();
        b();
        closeCursor(this.cursor);
        this.cursor = null;
    }

    /**
     * Each call builds a new QueueCursor, which loads the queue in its constructor.
     */
    @Override
    public final Object d() {
        return new QueueCursor(i());
    }
}
