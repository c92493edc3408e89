/*
 * Static helpers tie the UI to the playback service and to MediaStore. bindToService starts and
 * binds the service and records each binding in connectionMap; the binder itself sits in the
 * shared static service field, which every now-playing getter and queue operation reads, falling
 * back to a fixed default when it is null or a remote call throws. The query helpers build
 * MediaStore selections, bound arguments and ORDER BY strings, sometimes packaged as CursorQuery
 * objects or CursorLoaders. They turn cursors into long arrays of audio ids that feed playAll,
 * shuffleAll, addToQueue and the playlist writers. Sort keys of the form "sorting_..." read from
 * PlayerSettings drive both the sort menus and sortColumns. The remaining helpers decode, crop and
 * darken artwork, format times and sizes, delete media, route lyrics requests and restart the
 * service.
 */
package com.lanbetor.music;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.lanbetor.music.artwork.ArtworkHelper;
import com.lanbetor.music.artwork.model.ArtworkSize;
import com.lanbetor.music.cache.FavoriteEntry;
import com.lanbetor.music.dialogs.LyricsSearchDialog;
import com.lanbetor.music.equalizer.DolbySrsEffects;
import com.lanbetor.music.equalizer.EffectsManager;
import com.lanbetor.music.music.RatingsManager;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;
import com.lanbetor.music.track.DisplayLyricsActivity;
import com.lanbetor.music.track.LyricsLoader;
import com.lyrics.api.LyricsSource;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static helpers shared by the activities and fragments: the binding to the playback service,
 * queue and playlist operations, MediaStore queries, formatting and a few UI helpers.
 */
public final class MusicUtils {
    /**
     * Tag for this class's logcat messages.
     */
    private static final String TAG = "MusicUtils";

    /** The bound playback service, set and cleared by ServiceConnectionWrapper. */
    public static IPlaybackService service;

    /**
     * Maps each bound ContextWrapper to its connection, one entry per successful bindToService
     * call; unbindFromService removes entries, and the map becoming empty is the signal to drop
     * the shared binder.
     */
    private static final HashMap<Context, ServiceConnectionWrapper> connectionMap =
            new HashMap<Context, ServiceConnectionWrapper>();

    /** Queue modes of addToQueue: 1 plays next, 2 (or any other) appends at the end. */
    private static final int QUEUE_NEXT = 1;
    /**
     * addToQueue treats any mode that is not QUEUE_NEXT the same as QUEUE_LAST.
     */
    private static final int QUEUE_LAST = 2;
    /** Actions of the service's enqueue. */
    private static final int ACTION_NEXT = 2;
    /**
     * addToQueue maps QUEUE_NEXT to ACTION_NEXT and every other mode to ACTION_LAST before calling
     * the service's enqueue.
     */
    private static final int ACTION_LAST = 3;
    /** Shuffle modes: normal shuffle and party shuffle. */
    private static final int SHUFFLE_NORMAL = 1;
    /**
     * startPartyShuffle toggles between SHUFFLE_PARTY and 0, and getShuffleMode reports 0 when
     * there is no service.
     */
    private static final int SHUFFLE_PARTY = 2;

    /**
     * Single-column projection for the id queries; idsAndClose reads column 0, so the id must stay
     * the first and only column.
     */
    private static final String[] ID_COLUMN = new String[] { MediaStore.Audio.Media._ID };

    /**
     * The private constructor means only the static members are used.
     */
    private MusicUtils() {
    }

    // ---------------------------------------------------------------------------------------
    // Service binding
    // ---------------------------------------------------------------------------------------

    /**
     * Starts and binds the playback service. The returned token is handed back to
     * unbindFromService; null means the bind failed.
     */
    public static ContextHolder bindToService(Context context, ServiceConnection callback) {
        // A child activity hosted inside a parent binds through the parent, so the binding belongs
        // to the outer activity's context rather than the embedded one.
        Context realContext = context;
        if (context instanceof Activity && ((Activity) context).getParent() != null) {
            realContext = ((Activity) context).getParent();
        }
        // A fresh wrapper per call gives each bind its own key in connectionMap, even when the
        // same activity binds twice.
        ContextWrapper wrapper = new ContextWrapper(realContext);
        // Starting the service first keeps it alive as a started service after clients unbind; the
        // bindService call below passes flags 0, without BIND_AUTO_CREATE, so it does not create
        // the service itself.
        wrapper.startService(new Intent(wrapper, MediaPlaybackService.class));
        // The wrapper sets service and calls onServiceBound before passing the connection events
        // on to callback.
        ServiceConnectionWrapper connection = new ServiceConnectionWrapper(callback);
        // Only a successful bind is recorded and gets a token; on failure nothing enters the map
        // and the caller receives null.
        if (wrapper.bindService(new Intent().setClass(wrapper, MediaPlaybackService.class), connection, 0)) {
            connectionMap.put(wrapper, connection);
            // The token carries the same wrapper that unbindFromService later uses as the map key.
            return new ContextHolder(wrapper);
        }
        Log.e(TAG, "Failed to bind to service");
        return null;
    }

    /**
     * Releases one binding made by bindToService. A null token, or a token whose wrapper is no
     * longer in connectionMap (for example one unbound twice), is only logged and changes nothing.
     */
    public static void unbindFromService(ContextHolder token) {
        if (token == null) {
            Log.e(TAG, "Trying to unbind with null token");
            return;
        }
        ContextWrapper wrapper = token.wrapper;
        // The entry is removed before unbinding, so a second call with the same token finds
        // nothing and returns early instead of unbinding twice.
        ServiceConnectionWrapper connection = connectionMap.remove(wrapper);
        if (connection == null) {
            Log.e(TAG, "Trying to unbind for unknown Context");
            return;
        }
        wrapper.unbindService(connection);
        if (connectionMap.isEmpty()) {
            // The last client is gone; nothing may use the binder any more.
            service = null;
        }
    }

    /**
     * Called by ServiceConnectionWrapper as soon as service is set, before the client's own
     * callback runs. Nothing here is cached from the service, so there is nothing to refresh.
     */
    public static void onServiceBound() {
    }

    /** Stops the service's player when nothing is playing, so it lets go of its resources. */
    public static void releasePlayer() {
        if (service == null) {
            return;
        }
        try {
            // Stopping only while idle leaves a playing track alone; a RemoteException is logged
            // and otherwise ignored.
            if (!service.isPlaying()) {
                service.stop();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "releasePlayer", e);
        }
    }

    /** Stops playback and the service and tells every open screen to finish. */
    public static void quit(Context context) {
        // Playback is stopped through the binder while it may still be set; without a service this
        // step is skipped, but the broadcast and stopService still run.
        if (service != null) {
            try {
                service.stop();
            } catch (RemoteException e) {
                Log.e(TAG, "quit", e);
            }
        }
        // The broadcast and the stopService call happen whether or not a binder was available.
        context.sendBroadcast(new Intent("com.tbig.lanbetor.quit"));
        context.stopService(new Intent(context, MediaPlaybackService.class));
    }

    public static boolean isEqualizerAvailable() {
        // Nothing is cached here, so each call asks EffectsManager again.
        return EffectsManager.isSupported();
    }

    public static boolean isAudioEffectsAvailable() {
        return DolbySrsEffects.isEnabled();
    }

    /** Ratings come from an installed iSyncr. */
    public static boolean isRatingSupported(Context context) {
        // Any component found counts as support; a null lookup result means ratings are not
        // offered.
        return RatingsManager.findIsyncrComponent(context) != null;
    }

    // ---------------------------------------------------------------------------------------
    // Now playing state
    // ---------------------------------------------------------------------------------------

    /** The playback state: 1 playing, 0 not playing, -1 without a service. */
    public static int getBrowseSortOrder() {
        // This getter and the ones after it share one pattern: ask the bound service, and with no
        // service or on a RemoteException return a fixed fallback, here -1, so -1 does not tell a
        // missing service from a failed call.
        if (service != null) {
            try {
                return service.isPlaying() ? 1 : 0;
            } catch (RemoteException e) {
            }
        }
        return -1;
    }

    /** Path of the playing file, null without a service. */
    public static String getBrowseQuery() {
        // The RemoteException is swallowed, so null means either that no service is bound or that
        // the call failed.
        if (service != null) {
            try {
                return service.getFilePath();
            } catch (RemoteException e) {
            }
        }
        return null;
    }

    /**
     * -1 is the fallback for ids and positions in these getters, so callers test for -1 to learn
     * that no track is known.
     */
    public static long getCurrentAudioId() {
        if (service != null) {
            try {
                return service.getTrackId();
            } catch (RemoteException e) {
            }
        }
        return -1L;
    }

    public static long getCurrentAlbumId() {
        if (service != null) {
            try {
                return service.getAlbumId();
            } catch (RemoteException e) {
            }
        }
        return -1L;
    }

    public static long getCurrentArtistId() {
        if (service != null) {
            try {
                return service.getArtistId();
            } catch (RemoteException e) {
            }
        }
        return -1L;
    }

    /**
     * Names fall back to null rather than to an "unknown" string; formatArtistName and its
     * siblings turn null into display text.
     */
    public static String getCurrentArtistName() {
        if (service != null) {
            try {
                return service.getArtistName();
            } catch (RemoteException e) {
            }
        }
        return null;
    }

