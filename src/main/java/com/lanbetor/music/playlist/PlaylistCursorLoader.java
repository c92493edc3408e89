package com.lanbetor.music.playlist;

import android.content.Context;
import android.database.Cursor;

import com.lanbetor.music.settings.PlayerSettings;

/**
 * Implementación de cargador de listas de reproducción.
 *
 */
public final class PlaylistCursorLoader extends android.support.v4.content.AsyncTaskLoader {

    private final String selection;
    private final String sortOrder;

    /**
     * The last cursor handed over. This loader owns it and closes it when it is replaced or in
     * onReset().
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
     * @see android.support.v4.content.AsyncTaskLoader#deliverResult
     */
    @Override
    public final void deliverResult(Object data) {
        replaceCursor((Cursor) data);
    }

    /**
     * {@inheritDoc}
     *
     * @see android.support.v4.content.AsyncTaskLoader#onCanceled(java.lang.Object)
     */
    @Override
    public final void onCanceled(Object data) {
        Cursor cursor = (Cursor) data;
        super.onCanceled(cursor);
        // A cursor passed to onCanceled() is closed right after the superclass call.
        closeCursor(cursor);
    }

    private void replaceCursor(Cursor newCursor) {
        // When isReset() is true, the incoming cursor is closed at once.
        if (isReset()) {
            // an async query came in while the loader is stopped
            closeCursor(newCursor);
            return;
        }
        Cursor oldCursor = cursor;
        cursor = newCursor;

        if (isStarted()) {
            super.deliverResult(newCursor);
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
     * @see android.support.v4.content.AsyncTaskLoader#onStartLoading
     */
    @Override
    protected final void onStartLoading() {
        if (cursor != null) {
            // deliver any previously loaded data immediately
            replaceCursor(cursor);
        }
        // forceLoad() runs when takeContentChanged() is true or when no cursor is held yet.
        if (takeContentChanged() || cursor == null) {
            // reload when the content changed or nothing is loaded yet
            forceLoad();
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see android.support.v4.content.AsyncTaskLoader#onStopLoading
     */
    @Override
    protected final void onStopLoading() {
        cancelLoad();
    }

    /**
     * {@inheritDoc}
     *
     * @see android.support.v4.content.AsyncTaskLoader#onReset
     */
    @Override
    protected final void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        cancelLoad();

        // At this point we can release the resources associated with 'cursor'
        closeCursor(cursor);
        cursor = null;
    }

    /**
     * {@inheritDoc}
     *
     * @see android.support.v4.content.AsyncTaskLoader#loadInBackground()
     */
    @Override
    public final Object loadInBackground() {
        Cursor cursor;
        if (playlist != null) {
            Context context = getContext();
            PlayerSettings settings = PlayerSettings.create(context);
            cursor = playlist.query(context, settings, selection, sortOrder);
        } else {
            // Without a playlist, an empty cursor is returned rather than null.
            cursor = SmartPlaylist.emptyCursor();
        }
        return cursor;
    }

}
