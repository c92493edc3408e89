/*
 * Exercises the composer tab through TabScreen, binding the playback service before each test and
 * closing every screen after it. The list layout is expected to use ComposerFragment2, and the
 * grid layout ComposerFragment. In both, tapping a composer is checked to show only that
 * composer's tracks. In the list, tapping a track is checked to play it. In the grid, a long-click
 * selection plus a second composer, then act(12), is checked to put three songs in the queue.
 */
package com.lanbetor.music.artist2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.host.TestHost;
import com.lanbetor.music.tabs.TabScreen;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComposerTabTest {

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
    public void composerListOpensTheTracksOfAComposerAndPlaysOne() {
        TabScreen screen = TabScreen.open("composertab", "composer_layout", "composerlist");
        assertTrue(screen.content() instanceof ComposerFragment2);
        assertTrue(screen.rows().containsAll(Arrays.asList("Anna Reed", "Jo Stone", "Tom Hale")));

        screen.click("Jo Stone");
        assertTrue(screen.rows().containsAll(Arrays.asList("Night Drive", "Static")));
        // Without this negative check, an unfiltered track list would also satisfy the containsAll
        // above.
        assertFalse(screen.rows().contains("Quiet River"));
        screen.click("Static");

        // The tap on a track row is what starts playback, so the current title must be the tapped
        // one.
        assertEquals("Static", MusicUtils.getCurrentTrackTitle());
    }

    @Test
    public void composerGridOpensTheTracksOfAComposerAndEnqueuesASelection() {
        TabScreen screen = TabScreen.open("composertab", "composer_layout", "composergrid");
        assertTrue(screen.content() instanceof ComposerFragment);
        // assertEquals on the whole list checks both order and the absence of extra rows, which is
        // stricter than the containsAll used for the list layout.
        assertEquals(Arrays.asList("Anna Reed", "Jo Stone", "Tom Hale"), screen.rows());

        screen.click("Tom Hale");
        assertTrue(screen.rows().contains("Quiet River"));
        assertFalse(screen.rows().contains("Morning Light"));

        // Back and settle return to the composer grid before the selection is made.
        screen.activity.onBackPressed();
        TabScreen.settle();
        screen.longClick("Anna Reed");
        screen.click("Jo Stone");
        screen.act(12);
        assertEquals(3, MusicUtils.getQueue().length);
    }
}
