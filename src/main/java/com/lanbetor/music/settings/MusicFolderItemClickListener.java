/*
 * Folder-browser navigation. The tapped row's FILE_NAME is resolved against the current folder,
 * where ".." means the parent. When the result is a directory, the preference switches to it,
 * scrolls back to the top and reloads the listing through the adapter's query handler.
 */
package com.lanbetor.music.settings;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

final class MusicFolderItemClickListener implements AdapterView.OnItemClickListener {
    final MusicFolderPreference preference;

    MusicFolderItemClickListener(final MusicFolderPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        // Cursor rows are in the same order as list positions, so moving to the tapped position
        // selects that row.
        preference.cursor.moveToPosition(position);
        final String fileName = preference.cursor.getString(
                preference.cursor.getColumnIndexOrThrow("FILE_NAME"));

        final File newFolder;
        if (fileName.equals("..")) {
            newFolder = preference.currentFolder.getParentFile();
        } else {
            newFolder = new File(preference.currentFolder, fileName);
        }

        // Taps on entries that are not directories do nothing.
        if (newFolder.isDirectory()) {
            preference.currentFolder = newFolder;
            preference.listView.setSelectionFromTop(0, 0);
            preference.loadFolder(preference.adapter.getQueryHandler(), preference.currentFolder);
        }
    }
}
