/*
 * Tests the tag editor on copies of the sample songs. Each test looks a song up in the media store
 * by title and opens the editor with its id and path, or with several ids. It edits fields,
 * presses OK, and then reads the file's tags with jaudiotagger and checks the result intent and
 * the library. setUp copies the samples into a temporary folder and points TestHost at that copy.
 * The statistics export test also uses the static helpers copySamples, waitUntil and song.
 */
package com.lanbetor.music.tageditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.app.AlertDialog;
import android.widget.TextView;

import com.lanbetor.music.BrowsingActivity;

import com.lanbetor.music.R;
import com.lanbetor.music.host.TestHost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File music;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own copy, so edits never carry over between tests.
        music = copySamples(temp.newFolder("music"));
        TestHost.setUp(music);
    }

    /** Copies the sample songs, so the tag editor never writes the shipped ones. */
    public static File copySamples(File to) throws Exception {
        Path from = TestHost.musicDir().toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk yields the root first, and relativizing it gives an empty path, so its
            // target is the folder itself, which createDirectories leaves as is; folders come
            // before their files, and the stream is closed by try-with-resources.
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return to;
    }

    /** Lets the background tasks and the scanner's thread run while the main looper's clock moves on. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds: each advances the main looper's clock by 50 ms, running messages due
        // by then, and sleeps 20 ms for real so other threads progress; that is at most 15 s of
        // looper time and 6 s of sleep.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The condition is checked again after the loop, so a success at the last moment still
        // passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** _id and _data of the song with this title. */
    public static String[] song(String title) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_id", "_data" }, "title=?", new String[] { title }, null);
        try {
            // Fails with the title as message when no song has it; with several, the first row
            // returned is used.
            assertTrue(title, c.moveToFirst());
            // Both columns come back as strings, and callers parse the id with Long.parseLong.
            return new String[] { c.getString(0), c.getString(1) };
        } finally {
            c.close();
        }
    }

    public static Button button(View view, String text) {
        // contentEquals compares the text exactly; the first match in depth-first order is
        // returned, or null.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private EditActivity open(Intent intent) throws InterruptedException {
        // The class is set here, so callers supply only the extras.
        intent.setClass(RuntimeEnvironment.getApplication(), EditActivity.class);
        final EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        final EditText artist = (EditText) activity.findViewById(R.id.trackartist);
        // The artist field fills once the editor has read the file's tags, so an editor that never
        // fills it times out here.
        waitUntil(() -> artist.getText().length() > 0);
        return activity;
    }

    private static void set(EditActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Tag tagOf(String path) throws Exception {
        return AudioFileIO.read(new File(path)).getTag();
    }

    @Test
    public void editOneSongsTitleAndYear() throws Exception {
        String[] song = song("Morning Light");
        // A single song is opened by trackid and trackpath.
        EditActivity activity = open(new Intent().putExtra("trackid", Long.parseLong(song[0]))
                .putExtra("trackpath", song[1]));
        assertEquals("Morning Light", ((EditText) activity.findViewById(R.id.tracktitle)).getText().toString());

        set(activity, R.id.tracktitle, "Morning Glory");
        set(activity, R.id.trackyear, "1999");
        button(activity.findViewById(R.id.root), "OK").performClick();
        // The editor finishes after writing, and its result then says whether the write succeeded.
        waitUntil(activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("success", false));
        Tag tag = tagOf(song[1]);
        assertEquals("Morning Glory", tag.getFirst(FieldKey.TITLE));
        assertEquals("1999", tag.getFirst(FieldKey.YEAR));

        // The library check: the browser's song list must show the new title and not the old one,
        // so the media store was updated too.
        TestHost.bindPlaybackService();
        Intent songs = new Intent(RuntimeEnvironment.getApplication(), BrowsingActivity.class)
                .putExtra("browser", "tracklist").putExtra("showmenu", false);
        final View screen = Robolectric.buildActivity(BrowsingActivity.class, songs).setup().get()
                .getWindow().getDecorView();
        waitUntil(() -> text(screen, "Morning Glory"));
        assertTrue(!text(screen, "Morning Light"));
    }

    @Test
    public void editTheAlbumOfTwoSongsAtOnce() throws Exception {
        String[] one = song("Static");
        String[] two = song("Night Drive");
        // Several songs go in as one long array under trackids.
        EditActivity activity = open(new Intent().putExtra("trackids",
                new long[] { Long.parseLong(one[0]), Long.parseLong(two[0]) }));
        // With several songs the title group is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tracktitlegroup).getVisibility());

        ((CheckBox) activity.findViewById(R.id.trackalbum_check)).setChecked(true);
        set(activity, R.id.trackalbum, "Collected");
        // The album box is ticked and its field set before OK; the artist check below shows that
        // the second song keeps its other values.
        button(activity.findViewById(R.id.root), "OK").performClick();
        waitUntil(activity::isFinishing);

        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("success", false));
        assertEquals("Collected", tagOf(one[1]).getFirst(FieldKey.ALBUM));
        assertEquals("Collected", tagOf(two[1]).getFirst(FieldKey.ALBUM));
        assertEquals("The Wires", tagOf(two[1]).getFirst(FieldKey.ARTIST));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The media store rows for both paths must carry the new album too.
        Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "album" },
                "_data IN (?,?)", new String[] { one[1], two[1] }, null);
        assertEquals(2, c.getCount());
        while (c.moveToNext()) {
            assertEquals("Collected", c.getString(0));
        }
        c.close();
    }

    @Test
    public void editTheAlbumOfTwoSongsAtOnceWritesASongWithoutTags() throws Exception {
        String[] one = song("Static");
        String[] two = song("Night Drive");
        // Strips the first song's tag from the file, so saving has to create one.
        AudioFileIO.delete(AudioFileIO.read(new File(one[1])));
        EditActivity activity = open(new Intent().putExtra("trackids",
                new long[] { Long.parseLong(one[0]), Long.parseLong(two[0]) }));

        ((CheckBox) activity.findViewById(R.id.trackalbum_check)).setChecked(true);
        set(activity, R.id.trackalbum, "Collected");
        button(activity.findViewById(R.id.root), "OK").performClick();
        waitUntil(activity::isFinishing);

        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("success", false));
        Tag tag = tagOf(one[1]);
        // A null tag means nothing was written to the stripped file.
        assertTrue("the untagged song got no tag", tag != null);
        assertEquals("Collected", tag.getFirst(FieldKey.ALBUM));
        assertEquals("Collected", tagOf(two[1]).getFirst(FieldKey.ALBUM));
    }

    @Test
    public void anUnwritableFileReportsAnErrorAndStaysAsItWas() throws Exception {
        String[] song = song("Quiet River");
        File file = new File(song[1]);
        byte[] before = Files.readAllBytes(file.toPath());
        // Made unwritable before opening, so the editor shows the write-error dialog as soon as it
        // loads.
        readOnly(file, true);
        try {
            EditActivity activity = open(new Intent().putExtra("trackid", Long.parseLong(song[0]))
                    .putExtra("trackpath", song[1]));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(String.format(activity.getString(R.string.edittrack_write_error), song[1]),
                    shadowOf(dialog).getMessage().toString());

            // Saving anyway fails and leaves file and library alone.
            set(activity, R.id.tracktitle, "Loud River");
            button(activity.findViewById(R.id.root), "OK").performClick();
            waitUntil(activity::isFinishing);
            // The default of true makes this fail unless the result carries success explicitly set
            // to false.
            assertTrue(!shadowOf(activity).getResultIntent().getBooleanExtra("success", true));
        } finally {
            // Writability is restored even when an assertion fails, since a file left immutable
            // could not be deleted with the temporary folder.
            readOnly(file, false);
        }
        // The file is byte for byte unchanged, and song() still finds the old title in the
        // library.
        assertTrue(Arrays.equals(before, Files.readAllBytes(file.toPath())));
        song("Quiet River");
    }

    /** Makes the file unwritable; as root, whom permissions do not stop, marks it immutable. */
    public static void readOnly(File file, boolean on) throws Exception {
        // Clears or restores the write permission, which does not stop root, hence chattr below.
        file.setWritable(!on);
        if ("root".equals(System.getProperty("user.name"))) {
            // chattr +i sets the immutable attribute and -i clears it; the call waits for the
            // process, and its output goes to the test's own streams.
            new ProcessBuilder("chattr", on ? "+i" : "-i", file.getPath()).inheritIO().start().waitFor();
        }
    }

    /** Whether a shown TextView holds this text. */
    public static boolean text(View view, String text) {
        // isShown requires the view and its ancestors to be visible, so text in hidden parts does
        // not count.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (text(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