    public static String getCurrentAlbumTitle() {
        if (service != null) {
            try {
                return service.getAlbumName();
            } catch (RemoteException e) {
            }
        }
        return null;
    }

    public static String getCurrentTrackTitle() {
        if (service != null) {
            try {
                return service.getTrackName();
            } catch (RemoteException e) {
            }
        }
        return null;
    }

    /**
     * The fallback is an empty array rather than null, so callers can loop over the result
     * directly.
     */
    public static long[] getQueue() {
        if (service != null) {
            try {
                return service.getQueueIds();
            } catch (RemoteException e) {
            }
        }
        return new long[0];
    }

    public static int getQueuePosition() {
        if (service != null) {
            try {
                return service.getQueuePosition();
            } catch (RemoteException e) {
            }
        }
        return -1;
    }

    /**
     * 0 is both the fallback and the value that startPartyShuffle sets to switch party shuffle
     * off.
     */
    public static int getShuffleMode() {
        if (service != null) {
            try {
                return service.getShuffleMode();
            } catch (RemoteException e) {
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------------------------------
    // Queue
    // ---------------------------------------------------------------------------------------

    public static void playAll(Context context, Cursor cursor) {
        // Plays every row of cursor, starting at its first row.
        playAll(context, cursor, 0);
    }

    public static void playAll(Context context, Cursor cursor, int position) {
        // Ids come from getSongListForCursor, so a null cursor gives an empty list, which playAll
        // then ignores.
        playAll(context, getSongListForCursor(cursor), position);
    }

    /** Replaces the queue with list and plays it from position. */
    public static void playAll(Context context, long[] list, int position) {
        // An empty list or a missing service is logged and ignored, so the current queue is left
        // as it was.
        if (list == null || list.length == 0 || service == null) {
            Log.d(TAG, "attempt to play empty song list");
            return;
        }
        try {
            // A negative position is clamped to 0; open replaces the queue, and play then starts
            // it.
            service.open(list, position < 0 ? 0 : position);
            service.play();
        } catch (RemoteException e) {
            Log.e(TAG, "playAll", e);
        }
    }

    public static void shuffleAll(Context context, Cursor cursor) {
        // A null cursor becomes an empty list here, which shuffleAll ignores.
        shuffleAll(context, getSongListForCursor(cursor));
    }

    /** Plays list with shuffle on, starting at a random track. */
    public static void shuffleAll(Context context, long[] list) {
        if (list == null || list.length == 0 || service == null) {
            return;
        }
        try {
            // The shuffle mode is set before the new list is opened and played.
            service.setShuffleMode(SHUFFLE_NORMAL);
            // Math.random() lies in [0, 1), so the start index falls in 0..length-1; for 10 songs
            // it is one of 0 to 9.
            service.open(list, (int) (Math.random() * list.length));
            service.play();
        } catch (RemoteException e) {
            Log.e(TAG, "shuffleAll", e);
        }
    }

    /** Appends list to the end of the queue. */
    public static void enqueue(Context context, long[] list) {
        addToQueue(context, list, QUEUE_LAST);
    }

    /** Queues list; mode 1 plays it next, mode 2 appends it at the end of the queue. */
    public static void addToQueue(Context context, long[] list, int mode) {
        // Nothing is queued for a null or empty list or without a service; remote failures are
        // only logged.
        if (list == null || list.length == 0 || service == null) {
            return;
        }
        try {
            // Mode 1 becomes ACTION_NEXT; mode 2 or any other value becomes ACTION_LAST.
            service.enqueue(list, mode == QUEUE_NEXT ? ACTION_NEXT : ACTION_LAST);
        } catch (RemoteException e) {
            Log.e(TAG, "addToQueue", e);
        }
    }

    /** Turns party shuffle on, or off when it is on. */
    public static void startPartyShuffle() {
        if (service == null) {
            return;
        }
        try {
            // From party shuffle the mode becomes 0; from 0 or normal shuffle (1) it becomes party
            // shuffle. The read and the write are two separate remote calls.
            service.setShuffleMode(service.getShuffleMode() == SHUFFLE_PARTY ? 0 : SHUFFLE_PARTY);
        } catch (RemoteException e) {
            Log.e(TAG, "startPartyShuffle", e);
        }
    }

    public static void clearNowPlaying() {
        if (service == null) {
            return;
        }
        try {
            // Skipped without a service; a RemoteException is only logged.
            service.clearQueue();
        } catch (RemoteException e) {
            Log.e(TAG, "clearNowPlaying", e);
        }
    }

    /** Ids of column "_id" (or "audio_id" when present) of every row. */
    public static long[] getSongListForCursor(Cursor cursor) {
        // Unlike idsAndClose, a null cursor yields an empty array here, not null.
        if (cursor == null) {
            return new long[0];
        }
        // Playlist member cursors have audio_id as well as their own _id; preferring audio_id
        // returns song ids rather than member row ids. Other cursors fall back to _id, and a
        // cursor with neither column makes getColumnIndexOrThrow throw IllegalArgumentException.
        int column = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        if (column < 0) {
            column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        }
        // The array is sized by getCount, and the loop fills exactly one slot per row.
        long[] list = new long[cursor.getCount()];
        // Rewinding to before the first row lets the loop see every row wherever the caller left
        // the cursor; afterwards the cursor sits past the last row.
        cursor.moveToPosition(-1);
        int i = 0;
        while (cursor.moveToNext()) {
            list[i++] = cursor.getLong(column);
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------
    // Playlists
    // ---------------------------------------------------------------------------------------

    /** Appends ids to the MediaStore playlist playlistId, after its last member. */
    public static void addToPlaylist(Context context, long[] ids, long playlistId) {
        // A null id list or a negative playlist id does nothing; an empty list still runs the max
        // query and an empty bulkInsert.
        if (ids == null || playlistId < 0L) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        int base = 0;
        // The largest play_order is read so that new members go after the existing ones: if the
        // largest value is 4, three new ids get 5, 6 and 7 in list order.
        Cursor cursor = resolver.query(uri, new String[] { "max(" + MediaStore.Audio.Playlists.Members.PLAY_ORDER + ")" },
                null, null, null);
        // If the query fails or returns no row, base stays 0.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                base = cursor.getInt(0) + 1;
            }
            cursor.close();
        }
        // One ContentValues per id keeps the ids in the given order and lets bulkInsert add them
        // all in one call.
        ContentValues[] values = new ContentValues[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = new ContentValues(2);
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(base + i));
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Long.valueOf(ids[i]));
        }
        resolver.bulkInsert(uri, values);
    }

    /** Adds ids to the picked playlist and marks that playlist modified. */
    public static void addToNamedPlaylist(Context context, long[] ids, String name, long playlistId) {
        // Members are added first, and then the playlist's date_modified is stamped.
        addToPlaylist(context, ids, playlistId);
        markPlaylistModified(context, name, playlistId);
    }

    /** Id of the MediaStore playlist named name, or -1. */
    public static long getPlaylistId(Context context, String name) {
        // -1 when no playlist has that name or the query fails; if several playlists share the
        // name, the first row of the result wins.
        long id = -1L;
        Cursor cursor = query(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Playlists._ID }, MediaStore.Audio.Playlists.NAME + "=?",
                new String[] { name }, MediaStore.Audio.Playlists.NAME);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }

    /** Removes every member of the playlist. */
    public static void clearPlaylist(Context context, String name, long playlistId) {
        // Deleting from the members URI with no selection removes every member of the playlist but
        // keeps the playlist itself; name takes no part in it.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        context.getContentResolver().delete(uri, null, null);
    }

    /** Writes ids as the members of the playlist, in order; markModified marks it modified. */
    public static void writePlaylistMembers(Context context, long[] ids, String name, long playlistId,
            boolean markModified) {
        // addToPlaylist appends after any existing members and nothing is removed here, so
        // clearPlaylist must run first for the playlist to end up holding exactly ids.
        addToPlaylist(context, ids, playlistId);
        if (markModified) {
            markPlaylistModified(context, name, playlistId);
        }
    }

