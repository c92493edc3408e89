/*
 * Handles taps on folder-browser rows. Outside selection mode, tapping ".." or a folder moves the
 * browser there, saves or pops a scroll state and restarts the loader. Tapping a song acts on it
 * according to clickAction, using only the file rows as the song list. In selection mode a tap
 * toggles the row's check and ends the mode when no row is left checked.
 */
package com.lanbetor.music.browse;

import android.view.View;
import android.widget.AdapterView;

import com.lanbetor.music.MusicUtils;

import java.io.File;
import java.util.Arrays;

final class FolderClickListener implements AdapterView.OnItemClickListener {
    final FolderBrowserFragment browser;

    FolderClickListener(FolderBrowserFragment parent) {
        this.browser = parent;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        if (browser.actionMode == null) {
            browser.cursor.moveToPosition(position);
            // AUDIO_ID is -1 for the ".." and folder rows and holds the song's media ID for files.
            long audioId = browser.cursor.getLong(browser.cursor.getColumnIndexOrThrow("AUDIO_ID"));
            String fileName = browser.cursor.getString(browser.cursor.getColumnIndexOrThrow("FILE_NAME"));
            File file = null;
            boolean goingUp = false;
            // ".." resolves to the parent of the current folder, not to a child named "..".
            if (fileName.equals("..")) {
                file = browser.currentFolder.getParentFile();
                goingUp = true;
            } else {
                file = new File(browser.currentFolder, fileName);
            }
            if (file.isDirectory()) {
                browser.currentFolder = file;
                // Going down pushes a scroll state and going up pops one, so the two must stay
                // paired. Both run after currentFolder has already changed.
                if (!goingUp) {
                    FolderBrowserFragment.pushScrollState(browser);
                } else {
                    browser.popScrollState();
                }
                // restartLoader makes onCreateLoader build a fresh loader, which reads the new
                // currentFolder.
                browser.getLoaderManager().restartLoader(0, null, browser.loaderCallbacks);
                return;
            }
            // The ".." and folder rows come first and hold no song (AUDIO_ID -1): only the files are
            // queued.
            if (audioId < 0) {
                return;
            }
            long[] rows = MusicUtils.getSongListForCursor(browser.cursor);
            int firstFile = 0;
            // The cursor lists the ".." and folder rows (ID -1) before the files. For example,
            // with ".." and two folders first, firstFile is 3.
            while (rows[firstFile] < 0) {
                firstFile++;
            }
            // files keeps only the song IDs, in cursor order.
            long[] files = Arrays.copyOfRange(rows, firstFile, rows.length);
            // The folder click action: "play_all" and any unrecognised value fall through to playing
            // the list from the clicked file.
            if (!"play_all".equals(browser.clickAction)) {
                if ("play_next".equals(browser.clickAction)) {
                    long[] ids = {audioId};
                    MusicUtils.addToQueue(browser.activity, ids, 1);
                    return;
                }
                if ("play_last".equals(browser.clickAction)) {
                    long[] ids = {audioId};
                    MusicUtils.addToQueue(browser.activity, ids, 2);
                    return;
                }
                if ("shuffle_all".equals(browser.clickAction)) {
                    MusicUtils.shuffleAll(browser.activity, files);
                    return;
                }
            }
            // With firstFile 3, a tap at position 4 starts playback at files[1].
            MusicUtils.playAll(browser.activity, files, position - firstFile);
        } else {
            browser.cursor.moveToPosition(position);
            // The ".." row can never be checked.
            if (!browser.cursor.getString(browser.cursor.getColumnIndexOrThrow("FILE_NAME")).equals("..")) {
                browser.adapter.toggleItem(position, id);
                // Unchecking the last row finishes the mode. Otherwise the menu and title are
                // refreshed for the new count.
                if (browser.adapter.getCheckedCount() == 0) {
                    browser.actionMode.finish();
                } else {
                    browser.actionMode.invalidate();
                    browser.updateActionModeTitle();
                }
            }
        }
    }
}
