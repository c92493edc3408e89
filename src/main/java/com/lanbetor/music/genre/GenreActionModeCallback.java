/*
 * Drives the contextual action mode for selecting several genres in GenreFragment, reading the
 * selection from the fragment's adapter. The mode's tag records whether exactly one genre was
 * selected when the menu was last built, so the menu is rebuilt only when that state flips.
 * Creating the mode puts the adapter into selection mode. Destroying it takes the adapter out
 * again and clears the fragment's actionMode reference.
 */
package com.lanbetor.music.genre;

import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetor.music.R;
import com.lanbetor.music.MusicUtils;

final class GenreActionModeCallback implements ActionMode.Callback
{
	final GenreFragment owner;
	
	GenreActionModeCallback(GenreFragment owner)
	{
		this.owner = owner;
	}
	
	private boolean updateActionMode(final ActionMode mode, final Menu menu)
	{
		boolean res = false;
		boolean hasOneSelected = owner.adapter.getSelectionCount()==1;
		// The tag starts out null, so the first call always builds the menu. Later, going from one
		// selected item to two changes the tag from true to false and triggers a rebuild.
		if (!Boolean.valueOf(hasOneSelected).equals(mode.getTag())) {
			boolean isSpecialGenre = false;
			if (hasOneSelected) {
				final int position = owner.adapter.getFirstSelectedPosition();
				owner.selectGenreAt(position);
				isSpecialGenre = MusicUtils.isUnknown(owner.selectedGenreName);
			}
			owner.populateActionMenu(menu, hasOneSelected, isSpecialGenre);
			mode.setTag(hasOneSelected);
			res = true;
		}
		return res;
	}

	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Copies the selection into the fragment so that it holds the selected positions and ids
		// when handleActionItem runs.
		if (owner.adapter.getSelectionCount()==0) {
			Toast.makeText(owner.activity, owner.getResources().getString(R.string.multiselect_warning_genre), Toast.LENGTH_SHORT).show();
			return false;
		}
		owner.selectedPositions = owner.adapter.getSelectedPositions();
		owner.selectedIds = owner.adapter.getSelectedIds();
		return owner.handleActionItem(item);
	}

	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		updateActionMode(mode, menu);
		owner.adapter.setSelectionMode(true);
		return true;
	}

	@Override
	public final void onDestroyActionMode(ActionMode mode) {
		owner.adapter.setSelectionMode(false);
		owner.actionMode = null;
	}

	@Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return updateActionMode(mode, menu);
	}

}
