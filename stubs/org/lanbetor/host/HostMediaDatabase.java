/*
 * Host stand-in, not part of the app: under Robolectric the device's MediaStore (the "media"
 * provider) is empty. This is the SQLite schema of the stand-in, laid out like Android's media
 * database (tables audio_meta, artists, albums, audio_genres, audio_genres_map, audio_playlists,
 * audio_playlists_map, video, images; views audio, album_info, artist_info, search), so that the
 * raw sub-selects the app puts in its selections (audio_meta, audio_genres_map) run as written.
 */
package org.lanbetor.host;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class HostMediaDatabase extends SQLiteOpenHelper {

    /** Columns of the audio view, in order; "_id" first. */
    static final String[] AUDIO_COLUMNS = {
            "_id", "_data", "_display_name", "_size", "mime_type", "date_added", "date_modified",
            "title", "title_key", "duration", "artist_id", "artist", "artist_key", "composer",
            "album_id", "album", "album_key", "album_artist", "track", "year", "is_ringtone",
            "is_music", "is_alarm", "is_notification", "is_podcast", "bookmark", "genre"
    };

    HostMediaDatabase(Context context) {
        // No name: the database lives in memory for the life of the provider.
        super(context, null, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE audio_meta (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " _data TEXT UNIQUE NOT NULL, _display_name TEXT, _size INTEGER, mime_type TEXT,"
                + " date_added INTEGER, date_modified INTEGER, title TEXT NOT NULL,"
                + " title_key TEXT NOT NULL, duration INTEGER, artist_id INTEGER, composer TEXT,"
                + " album_id INTEGER, album_artist TEXT, track INTEGER, year INTEGER,"
                + " is_ringtone INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0,"
                + " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                + " is_podcast INTEGER DEFAULT 0, bookmark INTEGER, genre TEXT)");
        db.execSQL("CREATE TABLE artists (artist_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " artist_key TEXT NOT NULL UNIQUE, artist TEXT NOT NULL)");
        // album_group tells apart albums of the same name by different album artists (or, with no
        // album artist, in different folders).
        db.execSQL("CREATE TABLE albums (album_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " album_key TEXT NOT NULL, album TEXT NOT NULL, album_group TEXT NOT NULL UNIQUE)");
        db.execSQL("CREATE TABLE audio_genres (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT NOT NULL UNIQUE)");
        db.execSQL("CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " audio_id INTEGER NOT NULL, genre_id INTEGER NOT NULL, UNIQUE (audio_id, genre_id))");
        db.execSQL("CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " _data TEXT, name TEXT NOT NULL, date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " audio_id INTEGER NOT NULL, playlist_id INTEGER NOT NULL,"
                + " play_order INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " _data TEXT UNIQUE NOT NULL, _display_name TEXT, _size INTEGER, mime_type TEXT,"
                + " date_added INTEGER, date_modified INTEGER, title TEXT, duration INTEGER,"
                + " artist TEXT, album TEXT, resolution TEXT, width INTEGER, height INTEGER,"
                + " description TEXT, language TEXT, tags TEXT, category TEXT, datetaken INTEGER,"
                + " bucket_display_name TEXT, bookmark INTEGER)");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, _size INTEGER, mime_type TEXT, title TEXT,"
                + " description TEXT, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                + " width INTEGER, height INTEGER, orientation INTEGER, is_pending INTEGER DEFAULT 0)");

        // Removing a song removes its genre and playlist memberships, as on a device.
        db.execSQL("CREATE TRIGGER audio_meta_cleanup DELETE ON audio_meta BEGIN"
                + " DELETE FROM audio_genres_map WHERE audio_id = old._id;"
                + " DELETE FROM audio_playlists_map WHERE audio_id = old._id; END");
        db.execSQL("CREATE TRIGGER audio_playlists_cleanup DELETE ON audio_playlists BEGIN"
                + " DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END");

        db.execSQL("CREATE VIEW audio AS SELECT audio_meta._id AS _id, _data, _display_name, _size,"
                + " mime_type, date_added, date_modified, title, title_key, duration,"
                + " audio_meta.artist_id AS artist_id, artists.artist AS artist,"
                + " artists.artist_key AS artist_key, composer, audio_meta.album_id AS album_id,"
                + " albums.album AS album, albums.album_key AS album_key, album_artist, track, year,"
                + " is_ringtone, is_music, is_alarm, is_notification, is_podcast, bookmark, genre"
                + " FROM audio_meta LEFT OUTER JOIN artists ON audio_meta.artist_id = artists.artist_id"
                + " LEFT OUTER JOIN albums ON audio_meta.album_id = albums.album_id");
        // An album's artist is its album artist when the tags name one, else its songs' artist.
        db.execSQL("CREATE VIEW album_info AS SELECT album_id AS _id, album_id, album, album_key,"
                + " MIN(year) AS minyear, MAX(year) AS maxyear,"
                + " COALESCE(MAX(NULLIF(album_artist, '')), MAX(artist)) AS artist,"
                + " MIN(artist_id) AS artist_id, MIN(artist_key) AS artist_key,"
                + " COUNT(*) AS numsongs, NULL AS album_art"
                + " FROM audio WHERE is_music = 1 GROUP BY album_id");
        db.execSQL("CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, artist_key,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                + " FROM audio WHERE is_music = 1 GROUP BY artist_id");
        // The search tab's rows: artists, then albums, then songs; "match" holds the keys that
        // the words of a search are looked up in.
        db.execSQL("CREATE VIEW search AS"
                + " SELECT _id, 'artist' AS mime_type, artist, NULL AS album, NULL AS title,"
                + " artist AS text1, NULL AS text2, number_of_albums AS data1,"
                + " number_of_tracks AS data2, artist_key AS match,"
                + " 'content://media/external/audio/artists/' || _id AS suggest_intent_data,"
                + " 1 AS grouporder FROM artist_info WHERE artist != '<unknown>'"
                + " UNION ALL"
                + " SELECT _id, 'album' AS mime_type, artist, album, NULL AS title, album AS text1,"
                + " artist AS text2, NULL AS data1, NULL AS data2,"
                + " artist_key || ' ' || album_key AS match,"
                + " 'content://media/external/audio/albums/' || _id AS suggest_intent_data,"
                + " 2 AS grouporder FROM album_info WHERE album != '<unknown>'"
                + " UNION ALL"
                + " SELECT _id, mime_type, artist, album, title, title AS text1, artist AS text2,"
                + " NULL AS data1, NULL AS data2,"
                + " artist_key || ' ' || album_key || ' ' || title_key AS match,"
                + " 'content://media/external/audio/media/' || _id AS suggest_intent_data,"
                + " 3 AS grouporder FROM audio WHERE title != ''");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
