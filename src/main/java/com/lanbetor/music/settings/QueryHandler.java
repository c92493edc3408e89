/*
 * Receives the results of asynchronous queries started through a FileListAdapter. Each finished
 * cursor goes to the adapter's preference through updateCursor, and token and cookie are ignored.
 */
package com.lanbetor.music.settings;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

final class QueryHandler extends AsyncQueryHandler
{
    final FileListAdapter adapter;

    public QueryHandler(FileListAdapter fileListAdapter, ContentResolver contentResolver)
    {
        super(contentResolver);
        adapter = fileListAdapter;
    }

    protected final void onQueryComplete(int token, Object cookie, Cursor cursor)
    {
        adapter.preference.updateCursor(cursor);
    }
}
