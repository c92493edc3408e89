/*
 * Starts multi-select on a long press. If no action mode is active it starts one, checks the
 * pressed item and refreshes the menu and title; otherwise it declines the press.
 */
package com.lanbetor.music.album;

import android.view.View;
import android.widget.AdapterView;

final class AlbumItemLongClickListener2 implements android.widget.AdapterView.OnItemLongClickListener {
    final AlbumListHost owner;

    AlbumItemLongClickListener2(AlbumListHost fragment) {
        owner = fragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        if (owner.actionMode != null) {
            return false;
        } else {
            owner.actionMode = owner.activity.startActionMode(owner.actionModeCallback);
            owner.adapter.toggleItem(position, id);
            // Invalidate after the toggle so the menu sees the one selected item.
            owner.actionMode.invalidate();
            owner.updateSelectionTitle();
            return true;
        }
    }
}
