/*
 * Turns a long-press on a cursor-backed row into the first selection of a new action mode.
 */
package com.lanbetor.music.track;

import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

/**
 * Starts the multi-select action mode when a list item is long-pressed.
 */
final class MediaItemLongClickListener implements AdapterView.OnItemLongClickListener {
    MediaItemLongClickListener(final MediaListFragment activity) {
        this.activity = activity;
    }
    
    final MediaListFragment activity;

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean handled = false;
        // Ignored while a mode is already active, for positions below loadState, which have no
        // cursor row, and for id -1. With loadState 1, position 5 reads cursor row 4.
        if (activity.actionMode == null && position >= activity.loadState && id != -1) {
            activity.dataCursor.moveToPosition(position - activity.loadState);
            // The row's MIME type sets mediaType, which decides the menu the action mode builds.
            activity.mediaType = MediaListFragment.getMediaKind(activity.dataCursor.getString(activity.dataCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)));
            activity.actionMode = activity.activity.startActionMode(activity.actionModeCallback);

            activity.adapter.toggleItem(position - activity.loadState, id);
            // invalidate runs onPrepareActionMode so the menu fits the one-item selection;
            // returning true consumes the press so no click follows.
            activity.actionMode.invalidate();
            activity.updateTitle();
            handled = true;
        }
        return handled;
    }
}
