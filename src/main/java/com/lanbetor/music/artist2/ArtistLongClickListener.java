/*
 * Starts multi-selection on a long press by opening an action mode and selecting the pressed row;
 * a long press while a mode is already open is not consumed.
 */
package com.lanbetor.music.artist2;

import android.view.View;
import android.widget.AdapterView;

final class ArtistLongClickListener implements AdapterView.OnItemLongClickListener {

    final ComposerFragment2 fragment;

    ArtistLongClickListener(ComposerFragment2 fragment)
    {
        this.fragment = fragment;
    }

    public final boolean onItemLongClick(AdapterView adapterview, View view, int position, long id)
    {
        if (fragment.actionMode != null)
        {
            return false;
        } else
        {
            // actionMode is set before the toggle, so the invalidate that follows rebuilds the
            // menu for the one selected row.
            fragment.actionMode = fragment.activity.startActionMode(fragment.actionModeCallback);
            fragment.composerAdapter.toggleItem(position, id);
            fragment.actionMode.invalidate();
            fragment.updateSelectionTitle();
            return true;
        }
    }

}
