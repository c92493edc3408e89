package com.lanbetor.music;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface to the playback service. Every method, plain getters included, can throw
 * RemoteException, so each caller must handle it. PlayRunnable and PauseRunnable catch any
 * exception and only log it.
 */
public interface IPlaybackService extends IInterface {

	void pausePlayback() throws RemoteException;

	void stopPlayback() throws RemoteException;

	void startPlayback() throws RemoteException;

	void skipPrevious() throws RemoteException;

	void skipNext() throws RemoteException;

	void clearQueue() throws RemoteException;

	boolean isPlaying() throws RemoteException;

	int getQueueSize() throws RemoteException;

	int getQueueIndex() throws RemoteException;

	long[] getQueueIds() throws RemoteException;

	int getCurrentIndex() throws RemoteException;

	long getDuration() throws RemoteException;

	long getPosition() throws RemoteException;

	long getPositionAt(long time) throws RemoteException;

	long getTrackId() throws RemoteException;

	String getTrackName() throws RemoteException;

	long getArtistId() throws RemoteException;

	String getArtistName() throws RemoteException;

	long getAlbumId() throws RemoteException;

	String getAlbumName() throws RemoteException;

	String getFilePath() throws RemoteException;

	String getDisplayTitle() throws RemoteException;

	void setVolume(float volume) throws RemoteException;

	void setPanning(float left, float right) throws RemoteException;

	void setBalance(int balance) throws RemoteException;

	void setNotificationVisible(boolean visible) throws RemoteException;

	void openFile(String fileName) throws RemoteException;

	void openFileWithFlag(String fileName, boolean hasMore)
			throws RemoteException;

	void enqueueIds(long[] ids, int end) throws RemoteException;

	boolean addCallback(ServiceReadyCallback callback) throws RemoteException;

	void insertIds(long[] ids, int pos) throws RemoteException;

	int findTrack(int index, int trackId) throws RemoteException;

	int getIndexOfId(long songId) throws RemoteException;

	void setRepeatEnabled(boolean enabled) throws RemoteException;

	boolean isRepeatEnabled() throws RemoteException;

	void toggleRepeat() throws RemoteException;

	void setRepeatAll(boolean all) throws RemoteException;

	void setShuffleEnabled(boolean enabled) throws RemoteException;

	boolean isShuffleEnabled() throws RemoteException;

	void toggleShuffle() throws RemoteException;

	void setShuffleMode(int mode) throws RemoteException;

	int getShuffleMode() throws RemoteException;

	void setRepeatMode(int mode) throws RemoteException;

	int getRepeatMode() throws RemoteException;

	void moveQueueItem(int from, int to) throws RemoteException;

	void reloadQueue() throws RemoteException;

	void setQueuePosition(int position) throws RemoteException;

	long getPlayedTime() throws RemoteException;

	long getBufferedPosition() throws RemoteException;

	int getAudioSessionId() throws RemoteException;

	void setSpeed(float speed) throws RemoteException;

	void setGaplessEnabled(boolean enabled) throws RemoteException;

	void setCrossfadeEnabled(boolean enabled) throws RemoteException;

	void setSleepTimer(int minutes) throws RemoteException;

	void setVirtualizer(int strength) throws RemoteException;

	void setBassBoost(int strength) throws RemoteException;

	void setReverb(int preset) throws RemoteException;

	void setEqualizerPreset(int preset) throws RemoteException;

	void setEqualizerBand(int band) throws RemoteException;

	int getPlayerState() throws RemoteException;

	int getCurrentTrackIndex() throws RemoteException;

	int getSleepTimer() throws RemoteException;

	void setMuted(boolean muted) throws RemoteException;

	void saveQueue() throws RemoteException;

	public void releaseService() throws RemoteException;
}
