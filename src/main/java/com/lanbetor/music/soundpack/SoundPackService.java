/*
 * Declares the calls the app makes on the sound pack's playback service: loading and positioning a
 * track, transport control, volume and balance, gapless and crossfade timing, replay gain and
 * limiter settings, and listing effect names. SoundPackStub.asInterface hands back a
 * SoundPackProxy for a remote binder, and the proxy makes each call one blocking binder
 * transaction.
 */
package com.lanbetor.music.soundpack;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the DSP sound pack, a separate app (com.tbig.lanbetor.soundpack). PlaybackEngine
 * plays through it when the pack is installed; EffectsManager reads its effect names. Transaction
 * codes follow the declaration order, starting at 1.
 */
public interface SoundPackService extends IInterface
{
	long seek(long pos) throws RemoteException;

	void setVolume(float vol) throws RemoteException;

	void setStereoBalance(float left, float right) throws RemoteException;

	void setAudioBuffer(int size) throws RemoteException;

	/**
	 * Returns the service's boolean answer, read from an int where any non-zero value means true.
	 */
	boolean setDataSource(String path, long pos) throws RemoteException;

	void stop(boolean reset) throws RemoteException;

	void start() throws RemoteException;

	void pause() throws RemoteException;

	long duration() throws RemoteException;

	long position() throws RemoteException;

	void release() throws RemoteException;

	/**
	 * Passing null sends a null binder in place of a callback.
	 */
	void setCallback(SoundPackCallbackBase callback) throws RemoteException;

	void setPriority(int priority) throws RemoteException;

	void setGapless(boolean enable) throws RemoteException;

	void setAutoCrossfadeTime(int sec) throws RemoteException;

	void setManualCrossfadeTime(int sec) throws RemoteException;

	/**
	 * Sends all five replay gain values in one transaction, while the next five methods each set
	 * only one of them.
	 */
	void setReplayGain(boolean active, int mode, float preamp, float defaultGain, boolean clipping) throws RemoteException;

	void setReplayGainActive(boolean active) throws RemoteException;

	void setReplayGainMode(int mode) throws RemoteException;

	void setReplayGainPreamp(float gain) throws RemoteException;

	void setReplayGainDefault(float gain) throws RemoteException;

	void setReplayGainClipping(boolean clip) throws RemoteException;

	void setLimiter(boolean enable) throws RemoteException;

	/**
	 * Both effect lists can come back as null when the service writes a length of -1.
	 */
	String[] getBassBoostEffects() throws RemoteException;

	String[] getVirtualizerEffects() throws RemoteException;

}
