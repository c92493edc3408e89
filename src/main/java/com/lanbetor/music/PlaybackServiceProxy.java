/*
 * Turns each IPlaybackService call into a synchronous Binder transaction and reads the answer
 * back. Every method follows the same steps. It takes two pooled parcels, writes the token and
 * then the arguments, and calls transact with flags 0, so the caller waits for the other process.
 * It then lets readException rethrow any failure that was written back, reads at most one result,
 * and recycles both parcels in finally. The only state is the one binder, so calls may come in any
 * order. What must match the receiving side is the numeric code and the order of the arguments
 * within each call.
 */
package com.lanbetor.music;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of MediaPlaybackServiceStub, returned by asInterface for a binder of another
 * process. Each call writes the interface token and the arguments in parameter order, sends the
 * transaction code the stub switches on, and reads the no-exception header before any result.
 */
final class PlaybackServiceProxy implements IPlaybackService
{
	/**
	 * The other process's binder, set once in the constructor and never reassigned, so every call
	 * goes to the same endpoint. If that process dies, transact throws a RemoteException
	 * (DeadObjectException) and nothing here rebuilds the proxy.
	 */
	private IBinder remote;

	/**
	 * Stores the binder as given, without a null check or a ping; a null binder would only fail,
	 * with a NullPointerException, on the first call.
	 */
	PlaybackServiceProxy(IBinder iBinder)
	{
		this.remote = iBinder;
	}

	@Override
	public final IBinder asBinder()
	{
		// Returns the wrapped remote binder itself, not a new object, so two proxies over the same
		// binder report the same asBinder().
		return remote;
	}

