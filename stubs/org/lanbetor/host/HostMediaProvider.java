/*
 * Host stand-in, not part of the app: Android's MediaStore provider (authority "media") is the
 * host's, and under Robolectric it is empty. This provider serves the media content URIs the app
 * uses from SQLite (see HostMediaDatabase), filled by scanning the folder named by the system
 * property "lanbetor.music.dir" (see HostMediaScanner). The app's selections, projections and
 * sort orders are run as the SQL they are. Any volume name ("external", "internal",
 * "external_primary") serves the same library. The test host registers it for "media".
 */
package org.lanbetor.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves the media content URIs from an in-memory SQLite library. A UriMatcher maps each URI to a
 * match code. source() turns that code into a FROM clause with bound arguments, and query, change
 * and changeMembers wrap the caller's selection, sort and limit around it, so an item URI is its
 * collection filtered by _id. Writes run under the provider's lock, and afterwards notifyChanged
 * or notifyLibraryChanged tells observers of the item, its collection and the lists a song shows
 * up in. Scans from onCreate, scanFolder or the "scan_file" call add files and report each audio
 * or video one to an optional ScanListener.
 */
public class HostMediaProvider extends ContentProvider {

    /** System property naming the folder of music (and video, and .m3u) files to scan. */
    public static final String DIR_PROPERTY = "lanbetor.music.dir";

    /** Told of each file a scan adds or re-reads, e.g. to give a player its duration. */
    public interface ScanListener {
        void onScanned(String path, Uri uri, long durationMs);
    }

    private static final int AUDIO_MEDIA = 1;
    private static final int AUDIO_MEDIA_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ALBUMS_ID = 4;
    private static final int ARTISTS = 5;
    private static final int ARTISTS_ID = 6;
    private static final int ARTISTS_ID_ALBUMS = 7;
    private static final int GENRES = 8;
    private static final int GENRES_ID = 9;
    private static final int GENRES_ID_MEMBERS = 10;
    private static final int PLAYLISTS = 11;
    private static final int PLAYLISTS_ID = 12;
    private static final int PLAYLISTS_ID_MEMBERS = 13;
    private static final int PLAYLISTS_ID_MEMBERS_ID = 14;
    private static final int SEARCH_FANCY = 15;
    private static final int VIDEO_MEDIA = 16;
    private static final int VIDEO_MEDIA_ID = 17;
    private static final int IMAGES_MEDIA = 18;
    private static final int IMAGES_MEDIA_ID = 19;
    private static final int ALBUMART_ID = 20;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = MediaStore.AUTHORITY;
        MATCHER.addURI(a, "*/audio/media", AUDIO_MEDIA);
        MATCHER.addURI(a, "*/audio/media/#", AUDIO_MEDIA_ID);
        MATCHER.addURI(a, "*/audio/albums", ALBUMS);
        MATCHER.addURI(a, "*/audio/albums/#", ALBUMS_ID);
        MATCHER.addURI(a, "*/audio/artists", ARTISTS);
        MATCHER.addURI(a, "*/audio/artists/#", ARTISTS_ID);
        MATCHER.addURI(a, "*/audio/artists/#/albums", ARTISTS_ID_ALBUMS);
        MATCHER.addURI(a, "*/audio/genres", GENRES);
        MATCHER.addURI(a, "*/audio/genres/#", GENRES_ID);
        MATCHER.addURI(a, "*/audio/genres/#/members", GENRES_ID_MEMBERS);
        MATCHER.addURI(a, "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI(a, "*/audio/playlists/#", PLAYLISTS_ID);
        MATCHER.addURI(a, "*/audio/playlists/#/members", PLAYLISTS_ID_MEMBERS);
        MATCHER.addURI(a, "*/audio/playlists/#/members/#", PLAYLISTS_ID_MEMBERS_ID);
        MATCHER.addURI(a, "*/audio/search/fancy", SEARCH_FANCY);
        MATCHER.addURI(a, "*/audio/search/fancy/*", SEARCH_FANCY);
        MATCHER.addURI(a, "*/video/media", VIDEO_MEDIA);
        MATCHER.addURI(a, "*/video/media/#", VIDEO_MEDIA_ID);
        MATCHER.addURI(a, "*/images/media", IMAGES_MEDIA);
        MATCHER.addURI(a, "*/images/media/#", IMAGES_MEDIA_ID);
        MATCHER.addURI(a, "*/audio/albumart/#", ALBUMART_ID);
    }

