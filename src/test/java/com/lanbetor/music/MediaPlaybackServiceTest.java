/*
 * Drives the music playback service end to end under Robolectric, through the same client binding
 * and binder interface an activity uses, and checks queueing, seeking, shuffle and repeat, headset
 * and call handling, restoring after a restart, the notification, the widget, the launcher and
 * streaming. setUp binds both the service and a client connection, then reads the media store's
 * music ids sorted by title; tearDown undoes both. Simulated time moves only when the main looper
 * is idled, so each action whose effect is posted is followed by an idle, and a timed idle lets a
 * song finish or a press window lapse. Started command intents do not run by themselves under
 * Robolectric, so deliverCommands hands them to the service.
 */
package com.lanbetor.music;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanbetor.music.host.TestHost;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackServiceTest {

    private Context app;
    private MediaPlaybackService service;
    /**
     * Client binding from MusicUtils.bindToService; tearDown passes it back to unbind.
     */
    private ContextHolder token;
    /** The sample songs' ids, ordered by title. */
    private long[] songs;
    /**
     * Read from MusicUtils.service only after the looper has run, so the connection callback has
     * already set it.
     */
    private IPlaybackService s;

    @Before
    public void setUp() {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        service = TestHost.bindPlaybackService();
        token = MusicUtils.bindToService(app, null);
        // The client's connection callback is posted to the main looper; without this idle,
        // MusicUtils.service would still be unset on the next line.
        ShadowLooper.idleMainLooper();
        s = MusicUtils.service;
        // Only rows flagged as music are taken, sorted by title, so songs[0], songs[1] and
        // songs[2] are the first three titles; several tests need at least three.
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_id" }, "is_music=1", null, "title");
        songs = MusicUtils.getSongListForCursor(c);
        c.close();
    }

    @After
    public void tearDown() {
        MusicUtils.unbindFromService(token);
        // queueAndPositionComeBackAfterARestart replaces the service field, so this destroys
        // whichever instance the test left in it.
        service.onDestroy();
    }

    /**
     * Queues the first three titles starting at index 0 and idles so the play request has taken
     * effect; the returned ids are compared with getQueueIds.
     */
    private long[] playThree() {
        long[] three = { songs[0], songs[1], songs[2] };
        MusicUtils.playAll(app, three, 0);
        ShadowLooper.idleMainLooper();
        return three;
    }

    /** Hands the service the command intents started since the last call, as the system would. */
    private void deliverCommands() {
        // Idle first, so broadcasts and posted work that start commands have run before the
        // started-service queue is read.
        ShadowLooper.idleMainLooper();
        Intent i;
        // Drains every recorded service start; intents for other components are dropped, and only
        // those naming MediaPlaybackService reach onStartCommand, each with start id 1.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (i.getComponent() != null
                    && MediaPlaybackService.class.getName().equals(i.getComponent().getClassName())) {
                service.onStartCommand(i, 0, 1);
            }
        }
        // Idle again, so work the commands post is done before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private boolean reallyPlaying() {
        // Asks the shadow media player rather than the service's own flag, so a service that
        // reports playing while its player is stopped fails the check.
        return shadowOf(service.player.mediaPlayer).isReallyPlaying();
    }

    /** Lets the current song play to its end. */
    private void playToEnd() throws Exception {
        // Advances the clock by the time left plus a 100 ms margin; with duration 3000 and
        // position 1200 that is 1900 ms, enough for completion to fire.
        ShadowLooper.idleMainLooper(s.duration() - s.position() + 100, MILLISECONDS);
    }

    @Test
    public void playsAQueueOfThreeSongsPausesResumesAndSkips() throws Exception {
        long[] three = playThree();
        assertTrue(s.isPlaying());
        assertTrue(reallyPlaying());
        assertArrayEquals(three, s.getQueueIds());
        assertEquals(songs[0], MusicUtils.getCurrentAudioId());

        s.pause();
        assertFalse(s.isPlaying());
        assertFalse(reallyPlaying());
        s.play();
        assertTrue(reallyPlaying());

        // next moves to index 1 and songs[1]; prev then returns to songs[0] with the player still
        // running.
        s.next();
        assertEquals(1, s.getQueuePosition());
        assertEquals(songs[1], s.getTrackId());
        s.prev();
        assertEquals(songs[0], s.getTrackId());
        assertTrue(reallyPlaying());
    }

    @Test
    public void seekMovesWithinTheSong() throws Exception {
        playThree();
        long d = s.duration();
        assertTrue(d > 2000);
        // The song is longer than 2000 ms, so 1500 is inside it; after a further 200 ms of
        // simulated time the position reads 1700, showing it follows the clock while playing.
        s.seek(1500);
        ShadowLooper.idleMainLooper();
        assertEquals(1500, s.position());
        assertTrue(reallyPlaying());
        ShadowLooper.idleMainLooper(200, MILLISECONDS);
        assertEquals(1700, s.position());
    }

    @Test
    public void shufflePlaysEverySongOnceAndStopsAtTheEnd() throws Exception {
        playThree();
        // With three songs, the starting track plus two next calls must give three distinct ids if
        // shuffle visits each song once.
        s.setShuffleMode(MediaPlaybackService.SHUFFLE_NORMAL);
        assertEquals(MediaPlaybackService.SHUFFLE_NORMAL, s.getShuffleMode());
        Set<Long> heard = new HashSet<Long>();
        heard.add(s.getTrackId());
        s.next();
        heard.add(s.getTrackId());
        s.next();
        heard.add(s.getTrackId());
        assertEquals(3, heard.size());
        // The end of a shuffled queue without repeat stops.
        playToEnd();
        assertFalse(s.isPlaying());
    }

    @Test
    public void repeatAllWrapsAndRepeatCurrentReplays() throws Exception {
        playThree();
        s.setRepeatMode(MediaPlaybackService.REPEAT_ALL);
        assertEquals(MediaPlaybackService.REPEAT_ALL, s.getRepeatMode());
        // From the last index, REPEAT_ALL wraps to 0 at the end; REPEAT_CURRENT then replays index
        // 0; REPEAT_NONE at index 2 stops and stays at 2.
        s.setQueuePosition(2);
        playToEnd();
        assertEquals(0, s.getQueuePosition());
        assertTrue(reallyPlaying());

        s.setRepeatMode(MediaPlaybackService.REPEAT_CURRENT);
        playToEnd();
        assertEquals(0, s.getQueuePosition());
        assertTrue(reallyPlaying());

        s.setRepeatMode(MediaPlaybackService.REPEAT_NONE);
        s.setQueuePosition(2);
        playToEnd();
        assertFalse(s.isPlaying());
        assertEquals(2, s.getQueuePosition());
    }

    @Test
    public void headsetButtonTogglesPauseAndDoublePressSkips() throws Exception {
        // With double press enabled, one press followed by 500 ms without another toggles pause;
        // two presses inside that window skip to songs[1], and playback is running again
        // afterwards.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("headset_use_db_press", true).commit();
        playThree();
        pressHeadset();
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        deliverCommands();
        assertFalse(s.isPlaying());

        pressHeadset();
        pressHeadset();
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        deliverCommands();
        assertEquals(songs[1], s.getTrackId());
        assertTrue(s.isPlaying());
    }

    private void pressHeadset() {
        // Down time and event time both use the simulated uptime, so press timing is measured
        // against the same clock the looper advances.
        long now = SystemClock.uptimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPhoneCallPausesAndItsEndResumes() throws Exception {
        playThree();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Going off-hook pauses at once; returning to idle resumes only after the looper runs,
        // hence the 100 ms idle before checking.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(s.isPlaying());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        assertTrue(s.isPlaying());
        assertTrue(reallyPlaying());
    }

    @Test
    public void queueAndPositionComeBackAfterARestart() throws Exception {
        // Leaves a known state before the restart: index 1, paused, at 1000 ms; the new instance
        // must restore the queue, index, track and position, and stay paused.
        long[] three = playThree();
        s.next();
        s.pause();
        s.seek(1000);
        ShadowLooper.idleMainLooper();
        service.onDestroy();

        service = TestHost.bindPlaybackService();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(three, service.getQueueIds());
        assertEquals(1, service.getQueuePosition());
        assertEquals(songs[1], service.getTrackId());
        assertEquals(1000, service.position());
        assertFalse(MediaPlaybackService.isPlaying());
    }

    @Test
    public void anIdThatNoSongHasIsRefused() throws Exception {
        // 987654 matches no song in the store, so nothing plays and the track id reads -1.
        MusicUtils.playAll(app, new long[] { 987654 }, 0);
        ShadowLooper.idleMainLooper();
        assertFalse(s.isPlaying());
        assertEquals(-1, s.getTrackId());
    }

    @Test
    public void theNotificationShowsTheSongOpensThePlayerAndGoesOnQuit() throws Exception {
        playThree();
        // The foreground notification carries the track name as its title and a content intent
        // aimed at MediaPlaybackActivity.
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(s.getTrackName(), shadowOf(n).getContentTitle().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MediaPlaybackActivity.class.getName(), open.getComponent().getClassName());

        // Quitting stops the music and takes the notification away.
        MusicUtils.quit(app);
        assertFalse(reallyPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
    }

    @Test
    public void aStreamFromTheLocalServerPlays() throws Exception {
        // The same file is served over the local server that TestHost starts, so the stream has a
        // duration longer than 2000 ms, as checked below.
        File song = new File(TestHost.musicDir(), "The Wires/Night Drive/01 Night Drive.mp3");
        try (TestHost.StreamServer server = TestHost.serveStream(song)) {
            // A browser's VIEW of the address, started where the package manager resolves it.
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(server.url), "audio/mpeg")
                    .addCategory(Intent.CATEGORY_BROWSABLE);
            // Resolves the activity the package manager would pick for a browsable audio VIEW,
            // checks it is StreamStarter, then starts that activity explicitly.
            ActivityInfo target = app.getPackageManager().resolveActivity(view, 0).activityInfo;
            assertEquals(StreamStarter.class.getName(), target.name);
            StreamStarter starter = Robolectric.buildActivity(StreamStarter.class,
                    view.setClassName(target.packageName, target.name)).setup().get();
            ShadowLooper.idleMainLooper();

            // The server saw exactly one request; the service's file path is the stream address;
            // the starter finishes itself after starting an activity that resolves to
            // MediaPlaybackActivity.
            assertEquals(1, server.requests);
            assertTrue(s.isPlaying());
            assertTrue(reallyPlaying());
            assertEquals(server.url, s.getFilePath());
            assertTrue(s.duration() > 2000);
            assertTrue(starter.isFinishing());
            Intent viewer = shadowOf(starter).getNextStartedActivity();
            assertEquals(MediaPlaybackActivity.class.getName(),
                    app.getPackageManager().resolveActivity(viewer, 0).activityInfo.name);
        }
    }

    @Test
    public void aStreamOpenedAfterTheQueuePlayedToItsEndPlays() throws Exception {
        // Playing past the last index leaves the service stopped; a stream opened from that state
        // must still play.
        playThree();
        s.setQueuePosition(2);
        playToEnd();
        assertFalse(s.isPlaying());
        File song = new File(TestHost.musicDir(), "The Wires/Night Drive/01 Night Drive.mp3");
        try (TestHost.StreamServer server = TestHost.serveStream(song)) {
            // The class is set directly here, so no resolution step runs.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(server.url)).setClass(app, StreamStarter.class);
            Robolectric.buildActivity(StreamStarter.class, view).setup();
            ShadowLooper.idleMainLooper();

            assertEquals(server.url, s.getFilePath());
            assertTrue(s.isPlaying());
            assertTrue(reallyPlaying());
        }
    }

    @Test
    public void theWidgetShowsTheSongAndItsButtonsDriveTheService() throws Exception {
        // Creates one widget instance; after playback starts, its title shows the current track
        // name.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(MediaAppWidgetProvider.class, R.layout.appwidget);
        playThree();
        View widget = widgets.getViewFor(id);
        assertEquals(s.getTrackName(), ((TextView) widget.findViewById(R.id.title)).getText().toString());

        widget.findViewById(R.id.control_next).performClick();
        deliverCommands();
        assertEquals(songs[1], s.getTrackId());
        // The view is fetched again, since the widget is redrawn after the next command; the title
        // then tracks the new song.
        widgets.getViewFor(id).findViewById(R.id.control_pause).performClick();
        deliverCommands();
        assertFalse(s.isPlaying());
        assertEquals(s.getTrackName(),
                ((TextView) widgets.getViewFor(id).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void removingTheLastSongOfAShuffledQueueKeepsTheShuffleOrderOnTheNewSong() throws Exception {
        // The shuffle order is random: each round has an even chance of showing the fault.
        for (int round = 0; round < 12; round++) {
            // Each round queues three songs, shuffles, goes to the last index and removes it, then
            // expects index 0 with songs[1] next; twelve rounds at one in two each leave a 1 in
            // 4096 chance that none meets the case.
            playThree();
            s.setShuffleMode(MediaPlaybackService.SHUFFLE_NORMAL);
            s.setQueuePosition(2);
            s.removeTracks(2, 2);
            assertEquals(0, s.getQueuePosition());
            assertEquals(songs[1], s.getNextTrackId());
            // Shuffle is switched off so the next round begins with it off.
            s.setShuffleMode(MediaPlaybackService.SHUFFLE_NONE);
        }
    }

    @Test
    public void unpluggingTheHeadsetPausesAndConnectingOneResumes() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("headset_auto_start", true).commit();
        playThree();
        // Each broadcast below is followed by deliverCommands, so any command it starts reaches
        // the service before the check; the headset service is destroyed at the end.
        HeadsetMicroService headset = Robolectric.buildService(HeadsetMicroService.class).create().get();
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        deliverCommands();
        assertFalse(s.isPlaying());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        deliverCommands();
        assertTrue(s.isPlaying());

        // So does a Bluetooth headset connecting, when its auto-start is on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("headset_bt_auto_start", true).commit();
        s.pause();
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_CONNECTED));
        deliverCommands();
        assertTrue(s.isPlaying());
        headset.onDestroy();
    }

    @Test
    public void theLauncherAskingForAutoshuffleFillsAPartyShuffle() throws Exception {
        // A launcher start whose autoshuffle extra is the string "true" must leave the service in
        // SHUFFLE_AUTO with a non-empty queue and a valid current track.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("autoshuffle", "true");
        Robolectric.buildActivity(MusicBrowserActivity.class, launch).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(MediaPlaybackService.SHUFFLE_AUTO, s.getShuffleMode());
        assertTrue(s.getQueueSize() > 0);
        assertTrue(s.getTrackId() >= 0);
    }
}
