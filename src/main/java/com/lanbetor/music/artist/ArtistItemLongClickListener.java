/*
 * Starts the multi-select action mode on a long press and makes the pressed row its first selected
 * item.
 */
package com.lanbetor.music.artist;

import android.view.View;
import android.widget.AdapterView;

final class ArtistItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ArtistListFragment fragment;

	ArtistItemLongClickListener(final ArtistListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final boolean onItemLongClick(final AdapterView adapterView, final View view, final int position, final long id) {
		boolean b;
		if(this.fragment.actionMode != null) {
			// Returning false while a mode is already active leaves the press unconsumed.
			b = false;
		} else {
			this.fragment.actionMode = this.fragment.activity.startActionMode(this.fragment.actionModeCallback);
			this.fragment.adapter.toggleSelection(position, id);
			// invalidate runs after the toggle, so the mode's prepare pass sees exactly one
			// selected row.
			this.fragment.actionMode.invalidate();
			this.fragment.updateSelectionTitle();
			b = true;
		}
		return b;
	}
}
