package com.lanbetor.music.soundpack;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Turns the binder of the sound pack service into a SoundPackService. The service itself lives in
 * the sound pack app, so only the client side is here.
 */
public abstract class SoundPackStub extends Binder implements SoundPackService
{
	static final String DESCRIPTOR = "com.tbig.lanbetor.soundpack.ISoundPackService";

	public SoundPackStub()
	{
		this.attachInterface(this, DESCRIPTOR);
	}

	public static SoundPackService asInterface(IBinder b)
	{
		if (b == null)
			return null;
		IInterface local = b.queryLocalInterface(DESCRIPTOR);
		if (local != null && (local instanceof SoundPackService))
			return (SoundPackService)local;
		return new SoundPackProxy(b);
	}

	@Override
	public IBinder asBinder()
	{
		return this;
	}
}
