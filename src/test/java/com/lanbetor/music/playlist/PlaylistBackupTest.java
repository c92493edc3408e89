/*
 * Backs up the Road Trip playlist, deletes it from MediaStore, and brings it back by name through
 * the settings screen's restore preference. The backup file must already exist once the playlist
 * browser has started and settled. The restored playlist must then hold the same song ids in the
 * same order as before the delete.
 */
package com.lanbetor.music.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.provider.MediaStore;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.host.TestHost;
import com.lanbetor.music.settings.LanbeTorSettingsActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Playlists are backed up to M3U files under LanbeTor/Playlists and restored by name from the settings. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistBackupTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.bindPlaybackService();
    }

    @Test
    public void roadTripBackedUpAndRestoredByNameHasTheSameSongs() {
        // The app's playlist folder, as the launcher's first start makes it (StorageFolderSetup does that
        // once per process, and each test has fresh storage).
        new File(Environment.getExternalStorageDirectory(), "LanbeTor/Playlists").mkdirs();
        // The file check comes right after this browser starts and settles, so the backup has to
        // be written during that start.
        PlaylistBrowserActivity browser = Robolectric.buildActivity(PlaylistBrowserActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        PlaylistTabTest.settle();
        long roadTrip = MusicUtils.getPlaylistId(browser, "Road Trip");
        // Read before the delete, to serve as the reference the restored playlist is compared
        // against.
        long[] songs = MusicUtils.getSongListForPlaylist(browser, roadTrip, null);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "LanbeTor/Playlists/Road Trip.m3u.ppo").isFile());

        // Removes the playlist row by its id, so the backup file is the only way the playlist can
        // come back.
        browser.getContentResolver().delete(
                ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, roadTrip), null, null);
        LanbeTorSettingsActivity settings = Robolectric.buildActivity(LanbeTorSettingsActivity.class).setup().get();
        PlaylistTabTest.settle();
        Preference restore = settings.findPreference("restore_playlists");
        // Calls the change listener directly, passing the playlist name as the new value, instead
        // of going through the preference's own dialog.
        restore.getOnPreferenceChangeListener().onPreferenceChange(restore, "Road Trip");
        PlaylistTabTest.settle();

        long restored = MusicUtils.getPlaylistId(settings, "Road Trip");
        assertTrue(restored >= 0);
        // Comparing the Arrays.toString forms checks both the song ids and their order.
        assertEquals(Arrays.toString(songs), Arrays.toString(MusicUtils.getSongListForPlaylist(settings, restored, null)));
    }
}
