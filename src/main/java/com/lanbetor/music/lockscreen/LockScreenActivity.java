/*
 * Runs a music lock screen shown over the system keyguard: it reads player settings once in
 * onCreate to pick the layout, exit control, volume-key behaviour, clock, artwork size and screen
 * timeout, then binds to the playback service in onStart and fills title, artist, album, counter,
 * art and rating from it. Taps, held buttons, volume keys and swipes become calls on
 * playbackService, which is nulled in onStop and checked before each use. The lifecycle callbacks
 * and onWindowFocusChanged share the flags firstFocus, paused, finishRequested and ignoreFocusLoss
 * to decide whether losing the window means the lock screen should finish and dismiss the
 * keyguard. onDestroy undoes what onCreate set up (receivers, workers, scheduler, bitmaps,
 * timeout, mute), except what onRetainNonConfigurationInstance hands to the next instance.
 */
package com.lanbetor.music.lockscreen;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanbetor.music.ButtonActionListener;
import com.lanbetor.music.ContextHolder;
import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.RepeatingButtonHandler;
import com.lanbetor.music.artwork.ArtLoadRequest;
import com.lanbetor.music.artwork.ArtLoader;
import com.lanbetor.music.artwork.ArtworkKey;
import com.lanbetor.music.artwork.ArtworkLoader;
import com.lanbetor.music.drawable.GravityDrawable;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.rows.WidgetIds;
import com.lanbetor.music.settings.PlayerSettings;
import com.lanbetor.music.widgets.UnlockTabListener;
import com.lanbetor.music.widgets.UnlockTabProxy;

