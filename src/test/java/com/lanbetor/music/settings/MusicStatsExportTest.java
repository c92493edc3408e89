/*
 * Round-trips listening statistics through the settings' export and import. Plays, skips and a
 * rating are recorded for two sample songs and exported in the Songbird format. The stats table is
 * then wiped and the file imported back, after which the counts must read exactly as before. setUp
 * copies the samples to a temporary folder and marks external storage mounted before building the
 * settings screen.
 */
package com.lanbetor.music.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanbetor.music.R;
import com.lanbetor.music.host.TestHost;
import com.lanbetor.music.music.MusicStatsContract;
import com.lanbetor.music.music.MusicStatsHelper;
import com.lanbetor.music.tageditor.EditActivityTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MusicStatsExportTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Context context;
    private LanbeTorSettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The host is pointed at the copy, so the counts refer to the copied files.
        TestHost.setUp(EditActivityTest.copySamples(temp.newFolder("music")));
        // Built directly without an intent, not through the browser.
        settings = Robolectric.buildActivity(LanbeTorSettingsActivity.class).setup().get();
    }

    /** Clicks the preference's row in the settings list, as the user taps it. */
    private void tap(String key) {
        Preference preference = settings.findPreference(key);
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the Preference object, not by key; the click
            // passes no view, and the caller waits for what follows.
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError(key);
    }

    private String counts() {
        // Only rows with a play, a skip or a rating are read, ordered by path so the string is
        // stable.
        Cursor c = context.getContentResolver().query(MusicStatsContract.EXTERNAL_URI,
                new String[] { "data", "play_count", "skip_count", "rating" }, "play_count>0 OR skip_count>0 OR rating>0",
                null, "data");
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            // Each line holds the file name, plays, skips and rating, e.g. 01 Static.mp3 1 1 0 for
            // one play and one skip.
            out.append(new File(c.getString(0)).getName()).append(' ').append(c.getLong(1)).append(' ')
                    .append(c.getLong(2)).append(' ').append(c.getLong(3)).append('\n');
        }
        c.close();
        return out.toString();
    }

    @Test
    public void exportedStatisticsImportIntoAFreshDatabaseWithTheSameCounts() throws Exception {
        String played = EditActivityTest.song("Morning Light")[1];
        String skipped = EditActivityTest.song("Static")[1];
        // Two plays for one song; the other gets one play and one skip.
        MusicStatsHelper.incrementPlayCount(context, played);
        MusicStatsHelper.incrementPlayCount(context, played);
        MusicStatsHelper.incrementPlayCount(context, skipped);
        MusicStatsHelper.incrementSkipCounts(context, new String[] { skipped });
        ContentValues rating = new ContentValues();
        // 4*255/5 is 204 in integer arithmetic, the rating the expected string shows.
        rating.put("rating", 4 * 255 / 5);
        context.getContentResolver().update(MusicStatsContract.EXTERNAL_URI, rating, "data=?", new String[] { played });
        String before = counts();
        assertEquals("01 Morning Light.mp3 2 0 204\n01 Static.mp3 1 1 0\n", before);

        tap("export_stats");
        AlertDialog formats = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(formats).clickOnItem(1); // Songbird
        // The list posts its dismiss to the dialog's view, which the host never attaches: dismiss as it would.
        formats.dismiss();
        EditActivityTest.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.export_stats_done, 4), ShadowToast.getTextOfLatestToast());
        File stats = new File(Environment.getExternalStorageDirectory(), "LanbeTor/Stats");
        File[] exported = stats.listFiles();
        // Exactly one file, so the import below reads back this very export.
        assertEquals(1, exported.length);

        // On a fresh database, with the exported file put back in the stats folder.
        context.getContentResolver().delete(MusicStatsContract.EXTERNAL_URI, null, null);
        assertEquals("", counts());
        // Put back under the name Songbird.xml in the stats folder, where the import then finds
        // it.
        Files.move(exported[0].toPath(), new File(stats, "Songbird.xml").toPath());
        ShadowToast.reset();
        tap("import_stats");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The import dialog was confirmed above, and its toast ends the wait.
        EditActivityTest.waitUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(context.getString(R.string.import_stats_done, 4), ShadowToast.getTextOfLatestToast());
        // The same lines as before the wipe.
        assertEquals(before, counts());
    }
}
