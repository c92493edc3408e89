/*
 * Tests the playlist tab of BrowsingActivity on the sample library. setUp makes the playlist tab
 * the home tab through shared preferences, starts the activity and keeps its PlaylistFragment.
 * Each test works through a row's popup menu and its dialogs, then checks both the MediaStore
 * playlists table and the rows the list shows. The static helpers settle, rows and pickRowMenu are
 * shared with the other playlist tests in this package, so all of them wait, read rows and pick
 * menu items the same way.
 */
package com.lanbetor.music.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanbetor.music.BrowsingActivity;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.host.TestHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/** The playlist tab of the library browser, run on the sample songs (one playlist: Road Trip). */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTabTest {

    private BrowsingActivity activity;
    private PlaylistFragment fragment;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.bindPlaybackService();
        // Written before the activity is built, so the activity opens on the playlist tab.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("home_tab", "playlisttab").commit();
        activity = Robolectric.buildActivity(BrowsingActivity.class, new Intent()).setup().get();
        settle();
        // The cast only holds if the browsing content shows the playlist tab; otherwise setUp
        // fails with a ClassCastException.
        fragment = (PlaylistFragment) activity.getSupportFragmentManager().findFragmentById(R.id.browsing_content);
    }

    /** AsyncTasks and loaders run on real threads; their results come back through the main looper. */
    static void settle() {
        // Forty rounds of 25 ms give background work about one second to post back, and each round
        // runs whatever has arrived. The last idle runs what came in during the final sleep.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than a shorter wait.
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static List<String> rows(ListView list) {
        // A list that has never been laid out has no children. Measuring and laying it out at 1000
        // by 3000 px creates row views for as many rows as fit, and rows below that height are not
        // returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((ViewHolder) list.getChildAt(i).getTag()).title.getText().toString());
        }
        return names;
    }

    /** Opens the row's popup menu and picks the item. */
    static void pickRowMenu(ListView list, String name, int itemId) {
        List<String> names = rows(list);
        // The child index is the name's position in rows because both come from the same layout.
        ViewHolder holder = (ViewHolder) list.getChildAt(names.indexOf(name)).getTag();
        // Clicking the badge opens the row's popup menu, and the shadow records that menu so its
        // item can be run directly.
        holder.badge.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    private List<String> playlistNames() {
        // Reads MediaStore directly. Only user playlists are stored there; the smart playlists
        // appear only in the list.
        Cursor c = activity.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Playlists.NAME }, null, null, null);
        List<String> names = new ArrayList<String>();
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    @Test
    public void listShowsTheSmartPlaylistsAndRoadTrip() {
        // The smart playlists come first in this fixed order, followed by the one user playlist.
        assertEquals(Arrays.asList("Recently added", "Top rated", "Recently played", "Most played", "Least played",
                "Podcasts", "Road Trip"), rows(fragment.getListView()));
    }

    @Test
    public void renameRoadTrip() {
        // Item 29 of the row menu opens a dialog with a name field; the positive button applies
        // the text typed into it.
        pickRowMenu(fragment.getListView(), "Road Trip", 29);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.playlist)).setText("Long Drive");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(Arrays.asList("Long Drive"), playlistNames());
        assertTrue(rows(fragment.getListView()).contains("Long Drive"));
    }

    @Test
    public void deleteRoadTripAndABuiltInSmartPlaylist() {
        // Both deletions use item 10 and then a confirm dialog. Most played was never in
        // MediaStore, so the table ends up empty, while Least played stays listed.
        pickRowMenu(fragment.getListView(), "Road Trip", 10);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        pickRowMenu(fragment.getListView(), "Most played", 10);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(0, playlistNames().size());
        List<String> rows = rows(fragment.getListView());
        assertFalse(rows.contains("Road Trip"));
        assertFalse(rows.contains("Most played"));
        assertTrue(rows.contains("Least played"));
    }

    @Test
    public void playRoadTripQueuesItsSongs() throws Exception {
        // pickRowMenu already settles, so the queue is filled by the time it is read.
        pickRowMenu(fragment.getListView(), "Road Trip", 5);

        assertEquals(Arrays.toString(MusicUtils.getSongListForPlaylist(activity, roadTripId(), "play_order")),
                Arrays.toString(MusicUtils.service.getQueueIds()));
        assertTrue(MusicUtils.service.isPlaying());
    }

    private long roadTripId() {
        return MusicUtils.getPlaylistId(activity, "Road Trip");
    }
}
