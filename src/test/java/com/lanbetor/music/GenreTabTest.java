/*
 * Checks the genre tab in its list layout: both sample genres appear with their song counts, and
 * clicking the first row opens an album list holding that genre's albums. The test host and
 * playback service are set up before the test.
 */
package com.lanbetor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.ListView;

import com.lanbetor.music.album.AlbumListHost;
import com.lanbetor.music.host.TestHost;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GenreTabTest {

    @Before
    public void setUp() {
        TestHost.setUp();
        TestHost.bindPlaybackService();
    }

    @Test
    public void genreListShowsBothGenresWithCountsAndOpensOnesAlbums() {
        // Committed before the tab opens, so the tab is built with the list layout.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("genre_layout", "genrelist").commit();
        BrowsingActivity activity = Screens.openTab(R.id.genretab);

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Folk", "2 songs", "Rock", "2 songs"), Screens.texts(list));

        // Row 0 is Folk, as the assertion above shows.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        Screens.settle();

        // The click must replace the genre list with an album list.
        assertTrue(activity.currentFragment instanceof AlbumListHost);
        List<String> albums = Screens.texts(activity.findViewById(R.id.browsing_content));
        assertTrue(albums.toString(), albums.contains("First Steps"));
        assertFalse(albums.toString(), albums.contains("Night Drive"));
    }
}
