/*
 * A long press starts multi-select action mode with the pressed row already selected.
 */
package com.lanbetor.music.genre;

import android.view.View;
import android.widget.AdapterView;

final class GenreItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final GenreFragment owner;
	
	GenreItemLongClickListener(GenreFragment owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean selectionMode = owner.actionMode != null;
		// While action mode is active, returns false so the long press is not consumed.
		if (selectionMode) return false;		
		owner.actionMode = owner.activity.startActionMode(owner.actionModeCallback);
		owner.adapter.toggleSelection(position, id);
		// The invalidate comes after the toggle so onPrepareActionMode sees a count of one and
		// builds the single-item menu.
		owner.actionMode.invalidate();
		owner.updateSelectionTitle();
		return true;
	}	
}
