/*
 * Opens a row's popup action menu when its badge is tapped, first refilling the menu as a
 * single-item selection.
 */
package com.lanbetor.music.genre;

import android.view.View;

import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.menu.MenuWrapper;

final class GenreItemButtonClickListener implements View.OnClickListener
{
	final GenreListAdapter adapter;
	final MenuHelper actionMenu;
	final GenreContextMenuItem item;
	
	GenreItemButtonClickListener(GenreListAdapter adapter, MenuHelper actionMenu, GenreContextMenuItem item)
	{
		this.adapter = adapter;
		this.actionMenu = actionMenu;
		this.item = item;
	}
	
	@Override
	public final void onClick(View v) {
		// Does nothing while multi-select action mode is active. item.checked carries the
		// unknown-genre flag that bindView sets.
		if (adapter.owner.actionMode==null) {
			adapter.owner.populateActionMenu(new MenuWrapper(actionMenu.getMenu()), true, item.checked);
			actionMenu.show();
		}
	}	
}
