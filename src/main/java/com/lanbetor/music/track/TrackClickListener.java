/*
 * Opens a track row's popup menu when its badge is clicked.
 */
package com.lanbetor.music.track;

import android.view.View;

import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.menu.MenuWrapper;

final class TrackClickListener implements View.OnClickListener {
    final TrackListAdapter2 adapter;
    private final MenuHelper menuHelper;
    private final TrackMenuListener menuListener;

    TrackClickListener(final TrackListAdapter2 adapter, final MenuHelper menuHelper, final TrackMenuListener menuListener) {
        this.adapter = adapter;
        this.menuHelper = menuHelper;
        this.menuListener = menuListener;
    }

    @Override
    public final void onClick(final View view) {
        final TrackListFragment fragment = this.adapter.fragment;
        // Nothing happens while an action mode is active. Otherwise the fragment fills the menu,
        // using the row's selected flag set in bindView, and the menu is shown.
        if (fragment.actionMode == null) {
            fragment.buildActionMenu(new MenuWrapper(this.menuHelper.getMenu()), true, this.menuListener.selected);
            this.menuHelper.show();
        }
    }
}
