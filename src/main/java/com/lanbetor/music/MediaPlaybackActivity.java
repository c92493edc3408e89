/*
 * Implements the now-playing screen: it binds to a remote playback service, reads the current
 * track, queue position, duration and position from it, and renders them as labels, a progress
 * bar, repeat/shuffle/play button states and artwork. Artwork takes one of two forms, chosen by
 * the skin layout: a single image view fed by a background art loader, or a view pager with one
 * page per queue entry. A message handler drives a self-rescheduling progress loop, while
 * broadcasts and service callbacks call refreshNowPlaying whenever track or queue state changes.
 * Held D-pad keys and held prev/next buttons give accelerating seeks that cross into neighbouring
 * tracks. Dialogs, pickers and worker fragments report back through the implemented callback
 * interfaces and act on the selected* snapshot that loadCurrentTrackInfo fills. The lifecycle runs
 * in order: onCreate binds and wires views, onResume registers the state receiver and starts the
 * progress loop, onPause stops it, and onDestroy unbinds.
 */
package com.lanbetor.music;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.ToxicBakery.viewpager.transforms.FlipVerticalTransformer;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lyrics.api.LyricsSource;
import com.lanbetor.music.album.AlbumArtPickerActivity;
import com.lanbetor.music.artwork.AlbumArtSaveTask;
import com.lanbetor.music.artwork.AlbumBatchArtTask;
import com.lanbetor.music.artwork.ArtworkCache2;
import com.lanbetor.music.artwork.ArtCropperActivity;
import com.lanbetor.music.artwork.ArtLoader;
import com.lanbetor.music.artwork.ArtPickerActivity;
import com.lanbetor.music.artwork.ArtResult;
import com.lanbetor.music.artwork.ArtworkKey;
import com.lanbetor.music.dialogs.AlbumArtCallback;
import com.lanbetor.music.dialogs.CreatePlaylistDialog;
import com.lanbetor.music.dialogs.DeleteCallback;
import com.lanbetor.music.dialogs.ItemPickCallback;
import com.lanbetor.music.dialogs.LyricsChoiceListener;
import com.lanbetor.music.dialogs.PlaylistCallback;
import com.lanbetor.music.dialogs.ShareTarget;
import com.lanbetor.music.dialogs.SleepTimerDialog;
import com.lanbetor.music.dialogs.SrsEffectDialog;
import com.lanbetor.music.drawable.ReflectionDrawable;
import com.lanbetor.music.equalizer.EffectsManager;
import com.lanbetor.music.equalizer.EqualizerActivity;
import com.lanbetor.music.menu.MenuCallback;
import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.playlist.SmartPlaylist;
import com.lanbetor.music.playlist.PlaylistManager;
import com.lanbetor.music.rows.NowPlayingIds;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.rows.ViewFactoryProvider;
import com.lanbetor.music.settings.LanbeTorSettingsActivity;
import com.lanbetor.music.settings.PlayerSettings;
import com.lanbetor.music.tour.HelpTour;
import com.lanbetor.music.showcase.ViewCenterPointProvider;
import com.lanbetor.music.showcase.ViewIndexPointProvider;
import com.lanbetor.music.track.TrackListFragment;
import com.lanbetor.music.widgets.PanelController;
import com.lanbetor.music.widgets.PanelControllerFactory;
import com.lanbetor.music.widgets.SlidingPanel;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements the dialog, picker and playback callback interfaces directly, so fragments and helper
 * dialogs can report choices straight back to the activity without extra listener objects.
 */
public class MediaPlaybackActivity extends SherlockFragmentActivity implements LyricsChoiceListener, ShareTarget, ItemPickCallback, PlaylistCallback, DeleteCallback, AlbumArtCallback, ViewFactoryProvider, TrackEventListener {
    /**
     * Message codes understood by the activity's handler. UPDATE_PROGRESS is queued by
     * scheduleProgressUpdate. BIND_FAILED is sent once from onCreate when binding returns no
     * token. UPDATE_ARTWORK is sent 500 ms after a picker reports a saved image.
     * REMOVE_DEFAULT_ARTWORK carries a Bundle with "albumid" and "file".
     */
    private static final int UPDATE_PROGRESS = 1;
    private static final int BIND_FAILED = 2;
    static final int UPDATE_ARTWORK = 3;
    private static final int REMOVE_DEFAULT_ARTWORK = 5;
    /**
     * Static, so it outlives any one activity instance; onCreate reads it to reopen the volume
     * panel with the button already selected after the screen is recreated.
     */
    static boolean volumeSelected = false;

    /**
     * Static executors shared by every instance of the activity. The scheduled one runs the
     * delayed rating lookup queued in refreshNowPlaying.
     */
    static final ExecutorService threadPool = Executors.newFixedThreadPool(3);
    static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    static final ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Null until the service connection delivers it and whenever binding has failed. Every method
     * here checks it before use and swallows RemoteException, leaving the display unchanged when a
     * call fails.
     */
    IPlaybackService playbackService;
    private ImageButton prevButton;
    private ImageButton playButton;
    private ImageButton nextButton;
    ImageButton repeatButton;
    ImageButton shuffleButton;
    ImageButton playlistButton;
    ImageButton contextButton;
    LinearLayout controlsLayout;
    /**
     * Background animation of the controls bar, handed to both RepeatingButtonHandlers so a held
     * prev/next button can animate the same layout.
     */
    AnimationDrawable controlBgAnimation;
    ImageView albumArtView;
    ViewPager viewPager;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView artistAlbumView;
    private TextView artistView;
    private TextView albumView;
    private TextView trackView;
    private TextView trackNumberView;
    MenuHelper menuHelper;
    private ProgressBar progressBar;
    /**
     * Created and started in onCreate only when the skin's art view is an ImageView, and stopped
     * in onDestroy. In the view pager layout it stays null, which is why loadAlbumArt tests
     * albumArtView before touching it.
     */
    private ArtLoader artLoader;
    RatingBar ratingBar;
    TrackListFragment trackListFragment;
    ImageButton volumeButton;
    SeekBar volumeSeekBar;
    PanelController panelController;
    AudioManager audioManager;
    /**
     * True only when the skin provides both the volume button and the volume seek bar; onResume
     * tests it before re-syncing the bar with the stream volume.
     */
    private boolean volumeReady;
    /**
     * Maximum music-stream volume, used as the divisor when the stream volume is scaled onto the
     * 0..10000 seek bar range.
     */
    int maxVolume;
    int shortAnimTime;
    ProgressDialog progressDialog;
    View playlistContent;
    /**
     * Used only in layouts without a sliding panel. It is true while the art is visible and the
     * queue list is hidden at alpha 0, and set false when a restored state brings the list
     * forward.
     */
    boolean playlistShown;
    /**
     * Registered in onResume and unregistered in onPause, so state broadcasts reach the screen
     * only while it is in the foreground.
     */
    private final BroadcastReceiver playStateReceiver = new PlaybackStateReceiver2(this);
    SkinHelper themeHelper;
    NowPlayingPagerAdapter pagerAdapter;
    NowPlayingIds nowPlayingIds;
    /**
     * Skin values read once in onCreate and passed to every ReflectionDrawable that showAlbumArt
     * builds.
     */
    private int reflectionSize;
    private boolean playerArtNotPadded;
    private boolean paddedArtInPortrait;
    /**
     * Copied from the embedded-art preference and put into every ArtworkKey this class builds, so
     * art lookups follow that setting.
     */
    boolean albumArtEnabled;
    String playerArt;

    boolean equalizerScreen;
    boolean srsEffects;
    /**
     * Pager page index and page count. In shuffle mode 1 they follow the shuffle queue; otherwise
     * they follow the play queue position and size.
     */
    int pagerPosition;
    private int pagerCount;
    int trackIndex;
    private int trackCount;
    /**
     * Ids and path of the track on screen, refreshed by refreshNowPlaying. They are used for art
     * keys and passed to the track list fragment.
     */
    long currentAudioId;
    long currentAlbumId;
    long currentArtistId;
    String currentFilePath;
    final ViewPager.OnPageChangeListener swipePageListener = new SwipePageChangeListener(this);
    private MenuCallback menuCallback = new OptionsItemListener(this);

    boolean seekDragging = false;
    long lastProgress;
    /**
     * Set just before option 76 collapses an expanded panel, and cleared again through
     * resetDismissingPanel.
     */
    boolean dismissingPanel;
    GestureDetector gestureDetector;
    boolean fullscreen;
    boolean keepScreenOn;
    boolean quickActionsEnabled;
    View auxControls;
    View shortcuts;
    /**
     * Pixel distance used to slide the quick-action strips off screen: the aux controls move up by
     * this amount and the shortcuts move down by it.
     */
    int quickActionsHeight;
    SlidingPanel slidingPanel;
    /**
     * Token from MusicUtils.bindToService, null when binding failed; onDestroy hands it back to
     * unbindFromService.
     */
    private ContextHolder serviceToken;
    /**
     * True between onPause and onResume; scheduleProgressUpdate queues nothing while it is set, so
     * the progress loop cannot restart in the background.
     */
    private boolean paused;
    /**
     * Listens for the quit broadcast for the whole life of the activity. The quit menu item
     * unregisters it and nulls it, so onDestroy's null test skips a second unregister, which
     * Android would reject with an exception.
     */
    private BroadcastReceiver finishReceiver = new FinishActivityReceiver(this);
    HelpTour helpTour;
    /**
     * The help overlay's look: the standard dark translucent overlay with white text.
     */
    static final int HELP_OVERLAY_COLOR = 0xCC000000;
    int defaultTextColor = 0xFFFFFFFF;
    LyricsSource lyricsSource;

    /**
     * Becomes true on the first repeat step of a held D-pad key. onKeyUp reads it to tell a short
     * tap (skip or restart) from the end of a hold (final seek).
     */
    private boolean seeking = false;
    private boolean dpadNavigation;
    /**
     * Duration of the current track as last read from the service, used as the denominator for the
     * 0..1000 progress value.
     */
    long durationMs;
    PlayerSettings settings;
    /**
     * Position in the track when a D-pad hold began. It is shifted by a track duration when a hold
     * seek crosses into another track, and set to -1 when the hold is released.
     */
    private long basePosition;
    /**
     * Number of seek steps issued so far in the current hold. It controls the step size and grows
     * only when a seek is actually sent.
     */
    private long seekSteps;
    /**
     * Elapsed hold time at which the last seek was sent, so repeats closer together than 250 ms
     * only update the display.
     */
    long lastSeekTime;
    long lastEventTime;
    /**
     * Read once in onCreate from the first-access setting; onStart consumes it to start the help
     * tour.
     */
    private boolean showFirstRunHelp;
    /**
     * Pending rating lookup. It is cancelled and replaced on each refresh, so rapid track changes
     * leave only the newest lookup running.
     */
    private Future ratingFuture;
    /**
     * Chooses the letter-key handler in onKeyDown: 0 selects the keyboard grid gesture seek,
     * anything else selects the percent keys. It starts at 1 in onCreate and the slash key flips
     * it between 0 and 1.
     */
    private int keyMode;

