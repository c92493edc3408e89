/*
 * Handles taps on artist rows. Outside an action mode a tap reads the artist name at the tapped
 * cursor position and asks the host to show that artist with the fragment's view mode and genre.
 * Inside a mode the tap toggles the row and either ends the mode when nothing is left selected or
 * refreshes the menu and title.
 */
package com.lanbetor.music.artist;

import android.view.View;
import android.widget.AdapterView;

final class ArtistItemClickListener implements AdapterView.OnItemClickListener {
	final ArtistListFragment fragment;

	ArtistItemClickListener(final ArtistListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
		if(this.fragment.actionMode == null) {
			// The cursor must be moved to the tapped position before the artist column is read.
			this.fragment.cursor.moveToPosition(position);
			final String string = this.fragment.cursor.getString(this.fragment.cursor.getColumnIndexOrThrow("artist"));
			this.fragment.host.onTrackChanged(this.fragment.viewMode, id, string, this.fragment.genre, this.fragment.genreName, false);
		} else {
			this.fragment.adapter.toggleSelection(position, id);
			if(this.fragment.adapter.getSelectedCount() == 0) {
				this.fragment.actionMode.finish();
			} else {
				this.fragment.actionMode.invalidate();
				this.fragment.updateSelectionTitle();
			}
		}
	}
}
