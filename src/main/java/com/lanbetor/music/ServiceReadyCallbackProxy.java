/*
 * Calls onReady on a callback in another process by sending transaction 1 with only the interface
 * token. The call is one-way, so the reply parcel is null and the caller does not wait.
 */
package com.lanbetor.music;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ServiceReadyCallbackProxy implements ServiceReadyCallback
{
	private IBinder remote;

	ServiceReadyCallbackProxy(IBinder iBinder)
	{
		this.remote = iBinder;
	}

	@Override
	public final void onReady() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.tbig.lanbetor.IServiceReadyCallback");
			remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
		}
		finally
		{
			data.recycle();
		}
	}

	@Override
	public final IBinder asBinder()
	{
		return remote;
	}

}
