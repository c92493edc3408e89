/*
 * Holds the play queue, the current track and the transport, and drives PlaybackEngine. Commands
 * arrive in three ways. Start intents are held in pendingQueue until the sound pack is ready and
 * are then run by handleCommand. ServiceStub passes calls from bound clients, and the lock-screen
 * session passes its buttons. All of these end in play, pause, next, prev or the queue methods,
 * and the queue editors lock on the service itself. Each change goes through notifyChange, which
 * broadcasts, then saves state or refreshes the session, and redraws the widgets. stopHandler gets
 * a 60-second message whenever the service goes idle. PlayerHandler turns engine events into
 * track-end, reopen and sleep-timer actions.
 */
package com.lanbetor.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanbetor.music.equalizer.EffectsManager;
import com.lanbetor.music.music.MusicStatsHelper;
import com.lanbetor.music.music.RatingUpdate;
import com.lanbetor.music.music.RatingsManager;
import com.lanbetor.music.music.TrackKey;
import com.lanbetor.music.settings.PlayerSettings;
import com.lanbetor.music.soundpack.SoundPackService;
import com.lanbetor.music.utils.StorageUtils;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Keeps the play queue and plays it through PlaybackEngine. Clients reach it through ServiceStub.
 * Every change is announced with a com.tbig.lanbetor.* broadcast, and the queue, position and
 * modes are saved in the preferences and read back when the service starts again.
 */
public class MediaPlaybackService extends Service
{
	/**
	 * Shuffle modes: 0 plays in queue order, 1 follows shuffleList, and 2 (party shuffle) keeps
	 * topping the queue up with random library songs through fillAutoShuffle.
	 */
	static final int SHUFFLE_NONE = 0;
	static final int SHUFFLE_NORMAL = 1;
	static final int SHUFFLE_AUTO = 2;
	/**
	 * Repeat modes: with 1, onTrackEnded replays the same track; with 2, a natural end lets
	 * nextIndex wrap to the start of play order.
	 */
	static final int REPEAT_NONE = 0;
	static final int REPEAT_CURRENT = 1;
	static final int REPEAT_ALL = 2;
	/** enqueue actions */
	static final int NOW = 1;
	/**
	 * NEXT inserts right after the current entry, or appends when the current entry is last. LAST
	 * appends. NOW appends and then starts the first added track. See enqueue.
	 */
	static final int NEXT = 2;
	static final int LAST = 3;

	/**
	 * Actions broadcast by notifyChange with id, artist, album, track and playing extras. The two
	 * queue actions also save state, and the meta and play-state actions refresh the media
	 * session.
	 */
	static final String PLAYSTATE_CHANGED = "com.tbig.lanbetor.playstatechanged";
	static final String META_CHANGED = "com.tbig.lanbetor.metachanged";
	static final String QUEUE_CHANGED = "com.tbig.lanbetor.queuechanged";
	static final String SHUFFLE_QUEUE_CHANGED = "com.tbig.lanbetor.shufflequeuechanged";
	static final String PLAYBACK_COMPLETE = "com.tbig.lanbetor.playbackcomplete";
	/**
	 * handleCommand accepts this action with a command extra, or this action plus a dot and the
	 * command name, such as SERVICECMD + ".next".
	 */
	static final String SERVICECMD = "com.tbig.lanbetor.musicservicecommand";

	/**
	 * The order matters: trackFromCursor reads these columns by index 0 to 7.
	 */
	private static final String[] TRACK_COLUMNS = new String[] {
		MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM,
		MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA,
		MediaStore.Audio.Media.DURATION };

	/** True while a client is bound; the service then never stops itself. */
	static boolean keepRunning;
	/**
	 * Static so the static isPlaying can report it without an instance, and volatile because it is
	 * read outside the service's lock.
	 */
	static volatile boolean playing;
	/**
	 * Looked up once by reflection; it stays null when MediaPlayer has no getAudioSessionId
	 * method.
	 */
	static Method getAudioSessionIdMethod;
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points here, so a newer instance
	 * is not wiped.
	 */
	static MediaPlaybackService instance;

	static {
		try {
			getAudioSessionIdMethod = MediaPlayer.class.getMethod("getAudioSessionId");
		} catch (NoSuchMethodException e) {
			getAudioSessionIdMethod = null;
		}
	}

	PlayerSettings prefs;
	PlaybackEngine player;
	PowerManager.WakeLock wakeLock;
	Handler handler;
	private ServiceStopHandler stopHandler;
	private ServiceMessageHandler statsHandler;
	private RatingsManager ratingsManager;
	PlaybackWatcher playbackWatcher;
	ServiceReadyCallback initCallback;
	/**
	 * Start intents that arrived before the sound pack was ready; access is guarded by the list's
	 * own monitor.
	 */
	final Queue pendingQueue = new LinkedList();
	long trackDuration;
	/**
	 * When set, onUnbind leaves the idle timer off and updateNotification keeps the service in the
	 * foreground even while paused.
	 */
	boolean resumeAfterCall;
	/**
	 * Set by play, cleared by pause and stopAndReset; onUnbind arms the idle timer only when this
	 * is false.
	 */
	boolean playbackActive;
	int lastStartId;
	int mountCount;
	StorageUtils.StorageInfo storageInfo;

	private final IBinder binder = new ServiceStub(this);
	private ServiceBroadcastReceiver storageReceiver;
	private CallStateListener callStateListener;
	private ShakeDetector shakeDetector;
	private boolean shakeRegistered;
	private final RandomPicker randomPicker = new RandomPicker((byte) 0);
	private MediaSession mediaSession;
	private android.media.audiofx.BassBoost bassBoost;
	private int bassBoostSession;

	/**
	 * The array can be longer than queueLength; only the first queueLength entries are live, and
	 * removeTracks shrinks the length without shrinking the array.
	 */
	private long[] queue = new long[0];
	private int queueLength;
	/**
	 * -1 while no entry is chosen, for example on an empty queue or after the queue is emptied.
	 */
	private int queuePos = -1;
	/** Queue indexes in play order for shuffle mode 1. */
	private int[] shuffleList = new int[0];
	/**
	 * Index into shuffleList of the current track in mode 1; -1 when there is no order.
	 */
	private int shufflePos = -1;
	int shuffleMode = SHUFFLE_NONE;
	int repeatMode = REPEAT_NONE;
	private TrackInfo track;
	/**
	 * Set when the sleep timer runs out during playback with sleep-after-end on; onTrackEnded then
	 * stops instead of advancing.
	 */
	private boolean sleepAfterEnd;
	private long sleepEndTime;
	/**
	 * Cache of all music ids for party shuffle; refreshLibrary clears it so the next fill queries
	 * the library again.
	 */
	private long[] allSongs;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		prefs = PlayerSettings.create(this);
		ratingsManager = new RatingsManager(this, prefs);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is not reference counted, so one release frees it however many times it was
		// acquired.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		wakeLock.setReferenceCounted(false);
		handler = new PlayerHandler();
		stopHandler = new ServiceStopHandler(this);
		statsHandler = new ServiceMessageHandler(this);
		playbackWatcher = new PlaybackWatcher(this);
		storageInfo = StorageUtils.getStorageInfo(this);

