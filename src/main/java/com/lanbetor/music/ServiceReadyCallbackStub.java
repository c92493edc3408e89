/*
 * The receiving side of the ready callback: a subclass implements onReady, and onTransact maps
 * transaction 1 to it after checking the token. No reply is written, which matches the one-way
 * sender. The built-in interface query returns the descriptor, and any other code goes to Binder.
 */
package com.lanbetor.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ServiceReadyCallbackStub extends Binder implements ServiceReadyCallback
{
	public ServiceReadyCallbackStub()
	{
		this.attachInterface(this, "com.tbig.lanbetor.IServiceReadyCallback");
	}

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
		{
			dataOut.writeString("com.tbig.lanbetor.IServiceReadyCallback");
			return true;
		}

		case 1:
		{
			dataIn.enforceInterface("com.tbig.lanbetor.IServiceReadyCallback");
			this.onReady();
			return true;
		}

		default:
		{
			return super.onTransact(transactCode, dataIn, dataOut, requestType);
		}

		}
	}

}
