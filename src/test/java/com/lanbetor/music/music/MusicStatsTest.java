/*
 * Checks the statistics the playback service keeps: a song that plays to its end counts a play and
 * a skipped song counts a skip, the song details dialog shows these counts, and a rating set
 * through the player is written to both the file tag and the statistics provider. Each test copies
 * the sample songs into a temporary folder, binds the service through TestHost, and waits until
 * the service has added them to the statistics. It then drives playback by moving the main
 * looper's fake clock. The stats helper reads a file's counters straight from the provider by
 * path, so most assertions do not depend on the service's own getters.
 */
package com.lanbetor.music.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.app.Dialog;
import android.widget.TextView;

import com.lanbetor.music.BrowsingActivity;
import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.R;
import com.lanbetor.music.dialogs.SongDetailsDialog;
import com.lanbetor.music.settings.PlayerSettings;
import com.lanbetor.music.MediaPlaybackService;
import com.lanbetor.music.MediaPlaybackServiceStub;
import com.lanbetor.music.host.TestHost;
import com.lanbetor.music.tageditor.EditActivityTest;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicStatsTest {

    /**
     * JUnit deletes this folder after each test, so sample copies and any tag changes made by one
     * test are not seen by the next.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A device with a music library has its storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runs before each test's player() call, so the service that player() binds starts with
        // these copies as its library.
        TestHost.setUp(EditActivityTest.copySamples(temp.newFolder("music")));
    }

    private IPlaybackService player() {
        MediaPlaybackService service = TestHost.bindPlaybackService();
        // Goes through onBind and the stub's asInterface, so the test calls the same
        // IPlaybackService methods a bound client would use rather than the service object itself.
        return MediaPlaybackServiceStub.asInterface(service.onBind(new Intent(context, MediaPlaybackService.class)));
    }

    /** play_count, skip_count and rating of the file in the statistics provider; null without a row. */
    private long[] stats(String path) {
        // The projection order fixes the index each caller reads: 0 is the play count, 1 the skip
        // count and 2 the rating.
        Cursor c = context.getContentResolver().query(MusicStatsContract.EXTERNAL_URI,
                new String[] { "play_count", "skip_count", "rating" }, "data=?", new String[] { path }, null);
        try {
            return c.moveToFirst() ? new long[] { c.getLong(0), c.getLong(1), c.getLong(2) } : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void aSongPlayedToItsEndCountsAPlayAndASkippedOneASkip() throws Exception {
        String[] first = EditActivityTest.song("Morning Light");
        String[] second = EditActivityTest.song("Quiet River");
        IPlaybackService player = player();
        // The service brings the library into the statistics when it starts.
        EditActivityTest.waitUntil(() -> stats(second[1]) != null);
        // Puts the first song at position 0, so playback starts on it and its natural end moves
        // the queue to the second song.
        player.open(new long[] { Long.parseLong(first[0]), Long.parseLong(second[0]) }, 0);
        player.play();
        long duration = player.duration();
        assertTrue(duration > 0);

        // Moves the fake clock one second past the song's length so the completion is handled. For
        // example, a duration of 3000 ms idles for 4000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(duration + 1000));
        // The current track changing to the second song shows that the first ended on its own, not
        // through next().
        assertEquals(Long.parseLong(second[0]), player.getTrackId());
        assertEquals(1, stats(first[1])[0]);

        player.next();
        // idle() runs the posted work without moving the clock, so the second song cannot reach
        // its end and count as a play.
        shadowOf(Looper.getMainLooper()).idle();
        long[] skipped = stats(second[1]);
        assertEquals(0, skipped[0]);
        assertEquals(1, skipped[1]);
    }

    @Test
    public void theDetailsDialogShowsTheTagsAndCounts() throws Exception {
        String[] song = EditActivityTest.song("Static");
        IPlaybackService player = player();
        EditActivityTest.waitUntil(() -> stats(song[1]) != null);
        player.open(new long[] { Long.parseLong(song[0]) }, 0);
        player.play();
        // Plays the only song to its end so its play count is 1 before the dialog reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(player.duration() + 1000));

        // The activity only hosts the dialog fragment and supplies its view factory; the extras
        // open it on the track list with the menu hidden.
        BrowsingActivity activity = Robolectric.buildActivity(BrowsingActivity.class,
                new Intent(context, BrowsingActivity.class).putExtra("browser", "tracklist")
                        .putExtra("showmenu", false)).setup().get();
        SongDetailsDialog.newInstance(activity.getViewFactory(), Long.parseLong(song[0]))
                .show(activity.getSupportFragmentManager(), "ViewSongDetailsFragment");
        // Runs the pending fragment transaction so the dialog exists and is showing before its
        // views are read.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(song[1], text(dialog, R.id.get_details_data));
        assertEquals("Static", text(dialog, R.id.get_details_title));
        assertEquals("Live at Home", text(dialog, R.id.get_details_album));
        assertEquals("The Wires", text(dialog, R.id.get_details_artist));
        // The header's exact wording depends on the file's format, so only the Hz unit is checked,
        // and the full text serves as the failure message.
        assertTrue(text(dialog, R.id.get_details_header), text(dialog, R.id.get_details_header).contains("Hz"));
        assertEquals("1", text(dialog, R.id.get_details_playcount));
        assertEquals("0", text(dialog, R.id.get_details_skipcount));
        assertEquals("0", text(dialog, R.id.get_details_rating));
    }

    /**
     * Throws if the id is missing from the dialog or is not a TextView, which fails the test at
     * that field.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aRatingGivenInThePlayerIsReadBackFromTheTagAndTheProvider() throws Exception {
        // Ratings kept in the files as well as in the statistics, as chosen in the settings.
        PlayerSettings settings = PlayerSettings.create(context);
        settings.setRatingsSystem("wnp");
        // Committed before player() binds the service, so the "wnp" setting is already in place
        // when the service starts.
        settings.commit();
        String[] song = EditActivityTest.song("Night Drive");
        IPlaybackService player = player();
        // The service brings the library into the statistics when it starts.
        EditActivityTest.waitUntil(() -> stats(song[1]) != null);
        player.open(new long[] { Long.parseLong(song[0]) }, 0);

        player.setRating(4);

        assertEquals(4, MusicStatsHelper.readRating(new File(song[1]), "wnp"));
        // The provider keeps ratings on a 0 to 255 scale: 4 * 255 / 5 is 1020 / 5, which is 204 in
        // integer arithmetic.
        assertEquals(4 * 255 / 5, stats(song[1])[2]);
        // The service's own getter must return the same 4 on the 1 to 5 scale used by setRating.
        assertEquals(4, player.getRating());
    }
}
