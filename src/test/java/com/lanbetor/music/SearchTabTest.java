/*
 * Opens the browser's search tab through Screens, types queries into its SearchView and reads the
 * list's visible texts, covering one query with matches and one with none.
 */
package com.lanbetor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanbetor.music.host.TestHost;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {

    @Before
    public void setUp() {
        TestHost.setUp();
        TestHost.bindPlaybackService();
    }

    @Test
    public void searchShowsTheArtistTheirAlbumsAndSongsAndNothingShowsTheEmptyView() {
        BrowsingActivity activity = Screens.openTab(R.id.searchtab);

        activity.searchView.setQuery("Anna Reed", false);
        Screens.settle();
        List<String> found = Screens.texts(activity.findViewById(android.R.id.list));
        // found holds every visible text in the list in order, so indices 1, 4, 7 and 9 pick the
        // artist, album and song rows out from the other texts. A change in the row layouts' text
        // views shifts these positions.
        assertEquals(found.toString(), Arrays.asList("Anna Reed", "First Steps", "Morning Light", "Quiet River"),
                Arrays.asList(found.get(1), found.get(4), found.get(7), found.get(9)));
        assertFalse(found.toString(), found.contains("The Wires"));

        activity.searchView.setQuery("zzzz", false);
        Screens.settle();
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
        assertTrue(Screens.texts(activity.findViewById(R.id.browsing_content)).contains("No results for zzzz"));
    }
}