import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LockScreenActivity extends Activity
{
    /**
     * Stays true until the window first gains focus; onPause, onStop and onConfigurationChanged
     * treat anything before that as part of starting up rather than as the user leaving.
     */
    private boolean firstFocus = true;
    /**
     * Set in onPause and cleared in onResume; a focus loss only counts toward finishing while this
     * is true.
     */
    private boolean paused = false;
    /**
     * Set when focus is lost while the activity is resumed and cleared when focus comes back.
     */
    private boolean focusLost = false;
    private boolean showClock;
    private boolean backKeyMovesToBack;
    private boolean volumeKeysSeekMode;
    private boolean volumeKeysEnabled;
    /**
     * Set once a volume key has been held past 400 ms in skip mode, so that releasing it does not
     * also skip a track.
     */
    private boolean volumeKeyRepeating;
    /**
     * Reverse-mode counterpart of volumeKeyRepeating, with a 600 ms threshold; set once a held key
     * has skipped, so the release does not also change the volume.
     */
    private boolean seekKeyRepeating;
    /**
     * True when the lock screen audio mode setting is "music"; the slider's right tab then
     * reflects music volume instead of the ringer mode.
     */
    boolean musicStream;
    private boolean useArtCache;
    private boolean silentMode;
    boolean vibrateMode;
    boolean vibrateEnabled;
    /**
     * Guards dismissLockScreen so that DismissActivity is started at most once by this instance.
     */
    private boolean dismissStarted = false;
    private SkinHelper styleFactory;
    private ArtLoader albumArtWorker;
    private GestureDetector swipeDetector;
    /**
     * While true, dispatchTouchEvent keeps touches away from the swipe detector.
     */
    boolean swipeDisabled;
    /**
     * A value of -1 means no volume key press is in progress; the first ACTION_DOWN records the
     * time, and later repeats are measured against it.
     */
    private long lastVolumeKeyTime;
    private long lastSeekKeyTime;
    /**
     * Down time of a gesture that arrived while swiping was disabled; the rest of that gesture is
     * kept from the detector even after swiping is enabled again.
     */
    private long lastTouchDownTime;
    TextView titleView;
    TextView artistView;
    TextView albumView;
    private TextView trackCounterView;
    private TextView timeView;
    private TextView ampmView;
    private TextView dateView;
    ImageView artView;
    private ImageButton shuffleButton;
    private ImageButton repeatButton;
    RatingBar ratingBar;
    private ImageButton prevButton;
    private ImageButton playPauseButton;
    private ImageButton nextButton;
    private UnlockTabProxy slider;
    /**
     * Screen-off timeout in force before onCreate shortened it; -1 means onDestroy has nothing to
     * restore.
     */
    private int originalScreenTimeout;
    /**
     * Side in pixels of the square album art, computed in onCreate and passed in every ArtworkKey.
     */
    private int artworkSize;
    private int volumeLevel;

    /**
     * Posts message 1 to LockScreenService, the same message onPause and onStop post when the lock
     * screen goes away.
     */
    public static void stopLockService()
    {
        LockScreenService.postMessage(1);
    }

    /*
     * Message ID constants
     */
    private static final int FETCH_ALBUM_ART = 2;
    /**
     * Sent at once from onStart when binding to the service returns no holder.
     */
    private static final int REFRESH = 1;
    private static final int DISMISS = 456788;
    private static final int REFRESH_PROGRESS = 521452;
    private static final int REFRESH_CLOCK = 3;

    /*
     * Bitmaps kept for recycling
     */
    Bitmap scaledBitmap;
    /**
     * These bitmaps are recycled and nulled in onDestroy.
     */
    Bitmap previousBitmap;
    Bitmap cachedBitmap;
    Bitmap fallbackBitmap;
    /**
     * Background image passed to the next instance through onRetainNonConfigurationInstance and
     * read back in onCreate; onDestroy recycles it only if it is not being retained.
     */
    Bitmap retainedBitmap;
    boolean artHidden;

    /*
     * Background handling
     */
    View backgroundView;
    Drawable wallpaper;
    /**
     * Set in onRetainNonConfigurationInstance so that onDestroy of this instance leaves the
     * retained bitmap and the WidgetLockerController suspension in place for the next one.
     */
    boolean retainResources;
    boolean blurBackground;
    /**
     * Created only when the background setting is "artist"; otherwise it stays null, which is why
     * its uses are null-checked.
     */
    ArtworkLoader artistArtWorker;

    /*
     * Helpers
     */
    AudioManager audioManager;
    /**
     * True when the music stream volume is zero; onDestroy unmutes the music stream if it is set.
     */
    boolean muted;
    /**
     * Marks that this lock screen is ending; it blocks a second back-key move, decides whether
     * onStop dismisses, and is cleared again in onStart.
     */
    boolean finishRequested = false;
    /**
     * Set when the window lost focus while paused with the screen still on, so that loss does not
     * end the lock screen; while set, dismissLockScreen does not start DismissActivity.
     */
    boolean ignoreFocusLoss = false;
    boolean keyboardOpened = false;
    boolean keepScreenOn = false;
    boolean returnedFromFocus = false;
    /**
     * Playback position in ms at which a held prev/next scan started; it is shifted by a track's
     * duration whenever the scan crosses into another track.
     */
    long seekBase = 0L;
    /**
     * Shift last sent to the service as a seek; new seeks are sent only after the shift has grown
     * by more than 250 ms.
     */
    long lastSeekDelta;
    long trackDuration;
    /**
     * Single background thread that runs rating fetches off the UI thread; it is shut down in
     * onDestroy.
     */
    ScheduledExecutorService scheduler;
    /**
     * Latest scheduled rating fetch, kept so that a newer track change can cancel it.
     */
    private Future<?> pendingRatingRequest;
    private ContextHolder contextHolder;
    private WidgetIds themeResources;
    private PlayerSettings settings;
    /**
     * Each listener and receiver below is constructed with this activity.
     */
    private RatingBar.OnRatingBarChangeListener ratingChangeListener = new RatingChangeListener(this);
    private UnlockTabListener sliderListener = new ModeChangeListener(this);
    private View.OnClickListener prevClickListener = new PreviousClickListener(this);
    private View.OnClickListener nextClickListener = new NextClickListener(this);
    private ButtonActionListener prevRepeatListener = new PositionChangeListener(this);
    private ButtonActionListener nextRepeatListener = new SeekChangeListener(this);
    private View.OnClickListener shuffleClickListener = new ShuffleClickListener(this);
    private View.OnClickListener repeatClickListener = new RepeatClickListener(this);
    private View.OnClickListener playPauseClickListener = new PlayPauseClickListener(this);
    private View.OnTouchListener textTouchListener = new SelectionTouchListener(this);
    private BroadcastReceiver playstateReceiver = new MetaChangeReceiver(this);
    private ServiceConnection serviceConnection = new PlaybackServiceConnection(this);
    /**
     * Created during field initialisation, so it is bound to the thread that constructs the
     * activity; the clock refresh and the art loaders post to it.
     */
    final Handler uiHandler = new LockScreenHandler(this);
    private BroadcastReceiver screenOnReceiver = new LockScreenOnReceiver(this);
    BroadcastReceiver callStartReceiver = new CallStartReceiver(this);
    private BroadcastReceiver callPendingReceiver = new CallPendingReceiver(this);
    /**
     * Null until the service is connected and again after onStop.
     */
    IPlaybackService playbackService;

    /*
     * Seeks backwards while the previous button is held, moving into the
     * previous track when the start of the current one is passed.
     */
    void scanBackward(int repeatCount, long delta)
    {
        // Each call passes how long the button has been held (delta, in ms) and how many repeats
        // have fired; the seek distance grows with delta.
        IPlaybackService service = playbackService;
        try {
            if (service != null) {
                // The first call of a hold only records the start position and resets the
                // throttle; nothing is seeked yet.
                if (repeatCount == 0) {
                    seekBase = playbackService.position();
                    lastSeekDelta = 0L;
                } else {
                    long shift;
                    // Example: held 3000 ms gives 30000 ms of shift; held 7000 ms gives 50000 +
                    // 2000 × 40 = 130000 ms.
                    if (delta < 5000L) {
                        // 10x speed for the first 5 seconds
                        shift = delta * 10L;
                    } else {
                        // 40x speed after that
                        shift = 50000L + (delta - 5000L) * 40L;
                    }
                    long newPosition = seekBase - shift;
                    // Past the start of the track, step to the previous one and add its duration
                    // to both values, so the scan continues backwards from its end. Example:
                    // seekBase 20000 and shift 30000 give -10000; with a 180000 ms track that
                    // becomes 170000, with seekBase 200000.
                    if (newPosition < 0L) {
                        playbackService.prev();
                        trackDuration = playbackService.duration();
                        seekBase += trackDuration;
                        newPosition += trackDuration;
                    }
                    // Only seek once the shift has grown by more than 250 ms since the last seek,
                    // which limits service calls; a negative repeatCount forces the seek
                    // regardless.
                    if (shift - lastSeekDelta > 250L || repeatCount < 0) {
                        playbackService.seek(newPosition);
                        lastSeekDelta = shift;
                    }
                }
            }
        } catch (RemoteException ex) {
        }
    }

    /*
     * Seeks forwards while the next button is held, moving into the next
     * track when the end of the current one is reached.
     */
    void scanForward(int repeatCount, long delta)
    {
        IPlaybackService service = playbackService;
        try {
            if (service != null) {
                if (repeatCount == 0) {
                    seekBase = playbackService.position();
                    lastSeekDelta = 0L;
                } else {
                    long shift;
                    if (delta < 5000L) {
                        // 10x speed for the first 5 seconds
                        shift = delta * 10L;
                    } else {
                        // 40x speed after that
                        shift = 50000L + (delta - 5000L) * 40L;
                    }
                    long newPosition = seekBase + shift;
                    // Duration is read again on every call because a track change during the scan
                    // alters it.
                    trackDuration = playbackService.duration();
                    // At or past the end, step to the next track and subtract the old duration.
                    // Example: duration 200000, seekBase 190000 and shift 30000 give 220000, which
                    // becomes 20000 in the next track, with seekBase -10000.
                    if (newPosition >= trackDuration) {
                        playbackService.next();
                        seekBase -= trackDuration;
                        newPosition -= trackDuration;
                    }
                    if (shift - lastSeekDelta > 250L || repeatCount < 0) {
                        playbackService.seek(newPosition);
                        lastSeekDelta = shift;
                    }
                }
            }
        } catch (RemoteException ex) {
        }
    }

    /**
     * Reads the current sound state into muted, silentMode, vibrateMode and vibrateEnabled and
     * sets the slider's right-hand hint to match; updateVibrateToggle then turns these fields into
     * the tab state.
     */
    final void updateSoundState()
    {
        if (musicStream) {
            volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // A volume of zero (or less) counts as muted; any other level counts as sound on.
            if (volumeLevel <= 0) {
                muted = true;
            } else {
                muted = false;
            }

            slider.setRightHintText(muted ? getString(R.string.lockscreen_sound_off_label)
                    : getString(R.string.lockscreen_sound_on_label));
        } else {
            int ringer = audioManager.getRingerMode();

            // Vibrate ringer: vibration is in use, so the right tab is shown as enabled with the
            // "vibrate on" hint.
            if (ringer == AudioManager.RINGER_MODE_VIBRATE) {
                vibrateMode = true;
                vibrateEnabled = true;

                slider.setRightHintText(getString(R.string.lockscreen_vibrate_on_label));
            } else if (ringer == AudioManager.RINGER_MODE_SILENT) {
                silentMode = true;
                vibrateEnabled = true;
                slider.setRightHintText(getString(R.string.lockscreen_silent_on_label));
            } else {
                // Normal ringer: the ringer vibrate setting decides whether the tab offers vibrate
                // or silent mode, shown as not yet enabled.
                if (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)
                        == AudioManager.VIBRATE_SETTING_ON) {
                    vibrateMode = true;
                    vibrateEnabled = false;
                    slider.setRightHintText(getString(R.string.lockscreen_vibrate_off_label));
                } else {
                    silentMode = true;
                    vibrateEnabled = false;
                    slider.setRightHintText(getString(R.string.lockscreen_silent_off_label));
                }
            }
        }
    }

    /**
     * The right tab is on when silent or vibrate mode is engaged, or when music is muted. Example:
     * in music mode with volume 0, muted is true, so the tab is on.
     */
    final void updateVibrateToggle()
    {
        boolean enabled = ((silentMode || vibrateMode) && vibrateEnabled) || muted;
        slider.setRightTabState(enabled);
    }

    /**
     * Every call sets finishRequested and finishes; DismissActivity is started only when focus
     * loss is not being ignored, the keyguard and auto unlock settings are both on, and no dismiss
     * has started yet.
     */
    final void dismissLockScreen()
    {
        if (!ignoreFocusLoss && settings.isEnableKeyguard() && settings.isAutoUnlock() &&
                !dismissStarted) {
            Context c = getApplicationContext();

            // WakeLockHelper.acquireScreenLock is called before the dismiss activity is started.
            WakeLockHelper.acquireScreenLock(c);
            Intent i = new Intent(c, DismissActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context, not from an activity; NO_HISTORY keeps DismissActivity off the
            // back stack.
            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(i);
            dismissStarted = true;
        }

        finishRequested = true;
        finish();
    }

    /**
     * Repeat mode 2 shows the pressed icon, mode 1 (repeat current track) its own icon, and any
     * other value the plain icon; a RemoteException leaves the icon as it is.
     */
    final void updateRepeatIcon()
    {
        if (playbackService != null) {
            try {
                int mode = playbackService.getRepeatMode();
                if (mode == 2) {
                    repeatButton.setImageResource(themeResources.repeatPressedIcon);
                } else if (mode == 1) {
                    repeatButton.setImageResource(themeResources.repeatCurrentIcon);
                } else {
                    repeatButton.setImageResource(themeResources.repeatIcon);
                }
            } catch (RemoteException ex) {
            }
        }
    }

    /**
     * Shuffle mode 0 shows the plain icon; any other value shows the pressed one.
     */
    final void updateShuffleIcon()
    {
        if (playbackService != null) {
            try {
                if (playbackService.getShuffleMode() == 0) {
                    shuffleButton.setImageResource(themeResources.shuffleIcon);
                } else {
                    shuffleButton.setImageResource(themeResources.shufflePressedIcon);
                }
            } catch (RemoteException ex) {
            }
        }
    }

    /**
     * Toggles playback according to the service's current state, then redraws the button from the
     * state read afterwards.
     */
    void doPauseResume()
    {
        try {
            if (playbackService != null) {
                final boolean playing = playbackService.isPlaying();

                if (playing) {
                    playbackService.pause();
                } else {
                    playbackService.play();
                }
                updatePlayPauseIcon();
            }
        } catch (RemoteException ex) {
        }
    }

    /**
     * Shows the pause image while playing and the play image otherwise, including when no service
     * is bound.
     */
    final void updatePlayPauseIcon()
    {
        try {
            boolean playing = (playbackService != null && playbackService.isPlaying());
            if (playing) {
                playPauseButton.setImageResource(themeResources.pauseLargeSelector);
            } else {
                playPauseButton.setImageResource(themeResources.playLargeSelector);
            }
        } catch (RemoteException ex) {
        }
    }

    /**
     * Fills the track views from the service, starts the album and artist art loads, and schedules
     * a rating fetch; before the service is bound it does nothing, and a RemoteException dismisses
     * the lock screen.
     */
    final void refreshTrackInfo()
    {
        if (playbackService == null) {
            return;
        }

        try {
            String path = playbackService.getFilePath();

            // With no file path there is nothing to show, so the lock screen finishes.
            if (path == null) {
                Log.e("MediaPlaybackActivity", "Track is null");
                finish();
                return;
            }

            if (playbackService.getTrackId() < 0 && path.toLowerCase().startsWith("http://")) {
                if (trackCounterView != null) {
                    trackCounterView.setText("1/1");
                }

                titleView.setText(path);
                albumArtWorker.load(new ArtworkKey(-1, -1, null, null, useArtCache, artworkSize, false));
            } else {
                String artistName = playbackService.getArtistName();
                String artistString = MusicUtils.formatArtistName(this, artistName);

                artistView.setText(artistString);

                long albumId = 0;
                String albumName = null;
                albumName = playbackService.getAlbumName();
                albumId = playbackService.getAlbumId();

                // The "<unknown>" album name is replaced by the localized label, and the id is set
                // to -1 as in the stream case.
                if ("<unknown>".equals(albumName)) {
                    albumName = getString(R.string.unknown_album_name);
                    albumId = -1;
                }
                albumView.setText(albumName);

                String itemName = playbackService.getTrackName();

                // Without a track name the title falls back to the part after the last separator,
                // e.g. "/sdcard/music/song.mp3" gives "song.mp3"; a path with no separator is used
                // whole.
                if (itemName == null) {
                    int lastSlashPos = path.lastIndexOf(File.separator);

                    if (lastSlashPos == -1) {
                        itemName = path;
                    } else {
                        itemName = path.substring(lastSlashPos + 1);
                    }
                }
                titleView.setText(itemName);
                // Only the title is left selected, so it alone can scroll if its layout uses
                // marquee ellipsizing.
                titleView.setSelected(true);
                albumView.setSelected(false);
                artistView.setSelected(false);

                if (trackCounterView != null) {
                    // Queue position is zero-based and shown one-based; a negative position is
                    // shown as 1. Example: position 4 in a queue of 12 gives "5/12".
                    int trackNumInList = playbackService.getQueuePosition();
                    if (trackNumInList >= 0) {
                        trackNumInList = trackNumInList + 1;
                    } else {
                        trackNumInList = 1;
                    }

                    int totalQueue = playbackService.getQueueSize();
                    String queueString = trackNumInList + "/" + totalQueue;
                    trackCounterView.setText(queueString);
                }

                String trackPath = playbackService.getFilePath();
                long artistId = playbackService.getArtistId();

                // The last argument is true only while no cached bitmap is held.
                albumArtWorker.load(new ArtworkKey(albumId, artistId, artistName, trackPath, useArtCache,
                        artworkSize, cachedBitmap == null));

                if (artistArtWorker != null) {
                    artistArtWorker.enqueue(new ArtLoadRequest(artistId, artistName));
                }

                if (trackPath != null) {
                    IPlaybackService ps = playbackService;

                    if (ps != null) {
                        try {
                            // A pending fetch for an earlier track is cancelled, so after quick
                            // track changes only the latest fetch runs, 100 ms later on the
                            // scheduler thread.
                            if (pendingRatingRequest != null) {
                                pendingRatingRequest.cancel(true);
                            }
                            pendingRatingRequest = scheduler.schedule(new RatingFetchRunnable(this,
                                    ps), 100, TimeUnit.MILLISECONDS);
                        } catch (RejectedExecutionException e) {
                            Log.e("LockScreenActivity", "Failed to submit GET rating request: ", e);
                        }
                    }
                }
            }
        } catch (RemoteException ex) {
            dismissLockScreen();
        }
    }

    /**
     * Double tap: shows or hides the track info (title, artist, album and track counter).
     */
    final void toggleInfoControls()
    {
        // Visibility is toggled from the title's current state, and the other views follow it; the
        // track counter may be absent from the layout.
        int visibility = titleView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
        titleView.setVisibility(visibility);
        artistView.setVisibility(visibility);
        albumView.setVisibility(visibility);
        if (trackCounterView != null) {
            trackCounterView.setVisibility(visibility);
        }
    }

    /**
     * Mode 0 switches shuffle on and, if repeat mode is 1, moves repeat to mode 2 and redraws that
     * icon; modes 1 and 2 switch shuffle off; any other value is only logged, and the shuffle icon
     * is redrawn in all three cases.
     */
    void doToggleShuffle()
    {
        IPlaybackService service = playbackService;
        try {
            if (service != null) {
                int shuffle = playbackService.getShuffleMode();
                if (shuffle == 0) {
                    playbackService.setShuffleMode(1);
                    // repeating the current track does not combine with shuffle
                    if (playbackService.getRepeatMode() == 1) {
                        playbackService.setRepeatMode(2);
                        updateRepeatIcon();
                    }
                } else if (shuffle == 1 || shuffle == 2) {
                    playbackService.setShuffleMode(0);
                } else {
                    Log.e("MediaPlaybackActivity", "Invalid shuffle mode: " + shuffle);
                }
                updateShuffleIcon();
            }
        } catch (RemoteException ex) {
        }
    }

    /**
     * Cycles the repeat mode 0 → 2 → 1 → 0; entering mode 1 also switches shuffle off and redraws
     * its icon.
     */
    void doCycleRepeat()
    {
        IPlaybackService service = playbackService;
        try {
            if (service != null) {
                int mode = playbackService.getRepeatMode();
                if (mode == 0) {
                    playbackService.setRepeatMode(2);
                } else if (mode == 2) {
                    playbackService.setRepeatMode(1);
                    // repeating the current track turns shuffle off
                    if (playbackService.getShuffleMode() != 0) {
                        playbackService.setShuffleMode(0);
                        updateShuffleIcon();
                    }
                } else {
                    playbackService.setRepeatMode(0);
                }
                updateRepeatIcon();
            }
        } catch (RemoteException ex) {
        }
    }

    public final void updateClock()
    {
        // When the clock is hidden or its views are missing, it returns before scheduling, so no
        // refresh chain starts.
        if (!showClock || timeView == null || dateView == null) {
            return;
        }

        GregorianCalendar cal = new GregorianCalendar();
        Date date = cal.getTime();

        String timeString = DateFormat.getTimeFormat(getApplicationContext()).format(date);
        // The locale time format is split at its first space. Example: "10:42 PM" gives "10:42"
        // and " PM" (leading space kept), while "22:42" has no space and leaves ampm empty.
        int ampmPos = timeString.indexOf(" ");
        String ampm = "";

        if (ampmPos != -1) {
            ampm = timeString.substring(ampmPos);
            timeString = timeString.substring(0, ampmPos);
        }

        timeView.setText(timeString);
        ampmView.setText(ampm);
        String dateString = DateFormat.format("EEE, MMM d", date).toString();
        dateView.setText(dateString);

        // The next REFRESH_CLOCK is timed for the start of the next minute. Example: at second 37
        // the delay is (60 - 37) × 1000 = 23000 ms.
        int sec = cal.get(GregorianCalendar.SECOND);
        Message msg = uiHandler.obtainMessage(REFRESH_CLOCK);

        // Update the clock once per minute
        uiHandler.sendMessageDelayed(msg, (60 - sec) * 1000);
    }

    /**
     * Takes over key handling: with the volume override on, the volume keys skip or change volume;
     * media, D-pad and volume keys otherwise go through default dispatch; Back moves the task to
     * the back when there is no exit control; every other key is swallowed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean up = event.getAction() == KeyEvent.ACTION_UP;
        int keyCode = event.getKeyCode();

        if (volumeKeysEnabled) {
            // Skip mode, traced: a press records its time; an auto-repeat ACTION_DOWN more than
            // 400 ms later changes the volume and marks the key as repeating, and so does each
            // later repeat 400 ms after that. On release the track is skipped only if no repeat
            // fired, and the state is reset to -1.
            if (!volumeKeysSeekMode) {
                // Volume keys skip tracks when tapped and change the volume when held
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    IPlaybackService iService = playbackService;

                    // Without a bound service the key is reported as unhandled.
                    if (iService == null) {
                        return false;
                    }

                    if (up) {
                        if (!volumeKeyRepeating) {
                            try {
                                playbackService.next();
                            } catch (RemoteException ex) {
                            }
                        }
                        volumeKeyRepeating = false;
                        lastVolumeKeyTime = -1;
                    } else {
                        long currentTime = System.currentTimeMillis();

                        if (lastVolumeKeyTime == -1) {
                            lastVolumeKeyTime = currentTime;
                        } else if (currentTime - lastVolumeKeyTime > 400) {
                            volumeKeyRepeating = true;
                            lastVolumeKeyTime = currentTime;
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                        }
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    IPlaybackService iService = playbackService;

                    if (iService == null) {
                        return false;
                    }

                    if (up) {
                        if (!volumeKeyRepeating) {
                            try {
                                playbackService.prev();
                            } catch (RemoteException ex) {
                            }
                        }
                        volumeKeyRepeating = false;
                        lastVolumeKeyTime = -1;
                    } else {
                        long currentTime = System.currentTimeMillis();

                        if (lastVolumeKeyTime == -1) {
                            lastVolumeKeyTime = currentTime;
                        } else if (currentTime - lastVolumeKeyTime > 400) {
                            volumeKeyRepeating = true;
                            lastVolumeKeyTime = currentTime;
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                        }
                    }
                    return true;
                }
            } else {
                // Volume keys change the volume when tapped and skip tracks when held
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    IPlaybackService iService = playbackService;

                    if (iService == null) {
                        return false;
                    }

                    if (up) {
                        if (!seekKeyRepeating) {
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                        }
                        seekKeyRepeating = false;
                        lastSeekKeyTime = -1;
                    } else {
                        long currentTime = System.currentTimeMillis();

                        if (lastSeekKeyTime == -1) {
                            lastSeekKeyTime = currentTime;
                        } else if (currentTime - lastSeekKeyTime > 600) {
                            seekKeyRepeating = true;
                            lastSeekKeyTime = currentTime;
                            try {
                                playbackService.next();
                            } catch (RemoteException ex) {
                            }
                        }
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    IPlaybackService iService = playbackService;

                    if (iService == null) {
                        return false;
                    }

                    if (up) {
                        if (!seekKeyRepeating) {
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                        }
                        seekKeyRepeating = false;
                        lastSeekKeyTime = -1;
                    } else {
                        long currentTime = System.currentTimeMillis();

                        if (lastSeekKeyTime == -1) {
                            lastSeekKeyTime = currentTime;
                        } else if (currentTime - lastSeekKeyTime > 600) {
                            seekKeyRepeating = true;
                            lastSeekKeyTime = currentTime;
                            try {
                                playbackService.prev();
                            } catch (RemoteException ex) {
                            }
                        }
                    }
                    return true;
                }
            }
        }

        // These keys get the default handling, which also covers the volume keys when the override
        // is off.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_UNKNOWN || keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
                || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            return super.dispatchKeyEvent(event);
        } else if (backKeyMovesToBack && keyCode == KeyEvent.KEYCODE_BACK) {
            if (!finishRequested) {
                finishRequested = true;
                moveTaskToBack(true);
            }
        }

        // Any key not handled above is consumed and has no effect.
        return true;
    }

    /**
     * Touches always reach the views through super; the swipe detector sees them only while
     * swiping is enabled and the gesture differs from the one recorded while swiping was disabled.
     * Example: a gesture with down time T that started while swiping was disabled stays out of the
     * detector even after swiping is enabled, until a new down event starts a new gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if (swipeDetector != null) {
            if (swipeDisabled || event.getDownTime() == lastTouchDownTime) {
                lastTouchDownTime = event.getDownTime();
            } else {
                swipeDetector.onTouchEvent(event);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);

        // A hard keyboard opened after the first focus is flagged in keyboardOpened.
        if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            if (!firstFocus) {
                keyboardOpened = true;
            }
        } else if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
        }
    }

    @Override
    protected void onCreate(Bundle icicle)
    {
        // Settings are loaded first because every later step reads them.
        super.onCreate(icicle);

        Context c = getApplicationContext();

        settings = PlayerSettings.create(c);

        // With the keyguard setting on, the window is only shown over the keyguard; otherwise it
        // also dismisses the keyguard.
        if (settings.isEnableKeyguard()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                 | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        // Minimal timeout saves the current screen-off timeout and sets 5000 ms; any failure, such
        // as a refused settings write, leaves -1 so onDestroy restores nothing.
        if (settings.isMinimalTimeout()) {
            try {
                originalScreenTimeout = Settings.System.getInt(getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT);

                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                        5000);
            } catch (Exception e) {
                Log.e("LockScreenActivity", "Error: ", e);
                originalScreenTimeout = -1;
            }
        } else {
            originalScreenTimeout = -1;
        }

        // requestWindowFeature and the window flags are set before setupLockscreenWidget, the step
        // after which views are looked up.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFormat(PixelFormat.RGBA_8888);

        if (settings.isLockscreenFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        styleFactory = new SkinHelper(c, settings);

        int orientation = getResources().getConfiguration().orientation;
        String lockOrientation = settings.getLockOrientation();
        boolean widgetPlus = settings.isLockscreenWidgetPlus();
        int layoutOrientation;

        // A locked orientation also fixes the orientation the layout is built for; otherwise the
        // current one is used.
        if ("lock_portrait".equals(lockOrientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            layoutOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else if ("lock_landscape".equals(lockOrientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            layoutOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            layoutOrientation = orientation;
        }

        themeResources = styleFactory.setupLockscreenWidget(this, layoutOrientation);

        musicStream = "music".equals(settings.getLockscreenAudioMode());

        volumeKeysEnabled = settings.isOverrideVolumeControls();

        // The repeat flags start cleared and both key timers at -1, the "no press in progress"
        // value dispatchKeyEvent expects.
        if (volumeKeysEnabled) {
            volumeKeysSeekMode = settings.isOverrideVolumeControlsReverse();
            volumeKeyRepeating = false;
            seekKeyRepeating = false;
            lastVolumeKeyTime = -1;
            lastSeekKeyTime = -1;
            audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        }

        backgroundView = findViewById(themeResources.lockscreen);

        blurBackground = settings.isLockscreenBgGreyscale();

        // The wallpaper is fetched only when the layout has a background view; any failure is
        // logged and leaves the background unset.
        try {
            WallpaperManager wpm = WallpaperManager.getInstance(c);

            if (backgroundView != null && wpm != null) {
                wallpaper = wpm.getDrawable();
            }
        } catch (Exception e) {
            Log.e("LockScreenActivity", "Failed to set background: ", e);
        }

        // A bitmap handed over from the previous instance across a configuration change takes
        // precedence over the wallpaper as the background.
        retainedBitmap = (Bitmap)getLastNonConfigurationInstance();

        if (retainedBitmap != null) {
            Drawable drawable = new BitmapDrawable(getResources(), retainedBitmap);

            backgroundView.setBackgroundDrawable(new GravityDrawable(drawable, blurBackground));
        } else if (wallpaper != null) {
            backgroundView.setBackgroundDrawable(new GravityDrawable(wallpaper, blurBackground));
        }

        final WindowManager window = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

        artworkSize = -1;

        // With the plus layout or in landscape, art is a square sized from the display's height
        // (landscape) or width (portrait) minus padding. Example: a landscape height of 480 and
        // padding of 40 give 440.
        if (widgetPlus || orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int sizePadding = getResources().getDimensionPixelSize(
                    R.dimen.appwidget_album_art_plus_lockscreen_padding);

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                artworkSize = window.getDefaultDisplay().getHeight();
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                artworkSize = window.getDefaultDisplay().getWidth();
            }
            artworkSize -= sizePadding;

            LinearLayout wrapper = (LinearLayout)findViewById(themeResources.albumArtWrapper);

            if (wrapper != null) {
                wrapper.setLayoutParams(new LinearLayout.LayoutParams(artworkSize, artworkSize));
            }
        } else {
            // Otherwise it is the smaller of the two padded display sizes. Example: 480 × 800 with
            // paddings of 60 and 300 gives min(420, 500) = 420.
            Display display = window.getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            Resources resources = getResources();

            artworkSize = Math.min(width - resources.getDimensionPixelSize(
                    R.dimen.appwidget_album_art_large_lockscreen_padding_X), height - resources
                    .getDimensionPixelSize(R.dimen.appwidget_album_art_large_lockscreen_padding_Y));
        }

        // The album art loader runs on its own thread, started here and stopped in onDestroy; it
        // posts results to uiHandler.
        albumArtWorker = new ArtLoader(c, styleFactory, "album art worker", uiHandler);
        albumArtWorker.start();

        useArtCache = settings.isPreferEmbedded();
        String bg = settings.getLockscreenBg();

        // An artist background needs its own loader; ActivityRunnable is posted to the background
        // view so that it runs later on the UI thread rather than inside onCreate.
        if ("artist".equals(bg)) {
            artistArtWorker = new ArtworkLoader(c, "artist art worker", uiHandler);

            backgroundView.post(new ActivityRunnable(this));
        }

        artView = (ImageView) findViewById(themeResources.albumArt);

        Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        artView.setOnLongClickListener(new LongClickFadeListener(this, vibrator));

        artistView = (TextView) findViewById(themeResources.artist);
        artistView.setOnTouchListener(textTouchListener);

        titleView = (TextView) findViewById(themeResources.title);
        titleView.setOnTouchListener(textTouchListener);

        albumView = (TextView) findViewById(themeResources.album);
        albumView.setOnTouchListener(textTouchListener);

        playPauseButton = (ImageButton) findViewById(themeResources.controlPause);
        playPauseButton.setOnClickListener(playPauseClickListener);

        shuffleButton = (ImageButton) findViewById(themeResources.controlShuffle);
        shuffleButton.setOnClickListener(shuffleClickListener);

        repeatButton = (ImageButton) findViewById(themeResources.controlRepeat);
        repeatButton.setOnClickListener(repeatClickListener);

        trackCounterView = (TextView) findViewById(themeResources.trackNum);

        // A click on prev or next runs its click listener, while a held button is driven by
        // RepeatingButtonHandler, which reports repeats to the prev or next repeat listener.
        prevButton = (ImageButton) findViewById(themeResources.controlPrev);
        prevButton.setOnClickListener(prevClickListener);
        prevButton.setFocusable(true);
        prevButton.setLongClickable(true);

        RepeatingButtonHandler buttonHandler = new RepeatingButtonHandler(prevButton);

        buttonHandler.setRepeatListener(prevRepeatListener);
        prevButton.setOnLongClickListener(buttonHandler);
        prevButton.setOnTouchListener(buttonHandler);
        prevButton.setOnKeyListener(buttonHandler);

        nextButton = (ImageButton) findViewById(themeResources.controlNext);
        nextButton.setOnClickListener(nextClickListener);
        nextButton.setFocusable(true);
        nextButton.setLongClickable(true);

        buttonHandler = new RepeatingButtonHandler(nextButton);
        buttonHandler.setRepeatListener(nextRepeatListener);
        nextButton.setOnLongClickListener(buttonHandler);
        nextButton.setOnTouchListener(buttonHandler);
        nextButton.setOnKeyListener(buttonHandler);

        ratingBar = (RatingBar) findViewById(themeResources.rating);
        ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
        // The scheduler is created here, before onStart's first refreshTrackInfo can schedule
        // rating fetches.
        scheduler = Executors.newSingleThreadScheduledExecutor();

        View albumArtContainer = findViewById(themeResources.albumArtContainer);

        if (albumArtContainer != null) {
            Drawable drawable = albumArtContainer.getBackground();

            if (drawable != null) {
                // Applies the transparency setting as the art container background's alpha.
                drawable.setAlpha(settings.getLockscreenWidgetBgTransparency());
            }
        }

        // Hiding the playback controls also removes the art container's bottom padding, which the
        // controls no longer need.
        if (settings.isLockscreenHidePcontrols()) {
            prevButton.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);

            if (albumArtContainer != null) {
                int left = albumArtContainer.getPaddingLeft();
                int top = albumArtContainer.getPaddingTop();
                int right = albumArtContainer.getPaddingRight();

                albumArtContainer.setPadding(left, top, right, 0);
            }
        }

        if (settings.isLockscreenHideRatings()) {
            ratingBar.setVisibility(View.GONE);
        }

        if (settings.isLockscreenHideShufflerepeat()) {
            shuffleButton.setVisibility(View.GONE);
            repeatButton.setVisibility(View.GONE);
        }

        timeView = (TextView) findViewById(themeResources.dateTime);
        ampmView = (TextView) findViewById(themeResources.ampmText);
        dateView = (TextView) findViewById(themeResources.dateText);
        showClock = settings.isLockscreenShowClock();

        if (!showClock) {
            if (timeView != null) {
                timeView.setVisibility(View.GONE);
            }

            if (ampmView != null) {
                ampmView.setVisibility(View.GONE);
            }

            if (dateView != null) {
                dateView.setVisibility(View.GONE);
            }
        }

        // The first call starts the once-per-minute refresh chain.
        updateClock();

        // Exit mode "slider" (any case) uses the slider for unlocking and a sound toggle; it needs
        // audioManager even when the volume override is off. "button" shows an exit button. Any
        // other value hides both, and Back then moves the task to the back.
        slider = UnlockTabProxy.create(findViewById(themeResources.lockscreenExitTab));
        String exitMode = settings.getLockscreenExitMode();

        if ("slider".equalsIgnoreCase(exitMode)) {
            if (audioManager == null) {
                audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
            }
            slider.setLeftHintText(getString(R.string.lockscreen_unlock_label));
            updateSoundState();
            updateVibrateToggle();
            slider.setOnTriggerListener(sliderListener);
        } else if ("button".equalsIgnoreCase(exitMode)) {
            Button exitButton = (Button)findViewById(themeResources.lockscreenExitButton);

            exitButton.setVisibility(View.VISIBLE);
            exitButton.setOnClickListener(new ActivityClickListener(this));
            exitButton.setText(getString(R.string.lockscreen_exit_label));
            slider.hide();
        } else {
            slider.hide();
            backKeyMovesToBack = true;
        }

        if (settings.isLockscreenEnableSwipe()) {
            // The swipe detector's thresholds come from dimension resources, so they scale with
            // screen density.
            int distance = getResources().getDimensionPixelSize(R.dimen.swipe_music_x_min);
            int velocity = getResources().getDimensionPixelSize(R.dimen.swipe_music_y_max);

            swipeDetector = new GestureDetector(this, new GestureListener(this, velocity,
                    distance));
        }

        // Suspended for as long as this lock screen is up; onDestroy lifts the suspension unless
        // the instance is being retained.
        WidgetLockerController.getInstance(this).setSuspended(true);

        // These receivers are registered here and unregistered in onDestroy; the playstate
        // receiver is instead paired with onStart and onStop.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);

        registerReceiver(screenOnReceiver, filter);

        filter = new IntentFilter("com.tbig.lanbetor.lockscreen.lifecycle.CALL_START");
        registerReceiver(callStartReceiver, filter);

        filter = new IntentFilter("com.tbig.lanbetor.lockscreen.lifecycle.CALL_PENDING");
        registerReceiver(callPendingReceiver, filter);

        keepScreenOn = settings.isSlideGuard();
    }

    /**
     * Undoes onCreate in reverse: receivers, art workers, the scheduler (shutdownNow also
     * interrupts a running rating fetch), the widget suspension, bitmaps, mute and screen timeout.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(screenOnReceiver);
        unregisterReceiver(callStartReceiver);
        unregisterReceiver(callPendingReceiver);

        albumArtWorker.stop();

        if (artistArtWorker != null) {
            artistArtWorker.stop();
        }

        scheduler.shutdownNow();
        if (!retainResources) {
            WidgetLockerController.getInstance(this).setSuspended(false);
        }

        // The retained bitmap is kept for the next instance when retainResources was set by a
        // configuration change.
        if (retainedBitmap != null && !retainResources) {
            retainedBitmap.recycle();
            retainedBitmap = null;
        }

        if (scaledBitmap != null) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }

        if (previousBitmap != null) {
            previousBitmap.recycle();
            previousBitmap = null;
        }

        if (fallbackBitmap != null) {
            fallbackBitmap.recycle();
            fallbackBitmap = null;
        }

        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }

        // muted can only be true after updateSoundState has run, which happens only when
        // audioManager has been set.
        if (muted) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }

        // -1 means the timeout was never changed, or the change failed.
        if (originalScreenTimeout != -1) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                    originalScreenTimeout);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        paused = true;

        // Pausing after startup while the window already lacks focus means something else is in
        // front, so the lock screen posts message 1 and finishes.
        if (!firstFocus && !hasWindowFocus()) {
            LockScreenService.postMessage(1);
            finish();
        } else {
            if (keyboardOpened) {
                keyboardOpened = false;
            }

            if (returnedFromFocus) {
                returnedFromFocus = false;
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The views are refreshed on every resume because track, time and play state may have
        // changed while paused.
        paused = false;

        refreshTrackInfo();
        updateClock();
        updatePlayPauseIcon();
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks this instance so that onDestroy keeps the bitmap it returns; the next onCreate
        // reads it through getLastNonConfigurationInstance.
        retainResources = true;
        return retainedBitmap;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // A null holder means no binding was made; REFRESH is then sent at once.
        contextHolder = MusicUtils.bindToService(this, serviceConnection);

        if (contextHolder == null) {
            uiHandler.sendEmptyMessage(REFRESH);
        }
        IntentFilter f = new IntentFilter();

        f.addAction("com.tbig.lanbetor.playstatechanged");
        f.addAction("com.tbig.lanbetor.metachanged");
        f.addAction("com.tbig.lanbetor.playbackcomplete");

        // Registered here and unregistered in onStop, so track and play-state broadcasts are only
        // handled while the activity is started.
        registerReceiver(playstateReceiver, new IntentFilter(f));

        // Returns at once if the connection has not been made yet.
        refreshTrackInfo();

        // A restarted activity is no longer ending.
        if (finishRequested) {
            finishRequested = false;
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        unregisterReceiver(playstateReceiver);
        MusicUtils.unbindFromService(contextHolder);
        playbackService = null;
        // Clears every pending message, including the clock refresh chain that onResume restarts
        // through updateClock.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.removeMessages(FETCH_ALBUM_ART);
        uiHandler.removeMessages(REFRESH_PROGRESS);
        uiHandler.removeMessages(DISMISS);
        // Stopped while paused: if the window still has focus the loss is ignored; if it lost
        // focus after startup, the lock screen ends.
        if (!finishRequested && paused) {
            if (hasWindowFocus()) {
                ignoreFocusLoss = true;
            } else if (!firstFocus) {
                finishRequested = true;
            }
        }

        // An ending lock screen posts message 1 and dismisses the keyguard when
        // dismissLockScreen's conditions hold.
        if (finishRequested) {
            LockScreenService.postMessage(1);
            dismissLockScreen();
        }
    }

    /**
     * The first focus ends startup and posts message 0 to LockScreenService. A focus loss while
     * paused and not ending is ignored when the screen is still on; a loss while resumed is noted
     * in focusLost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (hasFocus) {
            if (firstFocus) {
                firstFocus = false;
                LockScreenService.postMessage(0);
            } else if (ignoreFocusLoss) {
                ignoreFocusLoss = false;
                returnedFromFocus = true;
            } else if (focusLost) {
                focusLost = false;
            }
        } else {
            if (!finishRequested && paused) {
                if (!ignoreFocusLoss) {
                    boolean screenOn = true;

                    // PowerManager.isScreenOn exists from ECLAIR_MR1 on; older platforms use the
                    // value kept in settings. Build.VERSION.SDK is a string, hence the parse.
                    if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR_MR1) {
                        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(
                                Context.POWER_SERVICE);

                        screenOn = pm.isScreenOn();
                    } else {
                        screenOn = settings.isScreenOn();
                    }

                    if (screenOn) {
                        ignoreFocusLoss = true;
                    }
                }
            } else if (!paused) {
                focusLost = true;
            }
        }
    }
}
