/*
 * Drives a launcher shortcut end to end. The playlist browser, started for ACTION_CREATE_SHORTCUT,
 * gets a click on the Road Trip row and must finish with RESULT_OK and a result naming the
 * shortcut and carrying its launch intent. That launch intent then starts MediaPlaybackActivity,
 * and the service's queue must equal the playlist's songs in play order and be playing.
 */
package com.lanbetor.music.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.lanbetor.music.MediaPlaybackActivity;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.host.TestHost;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A launcher shortcut to a playlist, picked in PlaylistBrowserActivity, opens the player on it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistShortcutTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.bindPlaybackService();
    }

    @Test
    public void aShortcutToRoadTripOpensThePlayerOnIt() throws Exception {
        PlaylistBrowserActivity picker = Robolectric.buildActivity(PlaylistBrowserActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        PlaylistTabTest.settle();
        PlaylistFragment fragment = (PlaylistFragment) picker.getSupportFragmentManager()
                .findFragmentById(R.id.browsing_content);
        ListView list = fragment.getListView();
        // rows lays the list out first, so the name's index in the result is also its child index
        // for getChildAt.
        int position = PlaylistTabTest.rows(list).indexOf("Road Trip");
        // Passes the adapter's id for the row, just as a tap on it would.
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Road Trip", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The intent the launcher stores and later fires when the shortcut is opened.
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MediaPlaybackActivity.class.getName(), shortcut.getComponent().getClassName());

        // Starts the player with the shortcut intent exactly as the browser built it.
        Robolectric.buildActivity(MediaPlaybackActivity.class, shortcut).setup();
        PlaylistTabTest.settle();
        long roadTrip = MusicUtils.getPlaylistId(picker, "Road Trip");
        // Ordering by play_order makes the comparison check order as well as content.
        assertEquals(Arrays.toString(MusicUtils.getSongListForPlaylist(picker, roadTrip, "play_order")),
                Arrays.toString(MusicUtils.service.getQueueIds()));
        assertTrue(MusicUtils.service.isPlaying());
    }
}
