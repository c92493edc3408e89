/*
 * Drives the settings screen end to end under Robolectric. setUp binds the playback service. Each
 * test opens the browser and taps its menu to start the settings for a result, then works the
 * preference rows and the dialogs they open. It then checks the effect on the browser, the
 * service, stored preferences or files on external storage. The browser and the pending request
 * are kept in fields because back() hands the settings' result to that same browser, so
 * openFromBrowser() must run before back(), openTab(), menuTitles() or content(). The helpers idle
 * the main looper after each tap, so work posted by the tap runs before the assertions.
 */
package com.lanbetor.music.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbetor.music.BrowsingActivity;
import com.lanbetor.music.MediaButtonIntentReceiver;
import com.lanbetor.music.MediaPlaybackService;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.album.AlbumListHost;
import com.lanbetor.music.browse.FolderBrowserFragment;
import com.lanbetor.music.host.TestHost;
import com.lanbetor.music.utils.SendReportActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen, opened as the browser opens it, on the sample songs. */
@RunWith(RobolectricTestRunner.class)
public class LanbeTorSettingsActivityTest {

    /**
     * Bound anew in setUp, and replaced in the lock-screen test after the system's media-button
     * record is reset.
     */
    private MediaPlaybackService service;
    private BrowsingActivity browser;
    /**
     * The start request the browser made for the settings; back() reuses its intent when it
     * delivers the result.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUp() {
        TestHost.setUp();
        service = TestHost.bindPlaybackService();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private static void store(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, value).commit();
    }

    private static void store(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(key, value).commit();
    }

    /** Waits for the background work until the condition holds, running what it posts. */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for at most ten seconds and idles the main looper each round, so
        // results that background threads post get delivered; the condition is checked once more
        // after the loop, so a condition met right at the deadline still passes.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", done.call());
    }

    /** Picks an entry in the list dialog a ListPreference row opens. */
    private static void choose(LanbeTorSettingsActivity settings, String key, String value) {
        // The tap opens the preference's list dialog, which is then the latest alert dialog.
        click(settings, key);
        ListPreference pref = (ListPreference) settings.findPreference(key);
        // The item index comes from the stored value through findIndexOfValue, so a test names the
        // value, not the label shown.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pref.findIndexOfValue(value));
        idle();
    }

    /** Taps a row of the browser's sliding menu by its title. */
    private void openTab(int titleId) {
        ListView list = (ListView) browser.findViewById(R.id.slidingmenu_list);
        ListAdapter adapter = list.getAdapter();
        String title = browser.getString(titleId);
        // Titles are read from freshly built row views, so the match is against the text as shown;
        // rows without a viewtitle are passed over.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView t = (TextView) adapter.getView(i, null, list).findViewById(R.id.viewtitle);
            if (t != null && title.equals(t.getText().toString())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        // Fails the test when no row carries the title, e.g. after the tab was turned off.
        throw new AssertionError("no tab " + title);
    }

    /** The next activity started with the given class, passing over the others started before. */
    private static Intent started(String className) {
        // A throwaway activity's shadow only serves to read the started-activity queue, which
        // Robolectric records for the whole application rather than per activity.
        ShadowActivity any = shadowOf(Robolectric.buildActivity(Activity.class).get());
        Intent next;
        // Intents that do not match are consumed here and cannot be found by a later call; null
        // means that none matched.
        while ((next = any.getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(className)) {
                return next;
            }
        }
        return null;
    }

    private Fragment content() {
        return browser.getSupportFragmentManager().findFragmentById(R.id.browsing_content);
    }

    /** Opens the browser, then the settings from its menu, as the user does. */
    private LanbeTorSettingsActivity openFromBrowser() {
        browser = Robolectric.buildActivity(BrowsingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowsingActivity.class)).setup().get();
        idle();
        // Taps the options-menu item with id 24; the next two lines prove that it started the
        // settings screen for a result.
        assertTrue(shadowOf(browser).clickMenuItem(24));
        request = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(LanbeTorSettingsActivity.class.getName(), request.intent.getComponent().getClassName());
        // The settings are built from the very intent the browser sent, so every extra it passed
        // reaches them.
        LanbeTorSettingsActivity settings = Robolectric.buildActivity(LanbeTorSettingsActivity.class,
                request.intent).setup().get();
        idle();
        return settings;
    }

    /** Back from the settings (the screen is not a task root): the browser gets their result. */
    private void back(LanbeTorSettingsActivity settings) {
        // Finishing alone does not reach the browser here, so the result code and intent that the
        // settings set are delivered by hand, paired with the original request intent.
        settings.finish();
        idle();
        shadowOf(browser).receiveResult(request.intent, shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
        idle();
    }

    /** Taps the row of a preference in the screen's list. */
    private static void click(Activity activity, ListView list, String key) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only Preference items with the key match; headers and other rows are skipped.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    private static void click(LanbeTorSettingsActivity settings, String key) {
        click(settings, settings.getListView(), key);
    }

    /** The titles of the browser's sliding menu rows. */
    private List<String> menuTitles() {
        ListView list = (ListView) browser.findViewById(R.id.slidingmenu_list);
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = (TextView) adapter.getView(i, null, list).findViewById(R.id.viewtitle);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void aTabTurnedOffLeavesTheBrowserAndTheLastOneStays() {
        // Three tabs are stored, so after two are turned off the third tap hits the last one left.
        store("tabs", "albumtab,songtab,videotab");
        LanbeTorSettingsActivity settings = openFromBrowser();
        String videos = browser.getString(R.string.videos_title);
        assertTrue(menuTitles().toString(), menuTitles().contains(videos));

        click(settings, "use_video_browser");
        click(settings, "use_album_browser");
        // Unticking the only tab left is refused: a MinBrowsersDialog shows and the box stays
        // ticked.
        click(settings, "use_song_browser");

        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused instanceof MinBrowsersDialog && refused.isShowing());
        assertTrue(((CheckBoxPreference) settings.findPreference("use_song_browser")).isChecked());
        back(settings);

        // The result carries change_tabs set, and after back() the browser's menu lists only the
        // tab still on.
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("change_tabs", false));
        assertFalse(menuTitles().contains(videos));
        assertFalse(menuTitles().contains(browser.getString(R.string.albums_menu)));
        assertTrue(menuTitles().contains(browser.getString(R.string.tracks_menu)));
    }

    @Test
    public void theAlbumLayoutSetToGridShowsTheAlbumTabAsAGrid() {
        store("album_layout", "albumlist");
        // The home tab is the song list, so the albums tab is built fresh through the menu after
        // the layout changed.
        store("home_tab", "songtab");
        LanbeTorSettingsActivity settings = openFromBrowser();

        choose(settings, "album_layout", "albumgrid");
        back(settings);
        openTab(R.string.albums_menu);

        assertTrue(content() instanceof AlbumListHost);
        assertTrue(content().getView().findViewById(R.id.grid) instanceof GridView);
    }

    @Test
    public void shakeAndGaplessReachTheService() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so shake listening has a sensor to register on; no listener
        // exists before the tap.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Gapless is stored off, so the tap below turns it on.
        store("use_gapless", false);
        LanbeTorSettingsActivity settings = openFromBrowser();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        click(settings, "use_shake");
        click(settings, "use_gapless");

        // Exactly one listener: turning shake on once registers once, and PlayerSettings read
        // through the service then report both options on.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        assertTrue(PlayerSettings.create(service).isUseShake());
        assertTrue(PlayerSettings.create(service).isUseGapless());
    }

    @Test
    public void theMusicFolderPickedIsWhereTheFolderTabStarts() throws Exception {
        File music = TestHost.musicDir();
        LanbeTorSettingsActivity settings = openFromBrowser();

        click(settings, "music_folder");
        MusicFolderPreference pref = (MusicFolderPreference) settings.findPreference("music_folder");
        // The dialog belongs to the preference; ticking the activation box below is the first step
        // before its folder list is used.
        AlertDialog dialog = (AlertDialog) pref.getDialog();
        ((CheckBox) dialog.findViewById(R.id.music_folder_activation)).performClick();
        idle();
        ListView folders = (ListView) dialog.findViewById(android.R.id.list);
        // The folder list loads in the background, and each finished load leaves a new cursor
        // object, which is what the waits compare against.
        await(() -> pref.cursor != null);
        // Row 0 is clicked while the current folder has a parent, so the walk climbs until it
        // reaches the root, whose parent is null.
        while (pref.currentFolder.getParentFile() != null) {
            final android.database.Cursor shown = pref.cursor;
            folders.performItemClick(null, 0, 0);
            await(() -> pref.cursor != shown);
        }
        // Then it walks down by name: for /a/b/c the leading slash is cut and the rows a, b and c
        // are clicked in turn, each found through its FILE_NAME column; if two rows match, the
        // last one is used.
        for (String name : music.getPath().substring(1).split("/")) {
            final android.database.Cursor shown = pref.cursor;
            int row = -1;
            for (int i = 0; i < folders.getAdapter().getCount(); i++) {
                pref.cursor.moveToPosition(i);
                if (name.equals(pref.cursor.getString(pref.cursor.getColumnIndexOrThrow("FILE_NAME")))) {
                    row = i;
                }
            }
            assertTrue("no folder " + name + " in " + pref.currentFolder, row >= 0);
            folders.performItemClick(null, row, row);
            await(() -> pref.cursor != shown);
        }
        // Selects the folder now shown, then confirms the dialog so the preference stores it.
        dialog.findViewById(R.id.music_folder_select).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        back(settings);
        openTab(R.string.folders_menu);

        assertTrue(content() instanceof FolderBrowserFragment);
        assertEquals(music.getPath(), PlayerSettings.create(browser).getMusicFolder());
        // The title becomes a slash and the folder's own name, e.g. /music for a folder named
        // music; it is awaited because the folder content loads in the background.
        await(() -> ("/" + music.getName()).equals(String.valueOf(browser.getSupportActionBar().getTitle())));
    }

    @Test
    public void statisticsAreExportedFromHere() throws Exception {
        // Exports are written to LanbeTor/Stats under external storage.
        final File stats = new File(Environment.getExternalStorageDirectory(), "LanbeTor/Stats");
        LanbeTorSettingsActivity settings = openFromBrowser();

        choose(settings, "export_stats", "songbird");
        // Waits for exactly one exported file and a toast, since the export runs in the
        // background.
        await(() -> stats.list() != null && stats.list().length == 1 && ShadowToast.getLatestToast() != null);

        assertTrue(stats.list()[0].endsWith("_Songbird.xml"));
        // The toast's count is the number of songs that MusicUtils.getAllSongs returns.
        assertEquals(settings.getString(R.string.export_stats_done, MusicUtils.getAllSongs(settings, null).length),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLockScreenControlsWithoutALicenceOfferOnlyTheHeadsetOverride() throws Exception {
        // The lock-screen box starts unticked, so ticking it later raises the warning.
        store("lockscreen_android", false);
        // The system's record of media-button receivers, per process: emptied as a fresh device's.
        ReflectionHelpers.setStaticField(legacyHelper(), "sInstance", null);
        // Bound again after the reset so that the service registers against the emptied record.
        service = TestHost.bindPlaybackService();
        LanbeTorSettingsActivity settings = openFromBrowser();
        // Playback is started and confirmed before the headset box is toggled.
        MusicUtils.playAll(settings, MusicUtils.getAllSongs(settings, null), 0);
        idle();
        assertTrue(MediaPlaybackService.isPlaying());
        // After this tap no receiver is registered for the app.
        click(settings, "use_headset");
        assertFalse(mediaButtonReceiverRegistered());

        click(settings, "lockscreen_settings");
        // The lock-screen options are a nested screen shown as its own dialog, and its rows live
        // in that dialog's list, not the activity's.
        Dialog screen = ((PreferenceScreen) settings.findPreference("lockscreen_settings")).getDialog();
        ListView rows = (ListView) screen.findViewById(android.R.id.list);
        click(settings, rows, "lockscreen_android");
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof HeadsetOverrideWarningDialog && warning.isShowing());

        // Accepting the warning ticks the headset box again and registers the receiver, while the
        // media session stays absent or inactive.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(((CheckBoxPreference) settings.findPreference("use_headset")).isChecked());
        assertTrue(mediaButtonReceiverRegistered());
        MediaSession session = ReflectionHelpers.getField(service, "mediaSession");
        assertTrue(session == null || !session.isActive());
        // The box stays stored as ticked; a new start of the service still keeps the licence check.
        assertTrue(PlayerSettings.create(settings).isLockscreenAndroid());
        MediaPlaybackService restarted = TestHost.bindPlaybackService();
        session = ReflectionHelpers.getField(restarted, "mediaSession");
        assertTrue(session == null || !session.isActive());
        restarted.onDestroy();

        // The first tap unticks the stored box and the second ticks it and shows the warning
        // again; declining leaves the box unticked.
        click(settings, rows, "lockscreen_android");
        click(settings, rows, "lockscreen_android");
        warning = (AlertDialog) ShadowDialog.getLatestDialog();
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(((CheckBoxPreference) settings.findPreference("lockscreen_android")).isChecked());
    }

    private static Class<?> legacyHelper() {
        // Loaded by name through reflection from the test's class loader, which holds the Android
        // classes Robolectric provides.
        return ReflectionHelpers.loadClass(LanbeTorSettingsActivityTest.class.getClassLoader(),
                "android.media.session.MediaSessionLegacyHelper");
    }

    /** Whether the system sends the headset buttons to the app's MediaButtonIntentReceiver. */
    private static boolean mediaButtonReceiverRegistered() {
        // getHelper returns the process-wide instance that the lock-screen test clears through
        // sInstance; mSessions is keyed by media-button PendingIntents, and a match is any key
        // whose saved intent targets MediaButtonIntentReceiver.
        Object helper = ReflectionHelpers.callStaticMethod(legacyHelper(), "getHelper",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
        java.util.Map<PendingIntent, ?> sessions = ReflectionHelpers.getField(helper, "mSessions");
        for (PendingIntent pi : sessions.keySet()) {
            if (MediaButtonIntentReceiver.class.getName().equals(
                    shadowOf(pi).getSavedIntent().getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aReportIsWrittenUnderTheLanbeTorFolderAndOfferedByMail() throws Exception {
        File base = new File(Environment.getExternalStorageDirectory(), "LanbeTor");
        // mkdirs returns false when the folder already exists, so this fails if it was left
        // behind.
        assertTrue(base.mkdirs());
        LanbeTorSettingsActivity settings = openFromBrowser();

        click(settings, "send_report");
        // Other started activities are skipped, and the report screen is built from the intent the
        // settings sent.
        Intent intent = started(SendReportActivity.class.getName());
        final SendReportActivity report = Robolectric.buildActivity(SendReportActivity.class, intent).setup().get();
        ((CheckBox) report.findViewById(R.id.sendreport_includelogs)).setChecked(true);
        report.findViewById(R.id.sendreport_ok).performClick();
        // The report is prepared in the background; the wait ends when a chooser is the next
        // started activity, which is peeked at so it stays queued.
        await(() -> shadowOf(report).peekNextStartedActivity() != null
                && Intent.ACTION_CHOOSER.equals(shadowOf(report).peekNextStartedActivity().getAction()));

        // The chooser wraps the mail intent, and the first entry in the mail's stream list is the
        // log file.
        Intent mail = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        List<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        File log = new File(base, "log_ppo.txt");
        assertEquals(Uri.fromFile(log), files.get(0));
        String text = new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8");
        // The log must hold both markers, and its whole text is the failure message.
        assertTrue(text, text.contains("a cc: ") && text.contains("Gapless: true"));
    }

    @Test
    public void theLicencesShowAndTheStoreItemsSayTheStoreIsMissing() {
        LanbeTorSettingsActivity settings = openFromBrowser();

        click(settings, "ppo_licenses");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // With activity checking on, starting an intent that no activity answers throws, so the
        // store items take their failure path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String key : new String[] { "rate_lanbetor", "get_other_skins", "download_dsp_pack" }) {
            // Reset for each key so each assertion sees that key's own toast; the key itself is
            // the failure message.
            ShadowToast.reset();
            click(settings, key);
            assertEquals(key, settings.getString(R.string.google_ps_failure), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aNightSkinTakesItsStartTimeFromThePicker() throws Exception {
        LanbeTorSettingsActivity settings = openFromBrowser();
        final ListPreference night = (ListPreference) settings.findPreference("prefnightskin");
        // The night-skin choices fill in after a background load, so two entries are awaited
        // before use.
        await(() -> night.getEntryValues().length == 2);
        // The start-time row stays disabled until a night skin is chosen.
        assertFalse(settings.findPreference("nighttime_skin_start").isEnabled());

        choose(settings, "prefnightskin", "ppo");
        click(settings, "nighttime_skin_start");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker as a user would before OK; hour and minute are stored separately.
        picker.updateTime(22, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        PlayerSettings prefs = PlayerSettings.create(settings);
        assertEquals("ppo", prefs.getNightSkin());
        assertEquals(22, prefs.getNighttimeStartHour());
        assertEquals(30, prefs.getNighttimeStartMinutes());
    }
}
