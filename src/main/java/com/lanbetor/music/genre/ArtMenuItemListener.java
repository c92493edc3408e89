/*
 * Handles a choice from a per-item menu: the stored id, title and position become the owner's
 * current selection, as one-element id and position arrays, before the owner handles the action.
 */
package com.lanbetor.music.genre;

import android.view.MenuItem;

import com.lanbetor.music.menu.MenuCallback;
import com.lanbetor.music.menu.MenuItemWrapper;

final class ArtMenuItemListener implements MenuCallback
{
	public long itemId;
	public String title;
	public int position;
	public boolean checked;
	final GenreFragment2 owner;

	ArtMenuItemListener(GenreFragment2 owner) {
			
			this.owner = owner;
	}
	
	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		owner.selectedGenreId = this.itemId;
		owner.selectedGenreName = title;
		owner.selectedIds = new long[] {itemId};
		owner.selectedPositions = new int[] {position};
		return owner.handleActionItem(new MenuItemWrapper(item));
	}
}