    /** Audio columns other than "_id", for playlist members whose "_id" is the member row's. */
    private static final String AUDIO_COLUMNS_BUT_ID;

    static {
        StringBuilder sb = new StringBuilder();
        for (String column : HostMediaDatabase.AUDIO_COLUMNS) {
            if (!"_id".equals(column)) {
                sb.append(", audio.").append(column).append(" AS ").append(column);
            }
        }
        AUDIO_COLUMNS_BUT_ID = sb.toString();
    }

    private static final String[] SEARCH_COLUMNS = {
            "_id", "mime_type", "artist", "album", "title", "data1", "data2"
    };

    private HostMediaDatabase helper;
    private volatile ScanListener scanListener;

    @Override
    public boolean onCreate() {
        helper = new HostMediaDatabase(getContext());
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir != null && dir.length() > 0) {
            scanFolder(new File(dir));
        }
        return true;
    }

    public void setScanListener(ScanListener listener) {
        scanListener = listener;
    }

    /** Scans a folder into the library, as the device's scanner does on a mounted card. */
    public void scanFolder(File dir) {
        List<HostMediaScanner.Result> results;
        synchronized (this) {
            results = new HostMediaScanner(helper.getWritableDatabase()).scanFolder(dir.getAbsoluteFile());
        }
        for (HostMediaScanner.Result result : results) {
            report(result);
        }
        notifyLibraryChanged(MediaStore.VOLUME_EXTERNAL, null);
    }

    /** MediaScannerConnection.scanFile lands here: MediaStore.scanFile calls "scan_file". */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("scan_file".equals(method) && arg != null) {
            HostMediaScanner.Result result;
            synchronized (this) {
                result = new HostMediaScanner(helper.getWritableDatabase()).scanFile(new File(arg).getAbsoluteFile());
            }
            Uri uri = result == null ? null : report(result);
            notifyLibraryChanged(MediaStore.VOLUME_EXTERNAL, uri);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }
        // Any method other than "scan_file" goes to ContentProvider.call, which returns null here,
        // whereas a device's media provider answers further methods, such as the one behind
        // MediaStore.getVersion.
        return super.call(method, arg, extras);
    }

    private Uri report(HostMediaScanner.Result result) {
        String volume = MediaStore.VOLUME_EXTERNAL;
        Uri base = HostMediaScanner.AUDIO.equals(result.kind) ? MediaStore.Audio.Media.getContentUri(volume)
                : HostMediaScanner.VIDEO.equals(result.kind) ? MediaStore.Video.Media.getContentUri(volume)
                : MediaStore.Audio.Playlists.getContentUri(volume);
        Uri uri = Uri.withAppendedPath(base, String.valueOf(result.id));
        ScanListener listener = scanListener;
        if (listener != null && !HostMediaScanner.PLAYLIST.equals(result.kind)) {
            listener.onScanned(pathOf(uri), uri, result.duration);
        }
        return uri;
    }

    private String pathOf(Uri uri) {
        String table = uri.getPathSegments().get(1).equals("video") ? "video" : "audio_meta";
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT _data FROM " + table + " WHERE _id=?",
                new String[] { uri.getLastPathSegment() });
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- query

    /** The rows a URI stands for: a FROM clause, its arguments and a default order. */
    private static final class Source {
        final String from;
        final List<String> args = new ArrayList<String>();
        String defaultSort;
        String[] defaultProjection;

        Source(String from, String... args) {
            this.from = from;
            Collections.addAll(this.args, args);
        }
    }

    private Source source(Uri uri) {
        List<String> seg = uri.getPathSegments();
        switch (MATCHER.match(uri)) {
            case AUDIO_MEDIA:
                return new Source("audio");
            case AUDIO_MEDIA_ID:
            case VIDEO_MEDIA_ID:
            case IMAGES_MEDIA_ID:
            case ALBUMS_ID:
            case ARTISTS_ID:
            case GENRES_ID:
            case PLAYLISTS_ID: {
                Uri.Builder parent = uri.buildUpon().path(null);
                for (String s : seg.subList(0, seg.size() - 1)) {
                    parent.appendPath(s);
                }
                Source all = source(parent.build());
                Source one = new Source("(SELECT * FROM " + all.from + " WHERE _id=?)");
                one.args.addAll(all.args);
                one.args.add(seg.get(seg.size() - 1));
                return one;
            }
            case ALBUMS:
                return new Source("album_info");
            case ARTISTS:
                return new Source("artist_info");
            case ARTISTS_ID_ALBUMS:
                return new Source("(SELECT album_info.*, (SELECT COUNT(*) FROM audio_meta"
                        + " WHERE audio_meta.album_id = album_info._id AND audio_meta.artist_id = ?"
                        + " AND is_music = 1) AS numsongs_by_artist FROM album_info WHERE _id IN"
                        + " (SELECT album_id FROM audio_meta WHERE artist_id = ? AND is_music = 1))",
                        seg.get(3), seg.get(3));
            case GENRES:
                // Genres that still have songs.
                return new Source("(SELECT _id, name FROM audio_genres"
                        + " WHERE _id IN (SELECT genre_id FROM audio_genres_map))");
            case GENRES_ID_MEMBERS:
                return new Source("(SELECT audio.*, audio_genres_map.audio_id AS audio_id,"
                        + " audio_genres_map.genre_id AS genre_id FROM audio_genres_map"
                        + " JOIN audio ON audio._id = audio_genres_map.audio_id"
                        + " WHERE audio_genres_map.genre_id = ?)", seg.get(3));
            case PLAYLISTS:
                return new Source("audio_playlists");
            case PLAYLISTS_ID_MEMBERS: {
                Source members = new Source("(SELECT audio_playlists_map._id AS _id,"
                        + " audio_playlists_map.audio_id AS audio_id,"
                        + " audio_playlists_map.playlist_id AS playlist_id,"
                        + " audio_playlists_map.play_order AS play_order" + AUDIO_COLUMNS_BUT_ID
                        + " FROM audio_playlists_map JOIN audio ON audio._id = audio_playlists_map.audio_id"
                        + " WHERE audio_playlists_map.playlist_id = ?)", seg.get(3));
                members.defaultSort = "play_order";
                return members;
            }
            case PLAYLISTS_ID_MEMBERS_ID: {
                Source members = source(MediaStore.Audio.Playlists.Members.getContentUri(seg.get(0),
                        Long.parseLong(seg.get(3))));
                Source one = new Source("(SELECT * FROM " + members.from + " WHERE _id=?)");
                one.args.addAll(members.args);
                one.args.add(seg.get(5));
                return one;
            }
            case SEARCH_FANCY:
                return search(uri);
            case VIDEO_MEDIA:
                return new Source("video");
            case IMAGES_MEDIA:
                return new Source("images");
            default:
                throw new IllegalArgumentException("Unknown URL: " + uri);
        }
    }

    /**
     * content://media/external/audio/search/fancy/WORDS: every word must occur in the keys of
     * an artist, an album (its artist and title) or a song (artist, album and title); "a", "an"
     * and "the" match anything. No words, every row.
     */
    private Source search(Uri uri) {
        List<String> seg = uri.getPathSegments();
        String filter = seg.size() > 4 ? seg.get(4) : "";
        filter = filter.replaceAll("  ", " ").trim().toLowerCase();
        String[] words = filter.length() > 0 ? filter.split(" ") : new String[0];
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<String>();
        for (String word : words) {
            String key = MediaStore.Audio.keyFor(word)
                    .replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
            boolean noise = word.equals("a") || word.equals("an") || word.equals("the");
            args.add(noise ? "%" : "%" + key + "%");
            where.append(where.length() == 0 ? " WHERE " : " AND ").append("match LIKE ? ESCAPE '\\'");
        }
        Source source = new Source("(SELECT * FROM search" + where + ")");
        source.args.addAll(args);
        source.defaultSort = "grouporder, match";
        source.defaultProjection = SEARCH_COLUMNS;
        return source;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Source source = source(uri);
        if (projection == null) {
            projection = source.defaultProjection;
        }
        StringBuilder sql = new StringBuilder("SELECT ");
        if (projection == null || projection.length == 0) {
            sql.append('*');
        } else {
            for (int i = 0; i < projection.length; i++) {
                sql.append(i == 0 ? "" : ", ").append(projection[i]);
            }
        }
        sql.append(" FROM ").append(source.from);
        List<String> args = new ArrayList<String>(source.args);
        if (selection != null && selection.length() > 0) {
            sql.append(" WHERE (").append(selection).append(')');
            if (selectionArgs != null) {
                Collections.addAll(args, selectionArgs);
            }
        }
        String sort = sortOrder != null && sortOrder.length() > 0 ? sortOrder : source.defaultSort;
        if (sort != null) {
            sql.append(" ORDER BY ").append(sort);
        }
        String limit = uri.getQueryParameter("limit");
        if (limit != null) {
            sql.append(" LIMIT ?");
            args.add(String.valueOf(Long.parseLong(limit.trim())));
        }
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[0]));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case AUDIO_MEDIA_ID:
            case VIDEO_MEDIA_ID:
            case IMAGES_MEDIA_ID: {
                Cursor c = query(uri, new String[] { "mime_type" }, null, null, null);
                try {
                    return c.moveToFirst() ? c.getString(0) : null;
                } finally {
                    c.close();
                }
            }
            case AUDIO_MEDIA:
            case PLAYLISTS_ID_MEMBERS:
            case GENRES_ID_MEMBERS:
                return "vnd.android.cursor.dir/audio";
            case ALBUMS:
            case ARTISTS_ID_ALBUMS:
                return "vnd.android.cursor.dir/albums";
            case ALBUMS_ID:
                return "vnd.android.cursor.item/album";
            case ARTISTS:
                return "vnd.android.cursor.dir/artists";
            case ARTISTS_ID:
                return "vnd.android.cursor.item/artist";
            case GENRES:
                return "vnd.android.cursor.dir/genre";
            case GENRES_ID:
                return "vnd.android.cursor.item/genre";
            case PLAYLISTS:
                return "vnd.android.cursor.dir/playlist";
            case PLAYLISTS_ID:
                return "vnd.android.cursor.item/playlist";
            case VIDEO_MEDIA:
                return "vnd.android.cursor.dir/video";
            case IMAGES_MEDIA:
                return "vnd.android.cursor.dir/image";
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- changes

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result;
        synchronized (this) {
            result = insertRow(uri, values);
        }
        notifyChanged(uri, result);
        return result;
    }

    /** Playlist members added in one go (MusicUtils.addToPlaylist): one transaction, one notice. */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = 0;
        synchronized (this) {
            db.beginTransaction();
            try {
                for (ContentValues row : values) {
                    if (insertRow(uri, row) != null) {
                        count++;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        if (count > 0) {
            notifyChanged(uri, null);
        }
        return count;
    }

    private Uri insertRow(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> seg = uri.getPathSegments();
        long now = System.currentTimeMillis() / 1000;
        ContentValues row = values != null ? new ContentValues(values) : new ContentValues();
        Uri result;
        {
            switch (MATCHER.match(uri)) {
                case PLAYLISTS: {
                    if (!row.containsKey("date_added")) {
                        row.put("date_added", now);
                    }
                    row.put("date_modified", now);
                    result = itemUri(uri, db.insertOrThrow("audio_playlists", null, row));
                    break;
                }
                case PLAYLISTS_ID_MEMBERS: {
                    String playlistId = seg.get(3);
                    row.put("playlist_id", playlistId);
                    if (!row.containsKey("play_order")) {
                        Cursor c = db.rawQuery("SELECT MAX(play_order) + 1 FROM audio_playlists_map"
                                + " WHERE playlist_id=?", new String[] { playlistId });
                        try {
                            row.put("play_order", c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0);
                        } finally {
                            c.close();
                        }
                    }
                    result = itemUri(uri, db.insertOrThrow("audio_playlists_map", null, row));
                    touchPlaylist(db, playlistId, now);
                    break;
                }
                case IMAGES_MEDIA: {
                    if (!row.containsKey("date_added")) {
                        row.put("date_added", now);
                    }
                    long id = db.insertOrThrow("images", null, row);
                    if (!row.containsKey("_data")) {
                        // Where the bytes written through openOutputStream go.
                        File dir = new File(getContext().getCacheDir(), "host-media/images");
                        dir.mkdirs();
                        String name = row.getAsString("_display_name");
                        File file = new File(dir, id + "-" + (name != null ? name : "image") + ".jpg");
                        ContentValues data = new ContentValues();
                        data.put("_data", file.getAbsolutePath());
                        db.update("images", data, "_id=?", new String[] { String.valueOf(id) });
                    }
                    result = itemUri(uri, id);
                    break;
                }
                default:
                    // Inserting at audio/media or video/media ends here and throws, unlike a
                    // device's media provider, which adds a row for the new file.
                    throw new UnsupportedOperationException("Invalid URI " + uri);
            }
        }
        return result;
    }

    private static Uri itemUri(Uri collection, long id) {
        return id < 0 ? null : Uri.withAppendedPath(collection, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> seg = uri.getPathSegments();
        int match = MATCHER.match(uri);
        long now = System.currentTimeMillis() / 1000;
        ContentValues row = new ContentValues(values);
        int count;
        synchronized (this) {
            if ((match == PLAYLISTS_ID_MEMBERS || match == PLAYLISTS_ID_MEMBERS_ID)
                    && "true".equals(uri.getQueryParameter("move"))) {
                // MediaStore.Audio.Playlists.Members.moveItem: members/FROM?move=true, play_order=TO.
                count = move(db, seg.get(3), Integer.parseInt(seg.get(5)), row.getAsInteger("play_order"));
                touchPlaylist(db, seg.get(3), now);
            } else {
                switch (match) {
                    case AUDIO_MEDIA:
                    case AUDIO_MEDIA_ID:
                        if (row.containsKey("title")) {
                            row.put("title_key", MediaStore.Audio.keyFor(row.getAsString("title")));
                        }
                        count = change(db, uri, "audio_meta", row, selection, selectionArgs);
                        break;
                    case PLAYLISTS:
                    case PLAYLISTS_ID:
                        if (!row.containsKey("date_modified")) {
                            row.put("date_modified", now);
                        }
                        count = change(db, uri, "audio_playlists", row, selection, selectionArgs);
                        break;
                    case PLAYLISTS_ID_MEMBERS:
                    case PLAYLISTS_ID_MEMBERS_ID:
                        count = changeMembers(db, uri, row, selection, selectionArgs);
                        touchPlaylist(db, seg.get(3), now);
                        break;
                    case VIDEO_MEDIA:
                    case VIDEO_MEDIA_ID:
                        count = change(db, uri, "video", row, selection, selectionArgs);
                        break;
                    case IMAGES_MEDIA:
                    case IMAGES_MEDIA_ID:
                        count = change(db, uri, "images", row, selection, selectionArgs);
                        break;
                    default:
                        throw new UnsupportedOperationException("Invalid URI " + uri);
                }
            }
        }
        if (count > 0) {
            notifyChanged(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> seg = uri.getPathSegments();
        int count;
        synchronized (this) {
            switch (MATCHER.match(uri)) {
                case AUDIO_MEDIA:
                case AUDIO_MEDIA_ID:
                    // Only the rows go; the files stay (a rescan brings them back).
                    count = change(db, uri, "audio_meta", null, selection, selectionArgs);
                    break;
                case PLAYLISTS:
                case PLAYLISTS_ID:
                    count = change(db, uri, "audio_playlists", null, selection, selectionArgs);
                    break;
                case PLAYLISTS_ID_MEMBERS:
                case PLAYLISTS_ID_MEMBERS_ID:
                    count = changeMembers(db, uri, null, selection, selectionArgs);
                    touchPlaylist(db, seg.get(3), System.currentTimeMillis() / 1000);
                    break;
                case VIDEO_MEDIA:
                case VIDEO_MEDIA_ID:
                    count = change(db, uri, "video", null, selection, selectionArgs);
                    break;
                case IMAGES_MEDIA:
                case IMAGES_MEDIA_ID:
                    count = change(db, uri, "images", null, selection, selectionArgs);
                    break;
                default:
                    throw new UnsupportedOperationException("Invalid URI " + uri);
            }
        }
        if (count > 0) {
            notifyChanged(uri, null);
        }
        return count;
    }

    /**
     * Updates (values given) or deletes the rows of table that the URI and the selection pick;
     * the selection may name any column the URI's query shows.
     */
    private int change(SQLiteDatabase db, Uri uri, String table, ContentValues values,
            String selection, String[] selectionArgs) {
        Source source = source(uri);
        StringBuilder where = new StringBuilder("_id IN (SELECT _id FROM ").append(source.from);
        List<String> args = new ArrayList<String>(source.args);
        if (selection != null && selection.length() > 0) {
            where.append(" WHERE (").append(selection).append(')');
            if (selectionArgs != null) {
                Collections.addAll(args, selectionArgs);
            }
        }
        where.append(')');
        String[] whereArgs = args.toArray(new String[0]);
        return values == null ? db.delete(table, where.toString(), whereArgs)
                : db.update(table, values, where.toString(), whereArgs);
    }

    /** Playlist members: the selection is on the member rows (_id, audio_id, play_order). */
    private int changeMembers(SQLiteDatabase db, Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        List<String> seg = uri.getPathSegments();
        StringBuilder where = new StringBuilder("playlist_id=?");
        List<String> args = new ArrayList<String>();
        args.add(seg.get(3));
        if (seg.size() > 5) {
            where.append(" AND _id=?");
            args.add(seg.get(5));
        }
        if (selection != null && selection.length() > 0) {
            where.append(" AND (").append(selection).append(')');
            if (selectionArgs != null) {
                Collections.addAll(args, selectionArgs);
            }
        }
        String[] whereArgs = args.toArray(new String[0]);
        if (values == null) {
            return db.delete("audio_playlists_map", where.toString(), whereArgs);
        }
        values.remove("playlist_id");
        return values.size() == 0 ? 0 : db.update("audio_playlists_map", values, where.toString(), whereArgs);
    }

    /**
     * Moves the member at position from (counted in play order from 0) to position to; the
     * members in between shift by one and the play orders in use are dealt out again in the
     * new order. Returns the number of members whose place changed.
     */
    private static int move(SQLiteDatabase db, String playlistId, int from, Integer to) {
        List<Long> ids = new ArrayList<Long>();
        List<Long> orders = new ArrayList<Long>();
        Cursor c = db.rawQuery("SELECT _id, play_order FROM audio_playlists_map WHERE playlist_id=?"
                + " ORDER BY play_order, _id", new String[] { playlistId });
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
                orders.add(c.getLong(1));
            }
        } finally {
            c.close();
        }
        if (to == null || from < 0 || to < 0 || from >= ids.size() || to >= ids.size() || from == to) {
            return 0;
        }
        ids.add(to, ids.remove(from));
        db.beginTransaction();
        try {
            for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
                ContentValues values = new ContentValues();
                values.put("play_order", orders.get(i));
                db.update("audio_playlists_map", values, "_id=?", new String[] { String.valueOf(ids.get(i)) });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return Math.abs(to - from) + 1;
    }

    private static void touchPlaylist(SQLiteDatabase db, String playlistId, long now) {
        ContentValues values = new ContentValues();
        values.put("date_modified", now);
        db.update("audio_playlists", values, "_id=?", new String[] { playlistId });
    }

    // ---------------------------------------------------------------- files

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int match = MATCHER.match(uri);
        if (match == ALBUMART_ID) {
            File art = albumArt(uri.getLastPathSegment());
            if (art == null) {
                throw new FileNotFoundException("No album art for " + uri);
            }
            return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        if (match != AUDIO_MEDIA_ID && match != VIDEO_MEDIA_ID && match != IMAGES_MEDIA_ID) {
            throw new FileNotFoundException("No files supported by provider at " + uri);
        }
        Cursor c = query(uri, new String[] { "_data" }, null, null, null);
        String path;
        try {
            path = c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
        if (path == null) {
            throw new FileNotFoundException("No entry for " + uri);
        }
        File file = new File(path);
        if (mode.contains("w") && file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * content://media/external/audio/albumart/ALBUM_ID: the picture embedded in the album's first
     * song that has one, else a cover image in a song's folder; null when there is none.
     */
    private File albumArt(String albumId) {
        List<File> songs = new ArrayList<File>();
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT _data FROM audio_meta WHERE album_id=?"
                + " ORDER BY track, _id", new String[] { albumId });
        try {
            while (c.moveToNext()) {
                songs.add(new File(c.getString(0)));
            }
        } finally {
            c.close();
        }
        File dir = new File(getContext().getCacheDir(), "host-media/albumart");
        dir.mkdirs();
        File out = new File(dir, albumId + ".img");
        for (File song : songs) {
            if (HostMediaScanner.writeEmbeddedArt(song, out)) {
                return out;
            }
        }
        for (File song : songs) {
            File cover = HostMediaScanner.folderArt(song.getParentFile());
            if (cover != null) {
                return cover;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- notifications

    /**
     * Tells observers of the changed URI, and of the lists it shows up in, that their rows
     * changed: a song touches its albums, artists, genres, playlists and the search.
     */
    private void notifyChanged(Uri uri, Uri item) {
        String volume = uri.getPathSegments().get(0);
        int match = MATCHER.match(uri);
        if (match == VIDEO_MEDIA || match == VIDEO_MEDIA_ID || match == IMAGES_MEDIA
                || match == IMAGES_MEDIA_ID) {
            Context context = getContext();
            context.getContentResolver().notifyChange(uri, null);
            if (item != null) {
                context.getContentResolver().notifyChange(item, null);
            }
            return;
        }
        notifyLibraryChanged(volume, item != null ? item : uri);
        if (!MediaStore.VOLUME_EXTERNAL.equals(volume)) {
            notifyLibraryChanged(MediaStore.VOLUME_EXTERNAL, null);
        }
    }

    private void notifyLibraryChanged(String volume, Uri item) {
        android.content.ContentResolver resolver = getContext().getContentResolver();
        if (item != null) {
            resolver.notifyChange(item, null);
        }
        resolver.notifyChange(MediaStore.Audio.Media.getContentUri(volume), null);
        resolver.notifyChange(MediaStore.Audio.Albums.getContentUri(volume), null);
        resolver.notifyChange(MediaStore.Audio.Artists.getContentUri(volume), null);
        resolver.notifyChange(MediaStore.Audio.Genres.getContentUri(volume), null);
        resolver.notifyChange(MediaStore.Audio.Playlists.getContentUri(volume), null);
        resolver.notifyChange(MediaStore.Video.Media.getContentUri(volume), null);
        resolver.notifyChange(Uri.parse("content://media/" + volume + "/audio/search/fancy"), null);
    }
}
