/*
 * Serves a single music stats table that is stored in a separate SQLite database per volume,
 * internal and external. The first path segment of each request URI picks the volume, and
 * getVolumeDatabase maps it to a DatabaseHelper in the volumes map. When the external database is
 * marked dirty, that lookup first tries to attach it again. onCreate must run first: it creates
 * the map, attaches internal, and attaches external only if storage is mounted. Writes notify
 * observers of the request URI, and applyBatch wraps both databases in transactions. delete and
 * update share one static selection holder and lock on it.
 */
package com.lanbetor.music.music;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.lanbetor.music.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class LanbeTorProvider extends ContentProvider {
   static String TAG = "LanbeTorProvider";
   private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
   /**
    * Shared scratch pair filled by buildSelection: first is the table name, second the WHERE
    * clause. Callers must hold its lock from building until the query has read it.
    */
   static final StringPair selection;
   /**
    * Maps the volume names "internal" and "external" to their open DatabaseHelper; every access
    * locks on this map.
    */
   HashMap volumes;
   /**
    * True when the external database should be attached on next access: set at startup and after
    * detach, cleared by attachVolume("external").
    */
   boolean externalDirty;
   private BroadcastReceiver mediaReceiver = new MediaMountReceiver(this);

   /**
    * Returns null for URIs with fewer than two path segments, such as "internal" alone;
    * "internal/musicstats" yields key "internal".
    */
   private DatabaseHelper getVolumeDatabase(Uri uri) {
      synchronized(this.volumes) {
         if (uri.getPathSegments().size() <= 1) {
            return null;
         } else {
            DatabaseHelper dbHelper = (DatabaseHelper)this.volumes.get(uri.getPathSegments().get(0));
            // A lookup miss while dirty attaches "external" whatever the requested name, then
            // retries; an unknown name such as "foo" still ends as null.
            if (dbHelper == null && this.externalDirty) {
               this.attachVolume("external");
               dbHelper = (DatabaseHelper)this.volumes.get(uri.getPathSegments().get(0));
            }

            return dbHelper;
         }
      }
   }

   // Recreates the music stats table for databases older than version 10.
   static void updateDatabase(SQLiteDatabase database, int fromVersion) {
      if (fromVersion < 10) {
         // Dropping first discards any stats kept under an older schema, and databases at version
         // 10 or later are left unchanged.
         database.execSQL("DROP TABLE IF EXISTS musicstats");
         database.execSQL("CREATE TABLE IF NOT EXISTS musicstats (_id INTEGER PRIMARY KEY AUTOINCREMENT,data TEXT NOT NULL,rating TINYINT NOT NULL,play_count INTEGER NOT NULL,skip_count INTEGER NOT NULL,last_played INTEGER NOT NULL,last_update INTEGER NOT NULL,location TEXT);");
         database.execSQL("CREATE INDEX IF NOT EXISTS musicstats_index on musicstats(data);");
      }
   }

   /**
    * Only match 1 is accepted; the caller's selection becomes the WHERE clause unchanged, and an
    * empty or null selection becomes null, which matches every row.
    */
   private static void buildSelection(Uri uri, int match, String selection, StringPair result) {
      String where = null;
      switch(match) {
      case 1:
         result.first = "musicstats";
         if (!TextUtils.isEmpty(selection)) {
            if (!TextUtils.isEmpty(where)) {
               where = where + " AND (" + selection + ")";
            } else {
               where = selection;
            }
         } else {
            where = null;
         }

         result.second = where;
         break;
      default:
         throw new UnsupportedOperationException("Unknown or unsupported URL: " + uri.toString());
      }

   }

   void detachVolume(Uri uri) {
      // Only calls from inside this process may close a database; a cross-process binder call is
      // refused.
      if (Process.supportsProcesses() && Binder.getCallingPid() != Process.myPid()) {
         throw new SecurityException("Opening and closing databases not allowed.");
      }
      String volume = uri.getPathSegments().get(0);
      if ("internal".equals(volume)) {
         throw new UnsupportedOperationException("Deleting the internal volume is not allowed");
      }
      if (!"external".equals(volume)) {
         throw new IllegalArgumentException("There is no volume named " + volume);
      }
      synchronized(this.volumes) {
         DatabaseHelper dbHelper = (DatabaseHelper)this.volumes.get(volume);
         if (dbHelper == null) {
            return;
         }
         try {
            // Touching the file's modification time records when the database was last in use
            // before it is closed.
            new File(dbHelper.getReadableDatabase().getPath()).setLastModified(System.currentTimeMillis());
         } catch (SQLException e) {
            Log.e(TAG, "Can't touch database file", e);
         }
         this.volumes.remove(volume);
         dbHelper.close();
         // Marks external dirty so the next request for it reopens the database through
         // getVolumeDatabase.
         this.externalDirty = true;
      }
      this.getContext().getContentResolver().notifyChange(uri, null);
      Log.v(TAG, "Detached volume: " + volume);
   }

   void attachVolume(String volume) {
      if (Process.supportsProcesses() && Binder.getCallingPid() != Process.myPid()) {
         throw new SecurityException("Opening and closing databases not allowed.");
      } else {
         synchronized(this.volumes) {
            // Attaching is idempotent: a volume already in the map is kept as is.
            if (this.volumes.get(volume) != null) {
               return;
            }

            Context context = this.getContext();
            DatabaseHelper dbHelper;
            if ("internal".equals(volume)) {
               dbHelper = new DatabaseHelper(context,
                       "internalplayerpro.db", true);
            } else {
               if (!"external".equals(volume)) {
                  throw new IllegalArgumentException("There is no volume named " + volume);
               }

               // The storage id in hex keys the file, for example id 255 gives
               // "externalplayerpro-ff.db", so each storage card gets its own database.
               String databaseName = "externalplayerpro-"
                       + Integer.toHexString(StorageUtils.getStorageId(context)) + ".db";
               Log.v(TAG, "Opening external database: " + databaseName);
               dbHelper = new DatabaseHelper(context, databaseName, false);
            }

            this.volumes.put(volume, dbHelper);
            if ("external".equals(volume)) {
               this.externalDirty = false;
            }
         }

         Log.v(TAG, "Attached volume: " + volume);
      }
   }

   @Override
   public ContentProviderResult[] applyBatch(ArrayList operations) throws OperationApplicationException {
      // Both databases get an open transaction before the batch runs, so the insert, update and
      // delete calls made by super.applyBatch join them through the same helpers' databases.
      DatabaseHelper helper = this.getVolumeDatabase(MusicStatsContract.INTERNAL_URI);
      DatabaseHelper external = this.getVolumeDatabase(MusicStatsContract.EXTERNAL_URI);
      SQLiteDatabase databaseInternal = helper.getWritableDatabase();
      databaseInternal.beginTransaction();
      SQLiteDatabase databaseExternal = null;
      if (external != null) {
         databaseExternal = external.getWritableDatabase();
         databaseExternal.beginTransaction();
      }

      ContentProviderResult[] results;
      try {
         results = super.applyBatch(operations);
         // Commit is flagged only after every operation succeeds; any exception skips this, and
         // endTransaction in finally then rolls both databases back.
         databaseInternal.setTransactionSuccessful();
         if (databaseExternal != null) {
            databaseExternal.setTransactionSuccessful();
         }

         // One notification on the provider's root URI stands for the whole batch; update skips
         // its own notification while a transaction is open.
         this.getContext().getContentResolver().notifyChange(Uri.parse("content://com.tbig.lanbetor/"), null);
      } finally {
         databaseInternal.endTransaction();
         if (databaseExternal != null) {
            databaseExternal.endTransaction();
         }
      }

      return results;
   }

   @Override
   public int bulkInsert(Uri uri, ContentValues[] values) {
      int match = uriMatcher.match(uri);
      DatabaseHelper dbHelper = this.getVolumeDatabase(uri);
      if (dbHelper == null) {
         throw new UnsupportedOperationException("Unknown URI: " + uri);
      } else {
         SQLiteDatabase database = dbHelper.getWritableDatabase();
         // All rows go into one transaction; an exception part way through rolls back the rows
         // already inserted.
         database.beginTransaction();
         int inserted = 0;

         try {
            int len = values.length;
            int i = 0;

            while(true) {
               if (i >= len) {
                  database.setTransactionSuccessful();
                  break;
               }

               ContentValues value = values[i];
               // A null entry becomes an empty row; the "rating" null-column hack then inserts
               // NULL there, which the NOT NULL column refuses, so insert returns -1 and the row
               // is not counted.
               if (value == null) {
                  value = new ContentValues();
               }

               boolean result = false;
               // The URI is checked per row, so an empty array returns 0 even for an unsupported
               // URI, and still sends a notification.
               switch(match) {
               case 1:
                  long rowId = database.insert("musicstats", "rating", value);
                  result = rowId != -1L;
                  break;
               default:
                  throw new UnsupportedOperationException("Invalid URI");
               }

               if (result) {
                  ++inserted;
               }

               ++i;
            }
         } finally {
            database.endTransaction();
         }

         this.getContext().getContentResolver().notifyChange(uri, null);
         return inserted;
      }
   }

   @Override
   public int delete(Uri uri, String where, String[] selectionArgs) {
      int match = uriMatcher.match(uri);
      DatabaseHelper dbHelper = this.getVolumeDatabase(uri);
      if (dbHelper == null) {
         throw new UnsupportedOperationException("Unknown URI: " + uri);
      } else {
         SQLiteDatabase database = dbHelper.getWritableDatabase();
         int affected;
         // The lock is held across building and executing, because another thread could overwrite
         // the shared selection between the two steps.
         synchronized(selection) {
            buildSelection(uri, match, where, selection);
            affected = database.delete(selection.first, selection.second, selectionArgs);
            this.getContext().getContentResolver().notifyChange(uri, null);
            return affected;
         }
      }
   }

   @Override
   public String getType(Uri uri) {
      switch(uriMatcher.match(uri)) {
      case 1:
         return "vnd.android.cursor.dir/vnd.com.tbig.lanbetor.musicstats";
      default:
         throw new IllegalStateException("Unknown URL");
      }
   }

   @Override
   public Uri insert(Uri uri, ContentValues initialValues) {
      int match = uriMatcher.match(uri);
      DatabaseHelper dbHelper = this.getVolumeDatabase(uri);
      if (dbHelper == null) {
         throw new UnsupportedOperationException("Unknown URI: " + uri);
      } else {
         SQLiteDatabase database = dbHelper.getWritableDatabase();
         if (null == initialValues) {
            initialValues = new ContentValues();
         }

         long rowId = -1L;
         switch(match) {
         case 1:
            rowId = database.insert("musicstats", "rating", initialValues);
            Uri newUri;
            // The new URI appends the row id, for example row 5 under internal/musicstats gives
            // ".../internal/musicstats/5"; a failed insert returns null and sends no notification.
            if (rowId > 0L) {
               newUri = ContentUris.withAppendedId(uri, rowId);
            } else {
               newUri = null;
            }

            if (newUri != null) {
               this.getContext().getContentResolver().notifyChange(uri, null);
            }

            return newUri;
         default:
            throw new UnsupportedOperationException("Invalid URI " + uri);
         }
      }
   }

   @Override
   public boolean onCreate() {
      // The map must exist before attachVolume runs, since attaching locks on it.
      this.volumes = new HashMap();
      this.attachVolume("internal");
      // Set before the mount check so that, if external storage is absent now, the first external
      // request tries to attach it.
      this.externalDirty = true;
      String externalStorageStatus = Environment.getExternalStorageState();
      // Read-only mounted storage is attached as well, since stats can still be read from it.
      if ("mounted".equals(externalStorageStatus) || "mounted_ro".equals(externalStorageStatus)) {
         this.attachVolume("external");
      }

      IntentFilter filter = new IntentFilter();
      filter.addAction("android.intent.action.MEDIA_EJECT");
      filter.addAction("android.intent.action.MEDIA_MOUNTED");
      // Media mount and eject broadcasts carry file URIs, so without this scheme the filter would
      // not match them.
      filter.addDataScheme("file");
      this.getContext().registerReceiver(this.mediaReceiver, filter);
      return true;
   }

   @Override
   public Cursor query(Uri uri, String[] cols, String where, String[] selectionArgs, String sortOrder) {
      int match = uriMatcher.match(uri);
      DatabaseHelper dbHelper = this.getVolumeDatabase(uri);
      // Unlike the write methods, query returns null for an unknown volume instead of throwing.
      if (dbHelper == null) {
         return null;
      } else {
         SQLiteDatabase database = dbHelper.getReadableDatabase();
         Cursor c = null;
         SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
         // An optional "limit" parameter, for example "?limit=20", is passed to SQLite as the
         // LIMIT clause; when it is absent the value is null and no limit is applied.
         String limit = uri.getQueryParameter("limit");
         switch(match) {
         case 1:
            builder.setTables("musicstats");
            c = builder.query(database, cols, where, selectionArgs, null, null, sortOrder, limit);
            if (c != null) {
               // Lets a later notifyChange on this URI tell the cursor's observers to reload.
               c.setNotificationUri(this.getContext().getContentResolver(), uri);
            }

            return c;
         default:
            throw new IllegalStateException("Unknown URL: " + uri.toString());
         }
      }
   }

   @Override
   public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
      int affected = 0;
      int match = uriMatcher.match(uri);
      DatabaseHelper dbHelper = this.getVolumeDatabase(uri);
      if (dbHelper == null) {
         throw new UnsupportedOperationException("Unknown URI: " + uri);
      }
      SQLiteDatabase database = dbHelper.getWritableDatabase();
      synchronized(selection) {
         buildSelection(uri, match, where, selection);
         affected = database.update(selection.first, values, selection.second, selectionArgs);
      }

      // Inside a transaction, such as during applyBatch, the batch's root notification is relied
      // on instead.
      if (affected > 0 && !database.inTransaction()) {
         this.getContext().getContentResolver().notifyChange(uri, null);
      }

      return affected;
   }

   static {
      // "*" matches any single first segment, so every volume name reaches match 1;
      // getVolumeDatabase then rejects names not in the map.
      uriMatcher.addURI("com.tbig.lanbetor", "*/musicstats", 1);
      selection = new StringPair();
   }
}
