package com.lanbetor.music.playlist;

import android.content.Context;
import android.database.Cursor;

import com.lanbetor.music.settings.PlayerSettings;

/**
 * Implementación de cargador de listas de reproducción.
 *
 */
public final class PlaylistCursorLoader extends android.support.v4.content.a {

    private final String selection;
    private final String sortOrder;

    /**
     * The last cursor handed over. This loader owns it and closes it when it is replaced or in
     * h().
     */
    private Cursor cursor;

    private final SmartPlaylist playlist;

    public PlaylistCursorLoader(Context context, SmartPlaylist playlist, String selection,
            String sortOrder)
    {
        super(context);
        this.selection = selection;
        this.sortOrder = sortOrder;
        this.playlist = playlist;
    }

    /**
     * {@inheritDoc}
     *
     * @see android.support.v4.content.a#b
     */
    @Override
    public final void b(Object data) {
        replaceCursor((Cursor) data);
    }

    /**
     * {@inheritDoc}
     *
     * @see android.support.v4.content.a#a(java.lang.Object)
     */
    @Override
    public final void a(Object data) {
        Cursor cursor = (Cursor) data;
        super.a(cursor);
        // A cursor passed to a() is closed right after the superclass call.
        closeCursor(cursor);
    }

    private void replaceCursor(Cursor newCursor) {
        // When l() is true, the incoming cursor is closed at once.
        if (l()) {
            // an async query came in while the loader is stopped
            closeCursor(newCursor);
        }
        Cursor oldCursor = cursor;
        cursor = newCursor;

        if (k()) {
            super.b(newCursor);
        }

        // Close the old cursor in any case.
        if (oldCursor != cursor)
            closeCursor(oldCursor);
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see android.support.v4.content.a#f
     */
    @Override
    protected final void f() {
        if (cursor != null) {
            // deliver any previously loaded data immediately
            replaceCursor(cursor);
        }
        // n() runs when r() is true or when no cursor is held yet.
        if (r() || cursor == null) {
            // reload when the content changed or nothing is loaded yet
            n();
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see android.support.v4.content.a#g
     */
    @Override
    protected final void g() {
        b();
    }

    /**
     * {@inheritDoc}
     *
     * @see android.support.v4.content.a#h
     */
    @Override
    protected final void h() {
        super.h();

        // Ensure the loader is stopped
        b();

        // At this point we can release the resources associated with 'cursor'
        closeCursor(cursor);
        cursor = null;
    }

    /**
     * {@inheritDoc}
     *
     * @see android.support.v4.content.a#d()
     */
    @Override
    public final Object d() {
        Cursor cursor;
        if (playlist != null) {
            Context context = i();
            PlayerSettings settings = PlayerSettings.create(context);
            cursor = playlist.query2(context, settings, selection, sortOrder);
        } else {
            // Without a playlist, an empty cursor is returned rather than null.
            cursor = SmartPlaylist.emptyCursor();
        }
        return cursor;
    }

}
