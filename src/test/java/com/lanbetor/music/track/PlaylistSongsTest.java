/*
 * Drives the music browser under Robolectric to check playlist editing end to end: each test opens
 * BrowsingActivity on a chosen home tab, works the rows' popup menus and dialogs, then compares
 * the titles the list shows with the playlist members read back from MediaStore. settle() follows
 * every action so that work posted to the main looper, including results handed back from other
 * threads, has run before anything is read. rows() lays the list out before reading its children,
 * which is why pickRowMenu finds rows through it.
 */
package com.lanbetor.music.track;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import com.mobeta.android.dslv.DragSortListView;

import java.lang.reflect.Field;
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

/** Songs put into playlists from the songs tab, and a playlist's songs reordered and removed. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistSongsTest {

    @Before
    public void setUp() {
        TestHost.setUp();
        TestHost.bindPlaybackService();
    }

    private BrowsingActivity open(String tab) {
        // The tab is written with commit(), which writes synchronously, before the activity is
        // built, so the preference is already stored when the activity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("home_tab", tab).commit();
        BrowsingActivity activity = Robolectric.buildActivity(BrowsingActivity.class, new Intent()).setup().get();
        settle();
        return activity;
    }

    static void settle() {
        // Forty rounds of idling with a 25 ms sleep between them, about one second in all, give
        // work on other threads time to post back; each idle then runs what was posted.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than letting it go on with the looper half
                // drained.
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static TrackListFragment content(BrowsingActivity activity) {
        return (TrackListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.browsing_content);
    }

    private static List<String> rows(ListView list) {
        // Exact 1000x3000 specs followed by layout make the list create its child rows, so
        // getChildCount() counts the rows that fit rather than zero.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = row(list, i).getTag();
            // Rows without a RowViewHolder tag, such as header views, give null, so positions in
            // the returned list match child indexes.
            titles.add(tag instanceof com.lanbetor.music.RowViewHolder ? ((com.lanbetor.music.RowViewHolder) tag).title.getText().toString() : null);
        }
        return titles;
    }

    /** The row's view; the drag-sort list wraps each row in a view of its own. */
    private static View row(ListView list, int i) {
        View child = list.getChildAt(i);
        return child instanceof com.mobeta.android.dslv.DragSortItemView
                ? ((com.mobeta.android.dslv.DragSortItemView) child).getChildAt(0) : child;
    }

    private static void pickRowMenu(ListView list, String title, int itemId) {
        // rows() runs first so the list is laid out; a title that isn't shown gives index -1 and
        // no row to click.
        com.lanbetor.music.RowViewHolder holder = (com.lanbetor.music.RowViewHolder) row(list, rows(list).indexOf(title)).getTag();
        holder.badge.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    private static List<String> members(BrowsingActivity activity, String playlist) {
        // Ordering by play_order returns members in playlist order, so the result can be compared
        // directly with the order the list shows.
        Cursor c = activity.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external",
                MusicUtils.getPlaylistId(activity, playlist)), new String[] { "title" }, null, null, "play_order");
        List<String> titles = new ArrayList<String>();
        while (c.moveToNext()) {
            titles.add(c.getString(0));
        }
        c.close();
        return titles;
    }

    @Test
    public void createAPlaylistAndAddSongsFromTheSongsTab() {
        BrowsingActivity activity = open("songtab");
        ListView list = content(activity).getListView();

        pickRowMenu(list, "Quiet River", 1);
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker lists existing playlists as well as "New playlist", so items are found by
        // text rather than by a fixed index.
        shadowOf(pick).clickOnItem(Arrays.asList(shadowOf(pick).getItems()).indexOf("New playlist"));
        settle();
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.playlist)).setText("Evening");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // The second song goes through the same menu, and the picker is now expected to list
        // "Evening" as an item.
        pickRowMenu(list, "Static", 1);
        pick = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(pick).clickOnItem(Arrays.asList(shadowOf(pick).getItems()).indexOf("Evening"));
        settle();

        assertEquals(Arrays.asList("Quiet River", "Static"), members(activity, "Evening"));
    }

    /** Road Trip opened from the playlist tab: a song dragged to the top, then one removed. */
    @Test
    public void reorderAndRemoveSongsOfRoadTrip() throws Exception {
        BrowsingActivity activity = open("playlisttab");
        ListView playlists = ((com.lanbetor.music.playlist.PlaylistFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.browsing_content)).getListView();
        // The test takes the last playlist row to be Road Trip; the comparison with Road Trip's
        // members just below checks this.
        int row = playlists.getAdapter().getCount() - 1;
        playlists.performItemClick(null, row, playlists.getAdapter().getItemId(row));
        settle();
        TrackListFragment tracks = content(activity);
        DragSortListView list = (DragSortListView) tracks.getListView();
        List<String> before = members(activity, "Road Trip");
        // Only the tail of the rows is compared, since the list can have header rows above the
        // songs.
        assertEquals(before, rows(list).subList(rows(list).size() - before.size(), rows(list).size()));

        // The drop listener is read from the list's private field and called directly, standing in
        // for a finished drag gesture.
        Field drop = DragSortListView.class.getDeclaredField("mDropListener");
        drop.setAccessible(true);
        // The header count is read before the drop and later used to skip the header rows when the
        // list is compared after the removal.
        int headers = list.getHeaderViewsCount();
        ((DragSortListView.DropListener) drop.get(list)).drop(before.size() - 1, 0);
        settle();
        List<String> moved = new ArrayList<String>(before);
        // Mirrors the drop: with members [A, B, C], moving index 2 to index 0 gives [C, A, B].
        moved.add(0, moved.remove(before.size() - 1));
        assertEquals(moved, members(activity, "Road Trip"));

        pickRowMenu(list, moved.get(1), 71);
        // Continuing the example, removing the second entry leaves [C, B], which both the provider
        // and the list must then show.
        moved.remove(1);
        assertEquals(moved, members(activity, "Road Trip"));
        assertEquals(moved, rows(list).subList(headers, rows(list).size()));
    }
}
