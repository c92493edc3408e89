/*
 * Opens a row's overflow popup menu, built for a single artist, when its badge is clicked.
 */
package com.lanbetor.music.artist;

import android.view.View;

import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.menu.MenuWrapper;

final class ArtistOverflowClickListener implements View.OnClickListener {
	final ArtistAdapter adapter;
	final MenuHelper popupHelper;
	final ArtistSelection selection;

	ArtistOverflowClickListener(ArtistAdapter adapter, MenuHelper popupHelper, ArtistSelection selection) {
		this.adapter = adapter;
		this.popupHelper = popupHelper;
		this.selection = selection;
	}

	@Override
	public final void onClick(View view) {
		// Ignored while an action mode is active, so the popup never competes with the
		// multi-select menu.
		if(this.adapter.host.actionMode == null) {
			// The unknown flag comes from the row's ArtistSelection, which is filled in by the
			// adapter's bindView.
			ArtistListFragment2.buildActionMenu(this.adapter.host, new MenuWrapper(this.popupHelper.getMenu()), true, this.selection.isUnknown);
			this.popupHelper.show();
		}

	}
}
