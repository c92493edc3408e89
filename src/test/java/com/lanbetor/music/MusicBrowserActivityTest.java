/*
 * Launches the launcher activity under Robolectric with stored preferences shaped like an older
 * install, or with none, and checks what the start does to the settings and the favourites. setUp
 * prepares the host and binds the playback service before each test. launch() builds the activity
 * through its whole lifecycle and drains the main looper, so work it posted has run before any
 * assertion. Results are read back through PlayerSettings, ArtworkCache and the shadow's record of
 * started activities.
 */
package com.lanbetor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.lanbetor.music.cache.ArtworkCache;
import com.lanbetor.music.cache.FavoriteEntry;
import com.lanbetor.music.host.TestHost;
import com.lanbetor.music.settings.PlayerSettings;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MusicBrowserActivityTest {

    @Before
    public void setUp() {
        TestHost.setUp();
        TestHost.bindPlaybackService();
    }

    private MusicBrowserActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume in order, and the idle after it runs whatever
        // those steps posted to the main thread.
        MusicBrowserActivity activity = Robolectric.buildActivity(MusicBrowserActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void upgradeFrom313PutsComposerAfterAlbumAndOpensTheLibrary() {
        // Version 313 with a tab list that lacks the composer tab: after the upgrade the composer
        // tab must sit right after the album tab, and the launcher must hand over to
        // BrowsingActivity and finish itself.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("version", 313).putString("tabs", "albumtab,genretab").commit();

        MusicBrowserActivity activity = launch();

        assertEquals(Arrays.asList(R.id.albumtab, R.id.composertab, R.id.genretab),
                PlayerSettings.create(activity).getTabs());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowsingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upgradeWithAnUnreadableLastFavouriteGivesTheSeededPlaylistItsOwnId() {
        // Saved by an older version: an album, then an entry whose title holds the separator "^".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("version", 299).putString("fav_list", "FAV{0^-1^Night Drive^1^Night Drive^1^-1}"
                        + "~FAV{1^-1^Up^Down^2^Up^Down^2^-1}").commit();

        launch();

        // Two entries come back, not three. The saved album survives, the entry with extra
        // separators is not among them, and the seeded playlist is added with a target id that
        // differs from the album's.
        FavoriteEntry[] favourites = ArtworkCache.getInstance(RuntimeEnvironment.getApplication()).toArray();
        assertEquals(2, favourites.length);
        assertEquals("Night Drive", favourites[0].getTitle());
        assertEquals("Road Trip", favourites[1].getTitle());
        assertTrue("both favourites have id " + favourites[0].getTargetId(),
                favourites[0].getTargetId() != favourites[1].getTargetId());
    }

    @Test
    public void firstLaunchSeedsFavouritesWithTheExistingPlaylist() {
        // No stored settings at all counts as a first launch, and the only favourite is then the
        // library's existing playlist.
        launch();

        FavoriteEntry[] favourites = ArtworkCache.getInstance(RuntimeEnvironment.getApplication()).toArray();
        assertEquals(1, favourites.length);
        assertEquals("Road Trip", favourites[0].getTitle());
    }
}
