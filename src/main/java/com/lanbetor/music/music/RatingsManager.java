package com.lanbetor.music.music;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import com.ratings.service.RatingService;
import com.ratings.service.RatingServiceStub;
import com.lanbetor.music.settings.PlayerSettings;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/*
 * This class keeps up with the ratings service.
 */
public final class RatingsManager implements ServiceConnection {
    private Context context;
    private PlayerSettings settings;

    /**
     * While bound to a service, resolver is null and calls go to ratingService. Otherwise resolver
     * is set, and useFile says whether music files are read and written as well as the MusicStats
     * provider.
     */
    private ContentResolver resolver;
    private boolean bound;
    private boolean useFile;

    private RatingService ratingService;

    /**
     * null forces the next refreshSource to re-evaluate the source and rebind.
     */
    private String lastSource;
    private TrackKey lastTrack;
    private int lastRating;

    /**
     * Holds updates made while bound but before onServiceConnected, capped at 100.
     */
    private List pendingUpdates = new LinkedList();

    public RatingsManager(Context context, PlayerSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Looks for a suitable isyncr service to use.
     *
     * @return The component name of the service, or null.
     */
    public static ComponentName findIsyncrComponent(Context c) {
        // Packages are tried in this fixed order and the first installed one wins. All of them
        // expose the same service class.
        final String isyncrLite = "com.jrtstudio.iSyncrLite";
        if (isPackageInstalled(c, isyncrLite)) {
            // Use iSyncrLite if installed
            ComponentName cn = new ComponentName(isyncrLite, "com.jrtstudio.mediaWidget.RatingsHandlerRetrieverService");
            return cn;
        }
        final String isyncr = "com.jrtstudio.iSyncr";
        if (isPackageInstalled(c, isyncr)) {
            // Use iSyncr if installed
            ComponentName cn = new ComponentName(isyncr, "com.jrtstudio.mediaWidget.RatingsHandlerRetrieverService");
            return cn;
        }
        final String isyncrMacLite = "com.jrtstudio.iSyncr4MacLite";
        if (isPackageInstalled(c, isyncrMacLite)) {
            // Use iSyncrMacLite if installed
            ComponentName cn = new ComponentName(isyncrMacLite, "com.jrtstudio.mediaWidget.RatingsHandlerRetrieverService");
            return cn;
        }
        final String isyncrMac = "com.jrtstudio.iSyncr4Mac";
        if (isPackageInstalled(c, isyncrMac)) {
            // Use iSyncrMac if installed
            ComponentName cn = new ComponentName(isyncrMac, "com.jrtstudio.mediaWidget.RatingsHandlerRetrieverService");
            return cn;
        }
        return null;
    }

    private static boolean isPackageInstalled(Context cx, String packageName) {
        try {
            // A package without activities counts as not installed. Any exception, including a
            // missing package, also yields false.
            PackageInfo pi = cx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (pi != null && pi.activities.length > 0) {
                // Seems like a valid package
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Get the rating for this track.
     *
     * @param trackKey The track key to get rating for
     * @return The rating of the track - or -1 if it could not be retrieved
     */
    public synchronized int getRating(TrackKey trackKey) {
        refreshSource();

        int rating = -1;
        // The cache hits only when title, artist, album and path all match. Any source switch
        // clears it.
        if (trackKey.equals(lastTrack)) {
            // Use in-memory cache
            rating = lastRating;
        } else if (ratingService != null) {
            // Query iSyncr
            try {
                // A failed call leaves the cache unchanged and returns -1.
                rating = ratingService.getRating(trackKey.title, trackKey.artist, trackKey.album);
                lastTrack = trackKey;
                lastRating = rating;
            } catch (Exception e) {
                // Don't propagate this exception
                Log.e("RatingsService", "Failed to retrieve rating for: title=" + trackKey.title + ", artist=" + trackKey.artist + ", album=" + trackKey.album, e);
            }
        } else {
            // Query LanbeTor database, or music file
            if (resolver != null) {
                if (trackKey.path != null) {
                    if (useFile) {
                        // Find in music file
                        try {
                            File f = new File(trackKey.path);
                            rating = MusicStatsHelper.readRating(f, lastSource);
                            lastTrack = trackKey;
                            lastRating = rating;
                        } catch (Exception e) {
                            Log.e("RatingsService", "Failed to read file: " + trackKey.path, e);
                        }
                    } else {
                        // Find in MusicStats database
                        Cursor cursor = resolver.query(MusicStatsContract.EXTERNAL_URI,
                                new String[]{"rating"},
                                "data=?", new String[]{trackKey.path}, null);
                        // The provider stores 0 to 255, so 128 maps to round(2.51) = 3 stars. A
                        // missing row reads as 0 and is cached as 0 stars.
                        int rating255 = 0;
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            rating255 = cursor.getInt(0);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        // Ratings provider is zero to five stars
                        rating = Math.round(5.0f * (float) rating255 / 255.0f);
                        // Set in-memory cache
                        lastTrack = trackKey;
                        lastRating = rating;
                    }
                } else {
                    Log.e("RatingsService", "Data in getRating() is null");
                }
            }
        }

        return rating;
    }

    /**
     * Clearing ratingService makes later calls queue or return -1 until the next bind.
     */
    public void unbind() {
        if (bound) {
            context.unbindService(this);
            bound = false;
            ratingService = null;
        }
    }

    /**
     * Updates the rating of the specified track.
     *
     * @param update The update to act on
     */
    public synchronized void setRating(RatingUpdate update) {
        refreshSource();

        if (ratingService != null) {
            // Update iSyncr
            try {
                ratingService.setRating(update.title, update.artist, update.album, update.rating);
            } catch (Exception e) {
                // Don't propagate the error
                Log.e("RatingsService", "Failed to set rating for: title=" + update.title + ", artist=" + update.artist + ", album=" + update.album, e);
            }
        } else {
            // Update LanbeTor database, or music file
            if (resolver != null) {
                if (update.path != null) {
                    // Update MusicStats database
                    boolean rowMissing = false;
                    // Stars are scaled to 0 to 255 with integer math, so 3 stars becomes 153.
                    ContentValues values = new ContentValues();
                    // Ratings provider is zero to five stars
                    values.put("rating", update.rating * 255 / 5);
                    values.put("last_update", System.currentTimeMillis());

                    rowMissing = resolver.update(MusicStatsContract.EXTERNAL_URI,
                            values, "data=?",
                            new String[] { update.path }) == 0;

                    // When no row was updated, the same values plus zeroed counters are inserted
                    // as a new row for this path.
                    if (rowMissing) {
                        // Insert track into MusicStats database if needed
                        values.put("data", update.path);
                        values.put("play_count", 0);
                        values.put("skip_count", 0);
                        values.put("last_played", 0);

                        resolver.insert(MusicStatsContract.EXTERNAL_URI, values);
                    }

                    if (useFile) {
                        // Write to the music file
                        MusicStatsHelper.writeRating(new File(update.path), update.rating, lastSource);
                    }
                } else {
                    Log.e("RatingsService", "Data in setRating() is null");
                }
            } else if (bound) {
                // Queue the rating until the iSyncr service is connected
                if (pendingUpdates.size() < 100) {
                    // Don't allow more than 100 pending
                    pendingUpdates.add(update);
                } else {
                    // Updates beyond 100 are dropped and only logged.
                    Log.e("RatingsService", "Too many rating requests queued");
                }
            }
        }

        // Set in-memory cache
        lastTrack = new TrackKey(update.title, update.artist, update.album, update.path);
        // The cache is set even when the write failed or was dropped, so the next read returns
        // this rating.
        lastRating = update.rating;
    }

    /**
     * Called to determine the ratings source being used. If the source is changed, it will response
     * accordingly.
     */
    public void refreshSource() {
        // Work is done only when the setting differs from lastSource.
        String source = settings.getRatingsSystem();
        if (!source.equals(lastSource)) {
            boolean isyncr = false;

            // Clear cache
            lastTrack = null;

            ComponentName cn = null;

            if ("isyncr".equals(source)) {
                cn = findIsyncrComponent(context);
                if (cn != null) {
                    // Looks like we can use the service
                    isyncr = true;
                } else {
                    // If iSyncr no longer installed, revert to default source
                    settings.setRatingsSystem("mpp");
                    settings.commit();
                    source = "mpp";
                }
            }

            if (isyncr) {
                Intent intent = new Intent();
                intent.setComponent(cn);
                try {
                    // bindService with flags 0 does not create the service, so it is started
                    // first.
                    context.startService(intent);
                    bound = context.bindService(intent, this, 0);
                } catch (Exception e) {
                    Log.e("RatingsService", "Failed to bind to iSyncr service: ", e);
                    bound = false;
                }
                // While bound, resolver stays null, so reads go to the service and writes queue
                // until it connects.
                resolver = null;
                useFile = false;
            } else {
                unbind();
                resolver = context.getContentResolver();
                // Any source other than "mpp" also reads and writes ratings in the music files.
                useFile = (!"mpp".equals(source));
            }

            // Remember what we're doing
            lastSource = source;
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        ratingService = RatingServiceStub.asInterface(service);
        // Process pending updates service requests
        if (pendingUpdates.size() > 0) {
            // Every queued update is removed whether or not its call succeeds, so failures are
            // lost.
            Iterator it = pendingUpdates.listIterator();
            while (it.hasNext()) {
                RatingUpdate update = (RatingUpdate) it.next();
                try {
                    ratingService.setRating(update.title, update.artist, update.album, update.rating);
                } catch (Exception e) {
                    // ignore - nothing we can do if it fails
                }
                it.remove();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        unbind();
        // Clearing lastSource makes the next rating call re-evaluate the source and bind again.
        lastSource = null;
    }
}
