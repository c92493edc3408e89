/*
 * Starts multi-select on a long press. The pressed row becomes the first checked item of a new
 * action mode, unless a mode is already active or the row is "..".
 */
package com.lanbetor.music.browse;

import android.view.View;
import android.widget.AdapterView;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final FolderBrowserFragment browser;

    ItemLongClickListener(FolderBrowserFragment parent) {
        this.browser = parent;
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        	// The long press is left unconsumed while a mode is active; taps in that mode toggle
        	// rows through the click listener.
        	if (browser.actionMode != null) {
                return false;
            }
            browser.cursor.moveToPosition(position);
            // selectedFileName is updated even when the row is ".." and the press is then
            // rejected.
            browser.selectedFileName = browser.cursor.getString(browser.cursor.getColumnIndexOrThrow("FILE_NAME"));
            if (browser.selectedFileName.equals("..")) {
                return false;
            }
            browser.actionMode = browser.activity.startActionMode(browser.multiSelectCallback);
            // The row is checked only after the mode starts. invalidate then rebuilds the menu for
            // one checked item.
            browser.adapter.toggleItem(position, id);
            browser.actionMode.invalidate();
            browser.updateActionModeTitle();
            return true;
    }
}
