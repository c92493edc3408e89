/*
 * Runs housekeeping on every open unless skipTrim is set. It stamps the opened file's modification
 * time to now and deletes each database whose name starts with "externalplayerpro-" (skipping
 * .db-wal and .db-shm side files) that has been untouched for 60 days. It then removes the oldest
 * of the rest until two remain.
 */
package com.lanbetor.music.music;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

/**
 * Opens a database at schema version 10. Creation and upgrades both go through
 * LanbeTorProvider.updateDatabase, and a fresh file passes 0 as the old version.
 */
final class DatabaseHelper extends SQLiteOpenHelper {

    final Context context;
    final boolean skipTrim;
	public DatabaseHelper(Context context, String name, boolean skipTrim) {
		super(context, name, null, 10);
		this.context = context;
        this.skipTrim = skipTrim;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		LanbeTorProvider.updateDatabase(db, 0);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LanbeTorProvider.updateDatabase(db, oldVersion);
	}

    @Override
    public final void onOpen(SQLiteDatabase db) {
        if (skipTrim) {
            return;
        }

        // Update the timestamp to be current
        File f = new File(db.getPath());
        long nowtime = System.currentTimeMillis();
        // Stamping first makes the open database the newest, so if its name matches the prefix it
        // survives the trimming below.
        f.setLastModified(nowtime);

        // Delete old databases
        String[] dblist = context.databaseList();
        // This is 60 days in milliseconds, 5,184,000,000; the L keeps the product in long, since
        // it exceeds the int range.
        long cutofftime = nowtime - (1000L*60*60*24*60);
        int count = 0;
        for (int i = 0; i < dblist.length; i++) {
            f = context.getDatabasePath(dblist[i]);
            if (dblist[i].startsWith("externalplayerpro-") &&
                    !dblist[i].endsWith(".db-wal") && !dblist[i].endsWith(".db-shm")) {
                if (f.lastModified() < cutofftime) {
                    Log.v(LanbeTorProvider.TAG, "Deleting old database " + dblist[i]);
                    context.deleteDatabase(dblist[i]);
                    // Nulling the entry keeps the count loop from picking a file already deleted.
                    dblist[i] = null;
                } else {
                    count++;
                }
            }
        }

        // Also limit the total number of old databases kept
        while (count > 2) {
            int minindex = -1;
            long mintime = 0;
            for (int i = 0; i < dblist.length; i++) {
                if (dblist[i] != null && dblist[i].startsWith("externalplayerpro-") &&
                        !dblist[i].endsWith(".db-wal") && !dblist[i].endsWith(".db-shm")) {
                    f = context.getDatabasePath(dblist[i]);
                    long thistime = f.lastModified();
                    // A mintime of 0 means no candidate has been seen yet in this pass.
                    if (mintime == 0 || thistime < mintime) {
                        mintime = thistime;
                        minindex = i;
                    }
                }
            }
            if (minindex != -1) {
                Log.v(LanbeTorProvider.TAG, "Deleting old database " + dblist[minindex]);
                context.deleteDatabase(dblist[minindex]);
                dblist[minindex] = null;
                count--;
            }
        }
    }
}
