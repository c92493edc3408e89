/*
 * Passes every change of the action bar search text to the activity's content fragment as its
 * command, and expands a collapsed search view once text arrives.
 */
package com.lanbetor.music.playlist;

import android.text.TextUtils;

import com.actionbarsherlock.widget.SearchView;

final class PlaylistSearchListener
    implements SearchView.OnQueryTextListener
{

    final PlaylistBrowserActivity activity;

    PlaylistSearchListener(PlaylistBrowserActivity playlistbrowseractivity)
    {
        activity = playlistbrowseractivity;
    }

    @Override
    public final boolean onQueryTextChange(String s)
    {
        activity.contentFragment.setCommand(s);
        // Expand the search view once the user has typed something
        if(activity.searchView.isIconified() && !TextUtils.isEmpty(s))
            activity.searchView.setIconified(false);
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String s)
    {
        // Returning false leaves the submit to the SearchView's default action.
        return false;
    }
}
