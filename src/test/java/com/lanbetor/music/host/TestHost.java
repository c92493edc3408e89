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

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.jaudiotagger.audio.AudioFileIO;

import org.lanbetor.host.HostMediaProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import com.lanbetor.music.MediaPlaybackService;
import com.lanbetor.music.artwork.ArtworkService;

import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.util.DataSource;

public final class TestHost {

    /** Folder of the sample songs, under the test resources. */
    public static final String SAMPLE_FOLDER = "music";

    /** The pictures the web's stand-in (org.lanbetor.host.ArtServer) answers from: an album, an artist, a genre. */
    public static final File ART_DIR = new File("src/test/resources/art").getAbsoluteFile();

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

    /**
     * With native graphics, loads them on this thread before the app's background tasks draw: the
     * buffer classes native code looks up once, from the first thread that needs them, are not
     * found from a background thread and the JVM aborts.
     */
    public static void loadNativeGraphics() {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.ByteArrayOutputStream());
        bitmap.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        android.graphics.BitmapFactory.decodeByteArray(new byte[1], 0, 1);
        new android.graphics.Matrix().mapPoints(new float[2]);
    }

    /** Registers the MediaStore stand-in filled from musicDir(). */
    public static HostMediaProvider setUp() {
        return setUp(musicDir());
    }

    /** Registers the MediaStore stand-in filled from the given folder. */
    public static HostMediaProvider setUp(File musicDir) {
        final Context context = RuntimeEnvironment.getApplication();
        // A new process: the favourites store and the smart playlists are read again from this
        // application's settings.
        ReflectionHelpers.setStaticField(com.lanbetor.music.cache.ArtworkCache.class, "instance", null);
        ReflectionHelpers.setStaticField(com.lanbetor.music.playlist.PlaylistManager.class, "instance", null);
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

    /**
     * A small HTTP server on the loopback address that serves one file, as a radio station serves
     * its stream. Robolectric's MediaPlayer plays the server's URL by fetching it from the server
     * and reading the duration of what it got; close() stops the server.
     */
    public static final class StreamServer implements Closeable {
        private final HttpServer server;
        /** The stream's address. */
        public final String url;
        /** How many times the stream was fetched. */
        public volatile int requests;

        StreamServer(final File file) throws IOException {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    requests++;
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
            });
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream.mp3";
            final DataSource source = DataSource.toDataSource(url);
            ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
                @Override
                public ShadowMediaPlayer.MediaInfo get(DataSource requested) {
                    return source.equals(requested) ? fetch() : null;
                }
            });
        }

        /** Downloads the stream and reads its duration; null when it cannot be had. */
        private ShadowMediaPlayer.MediaInfo fetch() {
            try {
                File copy = File.createTempFile("stream", ".mp3");
                try (InputStream in = new URL(url).openStream()) {
                    Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                double seconds = AudioFileIO.read(copy).getAudioHeader().getPreciseTrackLength();
                copy.delete();
                return new ShadowMediaPlayer.MediaInfo((int) Math.round(seconds * 1000), 0);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }

    /** Serves the file at a loopback URL that Robolectric's MediaPlayer can play. */
    public static StreamServer serveStream(File file) throws IOException {
        return new StreamServer(file);
    }
}