    /** Stamps the playlist's date_modified with the current time. */
    public static void markPlaylistModified(Context context, String name, long playlistId) {
        ContentValues values = new ContentValues(1);
        // MediaStore dates are in seconds, so the millisecond clock is divided by 1000: 12,345 ms
        // becomes 12.
        values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, Long.valueOf(System.currentTimeMillis() / 1000L));
        // The row is matched by playlist id alone; name is not used.
        context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Playlists._ID + "=?", new String[] { String.valueOf(playlistId) });
    }

    /** Audio ids of the playlist in sortOrder (play order when null). */
    public static long[] getSongListForPlaylist(Context context, long playlistId, String sortOrder) {
        // A null sortOrder falls back to the members' default order, the play order, so the
        // playlist comes back as arranged.
        Cursor cursor = query(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[] { MediaStore.Audio.Playlists.Members.AUDIO_ID }, null, null,
                sortOrder != null ? sortOrder : MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER);
        // idsAndClose returns null when the query failed, which playPlaylist checks for.
        return idsAndClose(cursor);
    }

    public static void playPlaylist(Context context, long playlistId) {
        long[] list = getSongListForPlaylist(context, playlistId, null);
        // A failed query gives null and is skipped; an empty playlist reaches playAll, which
        // ignores empty lists.
        if (list != null) {
            playAll(context, list, 0);
        }
    }

    /** Music whose title, artist or album matches every word of text. */
    public static long[] getSearchResults(Context context, String text) {
        // Null text returns null; blank text keeps only is_music=1 and so returns every music
        // track.
        if (text == null) {
            return null;
        }
        StringBuilder where = new StringBuilder("is_music=1");
        // Splitting on single spaces leaves empty strings where spaces repeat; the loop skips
        // them.
        String[] words = text.trim().split(" ");
        ArrayList<String> args = new ArrayList<String>();
        for (String word : words) {
            if (word.length() == 0) {
                continue;
            }
            where.append(" AND (title LIKE ? OR artist LIKE ? OR album LIKE ?)");
            // Each word is wrapped in % and bound three times, once per column. "the beatles"
            // gives two AND groups and six arguments, "%the%" three times and then "%beatles%"
            // three times, so every word must match at least one of title, artist or album.
            String like = "%" + word + "%";
            args.add(like);
            args.add(like);
            args.add(like);
        }
        // Results are ordered by title_key; a failed query gives null.
        return idsAndClose(query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ID_COLUMN, where.toString(),
                args.toArray(new String[args.size()]), MediaStore.Audio.Media.TITLE_KEY));
    }

    /** All music, limited to folder when it is not null. */
    public static long[] getAllSongs(Context context, String folder) {
        StringBuilder where = new StringBuilder("is_music=1");
        // folderArgs adds the folder term to where when a folder is set and returns null when
        // there is nothing to bind.
        String[] args = folderArgs(where, folder, null);
        return idsAndClose(query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ID_COLUMN, where.toString(),
                args, MediaStore.Audio.Media.DEFAULT_SORT_ORDER));
    }

    // ---------------------------------------------------------------------------------------
    // Track ids
    // ---------------------------------------------------------------------------------------

    public static long[] getSongListForAlbum(Context context, long albumId, String genreId, String artistId,
            String folder) {
        // Single-album form of getSongListForAlbums, with the same optional genre, artist and
        // folder limits.
        return getSongListForAlbums(context, new long[] { albumId }, genreId, artistId, folder);
    }

    /** Tracks of the albums, optionally limited to a genre, an artist and a folder. */
    public static long[] getSongListForAlbums(Context context, long[] albumIds, String genreId, String artistId,
            String folder) {
        if (albumIds == null) {
            return null;
        }
        // Album ids are written into the SQL as plain numbers; only artistId and the folder
        // pattern are bound as arguments.
        StringBuilder where = new StringBuilder("is_music=1 AND album_id IN (");
        appendIds(where, albumIds);
        where.append(")");
        ArrayList<String> args = new ArrayList<String>();
        if (artistId != null) {
            where.append(" AND artist_id=?");
            args.add(artistId);
        }
        if (folder != null) {
            where.append(" AND _data LIKE ?");
            // folder + "/%" matches files in the folder and in all its subfolders: "/sdcard/Music"
            // matches "/sdcard/Music/a/b.mp3" but not "/sdcard/Music2/b.mp3".
            args.add(folder + "/%");
        }
        // A genre narrows the search by querying that genre's members URI instead of all media;
        // genreId must parse as a long, or Long.parseLong throws NumberFormatException.
        Uri uri = genreId != null
                ? MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(genreId))
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Sorted by album, then track number, then title, so each album comes out in track order.
        return idsAndClose(query(context, uri, ID_COLUMN, where.toString(), args.toArray(new String[args.size()]),
                "album_key, track, title_key"));
    }

    public static long[] getSongListForArtist(Context context, long artistId, String folder) {
        return getSongListForArtists(context, new long[] { artistId }, folder);
    }

    public static long[] getSongListForArtists(Context context, long[] artistIds, String folder) {
        // A genreId of -1 means no genre limit, see getTracksForArtistsInGenre.
        return getTracksForArtistsInGenre(context, artistIds, -1L, folder);
    }

    public static long[] getTracksForArtistInGenre(Context context, long artistId, long genreId, String folder) {
        return getTracksForArtistsInGenre(context, new long[] { artistId }, genreId, folder);
    }

    /** Tracks of the artists, in the genre unless genreId is negative, limited to folder. */
    public static long[] getTracksForArtistsInGenre(Context context, long[] artistIds, long genreId, String folder) {
        if (artistIds == null) {
            return null;
        }
        StringBuilder where = new StringBuilder("is_music=1 AND artist_id IN (");
        appendIds(where, artistIds);
        where.append(")");
        String[] args = folderArgs(where, folder, null);
        // Only a genreId of 0 or more switches to that genre's members URI.
        Uri uri = genreId >= 0L
                ? MediaStore.Audio.Genres.Members.getContentUri("external", genreId)
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Ordered by artist, then album, then track.
        return idsAndClose(query(context, uri, ID_COLUMN, where.toString(), args,
                "artist_key, album_key, track"));
    }

    public static long[] getTrackIdsForComposer(Context context, String composer, String folder) {
        return getTrackIdsForComposers(context, new String[] { composer }, folder);
    }

    /** Tracks of the composers, limited to folder. */
    public static long[] getTrackIdsForComposers(Context context, String[] composers, String folder) {
        if (composers == null) {
            return null;
        }
        // One placeholder per composer: two composers give "composer IN (?,?)".
        StringBuilder where = new StringBuilder("is_music=1 AND composer IN (");
        for (int i = 0; i < composers.length; i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        where.append(")");
        // Composer names come first in the argument array and the folder pattern last, matching
        // the order of the placeholders in where: with a folder the arguments are [c1, c2, folder
        // + "/%"].
        String[] args = folderArgs(where, folder, composers);
        return idsAndClose(query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ID_COLUMN, where.toString(),
                args, "composer, album_key, track"));
    }

    public static long[] getSongListForGenre(Context context, long genreId, String folder) {
        return getSongListForGenres(context, new long[] { genreId }, folder);
    }

    /** Tracks of the genres in order, limited to folder. */
    public static long[] getSongListForGenres(Context context, long[] genreIds, String folder) {
        if (genreIds == null) {
            return null;
        }
        // Starts empty, so genres that return nothing still produce an empty array rather than
        // null.
        long[] all = new long[0];
        for (long genreId : genreIds) {
            // where and args are rebuilt for each genre because folderArgs appends to the builder
            // it is given.
            StringBuilder where = new StringBuilder("is_music=1");
            String[] args = folderArgs(where, folder, null);
            long[] ids = idsAndClose(query(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                    new String[] { MediaStore.Audio.Genres.Members.AUDIO_ID }, where.toString(), args,
                    MediaStore.Audio.Genres.Members.DEFAULT_SORT_ORDER));
            // A failed query for one genre is skipped, and the other genres still contribute.
            if (ids != null) {
                // Each genre's ids are appended in genre order; a song that belongs to two of the
                // genres appears twice.
                long[] joined = Arrays.copyOf(all, all.length + ids.length);
                System.arraycopy(ids, 0, joined, all.length, ids.length);
                all = joined;
            }
        }
        return all;
    }

    /** Number of music tracks in the genre, limited to folder. */
    public static int getGenreSongCount(Context context, long genreId, String folder) {
        StringBuilder where = new StringBuilder("is_music=1");
        String[] args = folderArgs(where, folder, null);
        // With count(*) as the only column, the result is a single row that holds the number.
        Cursor cursor = query(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                new String[] { "count(*)" }, where.toString(), args, null);
        // 0 when the query fails or returns no row.
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /** Music tracks under each of the folders. */
    public static long[] getAudioIdsForPaths(Context context, String[] paths) {
        return idsUnderPaths(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "is_music=1", paths,
                MediaStore.Audio.Media._ID);
    }

    /** Videos under each of the folders. */
    public static long[] pathsToIds(Context context, String[] paths) {
        return idsUnderPaths(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, paths,
                MediaStore.Video.Media._ID);
    }

    /** Videos under each of the folders, with VIDEO_ID and FILE_NAME columns. */
    public static Cursor foldersToCursor(Context context, String[] paths) {
        // Null for a null or empty path list, which also keeps the builder from producing a bare
        // ")".
        if (paths == null || paths.length == 0) {
            return null;
        }
        StringBuilder where = new StringBuilder();
        // Two paths give "(_data LIKE ? OR _data LIKE ?)", each bound to a path followed by "/%".
        for (int i = 0; i < paths.length; i++) {
            where.append(i == 0 ? "(" : " OR ").append("_data LIKE ?");
        }
        where.append(")");
        String[] args = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            args[i] = paths[i] + "/%";
        }
        // The id and display name columns are aliased as VIDEO_ID and FILE_NAME, and rows come
        // sorted by path.
        return query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_id AS VIDEO_ID", "_display_name AS FILE_NAME", "_data", "duration", "_size" },
                where.toString(), args, "_data");
    }

    // ---------------------------------------------------------------------------------------
    // Queries
    // ---------------------------------------------------------------------------------------

    /** A ContentResolver query that returns null instead of throwing. */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Only UnsupportedOperationException is turned into null; any other exception from the
        // provider still reaches the caller.
        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            }
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }

    /** Albums, limited to the settings' music folder, with names matching filter. */
    public static Cursor queryAlbums(Context context, PlayerSettings settings, String artistId, String filter) {
        // The music folder applies only when it is activated in settings; no genre limit is used.
        CursorQuery q = getAlbumsQuery(settings, artistId, null, musicFolder(settings), filter);
        return q.query(context);
    }

    /** Songs of an artist (first) and album (second); either may be null. */
    public static Cursor queryPaired(Context context, String artistId, String albumId) {
        StringBuilder where = new StringBuilder("is_music=1");
        ArrayList<String> args = new ArrayList<String>();
        if (artistId != null) {
            where.append(" AND artist_id=?");
            args.add(artistId);
        }
        if (albumId != null) {
            where.append(" AND album_id=?");
            args.add(albumId);
        }
        // Rows are sorted by album and then track; no folder limit is applied here.
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_COLUMNS, where.toString(),
                args.toArray(new String[args.size()]), "album_key, track");
    }

    /** Songs of albumId (all when null) matching filter, in sortOrder. */
    public static Cursor querySongs(Context context, PlayerSettings settings, String albumId, String sortOrder,
            String filter) {
        StringBuilder where = new StringBuilder("is_music=1");
        ArrayList<String> args = new ArrayList<String>();
        if (albumId != null) {
            where.append(" AND album_id=?");
            args.add(albumId);
        }
        // The settings' music folder limits the songs only when its activation is on.
        String folder = musicFolder(settings);
        if (folder != null) {
            where.append(" AND _data LIKE ?");
            args.add(folder + "/%");
        }
        // Each filter word must match somewhere in the concatenated artist, album and title keys.
        appendKeywords(where, args, filter, "artist_key||album_key||title_key");
        // A null sortOrder leaves the order to the provider.
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_COLUMNS, where.toString(),
                args.toArray(new String[args.size()]), sortOrder);
    }

    /** Songs matching selection, whose single argument is selectionArg, or the one song id. */
    public static Cursor queryById(Context context, String selectionArg, long id, String selection) {
        // With a selection, selectionArg is its one bound argument (none when it is null) and id
        // is ignored; without a selection, only the song with that id is returned.
        if (selection != null) {
            return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_COLUMNS, selection,
                    selectionArg != null ? new String[] { selectionArg } : null, null);
        }
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_COLUMNS, "_id=?",
                new String[] { String.valueOf(id) }, null);
    }

    /** Songs whose column key equals value. */
    public static Cursor queryPair(Context context, String key, String value) {
        // key goes into the SQL text as a column name, so it must name a real column of the audio
        // table; only value is bound as an argument.
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_COLUMNS,
                "is_music=1 AND " + key + "=?", new String[] { value }, "title_key");
    }

    /** Members of a MediaStore playlist as songs (column _id is the audio id), matching filter. */
    public static Cursor queryPlaylistTracks(Context context, long playlistId, String filter, String sortOrder) {
        // Members with an empty title are left out.
        StringBuilder where = new StringBuilder("title != ''");
        ArrayList<String> args = new ArrayList<String>();
        appendKeywords(where, args, filter, "artist_key||title_key");
        // audio_id is aliased to _id, so the rows carry song ids in _id instead of member row ids.
        return query(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[] { MediaStore.Audio.Playlists.Members.AUDIO_ID + " AS _id", "title", "_data", "album",
                        "album_id", "artist", "artist_id", "duration", "composer" },
                where.toString(), args.toArray(new String[args.size()]),
                sortOrder != null ? sortOrder : MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER);
    }

    /** The playlist tab's rows (smart playlists, then MediaStore playlists) with names matching key, as one query. */
    public static Cursor queryWithSettings(Context context, PlayerSettings settings, String key, boolean pickMode) {
        // The MediaStore playlists are queried first, and the resulting cursor is handed, together
        // with key, to PlaylistListLoader.withSmartPlaylists.
        CursorQuery q = createPlaylistQuery(key);
        return com.lanbetor.music.playlist.PlaylistListLoader.withSmartPlaylists(context, settings, q.query(context),
                key);
    }

    /** The composer tab's rows under folder, as one query. */
    public static Cursor queryPlaylists(Context context, PlayerSettings settings, String filter, String folder) {
        // Runs the composer query built for filter and folder and returns its cursor.
        return createComposerQuery(settings, filter, folder).query(context);
    }

    /** One row (name, _id, song count) describing the playlist, counting songs under folder. */
    public static Cursor queryPlaylistInfo(Context context, String name, long playlistId, String folder) {
        // Members with empty titles are not counted, and folderArgs limits the count to the folder
        // when one is set.
        StringBuilder where = new StringBuilder("title != ''");
        String[] args = folderArgs(where, folder, null);
        Cursor count = query(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[] { "count(*)" }, where.toString(), args, null);
        int songs = 0;
        if (count != null) {
            if (count.moveToFirst()) {
                songs = count.getInt(0);
            }
            count.close();
        }
        // The result is built in memory, so it always has one row; when the count query failed,
        // numsongs is 0.
        MatrixCursor result = new MatrixCursor(new String[] { "name", "_id", "numsongs" });
        result.addRow(new Object[] { name, Long.valueOf(playlistId), Integer.valueOf(songs) });
        return result;
    }

    /** Artists (of genreId when set) with names matching filter, limited to folder. */
    public static CursorQuery createArtistQuery(PlayerSettings settings, String genreId, String filter,
            String selection, String folder) {
        StringBuilder where = new StringBuilder("is_music=1");
        ArrayList<String> args = new ArrayList<String>();
        if (selection != null) {
            where.append(" AND (").append(selection).append(")");
        }
        if (folder != null) {
            where.append(" AND _data LIKE ?");
            args.add(folder + "/%");
        }
        // Filter words are matched against artist_key, with one AND term per word.
        appendKeywords(where, args, filter, "artist_key");
        Uri uri = genreId != null
                ? MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(genreId))
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String sort = "artist_key";
        // Separate settings hold the sort key and the reverse flag for the genre artist list and
        // for the plain artist list.
        boolean reverse = settings != null && settings.isArtistSortingReverse(genreId != null);
        String sorting = settings != null ? settings.getArtistSorting(genreId != null) : null;
        // Only the count sorts go through sortColumns, which gives "numalbums" or "numsongs", with
        // DESC when reversed; any other setting sorts by artist_key.
        if ("sorting_numalbums".equals(sorting) || "sorting_numsongs".equals(sorting)) {
            sort = sortColumns(sorting, reverse);
        } else if (reverse) {
            sort = "artist_key DESC";
        }
        // The selection only forms valid SQL when the provider wraps it in parentheses: it closes
        // that parenthesis and opens another, giving "WHERE (is_music=1 ...) GROUP BY
        // (artist_id)". numalbums counts each artist's distinct albums and numsongs its rows.
        return new CursorQuery(uri, new String[] { "artist_id AS _id", "artist", "count(distinct album_id) AS numalbums",
                "count(*) AS numsongs" }, where.toString() + ") GROUP BY (artist_id",
                args.toArray(new String[args.size()]), sort);
    }

    /** Albums (of an artist and genre when set), limited to folder, with names matching filter. */
    public static CursorQuery getAlbumsQuery(PlayerSettings settings, String artistId, String genreId, String folder,
            String filter) {
        StringBuilder where = new StringBuilder("is_music=1");
        ArrayList<String> args = new ArrayList<String>();
        if (artistId != null) {
            where.append(" AND artist_id=?");
            args.add(artistId);
        }
        if (folder != null) {
            where.append(" AND _data LIKE ?");
            args.add(folder + "/%");
        }
        appendKeywords(where, args, filter, "album_key");
        Uri uri = genreId != null
                ? MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(genreId))
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String sort = "album_key";
        if (settings != null) {
            // The two flags choose among the album sort settings for the artist view, the genre
            // view or neither.
            boolean reverse = settings.isAlbumSortingReverse(artistId != null, genreId != null);
            sort = sortColumns(settings.getAlbumSorting(artistId != null, genreId != null), reverse);
            // The title sort, and any key that sortColumns does not know, come back starting with
            // title_key and are replaced by album_key, so albums sort by name, reversed with DESC
            // when set.
            if (sort.startsWith("title_key")) {
                sort = reverse ? "album_key DESC" : "album_key";
            }
        }
        // Grouped by album_id with the same parenthesis arrangement as the artist query; minyear
        // and maxyear give each album's year range and numsongs its track count.
        return new CursorQuery(uri, new String[] { "album_id AS _id", "album", "artist", "album_key",
                "min(year) AS minyear", "max(year) AS maxyear", "count(*) AS numsongs" },
                where.toString() + ") GROUP BY (album_id", args.toArray(new String[args.size()]), sort);
    }

    /** Genres that hold music under folder, with names matching filter. */
    public static CursorQuery getGenreQuery(String folder, String filter) {
        // Genres are kept only when some music track maps to them; the subqueries read the tables
        // audio_genres_map and audio_meta by name.
        StringBuilder where = new StringBuilder("name != '' AND _id IN (SELECT DISTINCT genre_id FROM audio_genres_map"
                + " WHERE audio_id IN (SELECT _id FROM audio_meta WHERE is_music=1");
        ArrayList<String> args = new ArrayList<String>();
        if (folder != null) {
            where.append(" AND _data LIKE ?");
            args.add(folder + "/%");
        }
        where.append("))");
        if (filter != null && filter.length() > 0) {
            where.append(" AND name LIKE ?");
            args.add("%" + filter + "%");
        }
        return new CursorQuery(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME }, where.toString(),
                args.toArray(new String[args.size()]), MediaStore.Audio.Genres.DEFAULT_SORT_ORDER);
    }

    public static Loader<Cursor> createArtistLoader(Context context, PlayerSettings settings, String genreId,
            String filter, String folder) {
        // The artist query goes into a CursorLoader unchanged, with no extra selection.
        CursorQuery q = createArtistQuery(settings, genreId, filter, null, folder);
        return new CursorLoader(context, q.uri, q.projection, q.selection, q.selectionArgs, q.sortOrder);
    }

    public static Loader<Cursor> createComposerLoader(Context context, String[] projection, String selection,
            String sortOrder) {
        // The caller's selection is used without bound arguments.
        return new CursorLoader(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null,
                sortOrder);
    }

    /** One composer's row, limited to folder: its name and its numbers of albums and songs. */
    public static Loader<Cursor> createComposerLoader(Context context, String composer, String folder) {
        StringBuilder where = new StringBuilder("is_music=1 AND composer=?");
        String[] args = folderArgs(where, folder, new String[] { composer });
        // The aggregates run without GROUP BY, so they yield a single row for the composer with
        // counts of its distinct albums and its tracks.
        return new CursorLoader(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "composer",
                "count(distinct album_id) AS NUMBER_ALBUMS", "count(*) AS NUMBER_TRACKS" }, where.toString(),
                args, null);
    }

    /** Composers under folder with names matching filter, with their song counts. */
    public static CursorQuery createComposerQuery(PlayerSettings settings, String filter, String folder) {
        StringBuilder where = new StringBuilder("is_music=1 AND composer != ''");
        ArrayList<String> args = new ArrayList<String>();
        if (folder != null) {
            where.append(" AND _data LIKE ?");
            args.add(folder + "/%");
        }
        if (filter != null && filter.length() > 0) {
            where.append(" AND composer LIKE ?");
            args.add("%" + filter + "%");
        }
        boolean reverse = settings != null && settings.isComposerSortingReverse();
        // Only "sorting_numsongs" sorts by the track count; any other value, or no settings, sorts
        // by composer name.
        String sort = settings != null && "sorting_numsongs".equals(settings.getComposerSorting())
                ? (reverse ? "NUMBER_TRACKS DESC" : "NUMBER_TRACKS")
                : (reverse ? "composer DESC" : "composer");
        // min(_id) gives each composer group an _id, and the selection uses the same parenthesis
        // arrangement to append GROUP BY (composer).
        return new CursorQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { "min(_id) AS _id", "composer", "count(*) AS NUMBER_TRACKS" },
                where.toString() + ") GROUP BY (composer", args.toArray(new String[args.size()]), sort);
    }

    public static Loader<Cursor> createCursorLoader(Context context, PlayerSettings settings, String filter,
            String folder) {
        return createComposerQuery(settings, filter, folder).createLoader(context);
    }

    /** The genre row named genreName. */
    public static Loader<Cursor> createGenreLoader(Context context, String genreName, String folder) {
        // The genre is matched by its exact name; folder is not used in the query.
        return new CursorLoader(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME },
                MediaStore.Audio.Genres.NAME + "=?", new String[] { genreName }, null);
    }

    /** MediaStore playlists with names matching filter. */
    public static CursorQuery createPlaylistQuery(String filter) {
        StringBuilder where = new StringBuilder("name != ''");
        ArrayList<String> args = new ArrayList<String>();
        // An empty filter adds no term; a non-empty one is a plain substring match on the name.
        if (filter != null && filter.length() > 0) {
            where.append(" AND name LIKE ?");
            args.add("%" + filter + "%");
        }
        return new CursorQuery(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME },
                where.toString(), args.toArray(new String[args.size()]), MediaStore.Audio.Playlists.NAME);
    }

    /** The smart playlists, then the MediaStore playlists, with names matching filter; pickMode leaves out the empty ones. */
    public static Loader<Cursor> createPlaylistLoader(Context context, String filter, boolean pickMode) {
        CursorQuery q = createPlaylistQuery(filter);
        // An empty filter is passed on as null.
        return new com.lanbetor.music.playlist.PlaylistListLoader(context, q.uri, q.projection, q.selection,
                q.selectionArgs, q.sortOrder, filter != null && filter.length() > 0 ? filter : null);
    }

    /** The playlist's own row (the header of its songs), with its kind and its artists under folder. */
    public static Loader<Cursor> createPlaylistLoader(Context context, String name, long playlistId,
            String folder) {
        return new com.lanbetor.music.playlist.PlaylistInfoLoader(context, name, playlistId, folder);
    }

    // ---------------------------------------------------------------------------------------
    // Sort orders and sort menus
    // ---------------------------------------------------------------------------------------

    /** ORDER BY clause for the song list of the given context, from the song sort settings. */
    public static String buildSelection(PlayerSettings settings, String artistId, String albumId, String genreId,
            String folder, String playlistName, FavoriteEntry entry) {
        // Five context flags choose which stored song sort applies; the result is an ORDER BY
        // string such as "artist_key, album_key, track".
        boolean[] flags = songSortFlags(artistId, albumId, genreId, folder, playlistName, entry);
        String sorting = settings.getSongSorting(flags[0], flags[1], flags[2], flags[3], flags[4]);
        boolean reverse = settings.isSongSortingReverse(flags[0], flags[1], flags[2], flags[3], flags[4]);
        return sortColumns(sorting, reverse);
    }

    public static void setSortOrder(PlayerSettings settings, String artistId, String albumId, String genreId,
            String folder, String playlistName, FavoriteEntry entry, String sorting) {
        boolean[] flags = songSortFlags(artistId, albumId, genreId, folder, playlistName, entry);
        // Uses the same flags as buildSelection, so the value written here is the one
        // buildSelection reads back for this context.
        settings.setSongSorting(flags[0], flags[1], flags[2], flags[3], flags[4], sorting);
    }

    public static void setSortDescending(PlayerSettings settings, String artistId, String albumId, String genreId,
            String folder, String playlistName, FavoriteEntry entry, boolean descending) {
        boolean[] flags = songSortFlags(artistId, albumId, genreId, folder, playlistName, entry);
        settings.setSongSortingReverse(flags[0], flags[1], flags[2], flags[3], flags[4], descending);
    }

    /** Song sort items 57-59 and 62-67 for the given context, the current one checked. */
    public static void buildSortMenu(SubMenu menu, Context context, PlayerSettings settings, String artistId,
            String albumId, String genreId, String folder, String playlistName, FavoriteEntry entry) {
        boolean[] flags = songSortFlags(artistId, albumId, genreId, folder, playlistName, entry);
        String sorting = settings.getSongSorting(flags[0], flags[1], flags[2], flags[3], flags[4]);
        // Each item's id is also its order, so the menu lists them by id whatever the order of
        // these calls: title 57, artist 58, year 59, file name 62, album 63, duration 64, track
        // number 65, date added 66.
        addSortItem(menu, 57, R.string.sort_by_title, "sorting_title", sorting);
        addSortItem(menu, 58, R.string.sort_by_artist, "sorting_artist", sorting);
        addSortItem(menu, 63, R.string.sort_by_album, "sorting_album", sorting);
        addSortItem(menu, 59, R.string.sort_by_year, "sorting_year", sorting);
        addSortItem(menu, 65, R.string.sort_by_tracknum, "sorting_tracknum", sorting);
        addSortItem(menu, 64, R.string.sort_by_duration, "sorting_duration", sorting);
        addSortItem(menu, 66, R.string.sort_by_dateadded, "sorting_dateadded", sorting);
        addSortItem(menu, 62, R.string.sort_by_filename, "sorting_filename", sorting);
        // Made exclusive after the items exist, because setGroupCheckable applies to the items
        // already in group 3.
        menu.setGroupCheckable(3, true, true);
        // The reverse toggle lives in its own group 4, so checking it does not uncheck the sort
        // key.
        addReverseItem(menu, settings.isSongSortingReverse(flags[0], flags[1], flags[2], flags[3], flags[4]));
    }

    /** Album sort items 57, 58, 59, 61 and 67. */
    public static void populateAlbumSortMenu(SubMenu menu, Context context, PlayerSettings settings, String artistId,
            String genreId) {
        // Album sorts are stored separately for artist and genre contexts, selected by whether
        // those ids are set.
        String sorting = settings.getAlbumSorting(artistId != null, genreId != null);
        addSortItem(menu, 57, R.string.sort_by_title, "sorting_title", sorting);
        addSortItem(menu, 58, R.string.sort_by_artist, "sorting_artist", sorting);
        addSortItem(menu, 59, R.string.sort_by_year, "sorting_year", sorting);
        addSortItem(menu, 61, R.string.sort_by_numsongs, "sorting_numsongs", sorting);
        menu.setGroupCheckable(3, true, true);
        addReverseItem(menu, settings.isAlbumSortingReverse(artistId != null, genreId != null));
    }

    /** Artist sort items 57, 60, 61 and 67. */
    public static void addArtistSortOptions(SubMenu menu, Context context, PlayerSettings settings, String genreId) {
        String sorting = settings.getArtistSorting(genreId != null);
        addSortItem(menu, 57, R.string.sort_by_title, "sorting_title", sorting);
        addSortItem(menu, 60, R.string.sort_by_numalbums, "sorting_numalbums", sorting);
        addSortItem(menu, 61, R.string.sort_by_numsongs, "sorting_numsongs", sorting);
        menu.setGroupCheckable(3, true, true);
        addReverseItem(menu, settings.isArtistSortingReverse(genreId != null));
    }

    /** Composer sort items 57, 61 and 67. */
    public static void fillSortMenu(SubMenu menu, Context context, PlayerSettings settings) {
        String sorting = settings.getComposerSorting();
        addSortItem(menu, 57, R.string.sort_by_title, "sorting_title", sorting);
        addSortItem(menu, 61, R.string.sort_by_numsongs, "sorting_numsongs", sorting);
        menu.setGroupCheckable(3, true, true);
        addReverseItem(menu, settings.isComposerSortingReverse());
    }

    /**
     * An item is checked only when its key equals the stored sorting; a null current leaves every
     * item unchecked.
     */
    private static void addSortItem(SubMenu menu, int id, int title, String key, String current) {
        menu.add(3, id, id, title).setChecked(key.equals(current));
    }

    private static void addReverseItem(SubMenu menu, boolean reverse) {
        // Separately checkable, with id and order 67, so it comes after every sort key.
        menu.add(4, 67, 67, R.string.sort_reverse).setCheckable(true).setChecked(reverse);
    }

    /** The five flags of PlayerSettings.getSongSorting for a context. */
    private static boolean[] songSortFlags(String artistId, String albumId, String genreId, String folder,
            String playlistName, FavoriteEntry entry) {
        // A favorite entry takes the place of the ids: kind -2 counts as an artist context, -1 as
        // album, -3 as genre, -5 as folder and -7 as playlist; a null entry is kind 0, which sets
        // none of them.
        int kind = entry != null ? entry.getKind() : 0;
        return new boolean[] {
                artistId != null || kind == -2,
                albumId != null || kind == -1,
                genreId != null || kind == -3,
                folder != null || kind == -5,
                playlistName != null || kind == -7 };
    }

    /** ORDER BY columns for a "sorting_..." key. */
    private static String sortColumns(String sorting, boolean reverse) {
        String[] columns;
        if ("sorting_artist".equals(sorting)) {
            columns = new String[] { "artist_key", "album_key", "track" };
        } else if ("sorting_album".equals(sorting)) {
            columns = new String[] { "album_key", "track" };
        } else if ("sorting_year".equals(sorting)) {
            columns = new String[] { "year", "album_key", "track" };
        } else if ("sorting_filename".equals(sorting)) {
            columns = new String[] { "_data" };
        } else if ("sorting_tracknum".equals(sorting)) {
            columns = new String[] { "track", "title_key" };
        } else if ("sorting_duration".equals(sorting)) {
            columns = new String[] { "duration" };
        } else if ("sorting_dateadded".equals(sorting)) {
            columns = new String[] { "date_added" };
        } else if ("sorting_numsongs".equals(sorting)) {
            columns = new String[] { "numsongs" };
        } else if ("sorting_numalbums".equals(sorting)) {
            columns = new String[] { "numalbums" };
        } else {
            // Unknown or null keys, "sorting_title" among them, sort by title_key.
            columns = new String[] { "title_key" };
        }
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                order.append(", ");
            }
            order.append(columns[i]);
            // DESC goes on every column, so a reversed "sorting_artist" gives "artist_key DESC,
            // album_key DESC, track DESC".
            if (reverse) {
                order.append(" DESC");
            }
        }
        return order.toString();
    }

    // ---------------------------------------------------------------------------------------
    // Formatting and names
    // ---------------------------------------------------------------------------------------

    /** "m:ss" or "h:mm:ss" for a duration in seconds. */
    public static String makeTimeString(Context context, long secs) {
        // 3725 seconds give 1 hour, (3725 % 3600) / 60 = 2 minutes and 5 seconds, shown as
        // "1:02:05"; 125 seconds give "2:05".
        long hours = secs / 3600;
        long mins = (secs % 3600) / 60;
        long rest = secs % 60;
        // Hours appear only when non-zero; the minutes of the short form are not padded.
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, mins, rest);
        }
        return String.format(Locale.getDefault(), "%d:%02d", mins, rest);
    }

    public static String formatArtistName(Context context, String name) {
        return isUnknown(name) ? context.getString(R.string.unknown_artist_name) : name;
    }

    public static String formatAlbumName(Context context, String name) {
        return isUnknown(name) ? context.getString(R.string.unknown_album_name) : name;
    }

    public static String formatComposerName(Context context, String name) {
        return isUnknown(name) ? context.getString(R.string.unknown_composer_name) : name;
    }

    public static String formatFileSize(long size) {
        // Below 1024 bytes the count is shown as it is, for example "512 B".
        if (size < 1024L) {
            return size + " B";
        }
        // unit is the whole power of 1024 below size: 3,000,000 gives a log ratio of about 2.15,
        // so unit 2 and 3,000,000 / 1,048,576 ≈ 2.86, shown as "2.9 MB"; charAt(unit - 1) picks
        // the prefix letter.
        int unit = (int) (Math.log(size) / Math.log(1024));
        return String.format(Locale.getDefault(), "%.1f %sB", size / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }

    /** "N albums, M songs"; an unknown artist shows only the songs. */
    public static String buildSubtitle(Context context, int numAlbums, int numSongs, boolean isUnknown) {
        StringBuilder builder = new StringBuilder();
        // For unknown artists the album part is skipped, leaving only the song count.
        if (!isUnknown) {
            // The plurals resources choose the wording that fits each count.
            builder.append(context.getResources().getQuantityString(R.plurals.Nalbums, numAlbums,
                    Integer.valueOf(numAlbums)));
            builder.append(", ");
        }
        builder.append(context.getResources().getQuantityString(R.plurals.Nsongs, numSongs, Integer.valueOf(numSongs)));
        return builder.toString();
    }

    /** Null, blank or MediaStore's "<unknown>". */
    public static boolean isUnknown(String name) {
        // Names made only of whitespace count as unknown, as does MediaStore's placeholder string.
        return name == null || name.trim().length() == 0 || MediaStore.UNKNOWN_STRING.equals(name);
    }

    public static boolean isKnown(String name) {
        return !isUnknown(name);
    }

    // ---------------------------------------------------------------------------------------
    // Bitmaps
    // ---------------------------------------------------------------------------------------

    /** Uses bitmap, darkened by alpha (0-255), as the view's background. */
    public static void setBackgroundImage(View view, Bitmap bitmap, int alpha) {
        if (view == null || bitmap == null) {
            return;
        }
        // A view that has not been laid out yet has width or height 0; at least 1 keeps
        // scaleBitmap and the copy valid.
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap scaled = scaleBitmap(bitmap, width, height);
        // The copy is mutable ARGB_8888 because a Canvas can only draw on a mutable bitmap.
        Bitmap background = scaled.copy(Bitmap.Config.ARGB_8888, true);
        // The intermediate is recycled only when scaleBitmap made a new one; the caller's bitmap
        // is left alone.
        if (scaled != bitmap) {
            scaled.recycle();
        }
        // The overlay's alpha is 255 - alpha: alpha 255 leaves the image as it is, 200 lays black
        // over it at alpha 55, and 0 paints it fully black.
        new Canvas(background).drawColor(Color.argb(255 - alpha, 0, 0, 0));
        view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), background));
    }

    public static void applyBitmap(View view, Bitmap bitmap) {
        if (view == null || bitmap == null) {
            return;
        }
        view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
    }

    /** A copy of bitmap cropped to the view's aspect and darkened; blurred when blur is set. */
    public static Bitmap createBackground(View view, Bitmap bitmap, boolean blur) {
        if (bitmap == null) {
            return null;
        }
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap scaled = scaleBitmap(bitmap, width, height);
        if (blur) {
            // The blur comes from shrinking to 1/16 and scaling back up with filtering: a 720 x
            // 1280 view passes through 45 x 80.
            Bitmap small = Bitmap.createScaledBitmap(scaled, Math.max(1, width / 16), Math.max(1, height / 16), true);
            Bitmap blurred = Bitmap.createScaledBitmap(small, width, height, true);
            small.recycle();
            // scaled is recycled only when it was made here, and it is then replaced by the
            // blurred bitmap.
            if (scaled != bitmap) {
                scaled.recycle();
            }
            scaled = blurred;
        }
        // Copied to a mutable bitmap so that the canvas can draw the overlay; the bitmap passed in
        // is not recycled here.
        Bitmap result = scaled.copy(Bitmap.Config.ARGB_8888, true);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        // Black at alpha 128 darkens the picture by about half.
        new Canvas(result).drawColor(Color.argb(128, 0, 0, 0));
        return result;
    }

    public static Bitmap createBackground(View view, Drawable drawable, boolean blur) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's own bitmap is used directly, without rendering.
            return createBackground(view, ((BitmapDrawable) drawable).getBitmap(), blur);
        }
        // The intrinsic size is preferred; drawables without one, such as plain colors, take the
        // view's size, at least 1 pixel.
        int width = Math.max(1, drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : view.getWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        // The temporary render is recycled after createBackground has made its own copy of it.
        Bitmap result = createBackground(view, bitmap, blur);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /** Scales and center-crops bitmap to width x height; returns bitmap itself when it fits. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // A null bitmap or a non-positive target size returns the input untouched.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        if (srcWidth == width && srcHeight == height) {
            return bitmap;
        }
        // The larger ratio makes the picture cover the target, and the crop takes the matching
        // centred part of the source. For 1000 x 500 to 200 x 200 the scale is max(0.2, 0.4) =
        // 0.4, and the crop is 500 x 500 from x 250, y 0, then scaled down to 200 x 200.
        float scale = Math.max((float) width / srcWidth, (float) height / srcHeight);
        int cropWidth = Math.min(srcWidth, Math.round(width / scale));
        int cropHeight = Math.min(srcHeight, Math.round(height / scale));
        Bitmap cropped = Bitmap.createBitmap(bitmap, (srcWidth - cropWidth) / 2, (srcHeight - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
        // createBitmap and createScaledBitmap may hand back their source when nothing changes, so
        // the crop is recycled only when it is neither the input nor the result.
        if (cropped != bitmap && cropped != scaled) {
            cropped.recycle();
        }
        return scaled;
    }

    /**
     * Artwork for a song: the picture embedded in the file at path, else the MediaStore album
     * art of the song, else the art of albumArtist. Decoded to about size pixels.
     */
    public static Bitmap loadBitmap(Context context, String path, long songId, String albumArtist, int size,
            BitmapFactory.Options options) {
        Bitmap bitmap = null;
        // The embedded picture is tried only for a local file that exists.
        if (path != null && new File(path).exists()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                byte[] picture = retriever.getEmbeddedPicture();
                if (picture != null) {
                    // Decoded with a sample size so the result comes out near size pixels.
                    bitmap = decodeBytes(picture, size, options);
                }
            } catch (RuntimeException e) {
                // If setDataSource or getEmbeddedPicture throws, only this source is skipped; the
                // album art is tried next.
                Log.w(TAG, "No embedded art in " + path);
            } finally {
                try {
                    // release sits in finally so the retriever is freed on every path; errors from
                    // release are ignored.
                    retriever.release();
                } catch (Exception e) {
                }
            }
        }
        // The second source looks up the song's album id and then opens that album's art.
        if (bitmap == null && songId >= 0L) {
            long albumId = -1L;
            Cursor cursor = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "album_id" },
                    "_id=?", new String[] { String.valueOf(songId) }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    albumId = cursor.getLong(0);
                }
                cursor.close();
            }
            // When no album id is found, bitmap stays null and the artist fallback runs.
            if (albumId >= 0L) {
                bitmap = decodeAlbumArt(context, albumId, size, options);
            }
        }
        if (bitmap == null && !isUnknown(albumArtist)) {
            // As a last resort the artist image is decoded at LARGE size to about size by size.
            bitmap = ArtworkHelper.decodeArtistBitmap(null, albumArtist, ArtworkSize.LARGE, size, size, options);
        }
        return bitmap;
    }

    /** The first artwork found for the songs of cursor (columns _data, _id, artist). */
    public static Bitmap loadBitmapFromCursor(Context context, Cursor cursor, int size, BitmapFactory.Options options) {
        if (cursor == null) {
            return null;
        }
        // Missing columns give index -1 and are passed on as a null path, id -1 or a null artist,
        // which makes loadBitmap skip that source.
        int dataColumn = cursor.getColumnIndex("_data");
        int idColumn = cursor.getColumnIndex("_id");
        int artistColumn = cursor.getColumnIndex("artist");
        // Rewound so every row is tried from the first; the search stops at the first row that
        // yields artwork.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Bitmap bitmap = loadBitmap(context, dataColumn >= 0 ? cursor.getString(dataColumn) : null,
                    idColumn >= 0 ? cursor.getLong(idColumn) : -1L,
                    artistColumn >= 0 ? cursor.getString(artistColumn) : null, size, options);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    /** Starts loading the artwork for path/id in the background; callback gets whether it loaded. */
    public static AsyncTask loadArtwork(Context context, String path, long id, int width, int height,
            Bitmap.Config config, ResultCallback callback) {
        // The task gets the larger of width and height as its size and no album artist; the
        // returned AsyncTask can be cancelled by the caller.
        LoadArtworkTask task = new LoadArtworkTask(config, context, path, id, null, Math.max(width, height), callback);
        task.execute();
        return task;
    }

    private static Bitmap decodeAlbumArt(Context context, long albumId, int size, BitmapFactory.Options options) {
        // Album art is read from MediaStore's albumart URI with the album id appended.
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        ParcelFileDescriptor pfd = null;
        try {
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd == null) {
                return null;
            }
            FileDescriptor fd = pfd.getFileDescriptor();
            // The caller's inJustDecodeBounds is saved so it can be restored after the bounds
            // pass.
            boolean bounds = options.inJustDecodeBounds;
            options.inJustDecodeBounds = true;
            // The first pass reads only the image size into outWidth and outHeight.
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            // inSampleSize stays set on options after return, so options reused for another decode
            // carry it along.
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, size);
            options.inJustDecodeBounds = bounds;
            return BitmapFactory.decodeFileDescriptor(fd, null, options);
        } catch (Exception e) {
            // Any failure, a missing art file among them, returns null so that the caller moves on
            // to its next source.
            return null;
        } finally {
            // The descriptor is closed whether or not decoding worked.
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private static Bitmap decodeBytes(byte[] data, int size, BitmapFactory.Options options) {
        // Same two-pass decode as decodeAlbumArt, reading the embedded picture bytes instead of a
        // file descriptor.
        boolean bounds = options.inJustDecodeBounds;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, size);
        options.inJustDecodeBounds = bounds;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static int sampleSize(int width, int height, int size) {
        int sample = 1;
        if (size > 0) {
            // Doubling stops as soon as either side would fall below size: 1200 x 800 for size 300
            // gives 2, since 1200 / 4 = 300 still fits but 800 / 4 = 200 does not. The result is
            // always a power of two, and 1 when size is 0 or less.
            while (width / (sample * 2) >= size && height / (sample * 2) >= size) {
                sample *= 2;
            }
        }
        return sample;
    }

    // ---------------------------------------------------------------------------------------
    // Menus, searches and other actions
    // ---------------------------------------------------------------------------------------

    /** Shows the party shuffle item (8) as on or off. */
    public static void prepareOptionsMenu(Menu menu, SkinHelper skin) {
        // Item 8 is the party shuffle entry; a menu without it is left as it is.
        MenuItem item = menu.findItem(8);
        if (item != null) {
            item.setIcon(skin.getPartyShuffleIcon());
            // While party shuffle is on, the title offers to turn it off; otherwise it offers to
            // turn it on.
            item.setTitle(getShuffleMode() == SHUFFLE_PARTY ? R.string.party_shuffle_off : R.string.party_shuffle);
        }
    }

    /** Offers the apps that can search for the track. */
    public static void searchTrack(Context context, String title, String album, String artist) {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
        // NEW_TASK lets a context that is not an activity start the chooser.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String query = title;
        if (!isUnknown(artist)) {
            intent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, artist);
            // A known artist is placed in front of the title, as in "Artist Song"; the album goes
            // only into its own extra.
            query = artist + " " + query;
        }
        if (!isUnknown(album)) {
            intent.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, album);
        }
        intent.putExtra(MediaStore.EXTRA_MEDIA_TITLE, title);
        intent.putExtra(android.app.SearchManager.QUERY, query);
        intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "audio/*");
        // The chooser's title is the same query text.
        context.startActivity(Intent.createChooser(intent, query));
    }

    /** Makes the song the phone ringtone. */
    public static void setRingtone(Context context, long id) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        try {
            ContentValues values = new ContentValues(2);
            // The song is marked in MediaStore as both ringtone and alarm before it becomes the
            // default ringtone.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, "1");
            values.put(MediaStore.Audio.Media.IS_ALARM, "1");
            resolver.update(uri, values, null, null);
        } catch (UnsupportedOperationException e) {
            // If the provider rejects the update, the default ringtone is left unchanged.
            Log.e(TAG, "couldn't set ringtone flag for id " + id);
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
    }

    /** Result of the tag editor: a failed write is reported when showError is set. */
    public static void handleTagEditResult(Context context, Intent data, boolean showError) {
        if (data == null) {
            return;
        }
        // A missing success extra counts as success, and errors are shown only when showError is
        // set.
        if (!data.getBooleanExtra("success", true) && showError) {
            // num defaults to 1, which gives the single-track message; above 1 the message for
            // several tracks is shown.
            int num = data.getIntExtra("num", 1);
            Toast.makeText(context, num > 1 ? R.string.edittrack_write_error_multiple : R.string.edittrack_write_error,
                    Toast.LENGTH_LONG).show();
        }
    }

    /** Deletes the tracks: their MediaStore rows and their files. */
    public static void processMedia(Context context, long[] ids) {
        deleteMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ids);
    }

    /** Deletes the video: its MediaStore row and its file. */
    public static void processVideo(Context context, long id) {
        deleteMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new long[] { id });
    }

    private static void deleteMedia(Context context, Uri uri, long[] ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        StringBuilder where = new StringBuilder("_id IN (");
        // Ids go into the SQL as plain numbers, so the same selection serves both the query and
        // the delete.
        appendIds(where, ids);
        where.append(")");
        // Paths are read before the rows are deleted, since the rows are gone afterwards.
        Cursor cursor = query(context, uri, new String[] { "_id", "_data" }, where.toString(), null, null);
        if (cursor == null) {
            return;
        }
        ArrayList<String> paths = new ArrayList<String>();
        // The cursor is fresh from query, so moveToNext starts at its first row.
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(1));
        }
        cursor.close();
        // Rows are deleted first and then the files; a file that cannot be deleted is only logged,
        // while its row stays deleted.
        context.getContentResolver().delete(uri, where.toString(), null);
        for (String path : paths) {
            // Rows without a path are skipped.
            if (path != null) {
                File file = new File(path);
                if (!file.delete()) {
                    Log.e(TAG, "Failed to delete file " + path);
                }
            }
        }
    }

    /** The external storage root. */
    public static File getStorageRoot(Context context) {
        return Environment.getExternalStorageDirectory();
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    private static final String[] SONG_COLUMNS = new String[] { "_id", "title", "_data", "album", "album_id",
            "artist", "artist_id", "duration", "composer" };

    private static String musicFolder(PlayerSettings settings) {
        // Null when settings are missing or the music folder is not activated, so callers add no
        // folder term.
        return settings != null && settings.isMusicFolderActivation() ? settings.getMusicFolder() : null;
    }

    private static void appendIds(StringBuilder where, long[] ids) {
        // [3, 7, 9] becomes "3,7,9"; an empty array appends nothing.
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                where.append(',');
            }
            where.append(ids[i]);
        }
    }

    /** Appends " AND _data LIKE ?" when folder is set; returns args followed by the folder pattern. */
    private static String[] folderArgs(StringBuilder where, String folder, String[] args) {
        ArrayList<String> list = new ArrayList<String>();
        if (args != null) {
            // Caller arguments come first, so their placeholders must come before the folder
            // placeholder in where.
            list.addAll(Arrays.asList(args));
        }
        if (folder != null) {
            where.append(" AND _data LIKE ?");
            list.add(folder + "/%");
        }
        // Returns null rather than an empty array when there is nothing to bind.
        return list.isEmpty() ? null : list.toArray(new String[list.size()]);
    }

    /** One LIKE term on keyColumns per word of filter, matched through MediaStore keys. */
    private static void appendKeywords(StringBuilder where, ArrayList<String> args, String filter, String keyColumns) {
        // A null or blank filter adds no terms.
        if (filter == null || filter.trim().length() == 0) {
            return;
        }
        for (String word : filter.trim().split(" ")) {
            if (word.length() == 0) {
                continue;
            }
            where.append(" AND ").append(keyColumns).append(" LIKE ? ESCAPE '\\'");
            // Each word is first turned into its MediaStore key with keyFor; backslash, % and _
            // are then escaped, so the key matches literally as a substring of the concatenated
            // key columns, with one AND term per word.
            args.add("%" + MediaStore.Audio.keyFor(word).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")
                    + "%");
        }
    }

    private static long[] idsUnderPaths(Context context, Uri uri, String base, String[] paths, String idColumn) {
        if (paths == null || paths.length == 0) {
            return null;
        }
        // With base "is_music=1" and two paths the selection is "is_music=1 AND (_data LIKE ? OR
        // _data LIKE ?)"; without a base it is just the bracketed OR.
        StringBuilder where = new StringBuilder(base != null ? base + " AND (" : "(");
        String[] args = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            where.append(i == 0 ? "" : " OR ").append("_data LIKE ?");
            args[i] = paths[i] + "/%";
        }
        where.append(")");
        // Rows come sorted by path; a failed query gives null.
        return idsAndClose(query(context, uri, new String[] { idColumn }, where.toString(), args, "_data"));
    }

    /** Column 0 of every row as a long; closes the cursor. Null for a null cursor. */
    private static long[] idsAndClose(Cursor cursor) {
        // A null cursor gives null, unlike getSongListForCursor, which returns an empty array.
        if (cursor == null) {
            return null;
        }
        // The position is not reset, so the cursor must still be before its first row, as it is
        // when it comes straight from a query.
        long[] ids = new long[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            ids[i++] = cursor.getLong(0);
        }
        // The cursor is closed here, so callers must not use it afterwards.
        cursor.close();
        return ids;
    }

    // ---------------------------------------------------------------------------------------
    // Lyrics
    // ---------------------------------------------------------------------------------------

    /**
     * "Get lyrics" on a list's song. The fragment hears the answer of the search dialog.
     */
    public static void showLyrics(FragmentActivity activity, SkinHelper skin, Fragment fragment,
            PlayerSettings settings, LyricsSource lyricsSource, String path, String title, String artist,
            long artistId, String album, long albumId) {
        // artistId and albumId are not passed on; lyrics opened from a list never start in
        // fullscreen or keep-screen-on mode, and the search dialog targets fragment.
        showLyrics(activity, skin, fragment, settings, lyricsSource, path, title, artist, album, false, false);
    }

    /**
     * "Get lyrics" on the now-playing screen, which hears the answer of the search dialog itself;
     * the lyrics screen takes over its fullscreen and keep-screen-on modes.
     */
    public static void showLyrics(FragmentActivity activity, SkinHelper skin, PlayerSettings settings,
            LyricsSource lyricsSource, String path, String title, String artist, long artistId, String album,
            long albumId, boolean fullscreen, boolean keepScreenOn) {
        // A null fragment leaves the dialog without a target fragment.
        showLyrics(activity, skin, null, settings, lyricsSource, path, title, artist, album, fullscreen,
                keepScreenOn);
    }

    /**
     * With lyrics_prefer_id3 the song's own lyrics (tag or ".lyr" file) are shown when it has
     * some; else a search is asked for (lyrics_ask_search) or made at once (lyrics_always_search).
     * Without lyrics_prefer_id3 the lyrics are searched.
     */
    private static void showLyrics(FragmentActivity activity, SkinHelper skin, Fragment fragment,
            PlayerSettings settings, LyricsSource lyricsSource, String path, String title, String artist,
            String album, boolean fullscreen, boolean keepScreenOn) {
        // Branches are tried in order: search at once without the ID3 preference, otherwise own
        // lyrics, otherwise ask, otherwise search; when the song has no lyrics of its own and
        // neither ask nor always-search is set, nothing happens.
        if (!settings.isLyricsPreferId3()) {
            searchLyrics(activity, settings, lyricsSource, title, artist, album);
        } else if (LyricsLoader.loadLyrics(path, album, artist, title) != null) {
            Intent intent = new Intent(activity, DisplayLyricsActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("track", title);
            intent.putExtra("artist", artist);
            intent.putExtra("album", album);
            intent.putExtra("fullscreen", fullscreen);
            intent.putExtra("keepscreenon", keepScreenOn);
            activity.startActivity(intent);
        } else if (settings.isLyricsAskSearch()) {
            LyricsSearchDialog dialog = LyricsSearchDialog.newLyricsInstance(skin);
            dialog.setTargetFragment(fragment, 0);
            dialog.show(activity.getSupportFragmentManager(), "LyricsSearchFragment");
        } else if (settings.isLyricsAlwaysSearch()) {
            searchLyrics(activity, settings, lyricsSource, title, artist, album);
        }
    }

    /**
     * Searches the song's lyrics: through the lyrics app when it is the chosen source and
     * connected, else (also when the app is not installed) on a web search page.
     */
    public static void searchLyrics(Context context, PlayerSettings settings, LyricsSource lyricsSource,
            String title, String artist, String album) {
        // The app is used only when the stored source, which defaults to lyricsSource's own
        // default, equals that app's key and the source reports a connection; in every other case
        // the search screen opens.
        if ("musixmatch".equals(settings.getLyricsSource(lyricsSource.getDefaultSource()))
                && lyricsSource.isConnected()) {
            lyricsSource.showLyrics(context, title, artist, album);
            return;
        }
        Intent intent = new Intent(context, DisplayLyricsActivity.class);
        // search is set to true here, while the own-lyrics path passes a path instead.
        intent.putExtra("search", true);
        intent.putExtra("track", title);
        intent.putExtra("artist", artist);
        intent.putExtra("album", album);
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------------------------------
    // Settings
    // ---------------------------------------------------------------------------------------

    /**
     * Probes the device's Dolby/SRS effects once per process, so the settings can tell whether
     * to offer them.
     */
    public static void init(Context context) {
        // A fresh PlayerSettings is created for the probe.
        DolbySrsEffects.init(context, PlayerSettings.create(context));
    }

    /**
     * The playback service picks DSP pack or native effects when it is created (a pack that is
     * not installed turns the DSP setting off there), so the service is restarted.
     */
    public static void restartDspPack(Context context) {
        // Both effect switches take effect only through a full service restart.
        restartService(context);
    }

    public static void restartNativeEffects(Context context) {
        restartService(context);
    }

    /** Stops playback and re-creates the playback service; bound screens reconnect to it. */
    private static void restartService(Context context) {
        // Playback is stopped through the binder before the service is stopped and started again;
        // service is not cleared here.
        if (service != null) {
            try {
                service.stop();
            } catch (RemoteException e) {
                Log.e(TAG, "restartService", e);
            }
        }
        // Stop and start are sent back to back, without waiting for the old instance to finish
        // shutting down.
        context.stopService(new Intent(context, MediaPlaybackService.class));
        context.startService(new Intent(context, MediaPlaybackService.class));
    }
}