    /**
     * Snapshot of the track that menus, dialogs and pickers act on. It is filled by
     * loadCurrentTrackInfo, saved in onSaveInstanceState and restored in onCreate, so a result
     * arriving after recreation still refers to the same track.
     */
    String selectedTrackName;
    String selectedArtistName;
    long selectedArtistId;
    String selectedAlbumName;
    long selectedAlbumId;
    long selectedAudioId;
    String selectedPath;

    // Seeks to 0%, 10%, ... 90% of the track for the keys of the top row
    private boolean seekToPercentKey(int keyCode) {
        boolean handled = false;
        if (playbackService != null) {
            // Scans only the first grid row (Q through P), so the ten keys map to ten evenly
            // spaced positions.
            for (int key = 0; key < 10; key++) {
                if (numpadKeys[0][key] == keyCode) {
                    // Column index times ten gives the percentage. For example R is column 3,
                    // giving 30%, and with a 200000 ms duration the seek target is 200000 * 30 /
                    // 100 = 60000.
                    int percent = key * 100 / 10;
                    try {
                        playbackService.seek(playbackService.duration() * percent / 100L);
                    } catch (final RemoteException ignored) {
                    }
                    // Updates the time label and bar at once instead of waiting for the next
                    // scheduled tick.
                    refreshProgress();
                    return true;
                }
            }
            // Reached when the key is not in the first row; onKeyDown then checks its own key
            // cases.
            return handled;
        }
        return handled;
    }

    // Keyboard grid used to seek by moving between neighbouring keys
    private final int[][] numpadKeys = {
            {KeyEvent.KEYCODE_Q,
            KeyEvent.KEYCODE_W,
            KeyEvent.KEYCODE_E,
            KeyEvent.KEYCODE_R,
            KeyEvent.KEYCODE_T,
            KeyEvent.KEYCODE_Y,
            KeyEvent.KEYCODE_U,
            KeyEvent.KEYCODE_I,
            KeyEvent.KEYCODE_O,
            KeyEvent.KEYCODE_P},
            {KeyEvent.KEYCODE_A,
            KeyEvent.KEYCODE_S,
            KeyEvent.KEYCODE_D,
            KeyEvent.KEYCODE_F,
            KeyEvent.KEYCODE_G,
            KeyEvent.KEYCODE_H,
            KeyEvent.KEYCODE_J,
            KeyEvent.KEYCODE_K,
            KeyEvent.KEYCODE_L,
            KeyEvent.KEYCODE_DEL},
            {
            KeyEvent.KEYCODE_Z,
            KeyEvent.KEYCODE_X,
            KeyEvent.KEYCODE_C,
            KeyEvent.KEYCODE_V,
            KeyEvent.KEYCODE_B,
            KeyEvent.KEYCODE_N,
            KeyEvent.KEYCODE_M,
            KeyEvent.KEYCODE_COMMA,
            KeyEvent.KEYCODE_PERIOD,
            KeyEvent.KEYCODE_ENTER
    }};

    /**
     * Turns sliding a finger over the three-row, ten-column letter grid into small seeks. The last
     * pressed cell is kept in numpadRow/numpadCol, and each new press is compared to it. Moving
     * clockwise steps forward: right along the top row, down on the right half (columns 5 to 9),
     * left along the bottom row, or up on the left half (columns 0 to 4). The opposite directions
     * step back.
     */
    private boolean handleNumpadKey(int keyCode) {
        int direction = 0;
        if (playbackService != null) {
            for (int col = 0; col < 10; col++) {
                for (int row = 0; row < 3; row++) {
                    if (numpadKeys[row][col] == keyCode) {
                        // Pressing the same cell again leaves direction at 0, so the seek below
                        // moves by nothing but the key still counts as handled.
                        if (col != numpadCol || row != numpadRow) {
                            if (row == 0 && numpadRow == 0 && col > numpadCol) {
                                direction = 1;
                            } else if (row == 0 && numpadRow == 0 && col < numpadCol) {
                                direction = -1;
                            } else if (row == 2 && numpadRow == 2 && col > numpadCol) {
                                direction = -1;
                            } else if (row == 2 && numpadRow == 2 && col < numpadCol) {
                                direction = 1;
                            }
                            // Figure out direction of change by rows instead
                            else if (row < numpadRow && col <= 4) {
                                direction = 1;
                            } else if (row < numpadRow && col >= 5) {
                                direction = -1;
                            } else if (row > numpadRow && col <= 4) {
                                direction = -1;
                            } else if (row > numpadRow && col >= 5) {
                                direction = 1;
                            }
                        }
                        numpadCol = col;
                        numpadRow = row;
                        try {
                            // Each grid step moves the position by 5 in the service's position
                            // units.
                            playbackService.seek(playbackService.position() + direction * 5);
                        } catch (final RemoteException ignored) {
                        }
                        refreshProgress();
                        return true;
                    }
                }
            }
            // A key outside the grid clears the stored cell, so the next grid press is judged only
            // by its own half.
            numpadCol = -1;
            numpadRow = -1;
        }
        // Only reached when no grid key matched, so direction is still 0 and false is returned,
        // which lets onKeyDown try its own cases.
        return direction != 0;
    }

    private int numpadRow;
    private int numpadCol;

    /**
     * Repeat listeners handed to the RepeatingButtonHandlers of the prev and next buttons in
     * onCreate.
     */
    private final ButtonActionListener prevSeekListener = new PositionListener(this);

    private final ButtonActionListener nextSeekListener = new SeekListener(this);

