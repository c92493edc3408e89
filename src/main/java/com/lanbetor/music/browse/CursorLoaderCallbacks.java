/*
 * Connects the browser to its folder loader. Creating a loader builds a FolderCursorLoader from
 * the browser's current folder, root, filter, sort and title setting. A finished load hands the
 * cursor to the browser, and a reset detaches it from the adapter. Restarting loader 0 with this
 * object reruns the whole path.
 */
package com.lanbetor.music.browse;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.lanbetor.music.MusicUtils;

final class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final FolderBrowserFragment browser;

    CursorLoaderCallbacks(FolderBrowserFragment parent) {
        this.browser = parent;
    }

    @Override // android.support.v4.app.LoaderManager.LoaderCallbacks
    public final void onLoadFinished(Loader loader, Object data) {
        // The data is the MatrixCursor of ".." row, folder rows and file rows that
        // FolderCursorLoader builds.
        this.browser.onCursorLoaded((Cursor) data);
    }

    @Override // android.support.v4.app.LoaderManager.LoaderCallbacks
    public final Loader onCreateLoader(int loaderId, Bundle bundle) {
        // Sort order built from the preferences and the current folder's absolute path.
        String sortOrder = MusicUtils.buildSelection(this.browser.preferences, null, null, null, this.browser.currentFolder.getAbsolutePath(), null, null);
        // The loader keeps these values in final fields. A later change to the browser's folder or
        // filter therefore needs a restartLoader call to take effect.
        return new FolderCursorLoader(this.browser.activity,
                this.browser.currentFolder,
                this.browser.rootFolder,
                this.browser.filterText,
                sortOrder,
                this.browser.showTitles);
    }

    @Override // android.support.v4.app.LoaderManager.LoaderCallbacks
    public final void onLoaderReset(Loader loader) {
        // Swapping in null makes the adapter let go of the cursor that the loader closes on reset.
        this.browser.adapter.swapCursor(null);
    }
}
