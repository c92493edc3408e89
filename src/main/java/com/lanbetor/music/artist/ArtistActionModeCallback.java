/*
 * Drives the multi-select action mode over the artist list. Creating and preparing the mode both
 * go through updateActionMode, which keeps the single-selection state in the mode's tag. Item
 * clicks copy the adapter's selection onto the fragment before the fragment handles the item, and
 * destroying the mode leaves selection mode.
 */
package com.lanbetor.music.artist;

import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;

final class ArtistActionModeCallback implements ActionMode.Callback {
	final ArtistListFragment fragment;

	ArtistActionModeCallback(final ArtistListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	// Rebuilds the menu only when switching between single and multiple selection
	private boolean updateActionMode(final ActionMode actionMode, final Menu menu) {
		final boolean single = this.fragment.adapter.getSelectedCount() == 1;
		final Boolean singleTag = single;
		boolean result = false;
		// Boolean.equals is false against a null tag, so a mode whose tag was never set gets its
		// menu built.
		if(!singleTag.equals((Boolean)actionMode.getTag())) {
			if(single) {
				// selectedArtist is read only after selectArtistAt, so keep this order.
				this.fragment.selectArtistAt(this.fragment.adapter.getFirstSelectedPosition());
				// Here result carries the unknown-artist flag into buildActionMenu; it is then
				// overwritten with true to tell the mode its menu changed.
				result = MusicUtils.isUnknown(this.fragment.selectedArtist);
			}
			this.fragment.buildActionMenu(menu, single, result);
			actionMode.setTag(singleTag);
			result = true;
		}
		return result;
	}

	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handled = false;
		// With nothing selected a toast is shown and false is returned, so the item counts as not
		// handled.
		if(this.fragment.adapter.getSelectedCount() == 0) {
			Toast.makeText(this.fragment.activity, this.fragment.getResources().getString(R.string.multiselect_warning_artist), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The positions and ids are stored first so they are in place when handleActionItem
			// runs.
			this.fragment.selectedPositions = this.fragment.adapter.getSelectedPositions();
			this.fragment.selectedIds = this.fragment.adapter.getSelectedIds();
			handled = this.fragment.handleActionItem(item);
		}

		return handled;
	}

	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		this.updateActionMode(mode, menu);
		this.fragment.adapter.setSelectionMode(true);
		return true;
	}

	@Override
	public final void onDestroyActionMode(ActionMode mode) {
		this.fragment.adapter.setSelectionMode(false);
		// Clearing actionMode lets item clicks open artists again and lets a long press start a
		// new mode.
		this.fragment.actionMode = null;
	}

	@Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return this.updateActionMode(mode, menu);
	}
}
