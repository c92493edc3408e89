/*
 * A per-row popup-menu callback whose position, label, id and flag are re-set by the adapter on
 * every bind. On selection, it makes that row the fragment's single selection and delegates to
 * handleActionItem.
 */
package com.lanbetor.music.artist2;

import android.view.MenuItem;

import com.lanbetor.music.menu.MenuCallback;
import com.lanbetor.music.menu.MenuItemWrapper;

final class MenuItemListener implements MenuCallback {
	public int position;
	public String label;
	public long itemId;
	public boolean checked;

	final ComposerFragment2 fragment;

	MenuItemListener(final ComposerFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onMenuItemSelected(final MenuItem item) {
		// The id, name, positions and names are all overwritten, so the action sees exactly one
		// item: this row.
		fragment.selectedId = itemId;
		fragment.selectedName = label;
		fragment.selectedPositions = new int[] { position };
		fragment.selectedNames = new String[] { label };
		return ComposerFragment2.handleActionItem(fragment, new MenuItemWrapper(item));
	}
}