		storageReceiver = new ServiceBroadcastReceiver(this);
		IntentFilter storageFilter = new IntentFilter();
		storageFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		storageFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		storageFilter.addDataScheme("file");
		registerReceiver(storageReceiver, storageFilter);
		IntentFilter tagFilter = new IntentFilter("com.tbig.lanbetor.tageditor.actionmediatagmodified");
		tagFilter.addDataScheme("file");
		registerReceiver(storageReceiver, tagFilter);

		callStateListener = new CallStateListener(this);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		shakeDetector = new ShakeDetector(this, prefs.isUseShake(), prefs.getShakeSensitivity(),
				prefs.isShakePauseUpsidedown());
		// Registers the accelerometer listener only if shake or flip detection is on.
		updateShakeRegistration();

		if (prefs.isUseHeadset()) {
			enableHeadsetOverride();
		}
		// Lock-screen control is enabled only when the license check also passes.
		if (prefs.isLockscreenAndroid() && prefs.isLicensed()) {
			enableLockScreenControl();
		}
		if (prefs.isHeadsetAutoStart() || prefs.isHeadsetBtAutoStart()) {
			// The headset watcher service is started only when one of the headset auto-start
			// settings is on.
			startService(new Intent(this, HeadsetMicroService.class));
		}

		// The effects state decides whether the engine is built with DSP, and the init callback
		// gets the same flag.
		boolean dsp = EffectsManager.updateEnabledState(this, prefs);
		player = new PlaybackEngine(this, dsp);
		player.setStereoBalance(prefs.getBalanceLeft(), prefs.getBalanceRight());
		ServiceInitCallback init = new ServiceInitCallback(this, dsp);
		// Without a sound pack to wait for, setup finishes at once.
		if (!player.awaitConnection(init)) {
			init.onReady();
		}
		// Arms the idle timer: if no command or client arrives within 60 s, stopHandler's message
		// fires.
		stopHandler.sendEmptyMessageDelayed(0, 60000);
	}

	@Override
	public void onDestroy() {
		// State is saved first, while the queue and the engine position are still there to read.
		saveState();
		player.release();
		playing = false;
		playbackActive = false;
		unregisterReceiver(storageReceiver);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		}
		if (shakeRegistered) {
			((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(shakeDetector);
			shakeRegistered = false;
		}
		disableLockScreenControl();
		if (bassBoost != null) {
			bassBoost.release();
			bassBoost = null;
		}
		handler.removeCallbacksAndMessages(null);
		stopHandler.removeCallbacksAndMessages(null);
		ratingsManager.unbind();
		wakeLock.release();
		// A newer service may already have replaced instance, so only this service's own reference
		// is cleared.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A bound client cancels the idle timer, and keepRunning stays true until onUnbind.
		stopHandler.removeCallbacksAndMessages(null);
		keepRunning = true;
		return binder;
	}

	@Override
	public void onRebind(Intent intent) {
		stopHandler.removeCallbacksAndMessages(null);
		keepRunning = true;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		keepRunning = false;
		saveState();
		// The timer is rearmed only when nothing plays and no resume after a call is pending;
		// otherwise pause rearms it later.
		if (!playbackActive && !resumeAfterCall) {
			stopHandler.removeCallbacksAndMessages(null);
			stopHandler.sendEmptyMessageDelayed(0, 60000);
		}
		// Returning true makes the system call onRebind when a client binds again.
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		// The timer is cancelled first and rearmed after the command, so each start pushes the
		// idle deadline 60 s out.
		stopHandler.removeCallbacksAndMessages(null);
		// START_STICKY restarts deliver a null intent, which only rearms the timer.
		if (intent != null) {
			// Commands that arrive before the sound pack is connected wait for ServiceInitCallback.
			if (!player.isSoundPackReady()) {
				synchronized (pendingQueue) {
					pendingQueue.add(new PendingCommand(intent));
				}
			} else {
				handleCommand(intent);
			}
		}
		stopHandler.sendEmptyMessageDelayed(0, 60000);
		return START_STICKY;
	}

	final void processPendingCommand(PendingCommand pending) {
		handleCommand(pending.intent);
	}

	private void handleCommand(Intent intent) {
		String action = intent.getAction();
		String cmd = intent.getStringExtra("command");
		// An action of the form SERVICECMD plus a dot and a name overrides the command extra.
		if (action != null && action.startsWith(SERVICECMD + ".")) {
			cmd = action.substring(SERVICECMD.length() + 1);
		}
		if (cmd == null) {
			return;
		}
		if ("next".equals(cmd)) {
			next(true);
		} else if ("previous".equals(cmd)) {
			prev();
		} else if ("togglepause".equals(cmd)) {
			if (isPlaying()) {
				pause();
			} else {
				play();
			}
		} else if ("pause".equals(cmd)) {
			pause();
		} else if ("play".equals(cmd)) {
			play();
		} else if ("stop".equals(cmd)) {
			// stop is a pause plus a seek to 0, so the track stays loaded.
			pause();
			seek(0);
		} else if ("partyshuffle".equals(cmd)) {
			setShuffleMode(SHUFFLE_AUTO);
			if (!isPlaying()) {
				play();
			}
		} else if ("shuffle".equals(cmd)) {
			// Toggles between modes 0 and 1; from party shuffle it goes to 0.
			setShuffleMode(shuffleMode == SHUFFLE_NONE ? SHUFFLE_NORMAL : SHUFFLE_NONE);
		} else if ("repeat".equals(cmd)) {
			// Cycles none, then all, then current, then back to none.
			if (repeatMode == REPEAT_NONE) {
				setRepeatMode(REPEAT_ALL);
			} else if (repeatMode == REPEAT_ALL) {
				setRepeatMode(REPEAT_CURRENT);
			} else {
				setRepeatMode(REPEAT_NONE);
			}
		} else if (cmd.startsWith("setrating")) {
			// For example, setrating4 sets rating 4; a suffix that is not a number makes parseInt
			// throw NumberFormatException.
			setRating(Integer.parseInt(cmd.substring("setrating".length())));
		}
		// Repeat and rating changes are not announced, so the widgets are redrawn here too.
		MediaAppWidgetProvider.update(this);
	}

	// ------------------------------------------------------------------ broadcasts and state

	final void notifyChange(String what) {
		Intent i = new Intent(what);
		// track is read once into a local, so all extras describe the same track even if another
		// call replaces it meanwhile.
		TrackInfo t = track;
		i.putExtra("id", t != null ? t.id : -1L);
		i.putExtra("artist", t != null ? t.artist : null);
		i.putExtra("album", t != null ? t.album : null);
		i.putExtra("track", t != null ? t.title : null);
		i.putExtra("playing", isPlaying());
		sendBroadcast(i);
		if (what.equals(QUEUE_CHANGED) || what.equals(SHUFFLE_QUEUE_CHANGED)) {
			saveState();
		} else if (what.equals(META_CHANGED) || what.equals(PLAYSTATE_CHANGED)) {
			updateSessionMetadata();
		}
		MediaAppWidgetProvider.update(this);
	}

	/**
	 * Shows the current track in the status bar; while playing the service runs in the
	 * foreground.
	 */
	final void updateNotification() {
		TrackInfo t = track;
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// With no track, the service leaves the foreground and the notification is removed.
		if (t == null) {
			stopForeground(true);
			return;
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android O and later require a channel; creating a channel with the same id again is
			// allowed by the API.
			nm.createNotificationChannel(new NotificationChannel("playback",
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, "playback");
		} else {
			builder = new Notification.Builder(this);
		}
		Intent open = new Intent(this, MediaPlaybackActivity.class);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setSmallIcon(R.drawable.ic_action_play)
				.setContentTitle(getDisplayTitle())
				.setContentText(t.artist)
				.setOngoing(isPlaying())
				.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE));
		Notification n = builder.build();
		// Playing, or paused by a call with resume pending, keeps the service in the foreground.
		// Otherwise it leaves the foreground, and id 1 stays posted as a notification that is not
		// ongoing.
		if (isPlaying() || resumeAfterCall) {
			startForeground(1, n);
		} else {
			stopForeground(false);
			nm.notify(1, n);
		}
	}

	final void saveState() {
		// prefs is null until onCreate has set it.
		if (prefs == null) {
			return;
		}
		StringBuilder q = new StringBuilder();
		// Only the live part is written; for example, ids 5, 9 and 12 become "5,9,12".
		for (int i = 0; i < queueLength; i++) {
			if (i > 0) q.append(',');
			q.append(queue[i]);
		}
		prefs.setQueue(q.toString());
		prefs.setCardId(StorageUtils.getStorageId(this));
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < shuffleList.length; i++) {
			if (i > 0) s.append(',');
			s.append(shuffleList[i]);
		}
		prefs.setShuffleList(s.toString());
		prefs.setShufflePos(shufflePos);
		prefs.setCurPos(queuePos);
		// position() is -1 without a ready track, which is stored as 0.
		prefs.setSeekPos(Math.max(position(), 0));
		prefs.setRepeatMode(repeatMode);
		prefs.setShuffleMode(shuffleMode);
		prefs.commit();
	}

	/**
	 * Reads the queue, position and modes saved by saveState, and opens the saved track paused at
	 * its saved position. A queue saved on another card is ignored.
	 */
	final void reloadQueue() {
		// A queue saved on another storage id is skipped, while a queue saved with no card id is
		// still loaded.
		if (prefs.hasCardId() && prefs.getCardId(-1) != StorageUtils.getStorageId(this)) {
			return;
		}
		long[] saved = parseLongs(prefs.getQueue());
		if (saved.length == 0) {
			return;
		}
		queue = saved;
		queueLength = saved.length;
		int pos = prefs.getCurPos();
		// An out-of-range saved position falls back to 0; for example, position 7 with 5 entries
		// gives 0.
		queuePos = pos >= 0 && pos < queueLength ? pos : 0;
		repeatMode = prefs.getRepeatMode();
		shuffleMode = prefs.getShuffleMode();
		long[] order = parseLongs(prefs.getShuffleList());
		shuffleList = new int[order.length];
		for (int i = 0; i < order.length; i++) {
			shuffleList[i] = (int) order[i];
		}
		shufflePos = prefs.getShufflePos();
		// A saved shuffle order of the wrong length is rebuilt, because nextIndex uses the order
		// only when the lengths match.
		if (shuffleMode == SHUFFLE_NORMAL && shuffleList.length != queueLength) {
			makeShuffleList();
		}
		// The track opens paused, and the saved seek is applied only if it falls inside the
		// track's duration.
		if (openCurrent()) {
			long seekPos = prefs.getSeekPos();
			if (seekPos > 0 && seekPos < duration()) {
				seek(seekPos);
			}
		}
		notifyChange(QUEUE_CHANGED);
		notifyChange(META_CHANGED);
	}

	/**
	 * Splits on commas and skips pieces that are not numbers: "3,x,7" gives {3,7}, and null or an
	 * empty string gives an empty array.
	 */
	private static long[] parseLongs(String s) {
		if (s == null || s.length() == 0) {
			return new long[0];
		}
		String[] parts = s.split(",");
		long[] out = new long[parts.length];
		int n = 0;
		for (String p : parts) {
			try {
				out[n] = Long.parseLong(p.trim());
				n++;
			} catch (NumberFormatException e) {
			}
		}
		long[] res = new long[n];
		System.arraycopy(out, 0, res, 0, n);
		return res;
	}

	/**
	 * Runs on setup and after storage is mounted: brings newly added songs into the statistics
	 * and, when nothing is queued yet, reloads the saved queue.
	 */
	final void refreshLibrary() {
		allSongs = null;
		if (storageInfo != null && storageInfo.mounted) {
			// The import runs on its own thread so it does not block the caller; its failures are
			// only logged.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						MusicStatsHelper.importNewSongs(MediaPlaybackService.this, prefs);
					} catch (Exception e) {
						Log.e("MediaPlaybackService", "Failed to import new songs: ", e);
					}
				}
			}).start();
		}
		// A queue that is already filled is kept, so mounting storage again does not overwrite the
		// current session.
		if (queueLength == 0) {
			reloadQueue();
		}
	}

	/** Storage is about to go away: stops playback of the files on it. */
	final void prepareForEject() {
		stopAndReset(true);
	}

	/** Forgets the current track once its storage is gone. */
	final void releaseMedia() {
		track = null;
		notifyChange(QUEUE_CHANGED);
		notifyChange(META_CHANGED);
		updateNotification();
	}

	final void onTagModified(String path) {
		TrackInfo t = track;
		// Only an edit to the current file matters. Library tracks (id 0 or more) are queried
		// again; a file or stream keeps its info, but META_CHANGED still goes out.
		if (t != null && path != null && path.equals(t.path)) {
			TrackInfo fresh = t.id >= 0 ? queryTrack(t.id) : null;
			if (fresh != null) {
				track = fresh;
			}
			notifyChange(META_CHANGED);
			updateNotification();
		}
	}

	// ------------------------------------------------------------------ queue

	private TrackInfo queryTrack(long id) {
		ContentResolver resolver = getContentResolver();
		Cursor c = null;
		try {
			// Selects by _ID with a bound argument; no row, or a runtime failure, gives null.
			c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_COLUMNS,
					MediaStore.Audio.Media._ID + "=?", new String[] { String.valueOf(id) }, null);
			if (c == null || !c.moveToFirst()) {
				return null;
			}
			return trackFromCursor(c, TrackSource.LIBRARY);
		} catch (RuntimeException e) {
			Log.e("MediaPlaybackService", "Failed to query track " + id + ": ", e);
			return null;
		} finally {
			if (c != null) c.close();
		}
	}

	private TrackInfo queryTrackByPath(String path) {
		Cursor c = null;
		try {
			if (path.startsWith("content://media/")) {
				c = getContentResolver().query(Uri.parse(path), TRACK_COLUMNS, null, null, null);
			} else {
				c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_COLUMNS,
						MediaStore.Audio.Media.DATA + "=?", new String[] { path }, null);
			}
			if (c == null || !c.moveToFirst()) {
				return null;
			}
			return trackFromCursor(c, TrackSource.LIBRARY);
		} catch (RuntimeException e) {
			return null;
		} finally {
			if (c != null) c.close();
		}
	}

	private static TrackInfo trackFromCursor(Cursor c, TrackSource source) {
		TrackInfo t = new TrackInfo((byte) 0);
		t.service = source;
		t.id = c.getLong(0);
		t.title = c.getString(1);
		t.artist = c.getString(2);
		t.artistId = c.getLong(3);
		t.album = c.getString(4);
		t.albumId = c.getLong(5);
		t.path = c.getString(6);
		t.duration = c.getLong(7);
		return t;
	}

	/** Opens the track at queuePos without starting it. False when it cannot be opened. */
	private boolean openCurrent() {
		// An empty queue or an out-of-range queuePos opens nothing and leaves track untouched.
		if (queueLength == 0 || queuePos < 0 || queuePos >= queueLength) {
			return false;
		}
		TrackInfo t = queryTrack(queue[queuePos]);
		// An id no longer in the library clears track and returns false, and callers then skip
		// play.
		if (t == null) {
			Log.e("MediaPlaybackService", "No song has id " + queue[queuePos]);
			track = null;
			return false;
		}
		track = t;
		player.setDataSourceAt(t.path, 0);
		// After a source is set, the engine's isPlaying is the check this class uses to tell
		// whether the source opened.
		if (!player.isPlaying()) {
			Log.e("MediaPlaybackService", "Failed to open " + t.path);
			return false;
		}
		trackDuration = player.duration();
		return true;
	}

	private void addToQueue(long[] list, int position) {
		int add = list.length;
		// A negative position replaces the queue: the length resets to 0 and the list is written
		// from index 0.
		if (position < 0) {
			queueLength = 0;
			position = 0;
		}
		// Always a new array with at least one slot. For example, queue {1,2,3} with list {8,9} at
		// position 1 gives {1,8,9,2,3}.
		long[] grown = new long[Math.max(queueLength + add, 1)];
		// Positions past the end append; callers use Integer.MAX_VALUE for this.
		if (position > queueLength) {
			position = queueLength;
		}
		System.arraycopy(queue, 0, grown, 0, position);
		System.arraycopy(list, 0, grown, position, add);
		System.arraycopy(queue, position, grown, position + add, queueLength - position);
		queue = grown;
		queueLength += add;
		if (queueLength == 0) {
			queue = new long[0];
		}
	}

	/** Replaces the queue with list and plays from position, or from a random track when -1. */
	final void open(long[] list, int position) {
		synchronized (this) {
			if (list == null || list.length == 0) {
				return;
			}
			// An explicit list turns party shuffle into normal shuffle.
			if (shuffleMode == SHUFFLE_AUTO) {
				shuffleMode = SHUFFLE_NORMAL;
			}
			addToQueue(list, -1);
			if (position >= 0 && position < queueLength) {
				queuePos = position;
			} else {
				// -1 or any out-of-range position picks a random start through randomPicker.
				queuePos = randomPicker.nextDifferentIndex(queueLength);
			}
			if (shuffleMode == SHUFFLE_NORMAL) {
				// The order is built after queuePos is set, so it starts at the chosen track.
				makeShuffleList();
			}
			notifyChange(QUEUE_CHANGED);
			stopAndReset(false);
			openCurrent();
			notifyChange(META_CHANGED);
		}
	}

	final void enqueue(long[] list, int action) {
		synchronized (this) {
			if (list == null || list.length == 0) {
				return;
			}
			// NEXT inserts only when something follows the current entry; otherwise it appends
			// like LAST.
			if (action == NEXT && queuePos + 1 < queueLength) {
				addToQueue(list, queuePos + 1);
			} else {
				addToQueue(list, Integer.MAX_VALUE);
				if (action == NOW) {
					// For example, with 4 entries and 3 added, the length is 7 and queuePos is 4,
					// the first of the added tracks.
					queuePos = queueLength - list.length;
					if (shuffleMode == SHUFFLE_NORMAL) makeShuffleList();
					notifyChange(QUEUE_CHANGED);
					stopAndReset(false);
					openCurrent();
					play();
					notifyChange(META_CHANGED);
					return;
				}
			}
			if (shuffleMode == SHUFFLE_NORMAL) makeShuffleList();
			notifyChange(QUEUE_CHANGED);
			// If the queue was empty and nothing was chosen, queuePos is still -1, so the first
			// entry is opened and played.
			if (queuePos < 0) {
				queuePos = 0;
				openCurrent();
				play();
				notifyChange(META_CHANGED);
			}
		}
	}

	final long[] getQueueIds() {
		synchronized (this) {
			// Returns a copy of only the live entries, so callers cannot change the queue through
			// it.
			long[] copy = new long[queueLength];
			System.arraycopy(queue, 0, copy, 0, queueLength);
			return copy;
		}
	}

	final int getQueueSize() {
		return queueLength;
	}

	final int getQueuePosition() {
		return queuePos;
	}

	final void setQueuePosition(int pos) {
		synchronized (this) {
			// Out-of-range positions are ignored, and playback is left as it is.
			if (pos < 0 || pos >= queueLength) {
				return;
			}
			stopAndReset(false);
			queuePos = pos;
			// The shuffle order is rebuilt so that it starts at the track just picked.
			if (shuffleMode == SHUFFLE_NORMAL) {
				makeShuffleList();
			}
			if (openCurrent()) {
				play();
			}
			notifyChange(META_CHANGED);
		}
	}

	final void moveQueueItem(int from, int to) {
		synchronized (this) {
			// Indexes past the end clamp to the last entry; a negative index, or equal indexes,
			// does nothing.
			if (from >= queueLength) from = queueLength - 1;
			if (to >= queueLength) to = queueLength - 1;
			if (from < 0 || to < 0 || from == to) {
				return;
			}
			long moved = queue[from];
			if (from < to) {
				// Moving from 1 to 3 in {a,b,c,d} shifts c and d left and gives {a,c,d,b}. A
				// queuePos of 2 or 3 drops by one, and a queuePos of 1 follows the moved item to
				// 3.
				System.arraycopy(queue, from + 1, queue, from, to - from);
				if (queuePos == from) queuePos = to;
				else if (queuePos > from && queuePos <= to) queuePos--;
			} else {
				System.arraycopy(queue, to, queue, to + 1, from - to);
				if (queuePos == from) queuePos = to;
				else if (queuePos >= to && queuePos < from) queuePos++;
			}
			queue[to] = moved;
			if (shuffleMode == SHUFFLE_NORMAL) makeShuffleList();
			notifyChange(QUEUE_CHANGED);
		}
	}

	/** Removes queue entries first..last inclusive and returns how many went. */
	final int removeTracks(int first, int last) {
		int removed;
		synchronized (this) {
			if (last < first) return 0;
			if (first < 0) first = 0;
			if (last >= queueLength) last = queueLength - 1;
			if (first > last) return 0;
			boolean gotonext = false;
			// If the current entry is removed, queuePos becomes first, which after the shift
			// points at the next survivor. If it lay after the range it moves down by the count:
			// removing 2..4 with queuePos 7 gives 4.
			if (first <= queuePos && queuePos <= last) {
				queuePos = first;
				gotonext = true;
			} else if (queuePos > last) {
				queuePos -= last - first + 1;
			}
			int tail = queueLength - last - 1;
			System.arraycopy(queue, last + 1, queue, first, tail);
			removed = last - first + 1;
			queueLength -= removed;
			// Wraps before the shuffle order is rebuilt, so the order starts at the new song.
			if (queuePos >= queueLength) queuePos = 0;
			if (shuffleMode == SHUFFLE_NORMAL) makeShuffleList();
			if (gotonext) {
				if (queueLength == 0) {
					// With the queue emptied, playback stops with a reset, track is dropped, and
					// queuePos returns to -1.
					stopAndReset(true);
					queuePos = -1;
					track = null;
				} else {
					// After the current track is removed, the next survivor starts playing only if
					// the removed one was playing.
					boolean wasPlaying = isPlaying();
					stopAndReset(false);
					openCurrent();
					if (wasPlaying) play();
				}
				notifyChange(META_CHANGED);
			}
		}
		// QUEUE_CHANGED is sent after the lock is released.
		notifyChange(QUEUE_CHANGED);
		return removed;
	}

	/** Removes every queue entry of song id and returns how many went. */
	final int removeTrack(long id) {
		int removed = 0;
		synchronized (this) {
			// Walks backwards so that removing index i does not shift the entries still to be
			// checked.
			for (int i = queueLength - 1; i >= 0; i--) {
				if (queue[i] == id) {
					removed += removeTracks(i, i);
				}
			}
		}
		return removed;
	}

	final void clearQueue() {
		// removeTracks clamps last to the end, so this removes every entry.
		removeTracks(0, Integer.MAX_VALUE);
	}

	// ------------------------------------------------------------------ shuffle and repeat

	/** Builds a play order for shuffle mode 1 that starts with the current track. */
	private void makeShuffleList() {
		int[] order = new int[queueLength];
		// Shuffles the indexes 0 to queueLength-1, then swaps the current index to the front. For
		// example, {2,0,3,1} with queuePos 3 becomes {3,0,2,1} with shufflePos 0. With queuePos -1
		// the shuffled order stays as it is.
		for (int i = 0; i < queueLength; i++) order[i] = i;
		java.util.Random r = new java.util.Random();
		for (int i = queueLength - 1; i > 0; i--) {
			int j = r.nextInt(i + 1);
			int tmp = order[i];
			order[i] = order[j];
			order[j] = tmp;
		}
		for (int i = 0; i < queueLength; i++) {
			if (order[i] == queuePos) {
				order[i] = order[0];
				order[0] = queuePos;
				break;
			}
		}
		shuffleList = order;
		shufflePos = queueLength > 0 ? 0 : -1;
		notifyChange(SHUFFLE_QUEUE_CHANGED);
	}

	private long[] getAllSongs() {
		if (allSongs == null) {
			Cursor c = null;
			try {
				c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Audio.Media._ID },
						MediaStore.Audio.Media.IS_MUSIC + "=1", null, null);
				// A null cursor or a failure returns an empty array without caching it, so the
				// next call queries again.
				if (c == null) return new long[0];
				long[] ids = new long[c.getCount()];
				int i = 0;
				while (c.moveToNext()) ids[i++] = c.getLong(0);
				allSongs = ids;
			} catch (RuntimeException e) {
				return new long[0];
			} finally {
				if (c != null) c.close();
			}
		}
		return allSongs;
	}

	/** Party shuffle: keeps a few random songs queued after the current one. */
	private boolean fillAutoShuffle() {
		long[] all = getAllSongs();
		if (all.length == 0) {
			return false;
		}
		// Tops the queue up to queuePos + 7 entries, six after the current one. For example,
		// queuePos 3 with 5 entries adds 5; a negative count adds nothing.
		int want = Math.max(queuePos, 0) + 7 - queueLength;
		for (int i = 0; i < want; i++) {
			addToQueue(new long[] { all[randomPicker.nextDifferentIndex(all.length)] }, Integer.MAX_VALUE);
		}
		return true;
	}

	final void setShuffleMode(int mode) {
		synchronized (this) {
			// The same mode is ignored only when the queue has entries; on an empty queue it runs
			// again, which lets party shuffle fill the queue.
			if (shuffleMode == mode && queueLength > 0) {
				return;
			}
			shuffleMode = mode;
			if (mode == SHUFFLE_AUTO) {
				if (fillAutoShuffle()) {
					if (queuePos < 0) {
						queuePos = 0;
						openCurrent();
						notifyChange(META_CHANGED);
					}
					notifyChange(QUEUE_CHANGED);
				} else {
					// With no music in the library, party shuffle cannot fill the queue, so
					// shuffle is turned off.
					shuffleMode = SHUFFLE_NONE;
				}
			} else if (mode == SHUFFLE_NORMAL) {
				makeShuffleList();
			} else {
				shuffleList = new int[0];
				shufflePos = -1;
				notifyChange(SHUFFLE_QUEUE_CHANGED);
			}
			saveState();
		}
	}

	final int getShuffleMode() {
		return shuffleMode;
	}

	final boolean isShuffleEnabled() {
		return shuffleMode != SHUFFLE_NONE;
	}

	final void setRepeatMode(int mode) {
		synchronized (this) {
			repeatMode = mode;
			saveState();
		}
	}

	final int getRepeatMode() {
		return repeatMode;
	}

	final boolean isRepeatEnabled() {
		return repeatMode != REPEAT_NONE;
	}

	final int getShuffleQueuePosition() {
		// In shuffle mode 1, positions refer to the shuffle order; in other modes they are queue
		// indexes.
		return shuffleMode == SHUFFLE_NORMAL ? shufflePos : queuePos;
	}

	final int getShuffleQueueSize() {
		return shuffleMode == SHUFFLE_NORMAL ? shuffleList.length : queueLength;
	}

	/** The queue index that follows the current one in play order, or -1 at the end. */
	private int nextIndex(boolean wrap) {
		if (queueLength == 0) return -1;
		// The shuffle order is used only when its length matches the queue; otherwise play falls
		// back to queue order.
		if (shuffleMode == SHUFFLE_NORMAL && shuffleList.length == queueLength) {
			int sp = shufflePos + 1;
			// At the last slot, wrap gives the first entry of the order and no wrap gives -1.
			if (sp >= shuffleList.length) {
				if (!wrap) return -1;
				sp = 0;
			}
			return shuffleList[sp];
		}
		int p = queuePos + 1;
		if (p >= queueLength) {
			if (!wrap) return -1;
			p = 0;
		}
		return p;
	}

	private int previousIndex() {
		if (queueLength == 0) return -1;
		if (shuffleMode == SHUFFLE_NORMAL && shuffleList.length == queueLength) {
			// Previous always wraps, so slot 0 leads to the last slot; prev moves shufflePos
			// itself.
			int sp = shufflePos > 0 ? shufflePos - 1 : shuffleList.length - 1;
			return shuffleList[sp];
		}
		return queuePos > 0 ? queuePos - 1 : queueLength - 1;
	}

	final long getNextTrackId() {
		synchronized (this) {
			// In party shuffle at the end of the queue, the next track is not picked yet, so -1 is
			// returned.
			if (shuffleMode == SHUFFLE_AUTO && queuePos + 1 >= queueLength) return -1;
			int i = nextIndex(true);
			return i >= 0 ? queue[i] : -1;
		}
	}

	final long getPreviousTrackId() {
		synchronized (this) {
			int i = previousIndex();
			return i >= 0 ? queue[i] : -1;
		}
	}

	// ------------------------------------------------------------------ transport

	final void play() {
		synchronized (this) {
			// With no track loaded, an empty queue is filled only in party shuffle, and otherwise
			// play does nothing. Then the current entry, or entry 0, is opened.
			if (track == null) {
				if (queueLength == 0) {
					if (shuffleMode == SHUFFLE_AUTO && fillAutoShuffle()) {
						queuePos = 0;
						notifyChange(QUEUE_CHANGED);
					} else {
						return;
					}
				}
				if (queuePos < 0) queuePos = 0;
				if (!openCurrent()) return;
				notifyChange(META_CHANGED);
			}
			if (!player.isPlaying() && !reopenIfStopped()) {
				return;
			}
			long d = player.duration();
			// Play within the last 2 s of a track longer than 2 s skips to the next track instead;
			// for example, pressing play at 179500 ms of a 180000 ms track. Repeat-current starts
			// the track as it is.
			if (repeatMode != REPEAT_CURRENT && d > 2000 && player.position() >= d - 2000) {
				next(true);
				return;
			}
			player.start();
			boolean was = playing;
			playing = true;
			playbackActive = true;
			stopHandler.removeCallbacksAndMessages(null);
			// PLAYSTATE_CHANGED goes out only on a change from paused to playing.
			if (!was) {
				notifyChange(PLAYSTATE_CHANGED);
			}
			updateNotification();
		}
	}

	/** A stopped engine reopens the current track before playing. */
	private boolean reopenIfStopped() {
		if (track == null) return false;
		player.setDataSourceAt(track.path, 0);
		return player.isPlaying();
	}

	final void pause() {
		synchronized (this) {
			// Does nothing when already paused, so no broadcast is sent and the timer is not
			// rearmed.
			if (playing) {
				player.pause();
				playing = false;
				playbackActive = false;
				notifyChange(PLAYSTATE_CHANGED);
				updateNotification();
				stopHandler.removeCallbacksAndMessages(null);
				stopHandler.sendEmptyMessageDelayed(0, 60000);
			}
		}
	}

	final void stop() {
		stopAndReset(true);
		updateNotification();
	}

	/** Stops the engine; with reset the current track is forgotten too. */
	final void stopAndReset(boolean reset) {
		// Takes no lock of its own. Without reset, track survives, so openCurrent or play can
		// reuse it.
		player.stop(reset);
		boolean was = playing;
		playing = false;
		playbackActive = false;
		if (reset) {
			track = null;
		}
		// Broadcasts only if playback was actually running.
		if (was) {
			notifyChange(PLAYSTATE_CHANGED);
		}
	}

	final boolean isPrepared() {
		return player != null && player.isPlaying();
	}

	/**
	 * force is set for skips the user asks for: they wrap at the end of the queue and count as a
	 * skip of the current track.
	 */
	final void next(boolean force) {
		synchronized (this) {
			// An empty queue is still worth trying in party shuffle, which fills it.
			if (queueLength == 0 && shuffleMode != SHUFFLE_AUTO) {
				return;
			}
			// A forced skip reports the current path to statsHandler as message 2 with a String
			// array; a natural end in onTrackEnded sends message 1 with a plain String.
			if (force && track != null) {
				Message msg = statsHandler.obtainMessage(2);
				msg.obj = new String[] { track.path };
				statsHandler.sendMessage(msg);
			}
			int next;
			if (shuffleMode == SHUFFLE_AUTO) {
				fillAutoShuffle();
				next = queuePos + 1 < queueLength ? queuePos + 1 : -1;
			} else {
				// Natural ends wrap only with repeat-all. For example, the last track ending with
				// repeat none gives -1, so playback stops and PLAYBACK_COMPLETE is sent.
				next = nextIndex(force || repeatMode == REPEAT_ALL);
			}
			if (next < 0) {
				stopAndReset(false);
				notifyChange(PLAYBACK_COMPLETE);
				updateNotification();
				return;
			}
			if (shuffleMode == SHUFFLE_NORMAL && shuffleList.length == queueLength) {
				// shufflePos advances in step with the index nextIndex chose, wrapping to 0.
				shufflePos = shufflePos + 1 < shuffleList.length ? shufflePos + 1 : 0;
			}
			queuePos = next;
			stopAndReset(false);
			if (openCurrent()) {
				play();
			}
			if (shuffleMode == SHUFFLE_AUTO) {
				notifyChange(QUEUE_CHANGED);
			}
			notifyChange(META_CHANGED);
		}
	}

	final void prev() {
		synchronized (this) {
			int p = previousIndex();
			if (p < 0) {
				return;
			}
			if (shuffleMode == SHUFFLE_NORMAL && shuffleList.length == queueLength) {
				// Moves shufflePos back one slot, wrapping to the end, to match previousIndex.
				shufflePos = shufflePos > 0 ? shufflePos - 1 : shuffleList.length - 1;
			}
			queuePos = p;
			stopAndReset(false);
			if (openCurrent()) {
				play();
			}
			notifyChange(META_CHANGED);
		}
	}

	/** Called through handler message 1 when a track plays to its end. */
	private void onTrackEnded() {
		if (track != null) {
			Message msg = statsHandler.obtainMessage(1);
			msg.obj = track.path;
			statsHandler.sendMessage(msg);
		}
		// A sleep timer that ran out with sleep-after-end on stops playback here, at the end of
		// the track, instead of moving on.
		if (sleepAfterEnd) {
			sleepAfterEnd = false;
			stopAndReset(false);
			notifyChange(PLAYBACK_COMPLETE);
			updateNotification();
			return;
		}
		if (repeatMode == REPEAT_CURRENT) {
			seek(0);
			play();
		} else {
			next(false);
		}
	}

	final long seek(long pos) {
		if (track == null) {
			return -1;
		}
		// Clamped to 0..duration; for example, 500000 on a 200000 ms track seeks to 200000. The
		// upper clamp is skipped when the duration is 0 or less.
		if (pos < 0) pos = 0;
		long d = player.duration();
		if (d > 0 && pos > d) pos = d;
		return player.seek(pos);
	}

	final long position() {
		if (track == null || !player.isPlaying()) {
			return -1;
		}
		return player.position();
	}

	final long duration() {
		if (track == null || !player.isPlaying()) {
			return -1;
		}
		return player.duration();
	}

	public static boolean isPlaying() {
		return playing;
	}

	public static int getAudioSessionId() {
		MediaPlaybackService s = instance;
		// Returns 0 when there is no service or no engine.
		return s != null && s.player != null ? s.player.getAudioSessionId() : 0;
	}

	public final SoundPackService getSoundPackService() {
		return player.getSoundPack();
	}

	// ------------------------------------------------------------------ opening files

	/** Opens a file path or content Uri and waits until it is ready to play. */
	final void openFile(String path, boolean ui) {
		synchronized (this) {
			if (path == null) {
				return;
			}
			// The current track is forgotten before the new path is resolved.
			stopAndReset(true);
			TrackInfo t = queryTrackByPath(path);
			// A library match replaces the queue with that single id. An unknown file plays
			// outside the queue, and its ids of -1 make getRating and setRating skip it.
			if (t != null) {
				queue = new long[] { t.id };
				queueLength = 1;
				queuePos = 0;
				if (shuffleMode == SHUFFLE_NORMAL) makeShuffleList();
				notifyChange(QUEUE_CHANGED);
			} else {
				t = new TrackInfo((byte) 0);
				t.service = TrackSource.FILE;
				t.id = -1;
				t.artistId = -1;
				t.albumId = -1;
				t.path = path;
			}
			track = t;
			player.setDataSourceAt(path, 0);
			if (player.isPlaying()) {
				trackDuration = player.duration();
			} else {
				// Failing to open clears track, but META_CHANGED is still sent, so clients see
				// that there is no track.
				track = null;
			}
			notifyChange(META_CHANGED);
		}
	}

	/** Opens a stream without waiting; PreparedHandler announces when it is ready. */
	final void loadSource(String path) {
		synchronized (this) {
			stopAndReset(true);
			TrackInfo t = new TrackInfo((byte) 0);
			t.service = TrackSource.STREAM;
			t.id = -1;
			t.artistId = -1;
			t.albumId = -1;
			t.path = path;
			track = t;
			// The queue is left as it is; only track points at the stream.
			player.setDataSourceAsync(path);
			notifyChange(META_CHANGED);
		}
	}

	// ------------------------------------------------------------------ track info

	final long getTrackId() {
		TrackInfo t = track;
		return t != null ? t.id : -1;
	}

	final String getTrackName() {
		TrackInfo t = track;
		return t != null ? t.title : null;
	}

	final String getArtistName() {
		TrackInfo t = track;
		return t != null ? t.artist : null;
	}

	final long getArtistId() {
		TrackInfo t = track;
		return t != null ? t.artistId : -1;
	}

	final String getAlbumName() {
		TrackInfo t = track;
		return t != null ? t.album : null;
	}

	final long getAlbumId() {
		TrackInfo t = track;
		return t != null ? t.albumId : -1;
	}

	final String getFilePath() {
		TrackInfo t = track;
		return t != null ? t.path : null;
	}

	/** The title, or the file name when the track has none. */
	final String getDisplayTitle() {
		TrackInfo t = track;
		if (t == null) return null;
		if (t.title != null) return t.title;
		if (t.path == null) return null;
		// For example, a path ending in /a/song.mp3 with no title shows song.mp3.
		int slash = t.path.lastIndexOf('/');
		return slash >= 0 ? t.path.substring(slash + 1) : t.path;
	}

	final int getRating() {
		TrackInfo t = track;
		// Only library tracks (id 0 or more) with a path are rated; the others report -1.
		if (t == null || t.path == null || t.id < 0) {
			return -1;
		}
		return ratingsManager.getRating(new TrackKey(t.title, t.artist, t.album, t.path));
	}

	final void setRating(int rating) {
		TrackInfo t = track;
		if (t == null || t.path == null || t.id < 0) {
			return;
		}
		ratingsManager.setRating(new RatingUpdate(t.title, t.artist, t.album, t.path, rating));
		updateArtwork();
	}

	/** Refreshes the notification and the lock screen after the art of the track changed. */
	final void updateArtwork() {
		updateNotification();
		updateSessionMetadata();
	}

	// ------------------------------------------------------------------ clients and settings

	/**
	 * Keeps callback until setup finishes and returns true. Returns false when setup is already
	 * done, so the client goes on at once.
	 */
	final boolean addCallback(ServiceReadyCallback callback) {
		synchronized (this) {
			if (player.isSoundPackReady()) {
				return false;
			}
			initCallback = callback;
			return true;
		}
	}

	/** Starts the sleep timer with the minutes saved in the settings, or stops it. */
	final void setSleepTimerActive(boolean active) {
		// Any earlier timer and sleep-after-end are cleared first, so starting again begins from
		// the full time.
		handler.removeMessages(12);
		sleepAfterEnd = false;
		if (active) {
			// For example, 30 minutes gives 1800000 ms, after which PlayerHandler gets message 12.
			long ms = prefs.getSleepTimer() * 60000L;
			sleepEndTime = SystemClock.elapsedRealtime() + ms;
			handler.sendEmptyMessageDelayed(12, ms);
		} else {
			sleepEndTime = 0;
		}
	}

	/** Minutes left on the sleep timer, rounded up; 0 when it is off. */
	final int getSleepTimer() {
		if (sleepEndTime == 0) return 0;
		long left = sleepEndTime - SystemClock.elapsedRealtime();
		// Rounds up: 61 s left gives 2 minutes, and 1 ms left gives 1.
		return left <= 0 ? 0 : (int) ((left + 59999) / 60000);
	}

	final void setPanning(float left, float right) {
		player.setStereoBalance(left, right);
	}

	final void setAudioBuffer(int size) {
		player.setAudioBuffer(size);
	}

	final void setAudioPriority(int priority) {
		player.setPriority(priority);
	}

	final void setAutoCrossfadeTime(int time) {
		player.setAutoCrossfadeTime(time);
	}

	final void setManualCrossfadeTime(int time) {
		player.setManualCrossfadeTime(time);
	}

	final void setGaplessEnabled(boolean enabled) {
		player.setGapless(enabled);
	}

	final void setLimiterEnabled(boolean enabled) {
		player.setLimiter(enabled);
	}

	final void setReplayGainEnabled(boolean enabled) {
		player.setReplayGainActive(enabled);
	}

	final void setReplayGainMode(int mode) {
		player.setReplayGainMode(mode);
	}

	final void setReplayGainDefault(float gain) {
		player.setReplayGainDefault(gain);
	}

	final void setReplayGainPreamp(float gain) {
		player.setReplayGainPreamp(gain);
	}

	final void setReplayGainClipping(boolean clip) {
		player.setReplayGainClipping(clip);
	}

	final void setBassBoost(int strength) {
		try {
			int session = getAudioSessionId();
			// The effect is bound to one audio session, so it is rebuilt when the engine's session
			// id changes.
			if (bassBoost != null && bassBoostSession != session) {
				bassBoost.release();
				bassBoost = null;
			}
			if (bassBoost == null) {
				bassBoost = new android.media.audiofx.BassBoost(0, session);
				bassBoostSession = session;
			}
			bassBoost.setStrength((short) strength);
			// Strength 0 turns the effect off but keeps the object.
			bassBoost.setEnabled(strength > 0);
		} catch (RuntimeException e) {
			// Effect errors are logged and not thrown to the caller.
			Log.e("MediaPlaybackService", "Failed to set bass boost: ", e);
		}
	}

	final void setShakeEnabled(boolean enabled) {
		shakeDetector.setEnabled(enabled);
		updateShakeRegistration();
	}

	final void setShakePauseUpsidedown(boolean enabled) {
		shakeDetector.setFlipEnabled(enabled);
		updateShakeRegistration();
	}

	private void updateShakeRegistration() {
		SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (sm == null) return;
		// Registered while shake or flip detection is on; shakeRegistered holds registerListener's
		// result, so the listener is never added twice.
		boolean want = shakeDetector.isEnabled() || shakeDetector.isFlipEnabled();
		if (want && !shakeRegistered) {
			Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// Without an accelerometer the listener stays unregistered, and shakeRegistered stays
			// false.
			if (acc != null) {
				shakeRegistered = sm.registerListener(shakeDetector, acc, SensorManager.SENSOR_DELAY_GAME);
			}
		} else if (!want && shakeRegistered) {
			sm.unregisterListener(shakeDetector);
			shakeRegistered = false;
		}
	}

	/** Headset buttons are handled by MediaButtonIntentReceiver. */
	final void enableHeadsetOverride() {
		applyHeadsetOverride();
	}

	/** MediaButtonIntentReceiver takes the headset buttons now. */
	final void applyHeadsetOverride() {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		am.registerMediaButtonEventReceiver(new ComponentName(getPackageName(),
				MediaButtonIntentReceiver.class.getName()));
	}

	final void disableHeadsetOverride() {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		am.unregisterMediaButtonEventReceiver(new ComponentName(getPackageName(),
				MediaButtonIntentReceiver.class.getName()));
	}

	/** Shows the current track and the transport controls on the system lock screen. */
	final void enableLockScreenControl() {
		// The session is created once and reused; its stop button maps to pause, so the track
		// stays loaded.
		if (mediaSession == null) {
			mediaSession = new MediaSession(this, "MediaPlaybackService");
			mediaSession.setCallback(new MediaSession.Callback() {
				@Override
				public void onPlay() { play(); }
				@Override
				public void onPause() { pause(); }
				@Override
				public void onSkipToNext() { next(true); }
				@Override
				public void onSkipToPrevious() { prev(); }
				@Override
				public void onStop() { pause(); }
			});
		}
		mediaSession.setActive(true);
		updateSessionMetadata();
	}

	final void disableLockScreenControl() {
		if (mediaSession != null) {
			mediaSession.setActive(false);
			mediaSession.release();
			mediaSession = null;
		}
	}

	private void updateSessionMetadata() {
		MediaSession session = mediaSession;
		// Nothing is published until lock-screen control is on.
		if (session == null) return;
		TrackInfo t = track;
		MediaMetadata.Builder meta = new MediaMetadata.Builder();
		if (t != null) {
			meta.putString(MediaMetadata.METADATA_KEY_TITLE, getDisplayTitle());
			meta.putString(MediaMetadata.METADATA_KEY_ARTIST, t.artist);
			meta.putString(MediaMetadata.METADATA_KEY_ALBUM, t.album);
			meta.putLong(MediaMetadata.METADATA_KEY_DURATION, t.duration);
		}
		// Without a track, empty metadata is published.
		session.setMetadata(meta.build());
		// A position of -1 without a ready track is sent as 0, at speed 1.0.
		session.setPlaybackState(new PlaybackState.Builder()
				.setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE
						| PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS)
				.setState(isPlaying() ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED,
						Math.max(position(), 0), 1.0f)
				.build());
	}

	/**
	 * Message 1: a track ended (obj Boolean from the sound pack). 2: the end was handled, so the
	 * wake lock goes. 3: the media server or the sound pack was lost; the track is reopened. 11:
	 * the player reported an error. 4: resume after a phone call. 12: the sleep timer ran out.
	 */
	private final class PlayerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				onTrackEnded();
				break;
			case 2:
				// Because the lock is not reference counted, this single release frees it.
				wakeLock.release();
				break;
			case 3:
				// When playing, the track is reopened and sought back to its old position, for
				// example 95000 ms, and then plays again; when paused, it is only reopened at the
				// start.
				if (playing) {
					long pos = player.position();
					stopAndReset(false);
					if (openCurrent()) {
						if (pos > 0) seek(pos);
						play();
					}
				} else {
					stopAndReset(false);
					openCurrent();
				}
				break;
			case 4:
				play();
				break;
			case 11:
				notifyChange(PLAYBACK_COMPLETE);
				break;
			case 12:
				// Clears the saved timer flag. While playing with sleep-after-end on, the track
				// runs to its end and onTrackEnded stops it; otherwise playback pauses now.
				sleepEndTime = 0;
				prefs.setSleepTimerActive(false);
				prefs.commit();
				if (prefs.isSleepAfterEnd() && isPlaying()) {
					sleepAfterEnd = true;
				} else {
					pause();
				}
				break;
			}
		}
	}
}
