/*
 * Opens a row's badge menu on click. It first fills the menu for the row's current unknownName and
 * fileType, which bindView sets, then shows it. While an action mode is active, clicks do nothing.
 */
package com.lanbetor.music.browse;

import android.view.View;

import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.menu.MenuWrapper;

final class ItemClickListener implements View.OnClickListener {
	final BrowseAdapter adapter;
	final MenuHelper menuController;
	final ContextMenuClickListener rowState;
	
	ItemClickListener(BrowseAdapter adapter, MenuHelper menuController, ContextMenuClickListener rowState) {
		this.adapter = adapter;
		this.menuController = menuController;
		this.rowState = rowState;
	}
	
	@Override
	public final void onClick(View v) {
		if(adapter.fragment.actionMode == null) {
			FolderBrowserFragment.buildActionMenu(adapter.fragment, new MenuWrapper(menuController.getMenu()), true, rowState.unknownName, rowState.fileType);
			menuController.show();
		}
	}
}
