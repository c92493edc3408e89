/*
 * Turns incoming binder transactions into calls on the playback interface that a subclass
 * implements. A caller sends a numbered code with a parcel that starts with the interface token,
 * followed by the arguments. onTransact checks the token, reads the arguments in a fixed order,
 * calls the matching method, then writes a no-exception header and any result. asInterface covers
 * the other direction: a binder from this process is used directly, and any other is wrapped in a
 * proxy that does the parceling. The codes 1 to 66 and the token string form a contract that both
 * sides must keep identical.
 */
package com.lanbetor.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Abstract: subclasses supply every playback operation, and this class only handles the transport.
 */
public abstract class MediaPlaybackServiceStub extends Binder implements IPlaybackService
{
	public MediaPlaybackServiceStub()
	{
		// Registering this object under the descriptor lets queryLocalInterface on this binder
		// return the object itself, which asInterface relies on for callers in the same process.
		this.attachInterface(this, "com.tbig.lanbetor.IMediaPlaybackService");
	}

	// asInterface wraps IBinder into IPlaybackService
	static public IPlaybackService asInterface(IBinder b)
	{
		// A null binder yields null rather than a proxy, so callers must check the result before
		// using it.
		if (b != null)
		{
			// queryLocalInterface returns non-null only for a binder that lives in this process
			// and is attached under this descriptor; in that case no parceling happens.
			IInterface aInterface = b.queryLocalInterface("com.tbig.lanbetor.IMediaPlaybackService");
			if (aInterface != null && (aInterface instanceof IPlaybackService))
				return (IPlaybackService)aInterface;
			// A binder from another process, or one attached under another descriptor, is wrapped
			// in a proxy.
			return new PlaybackServiceProxy(b);
		} else {
			return null;
		}
	}

	@Override
	public IBinder asBinder()
	{
		// The stub is its own binder, so the same object can be handed to other processes.
		return this;
	}

	@Override
	public boolean onTransact(int transactCode, Parcel dataIn, Parcel dataOut, int requestType) throws RemoteException
	{
		// Every numbered case follows the same pattern: check the token, read the arguments in the
		// order they were written, call the method, write the no-exception marker, then write the
		// result. Returning true tells Binder that the code was handled.
		switch (transactCode)
		{
		// Binder uses this built-in code to ask which interface the object implements; only the
		// descriptor is written back, with no token check.
		case IBinder.INTERFACE_TRANSACTION:
		{
			dataOut.writeString("com.tbig.lanbetor.IMediaPlaybackService");
			return true;
		}

		case 1:
		{
			// enforceInterface throws a SecurityException when the parcel's token is not this
			// descriptor, so a parcel meant for another interface never reaches the method.
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			// Java evaluates arguments left to right, so the string is read before the int; any
			// nonzero int counts as true.
			this.openFile(dataIn.readString(), dataIn.readInt() != 0);
			dataOut.writeNoException();
			return true;
		}

		case 2:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.loadSource(dataIn.readString());
			dataOut.writeNoException();
			return true;
		}

		case 3:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			// The array comes first, then the int. createLongArray gives null when the written
			// length is negative, so open can receive a null array.
			this.open(dataIn.createLongArray(), dataIn.readInt());
			dataOut.writeNoException();
			return true;
		}

