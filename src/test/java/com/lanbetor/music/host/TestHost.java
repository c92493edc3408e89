/*
 * Host stand-in, not part of the app: sets up what a device would have before the app starts.
 * Call TestHost.setUp() (in a test's @Before, or in the start runner) to register the MediaStore
 * stand-in (org.lanbetor.host.HostMediaProvider) for the authority "media", fill it by scanning
 * the music folder, and give Robolectric's MediaPlayer the duration of each scanned file so that
 * it can play them. The folder is the one named by the system property "lanbetor.music.dir"
 * (e.g. mvn -B test -Dlanbetor.music.dir=/path/to/music), else the sample songs shipped in
 * src/test/resources/music.
 */
package com.lanbetor.music.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.net.URL;

import org.lanbetor.host.HostMediaProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.lanbetor.music.MediaPlaybackService;
import com.lanbetor.music.artwork.ArtworkService;

import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.util.DataSource;

public final class TestHost {

    /** Folder of the sample songs, under the test resources. */
    public static final String SAMPLE_FOLDER = "music";

    private TestHost() {
    }

    /** The music folder: the system property's, else the samples'. */
    public static File musicDir() {
        String dir = System.getProperty(HostMediaProvider.DIR_PROPERTY);
        if (dir != null && dir.length() > 0) {
            return new File(dir).getAbsoluteFile();
        }
        URL url = TestHost.class.getClassLoader().getResource(SAMPLE_FOLDER);
        if (url != null && "file".equals(url.getProtocol())) {
            try {
                return new File(url.toURI());
            } catch (Exception e) {
                // Fall through to the source folder.
            }
        }
        return new File("src/test/resources/" + SAMPLE_FOLDER).getAbsoluteFile();
    }

    /** Registers the MediaStore stand-in filled from musicDir(). */
    public static HostMediaProvider setUp() {
        return setUp(musicDir());
    }

    /** Registers the MediaStore stand-in filled from the given folder. */
    public static HostMediaProvider setUp(File musicDir) {
        final Context context = RuntimeEnvironment.getApplication();
        // A device's shared storage is mounted; Robolectric reports it removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With the property set, onCreate scans its folder; else this scans the one given.
        HostMediaProvider provider = Robolectric.setupContentProvider(HostMediaProvider.class,
                MediaStore.AUTHORITY);
        provider.setScanListener(new HostMediaProvider.ScanListener() {
            @Override
            public void onScanned(String path, Uri uri, long durationMs) {
                registerDuration(context, path, uri, durationMs);
            }
        });
        registerScanned(context);
        String property = System.getProperty(HostMediaProvider.DIR_PROPERTY);
        if (property == null || !new File(property).getAbsoluteFile().equals(musicDir.getAbsoluteFile())) {
            provider.scanFolder(musicDir);
        }
        return provider;
    }

    /** Gives the MediaPlayer shadow the duration of every song and video already scanned. */
    private static void registerScanned(Context context) {
        Uri[] tables = { MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI };
        for (Uri table : tables) {
            Cursor c = context.getContentResolver().query(table,
                    new String[] { "_id", "_data", "duration" }, null, null, null);
            if (c == null) {
                continue;
            }
            try {
                while (c.moveToNext()) {
                    registerDuration(context, c.getString(1),
                            Uri.withAppendedPath(table, String.valueOf(c.getLong(0))), c.getLong(2));
                }
            } finally {
                c.close();
            }
        }
    }

    /** The service opens a song by its path or by its content URI: both get the duration. */
    private static void registerDuration(Context context, String path, Uri uri, long durationMs) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) durationMs, 0);
        if (path != null) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), info);
    }

    /**
     * Starts the playback service as the system would and hands its binder to the bindService calls
     * that name it, which Robolectric otherwise answers with no binder. Returns the running service.
     */
    public static MediaPlaybackService bindPlaybackService() {
        bindService(ArtworkService.class);
        return bindService(MediaPlaybackService.class);
    }

    /** Creates the app's service of the given class and answers bindService calls for it with its binder. */
    public static <T extends Service> T bindService(Class<T> serviceClass) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, serviceClass);
        T service = Robolectric.buildService(serviceClass, intent).create().get();
        IBinder binder = service.onBind(intent);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(context, serviceClass), binder);
        return service;
    }
}