    /**
     * Starts playback from the activity's intent. A data URI is resolved to a media-store or file
     * path and opened, while a "playlist" extra loads a whole list. Both are cleared afterwards so
     * a later call does not replay them. It ends by refreshing the screen with art loaded on this
     * thread and starting the progress loop. It does nothing while the service is unbound.
     */
    static void handleIntent(MediaPlaybackActivity activity) {
        String filter = null;
        long[] list = null;
        if (activity.playbackService != null) {
            Intent intent = activity.getIntent();
            Uri data = intent.getData();
            // An empty URI string is treated like no data at all.
            if (data != null && data.toString().length() > 0) {
                String scheme = data.getScheme();
                String path;
                // For file URIs it prefers a matching media-store content URI when findMediaUri
                // finds one, and otherwise keeps the raw path.
                if ("file".equals(scheme)) {
                    path = data.getPath();
                    Uri uri = activity.findMediaUri(path);
                    if (uri != null) {
                        path = uri.toString();
                    }
                } else if ("content".equals(scheme) && !"media".equals(data.getAuthority())) {
                    Cursor cursor = null;
                    try {
                        cursor = activity.getContentResolver()
                                .query(data, new String[]{"_id", "_data"}, null, null, null);
                    } catch (Exception ignored) {
                    }
                    if (cursor != null) {
                        int dataColumn = cursor.getColumnIndex("_data");
                        if (dataColumn != -1 && cursor.moveToFirst()) {
                            path = cursor.getString(dataColumn);
                        } else {
                            path = null;
                        }
                        cursor.close();
                    } else {
                        path = null;
                    }
                } else {
                    path = null;
                }
                // With no resolved path, the service is given the original URI string.
                String target = path == null ? data.toString() : path;
                try {
                    activity.playbackService.stop();
                    activity.playbackService.openFile(target, false);
                    activity.playbackService.play();
                    // Replaces the intent with an empty one, so a later call sees no data. The
                    // local intent still holds the old extras for the playlist check below.
                    activity.setIntent(new Intent());
                } catch (Exception ex) {
                    Log.d("MediaPlaybackActivity", "Couldn't start playback: " + ex);
                }
            }
            if (intent.hasExtra("playlist")) {
                long playlistId = intent.getLongExtra("playlist", 0L);
                // -6 loads every song, limited to the music folder when folder activation is on.
                // Other negative ids name a smart playlist found by name and type. Non-negative
                // ids are regular playlists.
                if (playlistId == -6L) {
                    list = MusicUtils.getAllSongs(activity,
                            activity.settings.isMusicFolderActivation() ? activity.settings.getMusicFolder() : filter);
                } else if (playlistId < 0L) {
                    String name = intent.getExtras().getString("playlistname");
                    SmartPlaylist playlist = PlaylistManager.getInstance(activity)
                            .getPlaylistOrFirstOfType(name, (int) playlistId);
                    if (playlist != null) {
                        // The cursor is used only to collect the song ids and is closed straight
                        // away.
                        Cursor cursor = playlist.query(activity, activity.settings,
                                activity.settings.isMusicFolderActivation() ? activity.settings.getMusicFolder() : null, null);
                        list = MusicUtils.getSongListForCursor(cursor);
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    list = MusicUtils.getSongListForPlaylist(activity, playlistId, null);
                }
                if (list != null) {
                    try {
                        activity.playbackService.open(list, -1);
                        activity.playbackService.play();
                    } catch (Exception ignored) {
                    }
                }
                // Removing the extra stops the same list from being queued again on the next call.
                intent.removeExtra("playlist");
            }
            // The first true loads art synchronously, so the screen shows art as soon as playback
            // starts.
            activity.refreshNowPlaying(true, false);
            activity.scheduleProgressUpdate(activity.refreshProgress());
        }
    }

    /**
     * Finds a media-store URI for a file path. It first looks for an exact "_data" match, where
     * anything other than exactly one row gives null. If there is no exact row, it matches rows
     * whose path ends in the same file name and returns the first whose file size equals the given
     * file's size. For "/sdcard/Music/a.mp3" the fallback pattern is "%/a.mp3". Returned URIs are
     * always built on the external audio table.
     */
    private Uri findMediaUri(String path) {
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
        String[] selectionArgs = {path};
        String[] projection = {"_id", "_data"};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(contentUri, projection, "_data=?", selectionArgs, null);
            if (cursor == null || cursor.getCount() == 0) {
                int slash = path.lastIndexOf(File.separator);
                if (slash != -1) {
                    // Fall back to a match on the file name and size
                    selectionArgs[0] = "%/" + path.substring(slash + 1);
                    // The first cursor is closed before the variable is reused; the finally block
                    // closes only whichever cursor is current.
                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = getContentResolver()
                            .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "_data LIKE ?", selectionArgs,
                            null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                            if (data != null && new File(data).length() == new File(path).length()) {
                                return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon()
                                        .appendPath(String.valueOf(cursor.getLong(0))).build();
                            }
                        }
                    }
                }
                return null;
            }
            // More than one exact row counts as ambiguous and gives no URI.
            if (cursor.getCount() != 1) {
                return null;
            }
            cursor.moveToFirst();
            return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon()
                    .appendPath(String.valueOf(cursor.getLong(0))).build();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Handles a held rewind. repcnt 0 marks the key-down and records the starting position, a
     * positive repcnt is a repeat, and a negative repcnt is the release, which forces one last
     * seek and ends the preview. The step target is base - 2500*steps for the first 20 steps, then
     * base - 50000 - (steps-20)*10000, so step 20 is 50 s back and step 21 is 60 s back. now is
     * the time elapsed since the key went down.
     */
    private void seekBackward(int repcnt, long now) {
        long seekSkip;

        if (playbackService == null) return;
        try {
            if (repcnt == 0) {
                basePosition = playbackService.position();
                lastSeekTime = 0;
                seekSteps = 1;
                seeking = false;
            } else {
                seeking = true;
                if (seekSteps < 21) {
                    seekSkip = basePosition - 2500L * seekSteps;
                } else {
                    seekSkip = basePosition - 50000L - (seekSteps - 20) * 10000L;
                }
                // Going past the start moves to the previous track and adds its duration to both
                // base and target so the rewind continues from its end. For example, base 3000 at
                // step 2 gives -2000; with a 180000 ms previous track, base becomes 183000 and the
                // target 178000.
                if (seekSkip < 0) {
                    // Previous track
                    playbackService.prev();
                    durationMs = playbackService.duration();
                    basePosition += durationMs;
                    seekSkip += durationMs;
                }
                // Seeks are sent at most once every 250 ms of hold time, while the preview below
                // still follows each repeat. Because lastSeekTime starts at 0, the first repeat
                // after 250 ms always seeks.
                if (((now - lastSeekTime) > 250) || repcnt < 0) {
                    seekSteps += 1;
                    playbackService.seek(seekSkip);
                    lastSeekTime = now;
                }

                // While holding, seekPosition makes refreshProgress leave the label and bar
                // showing this preview. Release sets it back to -1 so live updates resume.
                if (repcnt >= 0) {
                    seekPosition = seekSkip;
                    // With an unknown duration the bar is shown full and the total reads "--:--".
                    if (durationMs > 0) {
                        currentTimeView.setText(MusicUtils.makeTimeString(this, seekPosition / 1000));
                        progressBar.setProgress((int) (seekPosition * 1000 / durationMs));
                    } else {
                        currentTimeView.setText(MusicUtils.makeTimeString(this, 0));
                        totalTimeView.setText("--:--");
                        progressBar.setProgress(1000);
                    }
                } else {
                    seekPosition = -1;
                }
            }
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * Keeps at most one UPDATE_PROGRESS message queued by removing any pending one before sending.
     * A delay of 0 or less, such as the -1 refreshProgress returns while stopped, ends the loop.
     * The message is obtained before the removal but not yet queued, so the removal does not touch
     * it.
     */
    private void scheduleProgressUpdate(long delay) {
        if (!paused && delay > 0) {
            Message msg = handler.obtainMessage(UPDATE_PROGRESS);
            handler.removeMessages(UPDATE_PROGRESS);
            handler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Static package-level bridges that let the helper listener and handler classes reach the
     * activity's private methods.
     */
    static void callSeekBackward(MediaPlaybackActivity activity, int repcnt, long now) {
        activity.seekBackward(repcnt, now);
    }

    static void callScheduleProgressUpdate(MediaPlaybackActivity activity, long delay) {
        activity.scheduleProgressUpdate(delay);
    }

    static void callLoadAlbumArt(MediaPlaybackActivity activity, long albumId, String path) {
        activity.loadAlbumArt(albumId, path);
    }

    static void callShowAlbumArt(MediaPlaybackActivity activity, ArtResult result) {
        activity.showAlbumArt(result);
    }

    /**
     * Each help step aims the tour at one view, sets its texts and, after showing it, installs a
     * hide listener for the next step. This step targets the first row of the queue list, so it
     * expects that list to have laid out at least one child.
     */
    static void showNowPlayingHelp(MediaPlaybackActivity activity, HelpTour tour) {
        ViewGroup list = (ViewGroup) activity.findViewById(android.R.id.list);
        tour.setTarget(new ViewCenterPointProvider(list.getChildAt(0)));
        tour.setTitle(activity.getString(R.string.help_now_playing_title));
        tour.setText(activity.getString(R.string.help_now_playing_content));
        tour.setButtonText(activity.getString(R.string.help_next));
        tour.show();
        tour.setOnHideListener(new NowPlayingHelpListener(activity, tour));
    }

    static void callRefreshNowPlaying(MediaPlaybackActivity activity, boolean forceUpdate) {
        activity.refreshNowPlaying(false, forceUpdate);
    }

    /**
     * Clears the flag set when option 76 collapsed the panel, and always returns false.
     */
    static boolean resetDismissingPanel(MediaPlaybackActivity activity) {
        activity.dismissingPanel = false;
        return false;
    }

    /**
     * Starts the help tour after 25 ms through the HelpTourStarter posted by delayedRefresh.
     */
    static void showHelpSoon(MediaPlaybackActivity activity) {
        activity.delayedRefresh(25);
    }

    /**
     * Slides both quick-action strips back to their resting position and saves the choice.
     * hideQuickActions reverses this with the same offsets that onCreate applies when the setting
     * is off.
     */
    static void showQuickActions(MediaPlaybackActivity activity) {
        com.nineoldandroids.view.ViewPropertyAnimator.animate(activity.auxControls).setDuration(activity.shortAnimTime).translationY(0.0F).setListener((com.nineoldandroids.animation.Animator.AnimatorListener) null);
        com.nineoldandroids.view.ViewPropertyAnimator.animate(activity.shortcuts).setDuration(activity.shortAnimTime).translationY(0.0F).setListener((com.nineoldandroids.animation.Animator.AnimatorListener) null);
        activity.settings.setPlayerQuickActions(true);
        activity.quickActionsEnabled = true;
    }

    static void showArtFailure(MediaPlaybackActivity activity) {
        Toast.makeText(activity, activity.getResources().getString(R.string.albumart_failure), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Bottom-right layout params with a 96 dp right margin converted to pixels; for example
     * density 2.0 gives a 192 px margin, with any fraction dropped by intValue.
     */
    static RelativeLayout.LayoutParams bottomRightParamsWithMargin(MediaPlaybackActivity activity) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, Float.valueOf(activity.getResources().getDisplayMetrics().density * 96.0F).intValue(),
                0);
        return params;
    }

    static void callSeekForward(MediaPlaybackActivity activity, int repcnt, long now) {
        activity.seekForward(repcnt, now);
    }

    static void hideQuickActions(MediaPlaybackActivity activity) {
        com.nineoldandroids.view.ViewPropertyAnimator.animate(activity.auxControls).setDuration(activity.shortAnimTime).translationY((float) -activity.quickActionsHeight).setListener((com.nineoldandroids.animation.Animator.AnimatorListener) null);
        com.nineoldandroids.view.ViewPropertyAnimator.animate(activity.shortcuts).setDuration(activity.shortAnimTime).translationY((float) activity.quickActionsHeight).setListener((com.nineoldandroids.animation.Animator.AnimatorListener) null);
        activity.settings.setPlayerQuickActions(false);
        activity.quickActionsEnabled = false;
    }

    static void showEqualizerHelp(MediaPlaybackActivity activity, HelpTour tour) {
        // 48 is the same item id that onCreateOptionsMenu gives the effects-panel action. This
        // step uses the "done" button text, making it the end of the chain.
        tour.setTarget(new ViewIndexPointProvider(activity, 48));
        tour.setTitle(activity.getString(R.string.help_equalizer_title));
        tour.setText(activity.getString(R.string.help_equalizer_content));
        tour.setButtonText(activity.getString(R.string.help_done));
        tour.show();
        tour.setOnHideListener(new EqualizerHelpListener(activity, tour));
    }

    static void showRatingHelp(MediaPlaybackActivity activity, HelpTour tour) {
        tour.setTarget(new ViewCenterPointProvider(activity.ratingBar));
        tour.setTitle(activity.getString(R.string.help_rating_title));
        tour.setText(activity.getString(R.string.help_rating_content));
        tour.setButtonText(activity.getString(R.string.help_next));
        tour.show();
        tour.setOnHideListener(new RatingHelpListener(activity, tour));
    }

    static void showVolumeHelp(MediaPlaybackActivity activity, HelpTour tour) {
        tour.setTarget(new ViewCenterPointProvider(activity.volumeButton));
        tour.setTitle(activity.getString(R.string.help_volume_title));
        tour.setText(activity.getString(R.string.help_volume_content));
        tour.setButtonText(activity.getString(R.string.help_next));
        tour.show();
        tour.setOnHideListener(new VolumeHelpListener(activity, tour));
    }

    static void showShortcutsHelp(MediaPlaybackActivity activity, HelpTour tour) {
        tour.setTarget(new ViewCenterPointProvider(activity.shortcuts));
        tour.setTitle(activity.getString(R.string.help_shortcuts_title));
        tour.setText(activity.getString(R.string.help_shortcuts_content));
        tour.setButtonText(activity.getString(R.string.help_next));
        tour.show();
        tour.setOnHideListener(new ShortcutsHelpListener(activity, tour));
    }

    static void showContextHelp(MediaPlaybackActivity activity, HelpTour tour) {
        tour.setTarget(new ViewCenterPointProvider(activity.contextButton));
        tour.setTitle(activity.getString(R.string.help_context_title));
        tour.setText(activity.getString(R.string.help_context_content));
        tour.setButtonText(activity.getString(R.string.help_next));
        tour.show();
        tour.setOnHideListener(new ContextHelpListener(activity, tour));
    }

    /**
     * The same bottom-right placement as bottomRightParamsWithMargin, but with no margin.
     */
    static RelativeLayout.LayoutParams bottomRightParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, 0, 0);
        return params;
    }

    static void showPlaylistHelp(MediaPlaybackActivity activity, HelpTour tour) {
        tour.setTarget(new ViewCenterPointProvider(activity.playlistButton));
        tour.setTitle(activity.getString(R.string.help_plist_title));
        tour.setText(activity.getString(R.string.help_plist_content));
        tour.setButtonText(activity.getString(R.string.help_next));
        tour.show();
        tour.setOnHideListener(new PlaylistHelpListener(activity, tour));
    }

    /**
     * A fresh adapter drops every cached page. The forced refresh then sets the page count and
     * position again, since the new adapter has none yet.
     */
    static void resetPager(MediaPlaybackActivity activity) {
        if (activity.viewPager != null) {
            activity.pagerAdapter = new NowPlayingPagerAdapter(activity, activity.getSupportFragmentManager());
            activity.viewPager.setAdapter(activity.pagerAdapter);
            activity.viewPager.setOnPageChangeListener(activity.swipePageListener);
            activity.refreshNowPlaying(false, true);
        }
    }

    /**
     * Cycles repeat modes 0, 2, 1 and back to 0. Entering mode 1 also turns shuffle off, just as
     * cycleShuffle moves repeat from 1 to 2 when shuffle goes on, so these paths never leave
     * repeat 1 and shuffle on together.
     */
    static void cycleRepeat(MediaPlaybackActivity activity) {
        IPlaybackService service = activity.playbackService;
        try {
            if (service != null) {
                int mode = activity.playbackService.getRepeatMode();
                if (mode == 0) {
                    activity.playbackService.setRepeatMode(2);
                } else if (mode == 2) {
                    activity.playbackService.setRepeatMode(1);
                    if (activity.playbackService.getShuffleMode() != 0) {
                        activity.playbackService.setShuffleMode(0);
                        activity.updateShuffleButton();
                    }
                } else {
                    activity.playbackService.setRepeatMode(0);
                }
                activity.updateRepeatButton();
            }
        } catch (RemoteException ignored) {
        }
    }

    static void showArtCleared(MediaPlaybackActivity activity) {
        Toast.makeText(activity, activity.getResources().getString(R.string.albumart_cleared), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Picks the singular or plural success text from the count and inserts the count into it.
     */
    final void showSavedMessage(int updateCount) {
        Object[] formatArgs = {updateCount};
        Toast.makeText(this, getResources().getQuantityString(R.plurals.albumart_success, updateCount, formatArgs),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * In the image-view layout the art is queued on the background loader. In the pager layout the
     * shared art cache is cleared and the adapter notified, so pages rebuild with the new image;
     * the path is not used there.
     */
    private void loadAlbumArt(long albumId, String path) {
        if (albumArtView != null) {
            artLoader.load(new ArtworkKey(albumId, path, albumArtEnabled));
        } else if (pagerAdapter != null) {
            ArtworkCache2.clearCache();
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null result changes nothing. A result without a bitmap hides the view with INVISIBLE,
     * which keeps its space in the layout. A bitmap is wrapped in a dithered ReflectionDrawable
     * using the skin's reflection settings.
     */
    private void showAlbumArt(ArtResult result) {
        if (result != null) {
            Bitmap bitmap = result.bitmap;
            if (bitmap != null) {
                ReflectionDrawable d = new ReflectionDrawable(getResources(), bitmap, reflectionSize, playerArtNotPadded, paddedArtInPortrait);
                d.setDither(true);
                albumArtView.setImageDrawable(d);
                albumArtView.setVisibility(View.VISIBLE);
            } else {
                albumArtView.setImageBitmap(null);
                albumArtView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Copies the service's current track state onto the screen. With no file path the activity
     * finishes. A negative track id means a file not known to the library: the raw path and
     * "unknown" labels are shown, and the pager shrinks to a single page. Otherwise names, ids,
     * the queue fraction, art, the pager page and a rating lookup are updated. loadArtNow decodes
     * art on the calling thread instead of queueing it, and forceUpdate rebuilds pager pages even
     * when the count is unchanged.
     */
    private void refreshNowPlaying(boolean loadArtNow, boolean forceUpdate) {
        if (playbackService == null) return;
        try {
            String path = playbackService.getFilePath();
            if (path == null) {
                Log.e("MediaPlaybackActivity", "Track is null");
                finish();
                return;
            }
            currentAudioId = playbackService.getTrackId();
            if (currentAudioId < 0) {
                if (trackNumberView != null) {
                    trackNumberView.setText(themeHelper.formatFraction(1, 1));
                }
                trackView.setText(path);
                if (artistView != null) {
                    artistView.setText(getString(R.string.unknown_artist_name));
                }
                if (albumView != null) {
                    albumView.setText(getString(R.string.unknown_album_name));
                }
                if (artistAlbumView != null) {
                    artistAlbumView.setText(getString(R.string.unknown_artist_name) + getString(R.string.artistalbumseparator)
                                          + getString(R.string.unknown_album_name));
                }
                if (albumArtView != null) {
                    artLoader.load(new ArtworkKey(-1L, -1L, null, null, albumArtEnabled));
                } else if (viewPager != null) {
                    if (pagerCount != 1) {
                        pagerCount = 1;
                        pagerAdapter.setCount(1);
                        pagerAdapter.notifyDataSetChanged();
                    }
                    pagerPosition = 0;
                    viewPager.setCurrentItem(0);
                }
            } else {
                String artistName = playbackService.getArtistName();
                currentArtistId = playbackService.getArtistId();
                // The "<unknown>" value from the service is swapped for the localized label; the
                // album name gets the same treatment below.
                if ("<unknown>".equals(artistName)) {
                    artistName = getString(R.string.unknown_artist_name);
                }
                if (artistView != null) {
                    artistView.setText(artistName);
                }
                String albumName = playbackService.getAlbumName();
                currentAlbumId = playbackService.getAlbumId();
                if ("<unknown>".equals(albumName)) {
                    albumName = getString(R.string.unknown_album_name);
                }
                if (albumView != null) {
                    albumView.setText(albumName);
                }
                if (artistAlbumView != null) {
                    artistAlbumView.setText(artistName + getString(R.string.artistalbumseparator) + albumName);
                }

                String title = playbackService.getTrackName();
                // Without a title the file name is shown, taken after the last separator;
                // "/m/a.mp3" becomes "a.mp3".
                if (title == null) {
                    int slash = path.lastIndexOf(File.separator);
                    if (slash != -1) {
                        path = path.substring(slash + 1);
                    }
                } else {
                    path = title;
                }
                trackView.setText(path);
                trackIndex = playbackService.getQueuePosition();
                trackCount = playbackService.getQueueSize();
                if (trackNumberView != null) {
                    // The fraction is 1-based. A queue position of 4 in a 10-track queue shows 5
                    // of 10, and a negative position shows 1.
                    int trackNum = trackIndex >= 0 ? trackIndex + 1 : 1;
                    trackNumberView.setText(themeHelper.formatFraction(trackNum, trackCount));
                }
                currentFilePath = playbackService.getFilePath();
                if (albumArtView != null) {
                    if (loadArtNow) {
                        showAlbumArt(ArtLoader.loadArt(this, themeHelper,
                                new ArtworkKey(currentAlbumId, currentArtistId, artistName, currentFilePath, albumArtEnabled)));
                    } else {
                        artLoader.load(new ArtworkKey(currentAlbumId, currentArtistId, artistName, currentFilePath, albumArtEnabled));
                    }
                } else if (viewPager != null) {
                    final int oldCount = pagerCount;
                    // In shuffle mode 1 pages follow the shuffle queue, so swiping moves through
                    // the shuffled order.
                    if (playbackService.getShuffleMode() == 1) {
                        pagerPosition = playbackService.getShuffleQueuePosition();
                        pagerCount = playbackService.getShuffleQueueSize();
                    } else {
                        pagerPosition = trackIndex;
                        pagerCount = trackCount;
                    }
                    // The adapter is notified only when the count changes or an update is forced,
                    // so ordinary track changes just move the current page.
                    if (pagerCount != oldCount || forceUpdate) {
                        pagerAdapter.setCount(pagerCount);
                        pagerAdapter.notifyDataSetChanged();
                    }
                    viewPager.setCurrentItem(pagerPosition);
                }

                if (currentFilePath != null) {
                    IPlaybackService service = playbackService;
                    if (service != null) {
                        try {
                            // Replacing the pending lookup and delaying it by 100 ms means a quick
                            // run of track changes leaves only one rating query.
                            if (ratingFuture != null) {
                                ratingFuture.cancel(true);
                            }
                            ratingFuture = scheduledExecutor.schedule(new RatingPoller(this, service), 100L, TimeUnit.MILLISECONDS);
                        } catch (RejectedExecutionException ex) {
                            Log.e("MediaPlaybackActivity", "Failed to submit GET rating request: ", ex);
                        }
                    }
                }
                if (trackListFragment != null) {
                    trackListFragment.onTrackUpdate(trackIndex, currentAudioId, currentAlbumId, currentArtistId, currentFilePath);
                }
            }
            // Duration is read for both branches, and the total time label shows it in whole
            // seconds.
            durationMs = playbackService.duration();
            totalTimeView.setText(MusicUtils.makeTimeString(this, durationMs / 1000));
        } catch (RemoteException ex) {
            Log.e("MediaPlaybackActivity", "Unexpected error caught: ", ex);
            finish();
        }
    }

    /**
     * Connection callbacks for the playback service bound in onCreate.
     */
    private ServiceConnection serviceConnection = new PlaybackServiceConnection(this);

    /**
     * Mirror of seekBackward for a held fast-forward, with the same step schedule, 250 ms throttle
     * and release handling. The duration is read before the step so the boundary test and the
     * shift use the track being left.
     */
    private void seekForward(int repcnt, long now) {
        long seekSkip;

        if (playbackService == null) return;
        try {
            if (repcnt == 0) {
                basePosition = playbackService.position();
                lastSeekTime = 0;
                seekSteps = 1;
                seeking = false;
            } else {
                seeking = true;
                if (seekSteps < 21) {
                    seekSkip = basePosition + 2500L * seekSteps;
                } else {
                    seekSkip = basePosition + 50000L + (seekSteps - 20) * 10000L;
                }
                durationMs = playbackService.duration();
                // Reaching within 1250 ms of the end skips to the next track and shifts base and
                // target back by the old duration. For example, with duration 200000 and base
                // 195000, step 2 targets 200000, which is at least 198750, so the next track
                // starts, base becomes -5000 and the target becomes 0.
                if (seekSkip >= (durationMs - 1250)) {
                    // Next track
                    playbackService.next();
                    basePosition -= durationMs;
                    seekSkip -= durationMs;
                }
                if (((now - lastSeekTime) > 250) || repcnt < 0) {
                    seekSteps += 1;
                    playbackService.seek(seekSkip);
                    lastSeekTime = now;
                }
                if (repcnt >= 0) {
                    seekPosition = seekSkip;
                    if (durationMs > 0) {
                        currentTimeView.setText(MusicUtils.makeTimeString(this, seekPosition / 1000));
                        progressBar.setProgress((int) (seekPosition * 1000 / durationMs));
                    } else {
                        currentTimeView.setText(MusicUtils.makeTimeString(this, 0));
                        totalTimeView.setText("--:--");
                        progressBar.setProgress(1000);
                    }
                } else {
                    seekPosition = -1;
                }
            }
        } catch (final RemoteException ignored) {
        }
    }

    private final View.OnClickListener closeListener = new CloseClickListener(this);

    private final View.OnTouchListener gestureTouchListener = new GestureTouchListener(this);

    private final View.OnClickListener shareClickListener = new ShareClickListener(this);

    private final View.OnClickListener addToPlaylistListener = new AddToPlaylistClickListener(this);

    private final View.OnClickListener defaultArtListener = new EqualizerClickListener(this);

    private final View.OnClickListener playPauseListener = new PlayPauseClickListener(this);

    /**
     * After toggling, one progress refresh runs and its delay is scheduled; once paused,
     * refreshProgress returns -1, so the loop stops until playback resumes.
     */
    final void togglePlayPause() {
        try {
            if (playbackService != null) {
                if (playbackService.isPlaying()) {
                    playbackService.pause();
                } else {
                    playbackService.play();
                }
                scheduleProgressUpdate(refreshProgress());
                updatePlayButton();
            }
        } catch (final RemoteException ignored) {
        }
    }

    final View.OnClickListener playlistToggleListener = new InfoToggleClickListener(this);

    private final RatingBar.OnRatingBarChangeListener ratingChangeListener = new RatingChangeListener(this);

    private final View.OnTouchListener ratingTouchListener = new RatingTouchListener(this);

    private final View.OnClickListener prevClickListener = new PreviousClickListener(this);

    private final View.OnClickListener nextClickListener = new NextClickListener(this);

    /**
     * Turns shuffle 0 into 1 and turns 1 or 2 back to 0; any other value is only logged. Turning
     * shuffle on while repeat is 1 moves repeat to 2 and redraws that button too.
     */
    final void cycleShuffle() {
        if (playbackService != null) {
            try {
                int shuffle = playbackService.getShuffleMode();
                if (shuffle == 0) {
                    playbackService.setShuffleMode(1);
                    if (playbackService.getRepeatMode() == 1) {
                        playbackService.setRepeatMode(2);
                        updateRepeatButton();
                    }
                } else if (shuffle != 1 && shuffle != 2) {
                    Log.e("MediaPlaybackActivity", "Invalid shuffle mode: " + shuffle);
                } else {
                    playbackService.setShuffleMode(0);
                }
                updateShuffleButton();
            } catch (final RemoteException ignored) {
            }
        }
    }

    private View.OnClickListener optionsMenuListener = new OptionsMenuClickListener(this);

    private final View.OnTouchListener overlayTouchListener = new OverlayTouchListener(this);

    /**
     * Created with the activity, before onCreate runs, so BIND_FAILED can be sent during onCreate.
     * onPause removes every message and runnable queued on it.
     */
    final Handler handler = new PlaybackHandler(this);

    /**
     * The skin picks the button image from the mode number the service reports.
     */
    final void updateRepeatButton() {
        if (playbackService != null) {
            try {
                themeHelper.setRepeatButtonImage(repeatButton, playbackService.getRepeatMode());
            } catch (final RemoteException ignored) {
            }
        }
    }

    final void updateShuffleButton() {
        if (playbackService != null) {
            try {
                themeHelper.setShuffleButtonImage(shuffleButton, playbackService.getShuffleMode());
            } catch (final RemoteException ignored) {
            }
        }
    }

    /**
     * The selected state of the play button and progress bar carries the playing state to their
     * drawables; an unbound service counts as not playing.
     */
    final void updatePlayButton() {
        try {
            boolean playing = playbackService != null && playbackService.isPlaying();
            if (playing) {
                playButton.setSelected(true);
                if (progressBar != null) {
                    progressBar.setSelected(true);
                }
            } else {
                playButton.setSelected(false);
                if (progressBar != null) {
                    progressBar.setSelected(false);
                }
            }
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * -1 outside of key seeking. While a D-pad hold is active it holds the previewed position,
     * which refreshProgress uses instead of the live position.
     */
    long seekPosition = -1L;

    /**
     * Updates the time label and bar and returns the delay until the next refresh. The delay is
     * the time left to the next whole second: at 12340 ms that is 660. A remainder under 50, such
     * as 20 at 12980, keeps the 50 ms minimum. A stopped track returns -1, which ends the loop. An
     * unbound service or a failed call returns 500 to retry. Unknown duration at position 0 shows
     * "--:--" with a full bar.
     */
    final long refreshProgress() {
        long delay = 50L;
        if (playbackService == null) {
            delay = 500L;
        } else {
            try {
                // During a key seek the preview position sets the timing, and the label and bar
                // are left as seekBackward or seekForward drew them.
                long pos = seekPosition < 0 ? playbackService.position() : seekPosition;
                long remaining = 1000L - pos % 1000L;
                if (remaining >= 50L) {
                    delay = remaining;
                }
                if (pos >= 0 && durationMs > 0) {
                    if (seekPosition < 0) {
                        currentTimeView.setText(MusicUtils.makeTimeString(this, pos / 1000));
                        progressBar.setProgress((int) (pos * 1000 / durationMs));
                    }
                    if (!playbackService.isPlaying()) {
                        delay = -1L;
                    }
                } else if (pos <= 0 && durationMs <= 0) {
                    currentTimeView.setText(MusicUtils.makeTimeString(this, 0));
                    totalTimeView.setText("--:--");
                    progressBar.setProgress(1000);
                }
            } catch (final RemoteException ignored) {
                delay = 500L;
            }
        }
        return delay;
    }

    private final SeekBar.OnSeekBarChangeListener progressSeekListener = new ProgressSeekListener(this);

    private final View.OnClickListener volumePanelToggleListener = new VolumePanelToggleListener(this);

    private final SeekBar.OnSeekBarChangeListener volumeSeekListener = new VolumeSeekListener(this);

    private final View.OnClickListener lyricsClickListener = new MoreOptionsClickListener(this);

    /**
     * Action 2 adds the whole current queue and action 1 adds only the current track. The playlist
     * id is the URI's last path segment parsed as an int, so a non-numeric segment throws
     * NumberFormatException.
     */
    @Override
    public final void onPlaylistChosen(final int action, final Uri uri) {
        if (uri != null) {
            if (action == 2) {
                final long[] list = MusicUtils.getQueue();
                if (list != null) {
                    MusicUtils.addToPlaylist(this, list, (long) Integer.parseInt(uri.getLastPathSegment()));
                }
            } else if (action == 1) {
                MusicUtils.addToPlaylist(this, new long[] { MusicUtils.getCurrentAudioId() }, (long) Integer.parseInt(uri.getLastPathSegment()));
            }
        }
    }

    /**
     * Routes an art menu choice. 13 runs the batch art task, which uses the auto-download setting.
     * 14 queues removal of the default art through the handler. The others start a picker for a
     * result, using the choice number as the request code so onActivityResult can tell which one
     * returned. 33 opens any app that provides an image; 34 and 35 open the same picker with
     * different "source" values. Every choice applies to the selected* snapshot.
     */
    @Override
    public final void onArtOptionSelected(final int selection) {
        switch (selection) {
        case 13:
            new AlbumBatchArtTask(this, selectedPath, selectedTrackName, selectedAlbumName,
                    selectedArtistName, selectedAlbumId, settings.isAlbumAutoArtDownload(),
                    new AlbumArtTask(this, selectedAlbumId, selectedPath)).execute(new Void[0]);
            break;
        case 14:
            final Bundle b = new Bundle();
            b.putLong("albumid", selectedAlbumId);
            b.putString("file", selectedPath);
            final Message msg = handler.obtainMessage(REMOVE_DEFAULT_ARTWORK);
            msg.obj = b;
            handler.sendMessage(msg);
            break;
        case 32:
            final Bundle args = new Bundle();
            args.putString("album", selectedAlbumName);
            args.putLong("albumid", selectedAlbumId);
            args.putString("artist", selectedArtistName);
            args.putString("file", selectedPath);
            args.putString("track", selectedTrackName);
            args.putBoolean("fullscreen", fullscreen);
            final Intent intent = new Intent();
            intent.setClass(MediaPlaybackActivity.this, AlbumArtPickerActivity.class);
            intent.putExtras(args);
            startActivityForResult(intent, 32);
            break;
        case 33:
            final Intent picIntent = new Intent();
            picIntent.setType("image/*");
            picIntent.setAction("android.intent.action.GET_CONTENT");
            startActivityForResult(Intent.createChooser(picIntent, getString(R.string.pick_art_app)), 33);
            break;
        case 34:
            final Bundle embeddedPickerArgs = new Bundle();
            embeddedPickerArgs.putString("album", selectedAlbumName);
            embeddedPickerArgs.putLong("albumid", selectedAlbumId);
            embeddedPickerArgs.putString("file", selectedPath);
            embeddedPickerArgs.putInt("source", 15421);
            embeddedPickerArgs.putBoolean("fullscreen", fullscreen);
            final Intent embeddedPickerIntent = new Intent();
            embeddedPickerIntent.setClass(MediaPlaybackActivity.this, ArtPickerActivity.class);
            embeddedPickerIntent.putExtras(embeddedPickerArgs);
            startActivityForResult(embeddedPickerIntent, 34);
            break;
        case 35:
            final Bundle folderPickerArgs = new Bundle();
            folderPickerArgs.putString("album", selectedAlbumName);
            folderPickerArgs.putLong("albumid", selectedAlbumId);
            folderPickerArgs.putString("file", selectedPath);
            folderPickerArgs.putInt("source", 25421);
            folderPickerArgs.putBoolean("fullscreen", fullscreen);
            final Intent folderPickerIntent = new Intent();
            folderPickerIntent.setClass(MediaPlaybackActivity.this, ArtPickerActivity.class);
            folderPickerIntent.putExtras(folderPickerArgs);
            startActivityForResult(folderPickerIntent, 35);
            break;
        case 73:
            final Bundle cropperArgs = new Bundle();
            cropperArgs.putString("album", selectedAlbumName);
            cropperArgs.putString("artist", selectedArtistName);
            cropperArgs.putLong("albumid", selectedAlbumId);
            cropperArgs.putBoolean("fullscreen", fullscreen);
            final Intent cropperIntent = new Intent();
            cropperIntent.setClass(MediaPlaybackActivity.this, ArtCropperActivity.class);
            cropperIntent.putExtras(cropperArgs);
            startActivityForResult(cropperIntent, 73);
            break;
        default:
            break;
        }
    }

    /**
     * Swaps any existing "DeleteItemsWorker" fragment for a new one in a single transaction, so
     * one tag holds at most one worker, which deletes the selected track.
     */
    @Override
    public final void onConfirmed() {
        DeleteFragment worker = (DeleteFragment) this.getSupportFragmentManager().findFragmentByTag("DeleteItemsWorker");
        if (worker != null) {
            DeleteFragment newFragment = DeleteFragment.newInstance(new long[] {selectedAudioId});
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.remove(worker);
            transaction.add(newFragment, "DeleteItemsWorker");
            transaction.commit();
        } else {
            DeleteFragment newFragment = DeleteFragment.newInstance(new long[] {selectedAudioId});
            this.getSupportFragmentManager().beginTransaction().add(newFragment, "DeleteItemsWorker").commit();
        }
    }

    @Override
    public final void onLyricsSearchConfirmed() {
        MusicUtils.searchLyrics(this, settings, lyricsSource, selectedTrackName, selectedArtistName, selectedAlbumName);
    }

    /**
     * 3 adds the current track to the chosen playlist, 4 opens the create-playlist dialog, and 72
     * adds the current track to favourites through the cache and broadcasts the change. Favourites
     * are changed only when loadCurrentTrackInfo finds a library track.
     */
    @Override
    public final void onItemPicked(final int action, final String playlistName, final long playlistId) {
        switch (action) {
        case 3:
            MusicUtils.addToNamedPlaylist(this, new long[] {MusicUtils.getCurrentAudioId()}, playlistName, playlistId);
            break;
        case 4:
            CreatePlaylistDialog addPlaylist = CreatePlaylistDialog.newInstance(themeHelper, 1);
            getSupportFragmentManager().beginTransaction().add(addPlaylist, "CreatePlaylistFragment").commit();
            break;
        case 72:
            if (loadCurrentTrackInfo()) {
                com.lanbetor.music.cache.ArtworkCache.getInstance(this).addItem(-4, selectedTrackName, selectedAudioId, selectedPath,
                        selectedAlbumId, selectedArtistId);
                sendBroadcast(new Intent("com.tbig.lanbetor.favoriteschanged"));
                Object[] formatArgs = {1};
                Toast.makeText(this, getResources().getQuantityString(R.plurals.Nsongstofavorites, 1, formatArgs),
                        Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public final void updateActionBar(final PlaybackListener callback, final String command) {
    }

    @Override
    public final void onPlayStarted(final String path, final long when) {
    }

    /**
     * Among these playback callbacks only a stop changes the screen: it forces a refresh so pages
     * and labels match the service.
     */
    @Override
    public final void onPlayStopped(final String path, final long when) {
        refreshNowPlaying(false, true);
    }

    @Override
    public final void onPlayPaused(final String path, final long when) {
    }

    @Override
    public final void onPlayChanged(final String path, final String extra, final long when) {
    }

    /**
     * Passes the change on as a broadcast so other screens can reload their favourites.
     */
    @Override
    public final void onFavoritesChanged() {
        sendBroadcast(new Intent("com.tbig.lanbetor.favoriteschanged"));
    }

    /**
     * type is 1-based and is mapped through ShareTypeMap.TYPES to the kind of worker to build:
     * artist, album, track or title. As with deletes, any existing "ShareWorker" fragment is
     * replaced in the same transaction.
     */
    @Override
    public final void onShareTypeChosen(final int type) {
        ShareWorker worker;
        switch (ShareTypeMap.TYPES[type - 1]) {
        case 1:
            worker = ShareWorker.forArtist(selectedTrackName, selectedArtistId, selectedArtistName);
            break;
        case 2:
            worker = ShareWorker.forAlbum(selectedTrackName, selectedAlbumId, selectedAlbumName, selectedArtistName);
            break;
        case 3:
            worker = ShareWorker.forTrack(selectedAudioId, selectedTrackName, selectedArtistName);
            break;
        case 4:
            worker = ShareWorker.forTitle(selectedTrackName, selectedArtistName);
            break;
        default:
            worker = null;
            break;
        }
        ShareWorker current = (ShareWorker) this.getSupportFragmentManager().findFragmentByTag("ShareWorker");
        if (current != null) {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.remove(current);
            transaction.add(worker, "ShareWorker");
            transaction.commit();
        } else {
            this.getSupportFragmentManager().beginTransaction().add(worker, "ShareWorker").commit();
        }
    }

    /**
     * @see android.app.Activity#onActivityResult(int, int, Intent)
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 24 quits the app when settings return OK. 32, 34, 35 and 73 are pickers that saved art
        // themselves: the art is reloaded, a single delayed UPDATE_ARTWORK replaces any pending
        // one, and other screens get a broadcast with the album id. 33 returns an image URI that
        // still has to be saved, so a non-cancelable progress dialog stays up while the save task
        // runs. 36 forwards a tag edit result.
        switch (requestCode) {
        case 24:
            if (resultCode == RESULT_OK) {
                MusicUtils.quit(this);
            }
            break;
        case 32:
        case 34:
        case 35:
        case 73:
            if (resultCode == RESULT_OK && data.getBooleanExtra("success", false)) {
                loadAlbumArt(selectedAlbumId, selectedPath);
                handler.removeMessages(UPDATE_ARTWORK);
                final Message msg = handler.obtainMessage(UPDATE_ARTWORK);
                handler.sendMessageDelayed(msg, 500);
                Intent update = new Intent();
                update.setAction("com.tbig.lanbetor.albumartupdate");
                update.putExtra("albumid", selectedAlbumId);
                sendBroadcast(update);
                showSavedMessage(1);
            }
            break;
        case 33:
            if (resultCode == RESULT_OK) {
                progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_saving_album_art), true, false);
                new AlbumArtSaveTask(this, selectedPath, selectedAlbumName, selectedAlbumId, data.getData(),
                        new AlbumArtDialogCallback(this, selectedAlbumId, selectedPath)).execute(new Void[0]);
            }
            break;
        case 36:
            if (resultCode == RESULT_OK) {
                MusicUtils.handleTagEditResult(this, data, false);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Arrow-key seeking applies only on D-pad devices and only while focus is on one of the three
     * transport buttons.
     */
    private boolean isNavFocused() {
        return dpadNavigation && (prevButton.isFocused() || nextButton.isFocused() || playButton.isFocused());
    }

    /**
     * An expanded queue panel is collapsed first; back leaves the screen only when the panel is
     * already collapsed or absent.
     */
    @Override
    public void onBackPressed() {
        if (panelController != null && panelController.isExpanded()) {
            panelController.collapse();
        } else {
            super.onBackPressed();
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle icicle) {
        // Wires the skin's layout. Many views are optional and checked for null, and the type of
        // the art view decides between the single-image and pager modes. Binding starts before any
        // view exists; a failed bind is reported through the handler, so it is handled after
        // onCreate returns.
        super.onCreate(icicle);

        // The selected snapshot is restored so results from pickers or dialogs started before
        // recreation still find their track.
        if (icicle != null) {
            selectedAudioId = icicle.getLong("selectedaudioid");
            selectedAlbumId = icicle.getLong("selectedalbumid");
            selectedAlbumName = icicle.getString("selectedalbumname");
            selectedArtistId = icicle.getLong("selectedartistid");
            selectedArtistName = icicle.getString("selectedartistname");
            selectedTrackName = icicle.getString("selectedtrackname");
            selectedPath = icicle.getString("selectedpath");
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        final Window w = getWindow();
        w.setFormat(PixelFormat.RGBA_8888);
        serviceToken = MusicUtils.bindToService(this, serviceConnection);
        if (serviceToken == null) {
            handler.sendEmptyMessage(BIND_FAILED);
        }

        final Context appContext = getApplicationContext();
        settings = PlayerSettings.create(appContext, true);

        if (settings.isPlayerFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullscreen = true;
        }
        if (settings.isPlayerKeepScreenOn()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            keepScreenOn = true;
        }

        themeHelper = new SkinHelper(appContext, settings);

        Resources r = getResources();

        // The skin supplies the layout and the id set, so every lookup below goes through
        // nowPlayingIds rather than fixed resource ids.
        nowPlayingIds = themeHelper.setupNowPlayingLayout(this);

        final ActionBar b = getSupportActionBar();
        b.setLogo(themeHelper.getNowPlayingIcon());
        b.setTitle(R.string.nowplaying_title);

        playerArt = settings.getPlayerArt();
        albumArtEnabled = settings.isPreferEmbedded();
        currentTimeView = (TextView) findViewById(nowPlayingIds.currentTime);
        totalTimeView = (TextView) findViewById(nowPlayingIds.totalTime);
        artistAlbumView = (TextView) findViewById(nowPlayingIds.artistAlbum);
        artistView = (TextView) findViewById(nowPlayingIds.artist);
        albumView = (TextView) findViewById(nowPlayingIds.album);
        trackView = (TextView) findViewById(nowPlayingIds.title);
        trackNumberView = (TextView) findViewById(nowPlayingIds.trackNum);
        // A TextView's marquee scrolls only while the view is selected, so long titles scroll.
        trackView.setSelected(true);
        if (artistAlbumView != null) {
            artistAlbumView.setSelected(true);
        }

        controlBgAnimation = themeHelper.getControlBgAnimation();
        controlsLayout = (LinearLayout) findViewById(nowPlayingIds.controlsBackground);

        // Enable buttons
        playButton = (ImageButton) findViewById(nowPlayingIds.pauseButton);
        // Starting focus on play puts D-pad users inside the transport group that isNavFocused
        // checks.
        playButton.requestFocus();
        playButton.setOnClickListener(playPauseListener);

        prevButton = (ImageButton) findViewById(nowPlayingIds.prevButton);
        prevButton.setOnClickListener(prevClickListener);
        prevButton.setFocusable(true);
        prevButton.setLongClickable(true);
        // The handler takes long-press, touch and key events from the button and calls the repeat
        // listener while it is held, animating the shared controls background.
        RepeatingButtonHandler prevHandler = new RepeatingButtonHandler(prevButton, controlsLayout, controlBgAnimation);
        prevHandler.setRepeatListener(prevSeekListener);
        prevButton.setOnLongClickListener(prevHandler);
        prevButton.setOnTouchListener(prevHandler);
        prevButton.setOnKeyListener(prevHandler);

        nextButton = (ImageButton) findViewById(nowPlayingIds.nextButton);
        nextButton.setOnClickListener(nextClickListener);
        nextButton.setFocusable(true);
        nextButton.setLongClickable(true);
        RepeatingButtonHandler nextHandler = new RepeatingButtonHandler(nextButton, controlsLayout, controlBgAnimation);
        nextHandler.setRepeatListener(nextSeekListener);
        nextButton.setOnLongClickListener(nextHandler);
        nextButton.setOnTouchListener(nextHandler);
        nextButton.setOnKeyListener(nextHandler);

        // The letter keys start out as percent-seek keys.
        keyMode = 1;

        final Configuration conf = r.getConfiguration();
        dpadNavigation = (conf.navigation == Configuration.NAVIGATION_DPAD);

        contextButton = (ImageButton) findViewById(nowPlayingIds.overflowButton);
        menuHelper = MenuHelper.create(this, contextButton);
        menuHelper.setCallback(menuCallback);
        contextButton.setOnClickListener(optionsMenuListener);

        shuffleButton = (ImageButton) findViewById(nowPlayingIds.shuffleButton);
        shuffleButton.setOnTouchListener(overlayTouchListener);
        repeatButton = (ImageButton) findViewById(nowPlayingIds.repeatButton);
        repeatButton.setOnTouchListener(overlayTouchListener);

        ratingBar = (RatingBar) findViewById(nowPlayingIds.ratingBar);
        if (ratingBar != null) {
            ratingBar.setOnTouchListener(ratingTouchListener);
            ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
        }

        playlistButton = (ImageButton) findViewById(nowPlayingIds.playlist);
        View panel = findViewById(nowPlayingIds.slidingPanel);
        // Without a sliding panel the playlist button switches between art and list by alpha. With
        // a panel the button's two-layer drawable starts with the first layer opaque and the
        // second clear, and SlideBackgroundListener cross-fades them as the panel slides.
        if (panel == null) {
            playlistContent = findViewById(nowPlayingIds.playlistContent);
            playlistButton.getDrawable().setAlpha(255);
            playlistButton.setOnClickListener(playlistToggleListener);
            playlistShown = true;
            // Hide the list by default
            com.nineoldandroids.view.ViewHelper.setAlpha(playlistContent, 0.0F);
        } else {
            LayerDrawable d = (LayerDrawable) playlistButton.getDrawable();
            Drawable top = d.getDrawable(0);
            top.setAlpha(255);
            Drawable bottom = d.getDrawable(1);
            bottom.setAlpha(0);
            panelController = PanelControllerFactory.createController(panel);
            panelController.addListener(new SlideBackgroundListener(this, top, bottom));
        }

        quickActionsHeight = r.getDimensionPixelSize(R.dimen.audioplayer_qactions_height);
        quickActionsEnabled = settings.isPlayerQuickActions();

        auxControls = findViewById(nowPlayingIds.auxControls);
        // When quick actions are off, the strips start moved off screen by their height, matching
        // what hideQuickActions does.
        if (!quickActionsEnabled) {
            com.nineoldandroids.view.ViewHelper.setTranslationY(auxControls, -quickActionsHeight);
        }

        volumeButton = (ImageButton) findViewById(nowPlayingIds.volumeButton);
        volumeSeekBar = (SeekBar) findViewById(nowPlayingIds.volumeBar);
        if (volumeButton != null && volumeSeekBar != null) {
            volumeReady = true;
            audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volumeSeekBar.setMax(10000);
            // Stream volume scaled to 0..10000: volume 7 of 15 gives 7 * 10000 / 15 = 4666.
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 10000 / maxVolume);
            volumeSeekBar.setOnSeekBarChangeListener(volumeSeekListener);
            volumeSeekBar.setOnTouchListener(new VolumeSeekTouchListener(this));
            slidingPanel = SlidingPanel.attach(findViewById(nowPlayingIds.ratingsFlipper));
            if (slidingPanel != null) {
                volumeButton.setOnClickListener(volumePanelToggleListener);
                // A panel left open by a previous instance is shown again straight away.
                if (volumeSelected) {
                    volumeButton.setSelected(true);
                    slidingPanel.show();
                }
            }
        }

        shortcuts = findViewById(nowPlayingIds.shortcuts);
        if (!quickActionsEnabled) {
            com.nineoldandroids.view.ViewHelper.setTranslationY(shortcuts, quickActionsHeight);
        }

        View lyrics = shortcuts.findViewById(nowPlayingIds.viewLyricsIcon);
        lyrics.setOnClickListener(lyricsClickListener);

        // An id of 0 means the skin gives the label no id of its own; the label is then taken as
        // the second child of the icon's group. The same fallback is used for share and add-to
        // below.
        if (nowPlayingIds.viewLyricsText != 0) {
            TextView t = (TextView) shortcuts.findViewById(nowPlayingIds.viewLyricsText);
            t.setText(getString(R.string.shortcut_lyrics));
        } else {
            ViewGroup vg = (ViewGroup)lyrics;
            TextView t = (TextView) vg.getChildAt(1);
            t.setText(getString(R.string.shortcut_lyrics));
        }

        View share = shortcuts.findViewById(nowPlayingIds.shareIcon);
        share.setOnClickListener(shareClickListener);

        if (nowPlayingIds.shareText != 0) {
            TextView t = (TextView) shortcuts.findViewById(nowPlayingIds.shareText);
            t.setText(getString(R.string.shortcut_share));
        } else {
            ViewGroup vg = (ViewGroup)share;
            TextView t = (TextView) vg.getChildAt(1);
            t.setText(getString(R.string.shortcut_share));
        }

        View addPlaylist = shortcuts.findViewById(nowPlayingIds.addToIcon);
        addPlaylist.setOnClickListener(addToPlaylistListener);

        if (nowPlayingIds.addToText != 0) {
            TextView t = (TextView) shortcuts.findViewById(nowPlayingIds.addToText);
            t.setText(getString(R.string.shortcut_addto));
        } else {
            ViewGroup vg = (ViewGroup)addPlaylist;
            TextView t = (TextView) vg.getChildAt(1);
            t.setText(getString(R.string.shortcut_addto));
        }

        final ImageButton closeButton = (ImageButton) findViewById(nowPlayingIds.closeButton);
        if (closeButton != null) {
            closeButton.setOnClickListener(closeListener);
        }

        shortAnimTime = r.getInteger(android.R.integer.config_shortAnimTime);

        final String playerGesture = settings.getPlayerGesture();
        GestureDetector.SimpleOnGestureListener gestureListener;
        // The gesture setting picks the tap listener; any other value falls back to a single tap.
        if ("player_gesture_doubletap".equals(playerGesture)) {
            gestureListener = new TapGestureListener(this);
        } else if ("player_gesture_longpress".equals(playerGesture)) {
            gestureListener = new LongPressGestureListener(this);
        } else {
            gestureListener = new SingleTapGestureListener(this);
        }
        gestureDetector = new GestureDetector(this, gestureListener);

        View art = findViewById(nowPlayingIds.albumArt);

        // An ImageView skin gets an art loader whose results come back through the handler. A
        // ViewPager skin gets an adapter and a page transformer chosen by the swipe-effect
        // setting, with unknown values using the stack effect.
        if (art instanceof ImageView) {
            albumArtView = (ImageView) art;
            albumArtView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            android.support.v4.view.ViewCompat.setLayerType(albumArtView, android.support.v4.view.ViewCompat.LAYER_TYPE_SOFTWARE, null);
            albumArtView.setOnTouchListener(gestureTouchListener);

            reflectionSize = themeHelper.getReflectionSize();
            playerArtNotPadded = themeHelper.isPlayerArtNotPadded();
            paddedArtInPortrait = themeHelper.isPaddedArtInPortrait();

            artLoader = new ArtLoader(appContext, themeHelper, "album art worker", handler);
            artLoader.start();
        } else if (art instanceof ViewPager) {
            viewPager = (ViewPager) art;
            pagerAdapter = new NowPlayingPagerAdapter(this, this.getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            ViewPager pager = viewPager;
            com.ToxicBakery.viewpager.transforms.ABaseTransformer t;
            switch (settings.getPlayerSwipeEffect()) {
            case "player_swipe_stack":
                t = new com.ToxicBakery.viewpager.transforms.StackTransformer();
                break;
            case "player_swipe_standard":
                t = new com.ToxicBakery.viewpager.transforms.DefaultTransformer();
                break;
            case "player_swipe_tablet":
                t = new com.ToxicBakery.viewpager.transforms.TabletTransformer();
                break;
            case "player_swipe_cubeIn":
                t = new com.ToxicBakery.viewpager.transforms.CubeInTransformer();
                break;
            case "player_swipe_cubeOut":
                t = new CubeOutTransformer();
                break;
            case "player_swipe_flipHorizontal":
                t = new com.ToxicBakery.viewpager.transforms.FlipHorizontalTransformer();
                break;
            case "player_swipe_flipVertical":
                t = new FlipVerticalTransformer();
                break;
            case "player_swipe_scaleinout":
                t = new com.ToxicBakery.viewpager.transforms.ScaleInOutTransformer();
                break;
            case "player_swipe_zoomIn":
                t = new com.ToxicBakery.viewpager.transforms.ZoomInTransformer();
                break;
            case "player_swipe_zoomOut":
                t = new com.ToxicBakery.viewpager.transforms.ZoomOutTranformer();
                break;
            case "player_swipe_zoomOutSlide":
                t = new com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer();
                break;
            case "player_swipe_rotateUp":
                t = new com.ToxicBakery.viewpager.transforms.RotateUpTransformer();
                break;
            case "player_swipe_rotateDown":
                t = new com.ToxicBakery.viewpager.transforms.RotateDownTransformer();
                break;
            case "player_swipe_accordion":
                t = new com.ToxicBakery.viewpager.transforms.AccordionTransformer();
                break;
            case "player_swipe_backtofront":
                t = new com.ToxicBakery.viewpager.transforms.BackgroundToForegroundTransformer();
                break;
            case "player_swipe_fronttoback":
                t = new com.ToxicBakery.viewpager.transforms.ForegroundToBackgroundTransformer();
                break;
            case "player_swipe_depthpage":
                t = new com.ToxicBakery.viewpager.transforms.DepthPageTransformer();
                break;
            default:
                t = new com.ToxicBakery.viewpager.transforms.StackTransformer();
                break;
            }

            pager.setPageTransformer(true, t);
            viewPager.setOnPageChangeListener(swipePageListener);
            viewPager.setOnTouchListener(gestureTouchListener);
        }

        ImageButton defaultArt = (ImageButton) findViewById(nowPlayingIds.defaultArt);
        if (defaultArt != null) {
            defaultArt.setOnClickListener(defaultArtListener);
        }

        progressBar = (ProgressBar) findViewById(nowPlayingIds.seekBar);
        // Some skins use a plain ProgressBar, which gets no drag listener. The 0..1000 range is
        // what every progress calculation here assumes.
        if (progressBar instanceof SeekBar) {
            SeekBar seeker = (SeekBar) progressBar;
            seeker.setOnSeekBarChangeListener(progressSeekListener);
        }
        progressBar.setMax(1000);

        // The orientation lock is applied only for the two lock values; any other value leaves the
        // system default.
        final String lockOrientation = settings.getLockOrientation();
        if ("lock_portrait".equals(lockOrientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("lock_landscape".equals(lockOrientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        showFirstRunHelp = settings.consumeFirstPlayerAccessV3();

        IntentFilter f = new IntentFilter();
        f.addAction("com.tbig.lanbetor.quit");
        // Unlike the play-state receiver, this one stays registered across pause so a quit
        // broadcast closes the screen even in the background.
        registerReceiver(finishReceiver, f);

        lyricsSource = new LyricsSource(this);

        // Brings back a queue view that was open at save time. With a panel the opening is posted
        // to the handler so it runs once layout is done. Without one, the alphas are swapped at
        // once and the art view is set to GONE, the same state onSaveInstanceState tests.
        if (icicle != null) {
             boolean showFullQueue = icicle.getBoolean("shownowplaying", false);
             if (showFullQueue) {
                 if (panelController != null) {
                     handler.post(new OpenPanelRunnable(this));
                 } else {
                     View toHide = viewPager != null ? viewPager : albumArtView;
                     com.nineoldandroids.view.ViewHelper.setAlpha(playlistContent, 1.0F);
                     com.nineoldandroids.view.ViewHelper.setAlpha(toHide, 0.0F);
                     toHide.setVisibility(View.GONE);
                     playlistShown = false;
                     playlistButton.setSelected(true);
                 }
             }
             // Gets back the fragment reference stored under "mContent" by onSaveInstanceState;
             // onResume loads a new list only when this is still null.
             trackListFragment = (TrackListFragment) this.getSupportFragmentManager().getFragment(icicle, "mContent");
        }
    }

    /* Creates the menu items */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids match the cases of onOptionsItemSelected. "Save now playing" is added only when
        // a current track exists.
        super.onCreateOptionsMenu(menu);
        boolean empty = MusicUtils.getCurrentAudioId() < 0L;
        menu.add(1, 48, 101, R.string.effectspanel).setIcon(themeHelper.getEqualizerIcon(true)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(3, 24, 302, R.string.settings).setIcon(themeHelper.getPreferencesIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        if (!empty) {
            menu.add(3, 53, 303, R.string.save_now_playing).setIcon(themeHelper.getSaveIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        menu.add(3, 54, 304, R.string.clear_now_playing).setIcon(themeHelper.getClearPlaylistIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(3, 8, 305, R.string.party_shuffle).setIcon(themeHelper.getPartyShuffleIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(3, 50, 306, R.string.sleep_timer_title).setIcon(themeHelper.getSleepTimerIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(3, 44, 308, R.string.quit).setIcon(themeHelper.getQuitIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    /**
     * Dismisses any art-save dialog so it does not outlive the window, then releases the lyrics
     * source, the service binding and the art loader thread.
     */
    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        lyricsSource.release();
        MusicUtils.unbindFromService(serviceToken);
        if (artLoader != null) {
            artLoader.stop();
        }
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
        super.onDestroy();
    }

    /* Handle menu item selection */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles action bar and overflow items. Quit unregisters and nulls the finish receiver
        // itself before finishing, so onDestroy skips it. Item 76 starts the help tour: an
        // expanded panel is collapsed first with dismissingPanel set, and a hidden list is toggled
        // into view and the tour waits for the short animation time.
        long[] list;
        switch (item.getItemId()) {
        case 9:
        case 49:
            list = MusicUtils.getQueue();
            // Both ids take the current queue; 49 uses addToQueue with -1 and 9 uses enqueue.
            if (item.getItemId() == 49) {
                MusicUtils.addToQueue(this, list, -1);
            } else {
                MusicUtils.enqueue(this, list);
            }
            return true;
        case 8:
            MusicUtils.startPartyShuffle();
            updateShuffleButton();
            return true;

        case 48:
            openEqualizer();
            return true;

        case 24:
            Intent settings = new Intent();
            settings.putExtra("fullscreen", fullscreen);
            settings.setClass(this, LanbeTorSettingsActivity.class);
            startActivityForResult(settings, 24);
            return true;

        case 50:
            SleepTimerDialog timer = SleepTimerDialog.newInstance(themeHelper);
            timer.show(this.getSupportFragmentManager(), "SleepTimerFragment");
            return true;

        case 53:
            CreatePlaylistDialog addPlaylist = CreatePlaylistDialog.newInstance(themeHelper, 2);
            getSupportFragmentManager().beginTransaction().add(addPlaylist, "CreatePlaylistFragment").commit();
            return true;

        case 54:
            MusicUtils.clearNowPlaying();
            return true;

        case 44:
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
            MusicUtils.quit(this);
            finish();
            return true;

        // The home icon opens the library browser and closes this screen rather than going back.
        case android.R.id.home:
            Intent intent = new Intent();
            intent.setClass(MediaPlaybackActivity.this, MusicBrowserActivity.class);
            intent.putExtra("library", true);
            startActivity(intent);
            finish();
            return true;

        case 76:
            if (panelController != null) {
                if (panelController.isExpanded()) {
                    dismissingPanel = true;
                    panelController.collapse();
                } else {
                    delayedRefresh(25);
                }
            } else {
                if (!playlistShown) {
                    playlistToggleListener.onClick(playlistButton);
                    delayedRefresh(shortAnimTime);
                } else {
                    delayedRefresh(25);
                }
            }
            return true;

        case 37:
            onSearchRequested();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The menu stays closed until the service is bound, because preparing it reads service state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (playbackService == null) {
            return false;
        }
        MusicUtils.prepareOptionsMenu(menu, themeHelper);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Posts a HelpTourStarter after the given delay; onPause's handler clearing cancels it if the
     * screen leaves first.
     */
    final void delayedRefresh(int delay) {
        handler.postDelayed(new HelpTourStarter(this), delay);
    }

    /**
     * Only stores the intent; handleIntent later reads it through getIntent().
     */
    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    /**
     * @see com.actionbarsherlock.app.SherlockFragmentActivity#onPause()
     */
    @Override
    public void onPause() {
        // Setting paused first stops scheduleProgressUpdate from queueing again. Clearing the
        // handler then drops progress ticks, queued art updates and pending help starts.
        paused = true;
        unregisterReceiver(playStateReceiver);
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * @see com.actionbarsherlock.app.SherlockFragmentActivity#onResume()
     */
    @Override
    public void onResume() {
        // Reconnects lyrics, starts listening for state broadcasts, and records this screen as the
        // last one used. It then redraws from the service and re-syncs the volume bar, which may
        // have changed while away. A 1 ms delay restarts the progress loop straight away. The
        // queue list is loaded 200 ms later when none was restored.
        super.onResume();
        paused = false;

        if (!lyricsSource.isConnected()) {
            lyricsSource.connect();
        }

        IntentFilter f = new IntentFilter();
        f.addAction("com.tbig.lanbetor.playstatechanged");
        f.addAction("com.tbig.lanbetor.metachanged");
        f.addAction("com.tbig.lanbetor.playbackcomplete");
        f.addAction("com.tbig.lanbetor.shufflequeuechanged");
        // Registers a copy of the filter holding the four state actions.
        registerReceiver(playStateReceiver, new IntentFilter(f));

        settings.setStartupScreenLast("startup_screen_last_player");
        refreshNowPlaying(false, false);
        updatePlayButton();

        if (volumeReady) {
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 10000 / maxVolume);
        }
        scheduleProgressUpdate(1L);

        if (trackListFragment == null) {
            handler.postDelayed(new NowPlayingLoader(this), 200L);
        }
    }

    /**
     * @see com.actionbarsherlock.app.SherlockFragmentActivity#onSaveInstanceState(Bundle)
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The queue view counts as open when the panel is expanded or, without a panel, when the
        // art view is GONE. onCreate reopens it from this flag.
        outState.putLong("selectedaudioid", selectedAudioId);
        outState.putLong("selectedalbumid", selectedAlbumId);
        outState.putString("selectedalbumname", selectedAlbumName);
        outState.putLong("selectedartistid", selectedArtistId);
        outState.putString("selectedartistname", selectedArtistName);
        outState.putString("selectedtrackname", selectedTrackName);
        outState.putString("selectedpath", selectedPath);
        boolean showFullQueue = panelController != null ? panelController.isExpanded() : ((viewPager != null ? viewPager : albumArtView).getVisibility() == View.GONE);
        outState.putBoolean("shownowplaying", showFullQueue);
        if (trackListFragment != null) {
            this.getSupportFragmentManager().putFragment(outState, "mContent", trackListFragment);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * @see com.actionbarsherlock.app.SherlockFragmentActivity#onStart()
     */
    @Override
    protected void onStart() {
        // The first-run tour starts only once per access, since the flag is cleared here.
        super.onStart();
        if (showFirstRunHelp) {
            delayedRefresh(25);
            showFirstRunHelp = false;
        }
    }

    /**
     * Letter keys go first to the current key mode. In grid mode, S, DEL and ENTER are grid keys,
     * so S never reaches the shuffle case; in percent mode only the top row is taken. The D-pad
     * arrows seek only when isNavFocused allows, passing the time elapsed since the key went down
     * as the clock.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        int repcnt = event.getRepeatCount();
        boolean handled = keyMode == 0 ? handleNumpadKey(keyCode) : seekToPercentKey(keyCode);
        if (handled) {
            return true;
        }
        switch (keyCode) {

        case KeyEvent.KEYCODE_DPAD_LEFT:
            if (isNavFocused()) {
                if (!prevButton.hasFocus()) {
                    prevButton.requestFocus();
                }
                seekBackward(repcnt, event.getEventTime() - event.getDownTime());
                return true;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (isNavFocused()) {
                if (!nextButton.hasFocus()) {
                    nextButton.requestFocus();
                }
                seekForward(repcnt, event.getEventTime() - event.getDownTime());
                return true;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_SPACE:
            togglePlayPause();
            return true;
        case KeyEvent.KEYCODE_S:
            cycleShuffle();
            return true;
        case KeyEvent.KEYCODE_SLASH:
            // Flips between the grid mode 0 and the percent mode 1.
            keyMode = 1 - keyMode;
            return true;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT: {
            try {
                if (isNavFocused()) {
                    if (playbackService != null) {
                        if (!seeking && basePosition >= 0) {
                            playButton.requestFocus();
                            if (basePosition < 1000) {
                                playbackService.prev();
                            } else {
                                playbackService.seek(0L);
                            }
                        } else {
                            seekBackward(-1, event.getEventTime() - event.getDownTime());
                            playButton.requestFocus();
                            basePosition = -1;
                        }
                    }
                    seeking = false;
                    seekPosition = -1;
                    return true;
                }
            } catch (final RemoteException ignored) {
            }
            break;
        }
        case KeyEvent.KEYCODE_DPAD_RIGHT: {
            try {
                if (isNavFocused()) {
                    if (playbackService != null) {
                        if (!seeking && basePosition >= 0) {
                            playButton.requestFocus();
                            playbackService.next();
                        } else {
                            seekForward(-1, event.getEventTime() - event.getDownTime());
                            playButton.requestFocus();
                            basePosition = -1;
                        }
                    }
                    seeking = false;
                    seekPosition = -1;
                    return true;
                }
            } catch (final RemoteException ignored) {
            }
            break;
        }
        default:
            break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The equalizer screen or the effects dialog opens when that flag is set. Otherwise a toast
     * explains why: status 0 and status 2 each have their own message, and every other status gets
     * the "not activated" message.
     */
    final void openEqualizer() {
        if (equalizerScreen) {
            final Intent i = new Intent();
            i.putExtra("fullscreen", fullscreen);
            i.setClass(this, EqualizerActivity.class);
            startActivity(i);
        } else if (srsEffects) {
            SrsEffectDialog.newInstance(themeHelper).show(this.getSupportFragmentManager(), "AudioEffectsFragment");
        } else {
            int status = EffectsManager.getSoundPackStatus(this);
            if (status == 0) {
                Toast.makeText(this, getResources().getString(R.string.dsp_pack_not_installed), Toast.LENGTH_LONG)
                        .show();
            } else if (status == 2) {
                Toast.makeText(this, getResources().getString(R.string.dsp_pack_wrong_version), Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(this, getResources().getString(R.string.dsp_pack_not_activated), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Copies the service's current track into the selected* fields and returns true only for a
     * library track with a non-negative id. For a negative id only selectedAudioId changes and the
     * other fields keep their earlier values. Any exception is logged and gives false.
     */
    final boolean loadCurrentTrackInfo() {
        boolean success = false;
        if (playbackService != null) {
            try {
                selectedAudioId = playbackService.getTrackId();
                if (selectedAudioId >= 0) {
                    selectedArtistName = playbackService.getArtistName();
                    selectedArtistId = playbackService.getArtistId();
                    selectedTrackName = playbackService.getTrackName();
                    selectedAlbumName = playbackService.getAlbumName();
                    selectedAlbumId = playbackService.getAlbumId();
                    selectedPath = playbackService.getFilePath();
                    success = true;
                }
            } catch (Exception ex) {
                Log.e("MediaPlaybackActivity", "Failed to get current song details: ", ex);
            }
        }
        return success;
    }

    /**
     * Hands the skin helper to row factories, so lists inside this screen use the same skin.
     */
    @Override
    public final SkinHelper getViewFactory() {
        return themeHelper;
    }

}
