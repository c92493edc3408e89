/*
 * Loads the theme's playlist and smart-playlist icons off the main thread. It then stores them on
 * the owning fragment and, depending on whether the list has loaded yet, either refreshes the
 * adapter or starts the list load.
 */
package com.lanbetor.music.playlist;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

final class DrawableLoadTask extends AsyncTask {
    final PlaylistFragment owner;

    private DrawableLoadTask(PlaylistFragment playlistfragment) {
        super();
        owner = playlistfragment;
    }

    DrawableLoadTask(PlaylistFragment playlistfragment, byte byte0) {
        this(playlistfragment);
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        Drawable playlistIcon = owner.theme.getPlaylistIcon();
        Drawable defaultIcon = owner.theme.getSmartPlaylistIcon();

        return new DrawablePair(playlistIcon, defaultIcon);
    }

    @Override
    protected final void onPostExecute(Object result) {
    	DrawablePair drawablePair = (DrawablePair) result;
        owner.playlistIcon = drawablePair.playlistIcon;
        owner.defaultPlaylistIcon = drawablePair.defaultIcon;
        // The icons can arrive before or after the list, and either way the rows must be bound
        // with the new drawables.
        if (owner.listLoaded) {
            owner.adapter.notifyDataSetChanged();
        } else {
            owner.loadList();
        }
        super.onPostExecute(result);
    }
}
