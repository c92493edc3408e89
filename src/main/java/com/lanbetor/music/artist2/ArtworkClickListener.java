package com.lanbetor.music.artist2;

import android.view.View;

import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.menu.MenuWrapper;

final class ArtworkClickListener implements View.OnClickListener {
	final BrowsingAdapter adapter;
	final MenuHelper menuHelper;
	final MenuItemListener item;

	ArtworkClickListener(final BrowsingAdapter adapter,
			final MenuHelper menuHelper, final MenuItemListener item) {
		this.adapter = adapter;
		this.menuHelper = menuHelper;
		this.item = item;
	}

	@Override
	public void onClick(View view) {
		// Ignored while an action mode is running. Otherwise it fills this row's popup menu as a
		// single selection with the unknown flag, then shows the popup.
		if (adapter.fragment.actionMode == null) {
			ComposerFragment2.buildActionModeMenu(adapter.fragment, new MenuWrapper(
					menuHelper.getMenu()), true, item.checked);
			menuHelper.show();
		}
	}
}
