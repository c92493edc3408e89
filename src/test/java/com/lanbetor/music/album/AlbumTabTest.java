/*
 * Drives the album tab, and for an empty library the artist and composer tabs too, through
 * TabScreen over a copied library of the sample songs. Each test opens a tab in a list or grid
 * layout, clicks, long-clicks or runs a numbered selection action, then checks the queue through
 * MusicUtils, the MediaStore tables or the favourites in ArtworkCache. Going by the assertions,
 * the album First Steps holds Morning Light and Quiet River, the album Night Drive holds the song
 * Night Drive, and Live at Home holds Static.
 */
package com.lanbetor.music.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.cache.ArtworkCache;
import com.lanbetor.music.cache.FavoriteEntry;
import com.lanbetor.music.host.TestHost;
import com.lanbetor.music.tabs.TabScreen;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlbumTabTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws IOException {
        // Deleting removes the files too: the library is a copy of the sample songs.
        TestHost.setUp(copy(TestHost.musicDir(), temp.newFolder("music")));
        TestHost.bindPlaybackService();
    }

    @After
    public void tearDown() {
        TabScreen.closeAll();
    }

    private static File copy(File from, File to) throws IOException {
        // Files.walk yields each directory before its contents, so every directory is created
        // before files are copied into it. The stream holds open directory handles and is closed
        // by the try block.
        try (Stream<Path> paths = Files.walk(from.toPath())) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // Relativizing against the source and resolving against the destination mirrors
                // the tree. The source root maps to the destination folder itself, which already
                // exists, and createDirectories accepts that.
                Path target = to.toPath().resolve(from.toPath().relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return to;
    }

    @Test
    public void albumListOpensAnAlbumAndPlaysATrack() {
        TabScreen screen = TabScreen.open("albumtab", "album_layout", "albumlist");
        assertTrue(screen.content() instanceof AlbumListFragment);
        assertTrue(screen.rows().containsAll(Arrays.asList("First Steps", "Night Drive", "Live at Home")));

        screen.click("First Steps");
        assertTrue(screen.rows().containsAll(Arrays.asList("Morning Light", "Quiet River")));
        screen.click("Quiet River");

        // Clicking a track of First Steps must leave a two-song queue with the clicked song
        // current.
        assertEquals("Quiet River", MusicUtils.getCurrentTrackTitle());
        assertEquals(2, MusicUtils.getQueue().length);
    }

    @Test
    public void albumGridOpensAnAlbumPlaysATrackAndPlaysASelection() {
        TabScreen screen = TabScreen.open("albumtab", "album_layout", "albumgrid");
        assertTrue(screen.content() instanceof AlbumListHost);
        assertTrue(screen.rows().containsAll(Arrays.asList("First Steps", "Night Drive", "Live at Home")));

        screen.click("Live at Home");
        screen.click("Static");

        assertEquals("Static", MusicUtils.getCurrentTrackTitle());

        // Back returns from the album's tracks to the grid, so the albums can be selected there.
        screen.activity.onBackPressed();
        TabScreen.settle();
        screen.longClick("First Steps");
        screen.click("Night Drive");
        // Action 5 on the two selected albums must leave a three-song queue playing Morning Light,
        // the first track of the first album selected.
        screen.act(5);
        assertEquals(3, MusicUtils.getQueue().length);
        assertEquals("Morning Light", MusicUtils.getCurrentTrackTitle());
    }

    /** Long-clicks the first album and clicks the second: two albums selected. */
    private static AlbumListFragment selectTwoAlbums(TabScreen screen) {
        screen.longClick("First Steps");
        screen.click("Night Drive");
        AlbumListFragment albums = (AlbumListFragment) screen.content();
        // A long click starts the selection and a normal click then adds to it, so the count is
        // checked as two before any action runs.
        assertEquals(2, albums.adapter.getSelectedCount());
        return albums;
    }

    private static List<String> playlistMembers(String name) {
        List<String> titles = new ArrayList<String>();
        // Every playlist with this name contributes its members, each ordered by play_order, so a
        // duplicate name would add its songs to the list.
        Cursor playlists = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "name=?",
                new String[] { name }, null);
        while (playlists.moveToNext()) {
            Cursor members = RuntimeEnvironment.getApplication().getContentResolver().query(
                    MediaStore.Audio.Playlists.Members.getContentUri("external", playlists.getLong(0)),
                    new String[] { "title" }, null, null, "play_order");
            while (members.moveToNext()) {
                titles.add(members.getString(0));
            }
            members.close();
        }
        playlists.close();
        return titles;
    }

    @Test
    public void twoSelectedAlbumsAreEnqueuedAddedToANewPlaylistAndToFavourites() {
        TabScreen screen = TabScreen.open("albumtab", "album_layout", "albumlist");

        AlbumListFragment albums = selectTwoAlbums(screen);
        screen.act(12);
        assertEquals(3, MusicUtils.getQueue().length);
        // The action mode must close after the action, which is why each later step selects the
        // two albums again.
        assertEquals(null, albums.actionMode);

        albums = selectTwoAlbums(screen);
        screen.act(1);
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = Arrays.asList(shadowOf(pick).getItems());
        // The new playlist entry is found by its text, so the test does not depend on the dialog's
        // item order.
        shadowOf(pick).clickOnItem(items.indexOf(RuntimeEnvironment.getApplication().getString(R.string.new_playlist)));
        TabScreen.settle();
        AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TabScreen.settle();
        // The expected name is the template filled with 1, which the create dialog must produce
        // when it is accepted without edits.
        String name = String.format(RuntimeEnvironment.getApplication().getString(R.string.new_playlist_name_template), 1);
        assertEquals(Arrays.asList("Morning Light", "Quiet River", "Night Drive"), playlistMembers(name));

        albums = selectTwoAlbums(screen);
        screen.act(72);
        List<String> favourites = new ArrayList<String>();
        for (FavoriteEntry entry : ArtworkCache.getInstance(screen.activity).toArray()) {
            favourites.add(entry.getTitle());
        }
        assertTrue(favourites.containsAll(Arrays.asList("First Steps", "Night Drive")));
    }

    @Test
    public void twoSelectedAlbumsAreDeletedAfterTheConfirmation() {
        TabScreen screen = TabScreen.open("albumtab", "album_layout", "albumlist");

        selectTwoAlbums(screen);
        screen.act(10);
        // Deletion asks for confirmation first; the positive button confirms it, and it acts on
        // the temporary copy.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TabScreen.settle();

        Cursor songs = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "title" }, "is_music=1", null, null);
        List<String> left = new ArrayList<String>();
        while (songs.moveToNext()) {
            left.add(songs.getString(0));
        }
        songs.close();
        // Only Static, from Live at Home, is left once the songs of both selected albums are gone.
        assertEquals(Arrays.asList("Static"), left);
        assertFalse(screen.rows().contains("First Steps"));
        assertTrue(screen.rows().contains("Live at Home"));
    }

    @Test
    public void anEmptyLibraryShowsTheEmptyViewOnEachTab() throws IOException {
        // The host is set up again over an empty folder, so every tab opened below is expected to
        // find no songs.
        TestHost.setUp(temp.newFolder("empty"));
        String[][] tabs = { { "albumtab", "album_layout", "albumlist", "empty_albums" },
                { "albumtab", "album_layout", "albumgrid", "empty_albums" },
                { "artisttab", "artist_layout", "artistlist", "empty_artists" },
                { "artisttab", "artist_layout", "artistgrid", "empty_artists" },
                { "composertab", "composer_layout", "composerlist", "empty_composers" },
                { "composertab", "composer_layout", "composergrid", "empty_composers" } };
        for (String[] tab : tabs) {
            TabScreen screen = TabScreen.open(tab[0], tab[1], tab[2]);
            // Each tab's empty message is looked up by resource name. A missing name yields 0, and
            // getString then throws.
            int empty = RuntimeEnvironment.getApplication().getResources().getIdentifier(tab[3], "string",
                    RuntimeEnvironment.getApplication().getPackageName());
            // The failure message names the layout and lists the screen's texts.
            assertTrue(tab[2] + " " + screen.texts(), screen.texts().contains(screen.activity.getString(empty)));
        }
    }
}
