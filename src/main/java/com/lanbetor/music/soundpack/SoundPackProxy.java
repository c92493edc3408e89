/*
 * Turns each SoundPackService call into one blocking binder transaction on the stored binder, so
 * every method waits for the sound pack to answer. Each method takes the same steps: obtain a
 * request parcel and a reply parcel, write the interface token, write the arguments in parameter
 * order, transact with its own code, let readException rethrow any exception the service reported,
 * then read the result. Both parcels are recycled in finally, so they return to the pool even when
 * the transaction or the reply throws. Booleans travel as ints, 1 for true and 0 for false.
 */
package com.lanbetor.music.soundpack;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the sound pack service, returned by SoundPackStub.asInterface.
 */
final class SoundPackProxy implements SoundPackService
{
	/**
	 * The sound pack service's binder. It is set once in the constructor and returned unchanged by
	 * asBinder.
	 */
	private IBinder remote;

	SoundPackProxy(IBinder iBinder)
	{
		this.remote = iBinder;
	}

	@Override
	public final IBinder asBinder()
	{
		// Returns the remote binder rather than this object, so code holding the proxy can reach
		// the service's binder itself.
		return remote;
	}

	@Override
	public final long seek(long pos) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			// The receiving side checks this token with enforceInterface, and a different string
			// makes it reject the call with a SecurityException.
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			data.writeLong(pos);
			// Flag 0 makes the call synchronous, so transact returns only after the service has
			// written its reply. If the service process has died, transact throws
			// DeadObjectException, a RemoteException, and the finally block still recycles both
			// parcels.
			remote.transact(1, data, reply, 0);
			// This must come before the result is read, because the reply begins with an exception
			// header; reading the long first would read that header instead.
			reply.readException();
			return reply.readLong();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setVolume(float vol) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			// With no return value, nothing is read after readException, since the reply carries
			// only the exception header.
			data.writeFloat(vol);
			remote.transact(2, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setStereoBalance(float left, float right) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			// Left is written before right, and the service reads them in that order; swapping
			// these two lines would swap the channels.
			data.writeFloat(left);
			data.writeFloat(right);
			remote.transact(3, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setAudioBuffer(int size) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			data.writeInt(size);
			remote.transact(4, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final boolean setDataSource(String path, long pos) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			// The path goes first and the position after it. writeString accepts null, which the
			// receiving side reads back as null.
			data.writeString(path);
			data.writeLong(pos);
			remote.transact(5, data, reply, 0);
			reply.readException();
			// Any non-zero int counts as true: a reply of 1 or 2 gives true, and 0 gives false.
			return reply.readInt() != 0;
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void stop(boolean reset) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			// The boolean is sent as 1 or 0, the same encoding that setGapless, setLimiter and the
			// replay gain flags use.
			data.writeInt(reset ? 1 : 0);
			remote.transact(6, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void start() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			// Start, pause, duration, position and release send only the interface token; they
			// differ by transaction code and by whether a long is read back.
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			remote.transact(7, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void pause() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			remote.transact(8, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final long duration() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			remote.transact(9, data, reply, 0);
			reply.readException();
			return reply.readLong();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final long position() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			remote.transact(10, data, reply, 0);
			reply.readException();
			return reply.readLong();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void release() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			remote.transact(11, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setCallback(SoundPackCallbackBase callback) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			// A null callback is sent as a null binder. Otherwise the callback's own Binder is
			// sent, which the pack can later call through code 1 to reach onTrackEnded in this
			// process.
			data.writeStrongBinder(callback != null ? callback.asBinder() : null);
			remote.transact(12, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setPriority(int priority) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			data.writeInt(priority);
			remote.transact(13, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setGapless(boolean enable) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			data.writeInt(enable ? 1 : 0);
			remote.transact(14, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setAutoCrossfadeTime(int sec) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			data.writeInt(sec);
			remote.transact(15, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setManualCrossfadeTime(int sec) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			data.writeInt(sec);
			remote.transact(16, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setReplayGain(boolean active, int mode, float preamp, float defaultGain, boolean clipping) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			// The five values are written in parameter order, with the booleans as 1 or 0. The
			// service reads them back in the same order, so reordering or inserting a write would
			// shift every later value.
			data.writeInt(active ? 1 : 0);
			data.writeInt(mode);
			data.writeFloat(preamp);
			data.writeFloat(defaultGain);
			data.writeInt(clipping ? 1 : 0);
			remote.transact(17, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setReplayGainActive(boolean active) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			data.writeInt(active ? 1 : 0);
			// This sends only the active flag; the other replay gain values each have their own
			// call below.
			remote.transact(18, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setReplayGainMode(int mode) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			data.writeInt(mode);
			remote.transact(19, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setReplayGainPreamp(float gain) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			data.writeFloat(gain);
			remote.transact(20, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setReplayGainDefault(float gain) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			data.writeFloat(gain);
			remote.transact(21, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setReplayGainClipping(boolean clip) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			data.writeInt(clip ? 1 : 0);
			remote.transact(22, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setLimiter(boolean enable) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			data.writeInt(enable ? 1 : 0);
			remote.transact(23, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String[] getBassBoostEffects() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			remote.transact(24, data, reply, 0);
			reply.readException();
			// createStringArray reads a length and then that many strings; a length of -1 gives
			// null instead of an array, so callers can receive null.
			return reply.createStringArray();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String[] getVirtualizerEffects() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.soundpack.ISoundPackService");
			remote.transact(25, data, reply, 0);
			reply.readException();
			// The reply has the same shape as in getBassBoostEffects, so the same null case
			// applies.
			return reply.createStringArray();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

}
