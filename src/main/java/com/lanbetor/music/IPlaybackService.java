package com.lanbetor.music;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface to the playback service. Every method, plain getters included, can throw
 * RemoteException, so each caller must handle it. PlayRunnable and PauseRunnable catch any
 * exception and only log it. The number after each method is its transaction code in
 * MediaPlaybackServiceStub and PlaybackServiceProxy.
 */
public interface IPlaybackService extends IInterface {

	/** 1 */
	void openFile(String path, boolean ui) throws RemoteException;

	/** 2: opens without waiting; "com.tbig.lanbetor.asyncopencomplete" follows. */
	void loadSource(String path) throws RemoteException;

	/** 3 */
	void open(long[] list, int position) throws RemoteException;

	/** 4: minutes left on the sleep timer. */
	int getSleepTimer() throws RemoteException;

	/** 5 */
	int getShuffleMode() throws RemoteException;

	/** 6 */
	int getRepeatMode() throws RemoteException;

	/** 7 */
	int getAudioSessionId() throws RemoteException;

	/** 8 */
	boolean isPlaying() throws RemoteException;

	/** 9 */
	void pause() throws RemoteException;

	/** 10 */
	void stop() throws RemoteException;

	/** 11 */
	void play() throws RemoteException;

	/** 12 */
	void next() throws RemoteException;

	/** 13 */
	void prev() throws RemoteException;

	/** 14 */
	void clearQueue() throws RemoteException;

	/** 15 */
	void setSleepTimerActive(boolean active) throws RemoteException;

	/** 16 */
	int getQueueSize() throws RemoteException;

	/** 17 */
	long duration() throws RemoteException;

	/** 18 */
	long position() throws RemoteException;

	/** 19 */
	long seek(long pos) throws RemoteException;

	/** 20 */
	String getTrackName() throws RemoteException;

	/** 21 */
	String getArtistName() throws RemoteException;

	/** 22 */
	long getAlbumId() throws RemoteException;

	/** 23 */
	String getAlbumName() throws RemoteException;

	/** 24 */
	long getArtistId() throws RemoteException;

	/** 25 */
	void enqueue(long[] list, int action) throws RemoteException;

	/** 26 */
	long[] getQueueIds() throws RemoteException;

	/** 27 */
	void moveQueueItem(int from, int to) throws RemoteException;

	/** 28 */
	void setRepeatMode(int mode) throws RemoteException;

	/** 29 */
	String getFilePath() throws RemoteException;

	/** 30 */
	String getDisplayTitle() throws RemoteException;

	/** 31 */
	long getTrackId() throws RemoteException;

	/** 32 */
	long getNextTrackId() throws RemoteException;

	/** 33 */
	long getPreviousTrackId() throws RemoteException;

	/** 34 */
	void updateArtwork() throws RemoteException;

	/** 35 */
	void setShuffleMode(int mode) throws RemoteException;

	/** 36 */
	int getQueuePosition() throws RemoteException;

	/** 37 */
	int removeTracks(int first, int last) throws RemoteException;

	/** 38 */
	int removeTrack(long id) throws RemoteException;

	/** 39 */
	void setQueuePosition(int position) throws RemoteException;

	/** 40 */
	int getShuffleQueueSize() throws RemoteException;

	/** 41 */
	int getShuffleQueuePosition() throws RemoteException;

	/** 42 */
	void enableHeadsetOverride() throws RemoteException;

	/** 43 */
	void disableHeadsetOverride() throws RemoteException;

	/** 44 */
	void enableLockScreenControl() throws RemoteException;

	/** 45 */
	void disableLockScreenControl() throws RemoteException;

	/** 46 */
	boolean addCallback(ServiceReadyCallback callback) throws RemoteException;

	/** 47 */
	boolean isRepeatEnabled() throws RemoteException;

	/** 48 */
	void setAudioBuffer(int size) throws RemoteException;

	/** 49 */
	void setAudioPriority(int priority) throws RemoteException;

	/** 50 */
	void setAutoCrossfadeTime(int time) throws RemoteException;

	/** 51 */
	void setManualCrossfadeTime(int time) throws RemoteException;

	/** 52 */
	void setGaplessEnabled(boolean enabled) throws RemoteException;

	/** 53 */
	boolean isShuffleEnabled() throws RemoteException;

	/** 54 */
	void setShakeEnabled(boolean enabled) throws RemoteException;

	/** 55 */
	void setShakePauseUpsidedown(boolean enabled) throws RemoteException;

	/** 56 */
	void setBassBoost(int strength) throws RemoteException;

	/** 57 */
	int getRating() throws RemoteException;

	/** 58 */
	void setRating(int rating) throws RemoteException;

	/** 59 */
	void setPanning(float left, float right) throws RemoteException;

	/** 60 */
	void setLimiterEnabled(boolean enabled) throws RemoteException;

	/** 61 */
	void setReplayGainEnabled(boolean enabled) throws RemoteException;

	/** 62 */
	void setReplayGainMode(int mode) throws RemoteException;

	/** 63 */
	void setReplayGainDefault(float gain) throws RemoteException;

	/** 64 */
	void setReplayGainPreamp(float gain) throws RemoteException;

	/** 65 */
	void setReplayGainClipping(boolean clip) throws RemoteException;

	/** 66 */
	void applyHeadsetOverride() throws RemoteException;
}
