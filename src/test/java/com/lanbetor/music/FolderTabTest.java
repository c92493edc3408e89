/*
 * Tests the folder tab on a copy of the sample songs in a temporary folder, with folder browsing
 * on and its root set to that folder, so the first listing shows the "music" directory. setUp
 * gives the two songs of one album file times a day apart, so ordering by date differs from
 * ordering by name. Helpers read the list's shown texts through Screens and click a row by its
 * text. One test walks down to the album, checks both orders and plays a song; the other deletes a
 * folder after its listing loaded and checks that clicking it queues nothing.
 */
package com.lanbetor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.ListView;

import com.lanbetor.music.host.TestHost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolderTabTest {

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    private File music;
    private MediaPlaybackService service;

    /** The sample songs, copied so that "Quiet River" was added a day before "Morning Light". */
    @Before
    public void setUp() throws Exception {
        music = new File(root.getRoot(), "music");
        Path from = TestHost.musicDir().toPath();
        // Files.walk lists each directory before its contents, so directories exist before files
        // are copied in.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // The relative path is resolved as a string so it maps onto the copy's root.
                Path to = music.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        File album = new File(music, "Anna Reed/First Steps");
        long now = System.currentTimeMillis();
        new File(album, "01 Morning Light.mp3").setLastModified(now);
        // 86,400,000 ms is one day, so Quiet River is exactly a day older than Morning Light.
        new File(album, "02 Quiet River.mp3").setLastModified(now - 86_400_000L);
        TestHost.setUp(music);
        service = TestHost.bindPlaybackService();
        // The root is the parent of "music", so the tab starts one level above the songs.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("music_folder_activation", true)
                .putString("music_folder", root.getRoot().getPath()).commit();
    }

    private static List<String> rows(BrowsingActivity activity) {
        return Screens.texts(activity.findViewById(android.R.id.list));
    }

    private static void click(BrowsingActivity activity, String name) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Only laid-out children are searched; the adapter position is the first visible position
        // plus the child index.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(name)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getAdapter().getItemId(position));
                Screens.settle();
                return;
            }
        }
        // The message lists the rows that were shown.
        throw new AssertionError(name + " not in " + rows(activity));
    }

    @Test
    public void folderTabOpensTheSampleFolderSortsItAndPlaysAFile() throws Exception {
        BrowsingActivity activity = Screens.openTab(R.id.foldertab);
        // The root listing is one folder row with its song count and total length.
        assertEquals(Arrays.asList("music", "4 songs", "0:09"), rows(activity));

        click(activity, "music");
        click(activity, "Anna Reed");
        click(activity, "First Steps");
        // After menu item 62 the rows must put Morning Light before Quiet River; after item 66 the
        // day-older Quiet River must come first.
        shadowOf(activity).clickMenuItem(62);
        Screens.settle();
        List<String> byName = rows(activity);
        assertTrue(byName.toString(), byName.indexOf("Morning Light") < byName.indexOf("Quiet River"));
        shadowOf(activity).clickMenuItem(66);
        Screens.settle();
        List<String> byDate = rows(activity);
        assertTrue(byDate.toString(), byDate.indexOf("Quiet River") < byDate.indexOf("Morning Light"));

        click(activity, "Morning Light");
        // MusicUtils.service is the service connection the activity plays through.
        assertTrue(MusicUtils.service.isPlaying());
        assertEquals("Morning Light", MusicUtils.service.getTrackName());
        // The queue holds the folder's songs, not its ".." row.
        assertEquals(2, MusicUtils.service.getQueueIds().length);
    }

    @Test
    public void clickingAFolderDeletedSinceTheListingLoadedPlaysNothing() throws Exception {
        BrowsingActivity activity = Screens.openTab(R.id.foldertab);
        click(activity, "music");
        // The ".." row comes first, then each folder with its song count and length.
        assertEquals(Arrays.asList("..", "Anna Reed", "2 songs", "0:04", "The Wires", "2 songs", "0:05"), rows(activity));

        try (Stream<Path> files = Files.walk(new File(music, "The Wires").toPath())) {
            // Reverse order deletes files before their directories, because File.delete removes a
            // directory only when it is empty.
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        click(activity, "The Wires");

        // The listing still shows the vanished folder, and clicking it must leave the queue empty.
        assertEquals(0, service.getQueueIds().length);
    }
}
