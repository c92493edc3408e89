/*
 * A binder interface with a single call, onReady, which may fail remotely.
 */
package com.lanbetor.music;

import android.os.IInterface;
import android.os.RemoteException;

public interface ServiceReadyCallback extends IInterface
{
	public void onReady() throws RemoteException;
}
