/*
 * Wraps the IBinder of a bound ratings service as a RatingService. asInterface returns the
 * in-process object when the binder carries one for DESCRIPTOR, and otherwise a Proxy. Each Proxy
 * method writes the descriptor and its arguments into a Parcel, makes a blocking transaction with
 * a fixed code, rethrows any exception written into the reply and then reads the result.
 */
package com.ratings.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the RatingService binder interface: turns the IBinder of a bound ratings service
 * into a RatingService whose calls are sent as binder transactions.
 */
public final class RatingServiceStub {
    /**
     * Interface token written first into every call; the service side checks it, so it has to
     * match the service's descriptor exactly.
     */
    static final String DESCRIPTOR = "com.ratings.service.RatingService";
    /**
     * Codes count up from FIRST_CALL_TRANSACTION and must equal the codes the service dispatches
     * on.
     */
    static final int TRANSACTION_getRating = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_setRating = IBinder.FIRST_CALL_TRANSACTION + 1;

    private RatingServiceStub() {
    }

    /**
     * @return the service in this process if the binder is local, else a proxy to it; null for a
     *         null binder
     */
    public static RatingService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        // Non-null only when the binder's object lives in this process, in which case calls go
        // straight to it with no parcels.
        IInterface local = obj.queryLocalInterface(DESCRIPTOR);
        if (local instanceof RatingService) {
            return (RatingService) local;
        }
        return new Proxy(obj);
    }

    private static final class Proxy implements RatingService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public int getRating(String title, String artist, String album) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(title);
                data.writeString(artist);
                data.writeString(album);
                // Flags 0 make the call synchronous, so reply is filled when transact returns;
                // arguments must be written in the order the service reads them.
                remote.transact(TRANSACTION_getRating, data, reply, 0);
                // Rethrows an exception the service wrote into the reply before the result is
                // read.
                reply.readException();
                return reply.readInt();
            } finally {
                // Recycling in finally returns both parcels to the pool even when the call throws.
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void setRating(String title, String artist, String album, int rating)
                throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(title);
                data.writeString(artist);
                data.writeString(album);
                // The rating goes last, after the three strings, matching the read order on the
                // service side.
                data.writeInt(rating);
                remote.transact(TRANSACTION_setRating, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