		case 4:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			// Getters write the no-exception marker before the value, because the reader checks
			// for an exception before it reads a value.
			int sleepMinutes = this.getSleepTimer();
			dataOut.writeNoException();
			dataOut.writeInt(sleepMinutes);
			return true;
		}

		case 5:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			int shuffleMode = this.getShuffleMode();
			dataOut.writeNoException();
			dataOut.writeInt(shuffleMode);
			return true;
		}

		case 6:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			int repeatMode = this.getRepeatMode();
			dataOut.writeNoException();
			dataOut.writeInt(repeatMode);
			return true;
		}

		case 7:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			int audioSessionId = this.getAudioSessionId();
			dataOut.writeNoException();
			dataOut.writeInt(audioSessionId);
			return true;
		}

		case 8:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			boolean playing = this.isPlaying();
			dataOut.writeNoException();
			// Booleans travel as ints: true is written as 1 and false as 0.
			dataOut.writeInt(playing ? 1: 0);
			return true;
                }

		case 9:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.pause();
			dataOut.writeNoException();
			return true;
		}

		case 10:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.stop();
			dataOut.writeNoException();
			return true;
		}

		case 11:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.play();
			dataOut.writeNoException();
			return true;
		}

		case 12:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.next();
			dataOut.writeNoException();
			return true;
		}

		case 13:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.prev();
			dataOut.writeNoException();
			return true;
		}

		case 14:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.clearQueue();
			dataOut.writeNoException();
			return true;
		}

		case 15:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			// Any nonzero int becomes true, so senders writing 1 or 5 both pass true.
			boolean sleepTimerActive = dataIn.readInt() != 0;
			this.setSleepTimerActive(sleepTimerActive);
			dataOut.writeNoException();
			return true;
		}

		case 16:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			int queueSize = this.getQueueSize();
			dataOut.writeNoException();
			dataOut.writeInt(queueSize);
			return true;
		}

		case 17:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			long duration = this.duration();
			dataOut.writeNoException();
			dataOut.writeLong(duration);
			return true;
		}

		case 18:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			long position = this.position();
			dataOut.writeNoException();
			dataOut.writeLong(position);
			return true;
		}

		case 19:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			// One long goes in as the target and the long that seek returns is written back.
			long playTime = this.seek(dataIn.readLong());
			dataOut.writeNoException();
			dataOut.writeLong(playTime);
			return true;
		}

		case 20:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			String trackName = this.getTrackName();
			dataOut.writeNoException();
			// writeString accepts null, so a null name reaches the caller as null instead of
			// failing.
			dataOut.writeString(trackName);
			return true;
		}

		case 21:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			String artistName = this.getArtistName();
			dataOut.writeNoException();
			dataOut.writeString(artistName);
			return true;
		}

		case 22:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			long albumId = this.getAlbumId();
			dataOut.writeNoException();
			dataOut.writeLong(albumId);
			return true;
		}

		case 23:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			String albumName = this.getAlbumName();
			dataOut.writeNoException();
			dataOut.writeString(albumName);
			return true;
		}

		case 24:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			long artistId = this.getArtistId();
			dataOut.writeNoException();
			dataOut.writeLong(artistId);
			return true;
		}

		case 25:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			// Same layout as code 3: the long array comes first, then the int, read in that order.
			this.enqueue(dataIn.createLongArray(), dataIn.readInt());
			dataOut.writeNoException();
			return true;
		}

		case 26:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			long[] queueIds = this.getQueueIds();
			dataOut.writeNoException();
			// writeLongArray writes the length and then each element, and writes a null array as
			// length -1, so the reader can tell null from empty.
			dataOut.writeLongArray(queueIds);
			return true;
		}

		case 27:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			// The first int read becomes the first argument, so the sender must write both ints in
			// parameter order.
			this.moveQueueItem(dataIn.readInt(), dataIn.readInt());
			dataOut.writeNoException();
			return true;
		}

		case 28:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.setRepeatMode(dataIn.readInt());
			dataOut.writeNoException();
			return true;
		}

		case 29:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			String filePath = this.getFilePath();
			dataOut.writeNoException();
			dataOut.writeString(filePath);
			return true;
		}

		case 30:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			String displayTitle = this.getDisplayTitle();
			dataOut.writeNoException();
			dataOut.writeString(displayTitle);
			return true;
		}

		case 31:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			long trackId = this.getTrackId();
			dataOut.writeNoException();
			dataOut.writeLong(trackId);
			return true;
		}

		case 32:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			long nextTrackId = this.getNextTrackId();
			dataOut.writeNoException();
			dataOut.writeLong(nextTrackId);
			return true;
		}

		case 33:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			long previousTrackId = this.getPreviousTrackId();
			dataOut.writeNoException();
			dataOut.writeLong(previousTrackId);
			return true;
		}

		case 34:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.updateArtwork();
			dataOut.writeNoException();
			return true;
		}

		case 35:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.setShuffleMode(dataIn.readInt());
			dataOut.writeNoException();
			return true;
		}

		case 36:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			int queueIndex = this.getQueuePosition();
			dataOut.writeNoException();
			dataOut.writeInt(queueIndex);
			return true;
		}

		case 37:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			// Both ints are read in parameter order, and the int the method returns is sent back.
			int removed = this.removeTracks(dataIn.readInt(), dataIn.readInt());
			dataOut.writeNoException();
			dataOut.writeInt(removed);
			return true;
		}

		case 38:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			// Unlike code 37, this reads a single long but still answers with an int.
			int removed = this.removeTrack(dataIn.readLong());
			dataOut.writeNoException();
			dataOut.writeInt(removed);
			return true;
		}

		case 39:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.setQueuePosition(dataIn.readInt());
			dataOut.writeNoException();
			return true;
		}

		case 40:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			int shuffleQueueSize = this.getShuffleQueueSize();
			dataOut.writeNoException();
			dataOut.writeInt(shuffleQueueSize);
			return true;
		}

		case 41:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			int shuffleQueuePosition = this.getShuffleQueuePosition();
			dataOut.writeNoException();
			dataOut.writeInt(shuffleQueuePosition);
			return true;
		}

		case 42:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.enableHeadsetOverride();
			dataOut.writeNoException();
			return true;
		}

		case 43:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.disableHeadsetOverride();
			dataOut.writeNoException();
			return true;
		}

		case 44:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.enableLockScreenControl();
			dataOut.writeNoException();
			return true;
		}

		case 45:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.disableLockScreenControl();
			dataOut.writeNoException();
			return true;
		}

		case 46:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			// The callback arrives as a binder, not as data; readStrongBinder gives null when the
			// sender wrote none, and that null is passed to addCallback unchanged.
			IBinder binder = dataIn.readStrongBinder();
			ServiceReadyCallback serviceReadyCallback;
			if (binder == null)
				serviceReadyCallback = null;
			else {
				// A callback object from this process is used directly; one from another process
				// is wrapped, so calling onReady sends a transaction back to it.
				IInterface iInterface = binder.queryLocalInterface("com.tbig.lanbetor.IServiceReadyCallback");
				if (iInterface != null && (iInterface instanceof ServiceReadyCallback))
					serviceReadyCallback = (ServiceReadyCallback)iInterface;
				else
					serviceReadyCallback = new ServiceReadyCallbackProxy(binder);
			}
			boolean added = this.addCallback(serviceReadyCallback);
			dataOut.writeNoException();
			// addCallback's boolean goes back as 1 or 0.
			dataOut.writeInt(added ? 1 : 0);
			return true;
		}

		case 47:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			boolean repeatEnabled = this.isRepeatEnabled();
			dataOut.writeNoException();
			dataOut.writeInt(repeatEnabled ? 1: 0);
			return true;
		}

		case 48:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.setAudioBuffer(dataIn.readInt());
			dataOut.writeNoException();
			return true;
		}

		case 49:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.setAudioPriority(dataIn.readInt());
			dataOut.writeNoException();
			return true;
		}

		case 50:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.setAutoCrossfadeTime(dataIn.readInt());
			dataOut.writeNoException();
			return true;
		}

		case 51:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.setManualCrossfadeTime(dataIn.readInt());
			dataOut.writeNoException();
			return true;
		}

		case 52:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			boolean gaplessEnabled = dataIn.readInt() != 0;
			this.setGaplessEnabled(gaplessEnabled);
			dataOut.writeNoException();
			return true;
		}

		case 53:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			boolean isShuffling = this.isShuffleEnabled();
			dataOut.writeNoException();
			dataOut.writeInt(isShuffling ? 1: 0);
			return true;
		}

		case 54:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			boolean shakeEnabled = dataIn.readInt() != 0;
			this.setShakeEnabled(shakeEnabled);
			dataOut.writeNoException();
			return true;
		}

		case 55:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			boolean pauseUpsideDown = dataIn.readInt() != 0;
			this.setShakePauseUpsidedown(pauseUpsideDown);
			dataOut.writeNoException();
			return true;
		}

		case 56:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.setBassBoost(dataIn.readInt());
			dataOut.writeNoException();
			return true;
		}

		case 57:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			int rating = this.getRating();
			dataOut.writeNoException();
			dataOut.writeInt(rating);
			return true;
		}

		case 58:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.setRating(dataIn.readInt());
			dataOut.writeNoException();
			return true;
		}

		case 59:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			// Two floats are read in parameter order; a sender that writes them swapped would swap
			// the arguments.
			this.setPanning(dataIn.readFloat(), dataIn.readFloat());
			dataOut.writeNoException();
			return true;
		}

		case 60:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			boolean limiterEnabled = dataIn.readInt() != 0;
			this.setLimiterEnabled(limiterEnabled);
			dataOut.writeNoException();
			return true;
		}

		case 61:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			boolean replayGainEnabled = dataIn.readInt() != 0;
			this.setReplayGainEnabled(replayGainEnabled);
			dataOut.writeNoException();
			return true;
		}

		case 62:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.setReplayGainMode(dataIn.readInt());
			dataOut.writeNoException();
			return true;
		}

		case 63:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			// readFloat expects exactly a float in the parcel, so the sender must not write a
			// double or an int here.
			this.setReplayGainDefault(dataIn.readFloat());
			dataOut.writeNoException();
			return true;
		}

		case 64:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			this.setReplayGainPreamp(dataIn.readFloat());
			dataOut.writeNoException();
			return true;
		}

		case 65:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			boolean clipping = dataIn.readInt() != 0;
			this.setReplayGainClipping(clipping);
			dataOut.writeNoException();
			return true;
		}

		case 66:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IMediaPlaybackService");
			// 66 is the highest code handled; any code not listed above reaches the default
			// branch.
			this.applyHeadsetOverride();
			dataOut.writeNoException();
			return true;
		}

	        // The empty default leaves the switch, so unhandled codes, including Binder's own
	        // built-in codes other than the interface query, go to the superclass.
	        default:
		{
	        }
	}

        // Handled codes never get here, because every case returns.
        return super.onTransact(transactCode, dataIn, dataOut, requestType);
    }

}
