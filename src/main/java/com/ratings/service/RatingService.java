package com.ratings.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The ratings service of another app (iSyncr), reached through a bound IBinder; see
 * RatingServiceStub.asInterface. Ratings are zero to five stars.
 */
public interface RatingService extends IInterface {

    int getRating(String title, String artist, String album) throws RemoteException;

    void setRating(String title, String artist, String album, int rating) throws RemoteException;
}
