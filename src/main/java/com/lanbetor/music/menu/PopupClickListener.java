/*
 * Passes each popup menu click straight to the MenuCallback and returns its answer to PopupMenu as
 * the handled flag; the callback is called without a null check.
 */
package com.lanbetor.music.menu;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class PopupClickListener implements PopupMenu.OnMenuItemClickListener {
    
    final PopupMenuHelper owner;
    
    final MenuCallback callback;
    
    PopupClickListener(PopupMenuHelper helper, MenuCallback callback) {
    	owner = helper;
        this.callback = callback;
    }

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		return callback.onMenuItemSelected(item);
	}
}
