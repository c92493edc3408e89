package com.lanbetor.music.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanbetor.music.ContextHolder;
import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MediaPlaybackService;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.host.TestHost;
import com.lanbetor.music.settings.LanbeTorSettingsActivity;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's lock screen: with the "lockscreen_lanbetor" setting on and the sample songs playing, the
 * screen going off with the keyguard up opens it over the keyguard.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private Application app;
    private MediaPlaybackService playback;
    /**
     * Handle returned by MusicUtils.bindToService; tearDown passes it back to unbindFromService.
     */
    private ContextHolder token;
    /**
     * The service proxy that MusicUtils holds once the bind connects; every assertion compares the
     * lock screen against it.
     */
    private IPlaybackService s;
    /**
     * Stays null unless startLockService found a LockScreenService intent, which is why tearDown
     * checks it before destroying.
     */
    private ServiceController<LockScreenService> lockService;

    @Before
    public void setUp() {
        // Process-wide caches of the lock screen: a new process (each test) starts without them.
        ReflectionHelpers.setStaticField(KeyguardHelper.class, "keyguardManager", null);
        ReflectionHelpers.setStaticField(WidgetLockerController.class, "instance", null);
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        // Must come before bindToService: this registers the binder that Robolectric's bindService
        // hands back, and without it the bind gets no binder.
        playback = TestHost.bindPlaybackService();
        token = MusicUtils.bindToService(app, null);
        // The connection callback is posted to the main looper, so MusicUtils.service is only set
        // once the looper has run.
        ShadowLooper.idleMainLooper();
        s = MusicUtils.service;
    }

    @After
    public void tearDown() {
        if (lockService != null) {
            lockService.destroy();
        }
        MusicUtils.unbindFromService(token);
        // bindService returns the service itself rather than a controller, so it is destroyed by
        // calling onDestroy directly.
        playback.onDestroy();
    }

    private void play(boolean lockScreenSetting) {
        // commit writes synchronously, so the setting is in place before playback starts on the
        // next lines.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("lockscreen_lanbetor", lockScreenSetting).commit();
        // Plays the whole library from index 0, which is why the tests expect queue position 0 and
        // a track number of "1/n".
        MusicUtils.playAll(app, MusicUtils.getAllSongs(app, null), 0);
        ShadowLooper.idleMainLooper();
    }

    /** Starts the lock screen service if the player asked for it, as the system would. */
    private LockScreenService startLockService() {
        Intent started;
        // Each call takes the next recorded start and removes it. Starts of other services are
        // skipped and lost, and null means the queue ran dry.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (LockScreenService.class.getName().equals(started.getComponent().getClassName())) {
                // Runs the service's create and then a start with flags 0 and start id 1, as the
                // system would.
                lockService = Robolectric.buildService(LockScreenService.class, started).create().startCommand(0, 1);
                return lockService.get();
            }
        }
        return null;
    }

    private void keyguard(boolean locked, boolean screenOn) {
        // The keyguard being up is reported through the shadow's restricted-input mode.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(locked);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(screenOn);
    }

    /** The next activity started of the given class, waiting for the service's threads; null if none. */
    private Intent started(Class<?> activity, long waitMs) throws Exception {
        // The deadline is wall-clock time. Because of the do-while, a waitMs of 0 still makes
        // exactly one pass, which the call test relies on.
        long end = System.currentTimeMillis() + waitMs;
        do {
            ShadowLooper.idleMainLooper();
            Intent next;
            // Activities of other classes started in the meantime are taken off the queue and
            // dropped.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (activity.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            // Gives the service's other threads time to post their work before the next pass.
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Turns the screen off with the keyguard up; returns the intent of the lock screen it opens. */
    private Intent screenOff() throws Exception {
        keyguard(true, false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The lock screen may open after the broadcast's work has crossed threads, so this allows
        // up to 3000 ms.
        return started(LockScreenActivity.class, 3000);
    }

    private ActivityController<LockScreenActivity> open(Intent intent) {
        // setup runs create, start and resume. The idle afterwards runs whatever those posted,
        // such as filling in the song's fields.
        ActivityController<LockScreenActivity> c = Robolectric.buildActivity(LockScreenActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** Plays the samples with the setting on, turns the screen off and opens the lock screen. */
    private LockScreenActivity lockScreen() throws Exception {
        play(true);
        assertNotNull("the player starts the lock screen service", startLockService());
        Intent intent = screenOff();
        assertNotNull("the lock screen opens", intent);
        return open(intent).get();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for up to 5000 ms. The final assert checks once more, so a condition
        // that turns true just at the deadline still passes.
        long end = System.currentTimeMillis() + 5000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.call());
    }

    private static String text(LockScreenActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void touch(View v, int action, float x, float y, long down, long at) {
        // Meta state 0 means a touch with no modifier keys held.
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void screenOffWhilePlayingOpensTheLockScreenShowingTheSong() throws Exception {
        LockScreenActivity a = lockScreen();
        assertEquals(s.getTrackName(), text(a, R.id.title));
        assertEquals(s.getArtistName(), text(a, R.id.artist));
        assertEquals(s.getAlbumName(), text(a, R.id.album));
        assertEquals("1/" + s.getQueueSize(), text(a, R.id.tracknum));
    }

    @Test
    public void withTheSettingOffScreenOffOpensNothing() throws Exception {
        // With the setting off, the song still plays, but no lock screen service is asked for and
        // screen-off opens nothing.
        play(false);
        assertTrue(s.isPlaying());
        assertNull(startLockService());
        assertNull(screenOff());
    }

    @Test
    public void turningTheSettingOnWhilePlayingStartsTheLockScreen() throws Exception {
        play(false);
        assertNull(startLockService());
        // Turns the setting on through the settings screen instead of writing the preference
        // directly.
        LanbeTorSettingsActivity settings = Robolectric.buildActivity(LanbeTorSettingsActivity.class).setup().get();
        PreferenceScreen screen = (PreferenceScreen) settings.findPreference("lockscreen_settings");
        Preference setting = settings.findPreference("lockscreen_lanbetor");
        ListAdapter rows = screen.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // The setting is matched by identity among the screen's rows, and clicking its row
            // does what a tap on it would.
            if (rows.getItem(i) == setting) {
                screen.onItemClick(null, null, i, rows.getItemId(i));
            }
        }
        assertTrue(((CheckBoxPreference) setting).isChecked());
        assertNotNull(startLockService());
        assertNotNull(screenOff());
    }

    @Test
    public void playPauseActsOnTheService() throws Exception {
        LockScreenActivity a = lockScreen();
        View button = a.findViewById(R.id.control_pause);
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(s.isPlaying());
        // null means no stop of any service was recorded, so pausing from the lock screen leaves
        // its service running.
        assertNull("the lock screen keeps its service while it shows", shadowOf(app).getNextStoppedService());
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(s.isPlaying());
    }

    @Test
    public void nextAndPreviousChangeTheSongShown() throws Exception {
        LockScreenActivity a = lockScreen();
        String first = text(a, R.id.title);
        a.findViewById(R.id.control_next).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, s.getQueuePosition());
        assertEquals(s.getTrackName(), text(a, R.id.title));
        assertNotEquals(first, text(a, R.id.title));
        a.findViewById(R.id.control_prev).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, s.getQueuePosition());
        assertEquals(first, text(a, R.id.title));
    }

    @Test
    public void holdingNextScansForwardAndHoldingPreviousBack() throws Exception {
        LockScreenActivity a = lockScreen();
        // Pausing and seeking to 0 make the position after the hold a measure of scanning alone.
        s.pause();
        s.seek(0);
        View next = a.findViewById(R.id.control_next);
        long down = SystemClock.uptimeMillis();
        touch(next, MotionEvent.ACTION_DOWN, 1, 1, down, down);
        next.setPressed(true);
        next.performLongClick();
        // Advances the main looper's clock by 100 ms and runs what falls due. The check below
        // passes for any scan rate that reaches 900 ms in that time.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        next.setPressed(false);
        touch(next, MotionEvent.ACTION_UP, 1, 1, down, SystemClock.uptimeMillis());
        ShadowLooper.idleMainLooper();
        long scanned = s.position();
        assertTrue("scanned to " + scanned, scanned >= 900);

        View prev = a.findViewById(R.id.control_prev);
        down = SystemClock.uptimeMillis();
        touch(prev, MotionEvent.ACTION_DOWN, 1, 1, down, down);
        prev.setPressed(true);
        prev.performLongClick();
        // The hold on previous is shorter (50 ms). It only needs to move back within the same
        // song, and the queue must stay at index 0.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        prev.setPressed(false);
        touch(prev, MotionEvent.ACTION_UP, 1, 1, down, SystemClock.uptimeMillis());
        ShadowLooper.idleMainLooper();
        assertTrue(s.position() < scanned);
        assertEquals(0, s.getQueuePosition());
    }

    @Test
    public void shuffleAndRepeatActOnTheService() throws Exception {
        LockScreenActivity a = lockScreen();
        assertEquals(0, s.getShuffleMode());
        a.findViewById(R.id.control_shuffle).performClick();
        // The modes are numbers: shuffle goes from 0 to 1 here.
        assertEquals(1, s.getShuffleMode());
        View repeat = a.findViewById(R.id.control_repeat);
        // From 0, repeat clicks run 0 → 2 → 1 → 0, as the next assertions trace.
        repeat.performClick();
        assertEquals(2, s.getRepeatMode());
        repeat.performClick();
        // Repeating the current song turns shuffle off.
        assertEquals(1, s.getRepeatMode());
        assertEquals(0, s.getShuffleMode());
        repeat.performClick();
        assertEquals(0, s.getRepeatMode());
    }

    @Test
    public void ratingIsShownAndSetFromTheLockScreen() throws Exception {
        play(true);
        // The rating is set before the lock screen opens, to check that the bar shows the stored
        // value.
        s.setRating(3);
        await(() -> s.getRating() == 3);
        LockScreenActivity a = lockScreen();
        RatingBar bar = (RatingBar) a.findViewById(R.id.rating);
        await(() -> bar.getRating() == 3f);
        long t = SystemClock.uptimeMillis();
        // The last pixel inside the bar's right padding selects its highest rating, which the test
        // expects to be 5.
        float x = bar.getWidth() - bar.getPaddingRight() - 1;
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, t, t);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, t, t + 10);
        await(() -> s.getRating() == 5);
    }

    @Test
    public void swipingSkipsSongs() throws Exception {
        LockScreenActivity a = lockScreen();
        View root = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // A right-to-left drag from x 300 to 10 over 40 ms skips forward. The mirrored drag below
        // goes back to index 0.
        touch(root, MotionEvent.ACTION_DOWN, 300, 200, t, t);
        touch(root, MotionEvent.ACTION_MOVE, 150, 200, t, t + 20);
        touch(root, MotionEvent.ACTION_UP, 10, 200, t, t + 40);
        ShadowLooper.idleMainLooper();
        assertEquals(1, s.getQueuePosition());
        t = SystemClock.uptimeMillis();
        touch(root, MotionEvent.ACTION_DOWN, 10, 200, t, t);
        touch(root, MotionEvent.ACTION_MOVE, 150, 200, t, t + 20);
        touch(root, MotionEvent.ACTION_UP, 300, 200, t, t + 40);
        ShadowLooper.idleMainLooper();
        assertEquals(0, s.getQueuePosition());
    }

    @Test
    public void theSliderUnlocksAndTheLockScreenCloses() throws Exception {
        // Stored before the lock screen is built, so the activity shows the slider when it is
        // created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lockscreen_exit_mode", "slider").commit();
        LockScreenActivity a = lockScreen();
        View slider = a.findViewById(R.id.lockscreen_exit_tab);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // The left tab's handle (after its arrow).
        View handle = ((android.view.ViewGroup) slider).getChildAt(1);
        // Targets the centre of the left tab's handle.
        float y = handle.getTop() + handle.getHeight() / 2f;
        float x = handle.getLeft() + handle.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(slider, MotionEvent.ACTION_DOWN, x, y, t, t);
        // Two moves drag the handle to the middle and then to 2 px from the right edge. No
        // ACTION_UP is sent, so the unlock must happen during the drag itself.
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, y, t, t + 20);
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() - 2, y, t, t + 40);
        assertTrue(a.isFinishing());
    }

    @Test
    public void theClockShowsTheTime() throws Exception {
        LockScreenActivity a = lockScreen();
        String time = DateFormat.getTimeFormat(app).format(new Date());
        // A prefix check, so the view may show the time without whatever the locale's format
        // appends after it.
        assertTrue(time + " vs " + text(a, R.id.dateTime), time.startsWith(text(a, R.id.dateTime)));
        assertEquals(DateFormat.format("EEE, MMM d", new Date()).toString(), text(a, R.id.dateText));
        assertEquals(View.VISIBLE, a.findViewById(R.id.dateTime).getVisibility());
    }

    @Test
    public void aCallHandsBackAndTheLockScreenReturnsAfter() throws Exception {
        play(true);
        startLockService();
        ActivityController<LockScreenActivity> c = open(screenOff());
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and then off-hook stand for a call being answered while the lock screen shows.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        ShadowLooper.idleMainLooper();
        assertTrue("the lock screen gives way to the call", c.get().isFinishing());
        // Zero wait makes started() do one pass: no DismissActivity may already be queued.
        assertNull("without dismissing the keyguard", started(DismissActivity.class, 0));
        // Runs the finished activity's remaining lifecycle, so its cleanup is done before the call
        // ends.
        c.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        // The call ends with the screen off: the lock screen comes back.
        keyguard(true, false);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Finding the relaunch with a zero wait means the idle call state must have started it at
        // once.
        c = open(started(LockScreenActivity.class, 0));
        assertEquals(s.getTrackName(), text(c.get(), R.id.title));

        // A second call ends with the screen on over the keyguard: it is dismissed, as the user was past it.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        ShadowLooper.idleMainLooper();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        // This time the screen is on over the keyguard when the call ends, so DismissActivity is
        // expected instead of the lock screen.
        keyguard(true, true);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Intent dismiss = started(DismissActivity.class, 0);
        assertNotNull(dismiss);
        DismissActivity d = Robolectric.buildActivity(DismissActivity.class, dismiss).setup().get();
        // The user getting past the keyguard is what lets DismissActivity finish.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertTrue(d.isFinishing());
    }

    @Test
    public void systemLockScreenControlsFollowTheSetting() throws Exception {
        play(false);
        // The setting is on by default, but without a licence the service's start leaves the controls off.
        MediaSession session = ReflectionHelpers.getField(playback, "mediaSession");
        assertTrue(session == null || !session.isActive());
        // As the settings toggle does for a licensed user.
        s.enableLockScreenControl();
        session = ReflectionHelpers.getField(playback, "mediaSession");
        assertTrue(session.isActive());
        s.disableLockScreenControl();
        assertFalse(session.isActive());
        // Disabling both deactivates the session and clears the field, so enabling again must
        // build a new one.
        assertNull(ReflectionHelpers.getField(playback, "mediaSession"));
        s.enableLockScreenControl();
        session = ReflectionHelpers.getField(playback, "mediaSession");
        assertTrue(session.isActive());
        PlaybackState state = ReflectionHelpers.getField(session, "mPlaybackState");
        assertEquals(PlaybackState.STATE_PLAYING, state.getState());
        // The system lock screen's buttons reach the session through its binder.
        Object binder = ReflectionHelpers.getField(session, "mCbStub");
        // Calls the session's binder as a remote controller would. The arguments are a caller
        // package, a pid of 1 and a uid of 1000.
        ReflectionHelpers.callInstanceMethod(binder, "onPause",
                ReflectionHelpers.ClassParameter.from(String.class, "com.android.systemui"),
                ReflectionHelpers.ClassParameter.from(int.class, 1),
                ReflectionHelpers.ClassParameter.from(int.class, 1000));
        ShadowLooper.idleMainLooper();
        assertFalse(s.isPlaying());
        ReflectionHelpers.callInstanceMethod(binder, "onNext",
                ReflectionHelpers.ClassParameter.from(String.class, "com.android.systemui"),
                ReflectionHelpers.ClassParameter.from(int.class, 1),
                ReflectionHelpers.ClassParameter.from(int.class, 1000));
        ShadowLooper.idleMainLooper();
        // The binder's next command moves the queue from index 0 to 1.
        assertEquals(1, s.getQueuePosition());
    }
}
