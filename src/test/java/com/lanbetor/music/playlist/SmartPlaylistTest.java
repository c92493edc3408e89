/*
 * Checks the built-in smart playlists, and ones made in SPLEditActivity, from the playlist tab.
 * setUp opens the tab and widens the recently-added window. open taps a row, optionally types a
 * search, reads the song titles from the list it opens, and pops back so the tab is ready for the
 * next call. newSmartPlaylist starts the editor from the activity's menu, fills in its fields and
 * saves. It passes the editor's result back to the browsing activity only if the editor finished,
 * which lets the refusal test inspect an editor that stayed open.
 */
package com.lanbetor.music.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.widget.SearchView;
import com.lanbetor.music.BrowsingActivity;
import com.lanbetor.music.R;
import com.lanbetor.music.RowViewHolder;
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
import org.robolectric.shadows.ShadowActivity;

/** The built-in smart playlists and one made in the editor, opened from the playlist tab. */
@RunWith(RobolectricTestRunner.class)
public class SmartPlaylistTest {

    private BrowsingActivity activity;
    private PlaylistFragment fragment;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.bindPlaybackService();
        // Recently added: songs added in the last 3000 weeks, so the sample files count whatever their dates.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("home_tab", "playlisttab").putInt("numweeks", 3000).commit();
        activity = Robolectric.buildActivity(BrowsingActivity.class, new Intent()).setup().get();
        PlaylistTabTest.settle();
        fragment = (PlaylistFragment) activity.getSupportFragmentManager().findFragmentById(R.id.browsing_content);
    }

    private List<String> open(String playlist) {
        return open(playlist, null);
    }

    /** Taps the playlist row, types the search if any, and returns the titles of the songs the opened list shows. */
    private List<String> open(String playlist, String search) {
        ListView list = fragment.getListView();
        // rows lays the list out first, so this position is also a valid child index.
        int position = PlaylistTabTest.rows(list).indexOf(playlist);
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        PlaylistTabTest.settle();
        if (search != null) {
            ((SearchView) activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_search))
                    .setQuery(search, false);
            PlaylistTabTest.settle();
        }
        // After the tap, the browsing content holds the song list's fragment, not the playlist
        // fragment, so it is looked up again.
        ListView songs = (ListView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.browsing_content).getView().findViewById(android.R.id.list);
        songs.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        songs.layout(0, 0, 1000, 3000);
        List<String> titles = new ArrayList<String>();
        // Starts after the header views so that only song rows are read.
        for (int i = songs.getHeaderViewsCount(); i < songs.getChildCount(); i++) {
            View row = songs.getChildAt(i);
            // Rows of a drag-sort list are wrapped in a DragSortItemView, and the tagged row view
            // is its first child.
            if (row instanceof com.mobeta.android.dslv.DragSortItemView) {
                row = ((com.mobeta.android.dslv.DragSortItemView) row).getChildAt(0);
            }
            titles.add(((RowViewHolder) row.getTag()).title.getText().toString());
        }
        // Goes back so the playlist fragment kept in setUp shows again for the next open.
        activity.getSupportFragmentManager().popBackStackImmediate();
        PlaylistTabTest.settle();
        return titles;
    }

    @Test
    public void builtInSmartPlaylistsShowTheSongsTheirRulesMatch() {
        // All four songs count as recently added because setUp set the window to 3000 weeks;
        // nothing has been played, so Most played is empty.
        assertEquals(4, open("Recently added").size());
        assertEquals(0, open("Most played").size());
    }

    private SPLEditActivity newSmartPlaylist(String name) {
        // The default is limit 1, all rules must match, and artist contains "Wires".
        return newSmartPlaylist(name, "1", false, RuleField.artist, "Wires");
    }

    /** Opens the editor from the list's new-smart-playlist action and fills name, limit, match mode and one rule. */
    private SPLEditActivity newSmartPlaylist(String name, String limit, boolean anyRule, RuleField field, String value) {
        // Clicks options-menu item 30 and takes the start-for-result intent it produced.
        shadowOf(activity).clickMenuItem(30);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SPLEditActivity.class.getName(), started.intent.getComponent().getClassName());
        SPLEditActivity editor = Robolectric.buildActivity(SPLEditActivity.class, started.intent).setup().get();
        PlaylistTabTest.settle();
        ((EditText) editor.findViewById(R.id.splname)).setText(name);
        ((EditText) editor.findViewById(R.id.spllimit)).setText(limit);
        ((Spinner) editor.findViewById(R.id.splmatch)).setSelection(anyRule ? 1 : 0);
        View rule = editor.rulesContainer.getChildAt(0);
        ((Spinner) rule.findViewById(R.id.splcolumn)).setSelection(field.ordinal());
        PlaylistTabTest.settle();
        ((Spinner) rule.findViewById(R.id.sploperator)).setSelection(TextRuleOperator.contains.ordinal());
        ((EditText) rule.findViewById(R.id.splvalue)).setText(value);
        PlaylistTabTest.settle();
        editor.findViewById(R.id.splsave).performClick();
        PlaylistTabTest.settle();
        // A refused save leaves the editor open, and in that case no result is passed back.
        if (editor.isFinishing()) {
            // Robolectric does not deliver one activity's result to another, so the editor's
            // result code is handed over by hand with no data.
            shadowOf(activity).receiveResult(started.intent, shadowOf(editor).getResultCode(), null);
            PlaylistTabTest.settle();
        }
        return editor;
    }

    @Test
    public void aSmartPlaylistMadeInTheEditorShowsOneMatchingSong() {
        SPLEditActivity editor = newSmartPlaylist("Wires one");

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(PlaylistTabTest.rows(fragment.getListView()).contains("Wires one"));
        List<String> songs = open("Wires one");
        assertEquals(1, songs.size());
        // A limit of 1 keeps one of the two matching songs, and which one is not fixed.
        assertTrue(songs.get(0).equals("Static") || songs.get(0).equals("Night Drive"));
    }

    @Test
    public void aSmartPlaylistWithLimitZeroShowsAllMatchingSongs() {
        // A limit of 0 removes the cap, so both songs whose artist contains "Wires" appear.
        newSmartPlaylist("Wires all", "0", false, RuleField.artist, "Wires");

        List<String> songs = open("Wires all");
        assertEquals(songs.toString(), 2, songs.size());
        assertTrue(songs.toString(), songs.containsAll(Arrays.asList("Static", "Night Drive")));
    }

    @Test
    public void searchingAnAnyRulePlaylistWhoseGenreMatchesNothingShowsNoSongs() {
        // Any-rule matching with a single rule whose genre matches nothing, then a search for a
        // title that exists in the library.
        newSmartPlaylist("No polka", "10", true, RuleField.genre, "Polka");

        // The search must not widen the playlist: a playlist that matches nothing stays empty.
        assertEquals("[]", open("No polka", "Static").toString());
    }

    @Test
    public void savingUnderABuiltInNameIsRefused() {
        SPLEditActivity editor = newSmartPlaylist("Top rated");

        // The editor staying open, with the refusal fragment added, shows that the save was
        // refused.
        assertFalse(editor.isFinishing());
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("SPLRuleCannotOverwriteFragment"));
        // There is still exactly one playlist of type -2, and Top rated still has id -2, so the
        // built-in playlist was not replaced.
        assertEquals(1, PlaylistManager.getInstance(editor).getPlaylistsOfType(-2).length);
        assertEquals(-2, PlaylistManager.getInstance(editor).getPlaylist("Top rated").getId());
    }
}
