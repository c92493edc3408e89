/*
 * Drives the music browser through its launcher entry on the test host's sample library, with the
 * playback service bound before each test. Helpers let the main looper and background work run,
 * read the texts of the sliding menu's laid-out rows or of any view tree, find a menu row in the
 * adapter and click it, and send a bare tap. The tests check the menu counts and the Songs list,
 * and the now-playing bar for an untagged song and for a tapped one. They also cover opening and
 * closing the menu, dragging a favourite in edit mode, search filtering, and which screen the
 * startup setting and the library extra lead to.
 */
package com.lanbetor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbetor.music.cache.ArtworkCache;
import com.lanbetor.music.cache.FavoriteEntry;
import com.lanbetor.music.host.TestHost;
import com.lanbetor.music.rows.LayoutConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.audio.AudioFileIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BrowsingActivityTest {

    private MediaPlaybackService service;

    @Before
    public void setUp() {
        TestHost.setUp();
        // Kept so tests can load a queue and read what plays.
        service = TestHost.bindPlaybackService();
    }

    /** The launcher's start, followed to the screen it opens. */
    private static Activity start(Intent intent) throws Exception {
        // The launch always targets MusicBrowserActivity, the launcher entry, whatever the
        // caller's intent named; the activity returned is the screen it led to.
        intent.setClassName(RuntimeEnvironment.getApplication(), MusicBrowserActivity.class.getName());
        Activity activity = StartRunner.launch(intent);
        idle();
        return activity;
    }

    private static BrowsingActivity startBrowser() throws Exception {
        return (BrowsingActivity) start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Lets the loaders, count tasks and animations finish. */
    private static void idle() throws InterruptedException {
        // Each round sleeps in real time so background threads progress, then advances the main
        // looper 500 ms to run what they posted and any delayed messages; ten rounds give about
        // 300 ms real time and 5 s of looper time.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** The texts of the menu rows: title, then its count (headers have none). */
    private static Map<String, String> menuRows(BrowsingActivity browser) {
        LayoutConfig ids = browser.iconProvider.getSlidingMenuIds();
        Map<String, String> rows = new LinkedHashMap<>();
        // Only rows laid out as children are read, so rows scrolled out of view are missing from
        // the map.
        for (int i = 0; i < browser.listView.getChildCount(); i++) {
            View row = browser.listView.getChildAt(i);
            TextView title = (TextView) row.findViewById(ids.titleId);
            TextView count = (TextView) row.findViewById(ids.titleNumTextId);
            if (title != null) {
                // LinkedHashMap keeps screen order; a row without a count view maps to an empty
                // string, and a repeated title keeps the later row's count.
                rows.put(title.getText().toString(), count != null ? count.getText().toString() : "");
            }
        }
        return rows;
    }

    private static int menuPosition(BrowsingActivity browser, String title) {
        // Searches the whole adapter, not just the visible children, matching BaseItem titles;
        // other entries never match.
        for (int i = 0; i < browser.adapter.getCount(); i++) {
            Object item = browser.adapter.getItem(i);
            if (item instanceof BaseItem && title.equals(((BaseItem) item).getTitle(browser))) {
                return i;
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    private static void clickMenuRow(BrowsingActivity browser, String title) throws Exception {
        int position = menuPosition(browser, title);
        // The child index is the adapter position minus the first visible position, so the row
        // must be laid out; for example position 7 with first visible 4 clicks child 3.
        browser.listView.performItemClick(browser.listView.getChildAt(position - browser.listView.getFirstVisiblePosition()),
                position, browser.adapter.getItemId(position));
        idle();
    }

    private static ListView songList(BrowsingActivity browser) {
        return ((com.lanbetor.music.dialogs.ListProgressFragment) browser.currentFragment).getListView();
    }

    private static List<String> texts(View v, List<String> out) {
        // Depth-first in child order and only shown TextViews, so hidden labels never reach the
        // joined text.
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private static String shownText(View v) {
        return String.join("|", texts(v, new ArrayList<String>()));
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up at (5, 5), 50 ms apart, which the view takes as a click rather than a long
        // press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void menuShowsTheTabsWithTheirCountsAndTheSongsTabListsTheSongs() throws Exception {
        BrowsingActivity browser = startBrowser();
        // The home item opens the sliding menu, where the counts are shown.
        shadowOf(browser).clickMenuItem(android.R.id.home);
        idle();

        Map<String, String> rows = menuRows(browser);
        assertEquals(rows.toString(), "3", rows.get("Albums"));
        assertEquals(rows.toString(), "2", rows.get("Artists"));
        // Anna Reed, Tom Hale and Jo Stone; the six smart playlists and Road Trip.
        assertEquals(rows.toString(), "3", rows.get("Composers"));
        // Playlists lies below the laid-out rows and menuRows reads only those, so the list is
        // scrolled to it first.
        browser.listView.setSelection(menuPosition(browser, "Playlists"));
        idle();
        rows = menuRows(browser);
        assertEquals(rows.toString(), "7", rows.get("Playlists"));
        clickMenuRow(browser, "Songs");

        String songs = shownText(songList(browser));
        for (String title : new String[] { "Morning Light", "Quiet River", "Night Drive", "Static" }) {
            // The failure message adds the list's row and child counts and the current fragment.
            assertTrue(songs + songList(browser).getCount() + "/" + songList(browser).getChildCount() + browser.currentFragment, songs.contains(title));
        }
    }

    @Test
    public void theBarNamesTheUnknownArtistOfASongWithoutTags() throws Exception {
        File dir = Files.createTempDirectory("untagged").toFile();
        File song = new File(dir, "Untitled.mp3");
        // A copy of a sample song, so stripping tags leaves the shared sample as it is.
        Files.copy(new File(TestHost.musicDir(), "The Wires/Live at Home/01 Static.mp3").toPath(), song.toPath());
        // Removes the copy's tags, leaving no artist for the library to find.
        AudioFileIO.delete(AudioFileIO.read(song));
        // Sets the host up on the directory that holds only the untagged copy.
        TestHost.setUp(dir);
        BrowsingActivity browser = startBrowser();

        // Queues every song starting at index 0, which here is the untagged copy.
        service.open(MusicUtils.getAllSongs(browser, null), 0);
        service.play();
        idle();

        assertTrue(browser.nowPlayingBar.isShown());
        assertEquals("Unknown artist", browser.nowPlayingArtistView.getText().toString());
    }

    @Test
    public void tappingASongPlaysItAndTheBarShowsItThenOpensThePlayer() throws Exception {
        BrowsingActivity browser = startBrowser();
        clickMenuRow(browser, "Songs");
        ListView list = songList(browser);
        int position = 0;
        // Walks laid-out rows only, so the song has to be on screen.
        while (!shownText(list.getChildAt(position)).contains("Quiet River")) {
            position++;
        }

        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // The clock stays put: the short sample song would end and the next one start.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("Quiet River", service.getTrackName());
        assertTrue(MediaPlaybackService.isPlaying());
        assertTrue(browser.nowPlayingBar.isShown());
        assertEquals("Quiet River", browser.nowPlayingTitleView.getText().toString());
        assertEquals("Anna Reed", browser.nowPlayingArtistView.getText().toString());

        // The started intent is read from the shadow; nothing is actually launched.
        tap(browser.nowPlayingBar);
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(MediaPlaybackActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void homeOpensAndClosesTheMenuAndADragMovesAFavourite() throws Exception {
        // The favourites store is shared by the app, so the entry added below is removed in
        // finally.
        ArtworkCache favourites = ArtworkCache.getInstance(RuntimeEnvironment.getApplication());
        BrowsingActivity browser = startBrowser();
        FavoriteEntry added = favourites.addItem(-1, "Night Drive", 1L, "Night Drive", 1L, -1L);
        try {
            // The menu reads favourites when it loads, so it is reloaded to show the new entry.
            browser.adapter.reloadMenuItems();

            shadowOf(browser).clickMenuItem(android.R.id.home);
            idle();
            assertTrue(browser.slidingMenu.isMenuShowing());
            assertTrue(browser.listView.isShown());
            shadowOf(browser).clickMenuItem(android.R.id.home);
            idle();
            assertFalse(browser.slidingMenu.isMenuShowing());
            assertFalse(browser.listView.isShown());

            shadowOf(browser).clickMenuItem(android.R.id.home);
            idle();
            LayoutConfig ids = browser.iconProvider.getSlidingMenuIds();
            // The edit control puts the menu into its reorder mode, where each row's icon works as
            // a drag handle.
            browser.findViewById(ids.editId).performClick();
            idle();
            // Drag Road Trip by its handle below Night Drive.
            ListView list = browser.listView;
            View row = list.getChildAt(menuPosition(browser, "Road Trip") - list.getFirstVisiblePosition());
            View handle = row.findViewById(ids.iconId);
            // Centre of the handle in its own coordinates; the loop then adds each ancestor's left
            // and top up to the list, giving list coordinates.
            float x = handle.getWidth() / 2f;
            float y = handle.getHeight() / 2f;
            for (View v = handle; v != list; v = (View) v.getParent()) {
                x += v.getLeft();
                y += v.getTop();
            }
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // Ten moves of a tenth of 1.5 row heights each, with the looper run between them,
            // ending 1.5 rows below the start, past the next row.
            for (int step = 1; step <= 10; step++) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x,
                        y + row.getHeight() * 1.5f * step / 10, 0));
                ShadowLooper.idleMainLooper();
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.5f, 0));
            idle();

            // The drag must leave Night Drive first and Road Trip second in the stored order.
            assertEquals("Night Drive", favourites.toArray()[0].getTitle());
            assertEquals("Road Trip", favourites.toArray()[1].getTitle());
        } finally {
            // Removes the favourite even when an assertion fails, so later tests see the store as
            // before.
            favourites.removeItem(added);
        }
    }

    @Test
    public void theSearchBoxFiltersTheSongs() throws Exception {
        BrowsingActivity browser = startBrowser();
        clickMenuRow(browser, "Songs");

        // false filters without submitting the query.
        browser.searchView.setQuery("river", false);
        idle();

        String songs = shownText(songList(browser));
        assertTrue(songs, songs.contains("Quiet River"));
        assertFalse(songs, songs.contains("Morning Light"));
    }

    @Test
    public void theLibraryExtraOpensTheBrowserWhenTheStartupSettingNamesThePlayer() throws Exception {
        // commit writes at once, so the launch below reads the setting.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("startup_screen", "startup_player_if_queue").commit();
        service.open(MusicUtils.getAllSongs(RuntimeEnvironment.getApplication(), null), 0);

        // With a non-empty queue and this setting a plain main start opens the player, while the
        // library extra opens the browser instead.
        assertEquals(MediaPlaybackActivity.class, start(new Intent(Intent.ACTION_MAIN)).getClass());
        assertEquals(BrowsingActivity.class, start(new Intent(Intent.ACTION_MAIN).putExtra("library", true)).getClass());
    }
}
