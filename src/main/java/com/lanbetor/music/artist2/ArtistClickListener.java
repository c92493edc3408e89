/*
 * Handles a tap on a composer row: outside an action mode it reads the row's composer from the
 * fragment's cursor and passes it, with the fragment's click action, to host.loadSourcePair;
 * inside one it toggles the row's selection.
 */
package com.lanbetor.music.artist2;

import android.view.View;
import android.widget.AdapterView;

final class ArtistClickListener implements AdapterView.OnItemClickListener {

    final ComposerFragment2 fragment;

    ArtistClickListener(ComposerFragment2 fragment)
    {
        this.fragment = fragment;
    }

    public final void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        if (fragment.actionMode == null)
        {
            fragment.cursor.moveToPosition(position);
            String composer = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("composer"));
            fragment.host.loadSourcePair(fragment.clickAction, composer);
        } else
        {
            fragment.composerAdapter.toggleItem(position, id);
            // Removing the last selection ends the mode; otherwise invalidate lets the menu switch
            // between single and multiple selection.
            if (fragment.composerAdapter.getSelectedCount() == 0)
            {
                fragment.actionMode.finish();
            } else
            {
                fragment.actionMode.invalidate();
                fragment.updateSelectionTitle();
            }
        }
    }

}