	@Override
	public final void openFile(String path, boolean ui) throws RemoteException
	{
		// Both parcels come from the framework's pool. The finally block hands them back even when
		// transact or readException throws, so a failing call leaks neither.
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			// The token is written first in all calls of this class, ahead of every argument, so
			// the receiving side can check which interface the caller speaks before it reads
			// anything else.
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			// writeString accepts null, and a null path arrives on the other side as null rather
			// than as an empty string.
			data.writeString(path);
			// Booleans travel as ints: true becomes 1 and false becomes 0. The boolean getters in
			// this class read them back with != 0, so any non-zero int counts as true.
			data.writeInt(ui ? 1 : 0);
			// Flags 0 make this a two-way call. The thread waits here until the other process has
			// run the method and filled reply, so a call made on the main thread holds the UI for
			// that long.
			remote.transact(1, data, reply, 0);
			// This must run before any result is read. It consumes the reply header and throws if
			// the remote side reported an exception, so on failure no result read is attempted.
			reply.readException();
		}
		finally
		{
			// The return value, in methods that have one, is already evaluated before finally
			// runs, so recycling reply after a return inside try does not lose the result.
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void loadSource(String path) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			data.writeString(path);
			// Code 2 carries only the path, while openFile's code 1 sends the path plus the ui
			// flag; the two layouts are not interchangeable.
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
	public final void open(long[] list, int position) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			// writeLongArray writes the length and then each id. A null list is written as length
			// -1, which reads back as null, so null and an empty array stay distinct.
			data.writeLongArray(list);
			// position follows the array, so the other side must read it in that order. For list
			// {5, 9, 12} and position 1, the parcel holds the token, 3, 5, 9, 12, 1.
			data.writeInt(position);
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
	public final int getSleepTimer() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(4, data, reply, 0);
			reply.readException();
			// The int is returned as read, with no range check here, so what its values mean is
			// set entirely by the remote implementation.
			return reply.readInt();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int getShuffleMode() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			// The shuffle mode comes back as a raw int; this class defines no constants for it and
			// passes it through unchanged.
			remote.transact(5, data, reply, 0);
			reply.readException();
			return reply.readInt();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int getRepeatMode() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(6, data, reply, 0);
			reply.readException();
			return reply.readInt();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int getAudioSessionId() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(7, data, reply, 0);
			reply.readException();
			return reply.readInt();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final boolean isPlaying() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(8, data, reply, 0);
			reply.readException();
			// Reading 0 gives false; 1 or any other non-zero int gives true.
			return reply.readInt() != 0;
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
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			// No result is read, but readException still runs, so a failure in the remote pause
			// surfaces here as an exception instead of passing silently.
			remote.transact(9, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void stop() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(10, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void play() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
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
	public final void next() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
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
	public final void prev() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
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
	public final void clearQueue() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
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
	public final void setSleepTimerActive(boolean active) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			// Same 1/0 encoding as openFile's ui flag.
			data.writeInt(active ? 1 : 0);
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
	public final int getQueueSize() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(16, data, reply, 0);
			reply.readException();
			return reply.readInt();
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
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(17, data, reply, 0);
			reply.readException();
			// Read with readLong to match the 8-byte value the remote writes. Reading an int
			// instead would take half of it and leave the rest unread.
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
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(18, data, reply, 0);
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
	public final long seek(long pos) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			// Unlike the setters, seek both sends a long and reads one back. The returned value is
			// whatever the remote wrote, not an echo of pos.
			data.writeLong(pos);
			remote.transact(19, data, reply, 0);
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
	public final String getTrackName() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(20, data, reply, 0);
			reply.readException();
			// readString returns null when the remote wrote null, so callers must cope with a
			// missing track name.
			return reply.readString();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String getArtistName() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(21, data, reply, 0);
			reply.readException();
			return reply.readString();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final long getAlbumId() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(22, data, reply, 0);
			reply.readException();
			// Ids come back as longs, matching the long ids that open and enqueue send.
			return reply.readLong();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String getAlbumName() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(23, data, reply, 0);
			reply.readException();
			return reply.readString();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final long getArtistId() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(24, data, reply, 0);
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
	public final void enqueue(long[] list, int action) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			// Same layout as open: a length-prefixed id array, then one int. Only the transaction
			// code, 25 here versus 3, tells the two calls apart.
			data.writeLongArray(list);
			data.writeInt(action);
			remote.transact(25, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final long[] getQueueIds() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(26, data, reply, 0);
			reply.readException();
			// createLongArray allocates a fresh array of the length the remote wrote, or returns
			// null when it wrote -1. An empty queue therefore gives a zero-length array, not null.
			return reply.createLongArray();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void moveQueueItem(int from, int to) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			// from is written before to. Swapping these two writes would move the item the other
			// way without any error being raised.
			data.writeInt(from);
			data.writeInt(to);
			remote.transact(27, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setRepeatMode(int mode) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			data.writeInt(mode);
			remote.transact(28, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String getFilePath() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(29, data, reply, 0);
			reply.readException();
			return reply.readString();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String getDisplayTitle() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(30, data, reply, 0);
			reply.readException();
			return reply.readString();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final long getTrackId() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(31, data, reply, 0);
			reply.readException();
			// Reads a long even though the method takes no argument; the reply layout depends only
			// on the code, 31.
			return reply.readLong();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final long getNextTrackId() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(32, data, reply, 0);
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
	public final long getPreviousTrackId() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(33, data, reply, 0);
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
	public final void updateArtwork() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(34, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setShuffleMode(int mode) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			data.writeInt(mode);
			remote.transact(35, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int getQueuePosition() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(36, data, reply, 0);
			reply.readException();
			return reply.readInt();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int removeTracks(int first, int last) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			// first is written before last, both as ints. The reply int is passed through
			// unchanged: for removeTracks(2, 4) the parcel holds the token, 2, 4, and the method
			// returns whatever int comes back.
			data.writeInt(first);
			data.writeInt(last);
			remote.transact(37, data, reply, 0);
			reply.readException();
			return reply.readInt();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int removeTrack(long id) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			// Sends a track id as a long where removeTracks sends int positions, so the receiving
			// side must use readLong for code 38.
			data.writeLong(id);
			remote.transact(38, data, reply, 0);
			reply.readException();
			return reply.readInt();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setQueuePosition(int position) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			data.writeInt(position);
			// Only the index is sent; no bounds check against getQueueSize is made on this side.
			remote.transact(39, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int getShuffleQueueSize() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(40, data, reply, 0);
			reply.readException();
			return reply.readInt();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int getShuffleQueuePosition() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(41, data, reply, 0);
			reply.readException();
			return reply.readInt();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void enableHeadsetOverride() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(42, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void disableHeadsetOverride() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(43, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void applyHeadsetOverride() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			// The code is 66 even though the method sits between codes 43 and 44. The match is by
			// number, not by position in this class.
			remote.transact(66, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void enableLockScreenControl() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(44, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void disableLockScreenControl() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(45, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final boolean addCallback(ServiceReadyCallback callback) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			// A null callback writes a null binder. Otherwise the callback's binder is sent, and
			// the other process receives a reference it can call back through, not a copy.
			data.writeStrongBinder(callback != null ? callback.asBinder() : null);
			remote.transact(46, data, reply, 0);
			reply.readException();
			// The boolean answer comes back as an int and is true for any non-zero value.
			return reply.readInt() != 0;
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final boolean isRepeatEnabled() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(47, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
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
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			data.writeInt(size);
			remote.transact(48, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setAudioPriority(int priority) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			data.writeInt(priority);
			remote.transact(49, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setAutoCrossfadeTime(int time) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			// The time is sent as a raw int with no unit conversion; the manual setter with code
			// 51 uses the same single-int layout.
			data.writeInt(time);
			remote.transact(50, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setManualCrossfadeTime(int time) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			data.writeInt(time);
			remote.transact(51, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setGaplessEnabled(boolean enabled) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			data.writeInt(enabled ? 1 : 0);
			remote.transact(52, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final boolean isShuffleEnabled() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(53, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setShakeEnabled(boolean enabled) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			data.writeInt(enabled ? 1 : 0);
			remote.transact(54, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setShakePauseUpsidedown(boolean enabled) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			data.writeInt(enabled ? 1 : 0);
			remote.transact(55, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setBassBoost(int strength) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			// strength is passed through unchecked, so any limit on its range has to be applied by
			// the caller or by the receiving side.
			data.writeInt(strength);
			remote.transact(56, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int getRating() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			remote.transact(57, data, reply, 0);
			reply.readException();
			return reply.readInt();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setRating(int rating) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			data.writeInt(rating);
			remote.transact(58, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setPanning(float left, float right) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			// left is written before right, both as 32-bit floats. For setPanning(1.0f, 0.5f) the
			// parcel holds 1.0 then 0.5 after the token, and swapping the writes would swap the
			// channels.
			data.writeFloat(left);
			data.writeFloat(right);
			remote.transact(59, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setLimiterEnabled(boolean enabled) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			data.writeInt(enabled ? 1 : 0);
			remote.transact(60, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setReplayGainEnabled(boolean enabled) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			data.writeInt(enabled ? 1 : 0);
			remote.transact(61, data, reply, 0);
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
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			data.writeInt(mode);
			remote.transact(62, data, reply, 0);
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
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			// Written with writeFloat, unlike the int-valued setters, so the other side must read
			// code 63 with readFloat. Any other read would misinterpret these four bytes.
			data.writeFloat(gain);
			remote.transact(63, data, reply, 0);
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
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			data.writeFloat(gain);
			remote.transact(64, data, reply, 0);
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
			data.writeInterfaceToken("com.tbig.lanbetor.IMediaPlaybackService");
			// Same 1/0 encoding as the other boolean setters, read on the far side as an int.
			data.writeInt(clip ? 1 : 0);
			remote.transact(65, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

}
