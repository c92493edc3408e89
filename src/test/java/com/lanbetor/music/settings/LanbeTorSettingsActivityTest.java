package com.lanbetor.music.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbetor.music.BrowsingActivity;
import com.lanbetor.music.MediaPlaybackService;
import com.lanbetor.music.R;
import com.lanbetor.music.host.TestHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen, opened as the browser opens it, on the sample songs. */
@RunWith(RobolectricTestRunner.class)
public class LanbeTorSettingsActivityTest {

    private MediaPlaybackService service;
    private BrowsingActivity browser;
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

    /** Opens the browser, then the settings from its menu, as the user does. */
    private LanbeTorSettingsActivity openFromBrowser() {
        browser = Robolectric.buildActivity(BrowsingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowsingActivity.class)).setup().get();
        idle();
        assertTrue(shadowOf(browser).clickMenuItem(24));
        request = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(LanbeTorSettingsActivity.class.getName(), request.intent.getComponent().getClassName());
        LanbeTorSettingsActivity settings = Robolectric.buildActivity(LanbeTorSettingsActivity.class,
                request.intent).setup().get();
        idle();
        return settings;
    }

    /** Back from the settings (the screen is not a task root): the browser gets their result. */
    private void back(LanbeTorSettingsActivity settings) {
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
        store("tabs", "albumtab,songtab,videotab");
        LanbeTorSettingsActivity settings = openFromBrowser();
        String videos = browser.getString(R.string.videos_title);
        assertTrue(menuTitles().toString(), menuTitles().contains(videos));

        click(settings, "use_video_browser");
        click(settings, "use_album_browser");
        click(settings, "use_song_browser");

        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused instanceof MinBrowsersDialog && refused.isShowing());
        assertTrue(((CheckBoxPreference) settings.findPreference("use_song_browser")).isChecked());
        back(settings);

        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("change_tabs", false));
        assertFalse(menuTitles().contains(videos));
        assertFalse(menuTitles().contains(browser.getString(R.string.albums_menu)));
        assertTrue(menuTitles().contains(browser.getString(R.string.tracks_menu)));
    }
}
