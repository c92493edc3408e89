/*
 * Exercises the artist tab through TabScreen on the sample library, with the playback service
 * bound before each test and every opened screen closed after it. In the list layout, tapping an
 * artist is checked to swap the content for an album list limited to that artist. In the grid
 * layout, with the click action set to browse tracks, a tap is checked to open that artist's
 * tracks. A long-click selection plus a second artist, then act(5), is checked to fill the queue.
 */
package com.lanbetor.music.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.album.AlbumListFragment;
import com.lanbetor.music.host.TestHost;
import com.lanbetor.music.tabs.TabScreen;
import com.lanbetor.music.track.TrackListFragment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArtistTabTest {

    @Before
    public void setUp() {
        TestHost.setUp();
        TestHost.bindPlaybackService();
    }

    @After
    public void tearDown() {
        TabScreen.closeAll();
    }

    @Test
    public void artistListOpensTheAlbumsOfTheArtistOnly() {
        TabScreen screen = TabScreen.open("artisttab", "artist_layout", "artistlist", "album_layout", "albumlist");
        assertTrue(screen.content() instanceof ArtistListFragment);
        assertTrue(screen.rows().containsAll(Arrays.asList("Anna Reed", "The Wires")));

        screen.click("The Wires");

        assertTrue(screen.content() instanceof AlbumListFragment);
        assertTrue(screen.rows().containsAll(Arrays.asList("Night Drive", "Live at Home")));
        // The containsAll checks would also pass on an unfiltered list; this negative check is
        // what shows the albums are limited to the tapped artist.
        assertFalse(screen.rows().contains("First Steps"));
    }

    @Test
    public void artistGridOpensTheTracksOfAnArtistAndPlaysASelection() {
        TabScreen screen = TabScreen.open("artisttab", "artist_layout", "artistgrid", "artist_click_action",
                "browse_tracks");
        assertTrue(screen.content() instanceof ArtistListFragment2);

        screen.click("Anna Reed");
        assertTrue(screen.content() instanceof TrackListFragment);
        assertTrue(screen.rows().containsAll(Arrays.asList("Morning Light", "Quiet River")));
        assertFalse(screen.rows().contains("Static"));

        // Going back and letting the screen settle brings the artist grid back as content, so the
        // long-click below finds the artist cell.
        screen.activity.onBackPressed();
        TabScreen.settle();
        screen.longClick("Anna Reed");
        screen.click("The Wires");
        screen.act(5);
        // Four queued songs and the first artist's first track playing are what the selection of
        // both artists is expected to produce.
        assertEquals(4, MusicUtils.getQueue().length);
        assertEquals("Morning Light", MusicUtils.getCurrentTrackTitle());
    }
}
