/*
 * Handles taps on genre rows. Outside action mode it browses the tapped genre using the fragment's
 * click action; inside action mode it toggles that row's selection.
 */
package com.lanbetor.music.genre;

import android.view.View;
import android.widget.AdapterView;

final class GenreItemClickListener implements AdapterView.OnItemClickListener
{
	final GenreFragment owner;
	
	GenreItemClickListener(GenreFragment owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final boolean selectionMode = owner.actionMode != null;
		if (!selectionMode) {
			// Normal click
			owner.cursor.moveToPosition(position);
			String name = owner.cursor.getString(owner.cursor.getColumnIndexOrThrow("name"));
			owner.libraryHost.browse(owner.genreClickAction, id, name, false);			
		} else {
			// multi-select mode
			owner.adapter.toggleSelection(position, id);
			// Deselecting the last item ends action mode. Otherwise the mode is re-prepared, which
			// rebuilds the menu only if the one-item state changed, and the title is updated.
			if (owner.adapter.getSelectionCount()==0) {
				owner.actionMode.finish();
			} else {
				owner.actionMode.invalidate();				
				owner.updateSelectionTitle();
			}
		}
	}	
}
