/*
 * Pager adapter for the player's album art pages. The page at the activity's pagerPosition shows
 * the current track, and the pages one step either side show the next and previous tracks. Each
 * page is a new AlbumArtFragment whose arguments hold the track id and the activity's art
 * settings.
 */
package com.lanbetor.music;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

final class NowPlayingPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Set from outside through setCount; the adapter never works out the count itself.
     */
    private int count;
    final MediaPlaybackActivity activity;

    public NowPlayingPagerAdapter(MediaPlaybackActivity activity, FragmentManager mgr) {
        super(mgr);
        this.activity = activity;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    @Override
    public final int getCount() {
        return count;
    }

    /**
     * Builds an album art page; the position is taken relative to pagerPosition.
     */
    @Override
    public final Fragment getItem(int position) {
        // Pages more than one step from pagerPosition, a missing service and a remote failure all
        // give -1, which makes the fragment show the default art.
        long id = -1L;
        // With pagerPosition 5, position 6 gives offset 1 and position 4 gives -1.
        int offset = position - activity.pagerPosition;

        if (activity.playbackService != null) {
            try {
                if (offset == 0) {
                    id = activity.playbackService.getTrackId();
                } else if (offset == 1) {
                    id = activity.playbackService.getNextTrackId();
                } else if (offset == -1) {
                    id = activity.playbackService.getPreviousTrackId();
                }
            } catch (RemoteException ext) {
                id = -1L;
            }
        }

        Bundle arguments = new Bundle();
        arguments.putLong("audioid", id);
        arguments.putBoolean("preferid3", activity.albumArtEnabled);
        arguments.putString("playerartdisplay", activity.playerArt);

        AlbumArtFragment fragment = new AlbumArtFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public final int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so notifyDataSetChanged rebuilds every page. Page
        // contents depend on pagerPosition and the service, not on the position alone.
        return -2;
    }
}
