/*
 * Per-row menu callback whose fields bindView refreshes on every bind with the row's position,
 * genre name, id and unknown-genre flag.
 */
package com.lanbetor.music.genre;

import android.view.MenuItem;

import com.lanbetor.music.menu.MenuCallback;
import com.lanbetor.music.menu.MenuItemWrapper;

final class GenreContextMenuItem implements MenuCallback
{
	final GenreFragment owner;
	
	GenreContextMenuItem(GenreFragment owner)
	{
		this.owner = owner;
	}
	
	public int position;
	public String genreName;
	public boolean checked;
	public long genreId;

	@Override
	public final boolean onMenuItemSelected(MenuItem item) {
		// Turns this one row into a one-element selection on the fragment, so handleActionItem
		// sees the same fields it gets from an action-mode click.
		owner.selectedGenreId = genreId;
		owner.selectedGenreName = genreName;
		owner.selectedIds = new long[] { genreId };
		owner.selectedPositions = new int[] { position };
		return owner.handleActionItem(new MenuItemWrapper(item));
	}	
}
