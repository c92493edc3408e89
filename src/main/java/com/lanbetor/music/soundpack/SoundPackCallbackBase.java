package com.lanbetor.music.soundpack;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of the sound pack's one-way callback. The pack calls onTrackEnded (code 1, one
 * boolean) when a track ends; next tells whether it already moved on to the next one.
 */
public abstract class SoundPackCallbackBase extends Binder implements IInterface
{
	static final String DESCRIPTOR = "com.tbig.lanbetor.soundpack.ISoundPackCallback";

	public SoundPackCallbackBase()
	{
		this.attachInterface(this, DESCRIPTOR);
	}

	public abstract void onTrackEnded(boolean next);

	@Override
	public IBinder asBinder()
	{
		return this;
	}

	@Override
	public boolean onTransact(int transactCode, Parcel dataIn, Parcel dataOut, int requestType) throws RemoteException
	{
		switch (transactCode)
		{
		case IBinder.INTERFACE_TRANSACTION:
			dataOut.writeString(DESCRIPTOR);
			return true;
		case 1:
			dataIn.enforceInterface(DESCRIPTOR);
			this.onTrackEnded(dataIn.readInt() != 0);
			return true;
		default:
			return super.onTransact(transactCode, dataIn, dataOut, requestType);
		}
	}
}
