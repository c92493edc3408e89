/*
 * Host stand-in, not part of the app: the media scanner of the MediaStore stand-in. It walks a
 * folder of real files and fills the stand-in's database the way a device's scanner does: audio
 * tags (title, artist, album, album artist, composer, genre, year, track, duration) read with
 * jaudiotagger, videos (duration and size from their MP4 boxes), and .m3u playlists.
 */
package org.lanbetor.host;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp4.Mp4TagReader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.reference.GenreTypes;

/**
 * Builds the MediaStore tables from a folder of real files. A sorted walk skips names starting
 * with a dot and any folder holding .nomedia. Within one transaction, each non-playlist file
 * becomes a song or video row, and playlists follow so their entries can find those songs. Rows
 * are matched by _data and updated in place, keeping their id. Songs also fill the artists,
 * albums, audio_genres and genre map tables. The static helpers that find embedded or folder cover
 * art are separate and touch no database.
 */
final class HostMediaScanner {

    /** What a scanned file became: a song, a video or a playlist, and its row id. */
    static final class Result {
        final String kind;
        final long id;
        final long duration;

        Result(String kind, long id, long duration) {
            this.kind = kind;
            this.id = id;
            this.duration = duration;
        }
    }

    static final String AUDIO = "audio";
    static final String VIDEO = "video";
    static final String PLAYLIST = "playlist";

    // jaudiotagger's log is silenced (on Java 17 it reports a harmless buffer-unmapping failure
    // for every MP3). Kept in a field: java.util.logging forgets the level of a logger nobody
    // holds.
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");
    private static final Pattern NUMBER = Pattern.compile("\\d+");
    private static final Pattern GENRE_NUMBER = Pattern.compile("^\\(?(\\d+)\\)?$");

    private static final String[][] AUDIO_TYPES = {
            { "mp3", "audio/mpeg" }, { "m4a", "audio/mp4" }, { "m4b", "audio/mp4" },
            { "m4p", "audio/mp4" }, { "aac", "audio/aac" }, { "ogg", "application/ogg" },
            { "oga", "application/ogg" }, { "opus", "audio/ogg" }, { "flac", "audio/flac" },
            { "wav", "audio/x-wav" }, { "wma", "audio/x-ms-wma" }, { "aif", "audio/x-aiff" },
            { "aiff", "audio/x-aiff" }, { "amr", "audio/amr" }, { "mid", "audio/midi" },
            { "dsf", "audio/x-dsf" }
    };
    private static final String[][] VIDEO_TYPES = {
            { "mp4", "video/mp4" }, { "m4v", "video/mp4" }, { "3gp", "video/3gpp" },
            { "3gpp", "video/3gpp" }, { "mkv", "video/x-matroska" }, { "webm", "video/webm" },
            { "avi", "video/avi" }, { "mov", "video/quicktime" }, { "wmv", "video/x-ms-wmv" }
    };

    private final SQLiteDatabase db;

    HostMediaScanner(SQLiteDatabase db) {
        this.db = db;
        TAGGER_LOG.setLevel(Level.OFF);
    }

    /** Scans every file below dir (sorted by path, so ids are the same on each run), then its playlists. */
    List<Result> scanFolder(File dir) {
        List<File> files = new ArrayList<File>();
        collect(dir, files);
        List<Result> results = new ArrayList<Result>();
        List<File> playlists = new ArrayList<File>();
        db.beginTransaction();
        try {
            for (File file : files) {
                if (isPlaylist(file)) {
                    playlists.add(file);
                    continue;
                }
                Result result = scanFile(file);
                if (result != null) {
                    results.add(result);
                }
            }
            // Playlists last, so that their entries find the songs they name.
            for (File file : playlists) {
                results.add(scanFile(file));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return results;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, out);
            } else {
                out.add(child);
            }
        }
    }

    /**
     * Scans one file: a new file is added, a known one re-read (it keeps its id), a known one
     * that is gone is removed. Returns null for a file that is no media.
     */
    Result scanFile(File file) {
        String path = file.getAbsolutePath();
        if (!file.isFile()) {
            db.delete("audio_meta", "_data=?", new String[] { path });
            db.delete("video", "_data=?", new String[] { path });
            db.delete("audio_playlists", "_data=?", new String[] { path });
            return null;
        }
        if (isPlaylist(file)) {
            return new Result(PLAYLIST, scanPlaylist(file), 0);
        }
        String ext = extension(file);
        String videoType = lookup(VIDEO_TYPES, ext);
        if (videoType != null) {
            long[] box = "mp4".equals(ext) || "m4v".equals(ext) || "3gp".equals(ext)
                    || "3gpp".equals(ext) || "mov".equals(ext) ? readMp4(file) : new long[] { 0, 0, 0, 1 };
            // An .mp4 without a picture track is a song.
            if (box[3] != 0 || !"mp4".equals(ext)) {
                return scanVideo(file, videoType, box);
            }
        }
        String audioType = lookup(AUDIO_TYPES, ext);
        if (audioType == null && videoType != null) {
            audioType = "audio/mp4";
        }
        if (audioType == null) {
            return null;
        }
        return scanAudio(file, audioType);
    }

    private Result scanAudio(File file, String mimeType) {
        String path = file.getAbsolutePath();
        String title = null, artist = null, album = null, albumArtist = null, composer = null;
        String genre = null;
        Integer year = null, track = null;
        long duration = 0;
        try {
            AudioFile audio = AudioFileIO.read(file);
            duration = Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
            Tag tag = audio.getTag();
            if (tag != null) {
                title = first(tag, FieldKey.TITLE);
                artist = first(tag, FieldKey.ARTIST);
                album = first(tag, FieldKey.ALBUM);
                albumArtist = first(tag, FieldKey.ALBUM_ARTIST);
                composer = first(tag, FieldKey.COMPOSER);
                genre = genreName(first(tag, FieldKey.GENRE));
                year = leadingNumber(first(tag, FieldKey.YEAR));
                track = leadingNumber(first(tag, FieldKey.TRACK));
                Integer disc = leadingNumber(first(tag, FieldKey.DISC_NO));
                // As on a device: disc 2, track 5 is stored as 2005.
                if (track != null && disc != null) {
                    track = disc * 1000 + track;
                }
            }
        } catch (Exception e) {
            // Unreadable tags: the file is still listed, named after itself.
        }
        if (title == null) {
            title = baseName(file);
        }
        if (artist == null) {
            artist = MediaStore.UNKNOWN_STRING;
        }
        if (album == null) {
            // A song without an album tag goes into an album named after its folder.
            album = file.getParentFile() != null ? file.getParentFile().getName() : MediaStore.UNKNOWN_STRING;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        boolean ringtone = lower.contains("/ringtones/");
        boolean notification = lower.contains("/notifications/");
        boolean alarm = lower.contains("/alarms/");
        boolean podcast = lower.contains("/podcasts/");

        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_display_name", file.getName());
        values.put("_size", file.length());
        values.put("mime_type", mimeType);
        // Here date_added is the file's modification time, and it is rewritten on every rescan;
        // Android's MediaProvider instead stamps date_added with the current time when the row is
        // first inserted.
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("title", title);
        values.put("title_key", MediaStore.Audio.keyFor(title));
        values.put("duration", duration);
        values.put("artist_id", artistId(artist));
        values.put("composer", composer);
        String grouping = albumArtist != null ? MediaStore.Audio.keyFor(albumArtist)
                : String.valueOf(file.getParent());
        values.put("album_id", albumId(album, grouping));
        values.put("album_artist", albumArtist);
        values.put("track", track);
        values.put("year", year);
        values.put("genre", genre);
        values.put("is_ringtone", ringtone ? 1 : 0);
        values.put("is_notification", notification ? 1 : 0);
        values.put("is_alarm", alarm ? 1 : 0);
        values.put("is_podcast", podcast ? 1 : 0);
        values.put("is_music", ringtone || notification || alarm || podcast ? 0 : 1);
        long id = upsert("audio_meta", path, values);

        db.delete("audio_genres_map", "audio_id=?", new String[] { String.valueOf(id) });
        if (genre != null) {
            ContentValues map = new ContentValues();
            map.put("audio_id", id);
            map.put("genre_id", genreId(genre));
            db.insert("audio_genres_map", null, map);
        }
        return new Result(AUDIO, id, duration);
    }

    private Result scanVideo(File file, String mimeType, long[] box) {
        String path = file.getAbsolutePath();
        String title = null, artist = null, album = null;
        if (box[3] != 0) {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(file, "r");
                Tag tag = new Mp4TagReader().read(raf);
                title = first(tag, FieldKey.TITLE);
                artist = first(tag, FieldKey.ARTIST);
                album = first(tag, FieldKey.ALBUM);
            } catch (Exception e) {
                // No readable tags.
            } finally {
                closeQuietly(raf);
            }
        }
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_display_name", file.getName());
        values.put("_size", file.length());
        values.put("mime_type", mimeType);
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("datetaken", file.lastModified());
        values.put("title", title != null ? title : baseName(file));
        values.put("artist", artist != null ? artist : MediaStore.UNKNOWN_STRING);
        values.put("album", album != null ? album
                : file.getParentFile() != null ? file.getParentFile().getName() : MediaStore.UNKNOWN_STRING);
        values.put("bucket_display_name", file.getParentFile() != null ? file.getParentFile().getName() : null);
        values.put("duration", box[0]);
        if (box[1] > 0 && box[2] > 0) {
            values.put("width", box[1]);
            values.put("height", box[2]);
            values.put("resolution", box[1] + "x" + box[2]);
        }
        return new Result(VIDEO, upsert("video", path, values), box[0]);
    }

    /** Reads an .m3u: each line not starting with '#' names a song, relative to the list's folder. */
    private long scanPlaylist(File file) {
        String path = file.getAbsolutePath();
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("name", baseName(file));
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        long id = upsert("audio_playlists", path, values);
        db.delete("audio_playlists_map", "playlist_id=?", new String[] { String.valueOf(id) });
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            int order = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                long audioId = findSong(file.getParentFile(), line.replace('\\', '/'));
                if (audioId < 0) {
                    continue;
                }
                ContentValues member = new ContentValues();
                member.put("audio_id", audioId);
                member.put("playlist_id", id);
                member.put("play_order", order++);
                db.insert("audio_playlists_map", null, member);
            }
        } catch (IOException e) {
            // Whatever was read stays.
        } finally {
            closeQuietly(reader);
        }
        return id;
    }

    private long findSong(File base, String entry) {
        File named = new File(entry);
        if (!named.isAbsolute()) {
            named = new File(base, entry);
        }
        String path;
        try {
            path = named.getCanonicalPath();
        } catch (IOException e) {
            path = named.getAbsolutePath();
        }
        long id = idOf("SELECT _id FROM audio_meta WHERE _data=?", path);
        if (id < 0) {
            // Written on another device: the best guess is a song with the same file name.
            id = idOf("SELECT _id FROM audio_meta WHERE _data LIKE ? ORDER BY _id LIMIT 1",
                    "%/" + named.getName());
        }
        return id;
    }

    private long upsert(String table, String path, ContentValues values) {
        long id = idOf("SELECT _id FROM " + table + " WHERE _data=?", path);
        if (id >= 0) {
            db.update(table, values, "_id=?", new String[] { String.valueOf(id) });
            return id;
        }
        return db.insert(table, null, values);
    }

    private long artistId(String artist) {
        String key = MediaStore.Audio.keyFor(artist);
        long id = idOf("SELECT artist_id FROM artists WHERE artist_key=?", key);
        if (id < 0) {
            ContentValues values = new ContentValues();
            values.put("artist", artist);
            values.put("artist_key", key);
            id = db.insert("artists", null, values);
        }
        return id;
    }

    private long albumId(String album, String grouping) {
        String key = MediaStore.Audio.keyFor(album);
        String group = key + "\n" + grouping;
        long id = idOf("SELECT album_id FROM albums WHERE album_group=?", group);
        if (id < 0) {
            ContentValues values = new ContentValues();
            values.put("album", album);
            values.put("album_key", key);
            values.put("album_group", group);
            id = db.insert("albums", null, values);
        }
        return id;
    }

    private long genreId(String genre) {
        long id = idOf("SELECT _id FROM audio_genres WHERE name=?", genre);
        if (id < 0) {
            ContentValues values = new ContentValues();
            values.put("name", genre);
            id = db.insert("audio_genres", null, values);
        }
        return id;
    }

    private long idOf(String sql, String arg) {
        Cursor c = db.rawQuery(sql, new String[] { arg });
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    private static String first(Tag tag, FieldKey key) {
        try {
            String value = tag.getFirst(key);
            if (value != null) {
                value = value.trim();
            }
            return value == null || value.length() == 0 ? null : value;
        } catch (Exception e) {
            return null;
        }
    }

    /** ID3 may hold a genre as its number, "17" or "(17)": the name is looked up. */
    private static String genreName(String genre) {
        if (genre == null) {
            return null;
        }
        Matcher m = GENRE_NUMBER.matcher(genre);
        if (m.matches()) {
            String name = GenreTypes.getInstanceOf().getValueForId(Integer.parseInt(m.group(1)));
            return name != null ? name : genre;
        }
        return genre;
    }

    private static Integer leadingNumber(String value) {
        if (value == null) {
            return null;
        }
        Matcher m = NUMBER.matcher(value);
        if (!m.find()) {
            return null;
        }
        try {
            return Integer.valueOf(m.group());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Walks the boxes of an MP4/3GP/MOV file: returns {duration ms, width, height, has picture}
     * from moov/mvhd and the tkhd of the track whose handler is "vide".
     */
    private static long[] readMp4(File file) {
        long[] result = new long[4];
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            long moov = findBox(raf, 0, raf.length(), "moov");
            if (moov < 0) {
                return result;
            }
            long moovEnd = moov + boxSize(raf, moov);
            long mvhd = findBox(raf, moov + 8, moovEnd, "mvhd");
            if (mvhd >= 0) {
                raf.seek(mvhd + 8);
                int version = raf.readUnsignedByte();
                raf.skipBytes(3);
                long timescale, duration;
                if (version == 1) {
                    raf.skipBytes(16);
                    timescale = raf.readInt() & 0xffffffffL;
                    duration = raf.readLong();
                } else {
                    raf.skipBytes(8);
                    timescale = raf.readInt() & 0xffffffffL;
                    duration = raf.readInt() & 0xffffffffL;
                }
                if (timescale > 0) {
                    result[0] = duration * 1000 / timescale;
                }
            }
            long pos = moov + 8;
            while (pos < moovEnd) {
                long trak = findBox(raf, pos, moovEnd, "trak");
                if (trak < 0) {
                    break;
                }
                long trakEnd = trak + boxSize(raf, trak);
                long mdia = findBox(raf, trak + 8, trakEnd, "mdia");
                long hdlr = mdia < 0 ? -1 : findBox(raf, mdia + 8, mdia + boxSize(raf, mdia), "hdlr");
                if (hdlr >= 0) {
                    raf.seek(hdlr + 16);
                    byte[] type = new byte[4];
                    raf.readFully(type);
                    long tkhd = findBox(raf, trak + 8, trakEnd, "tkhd");
                    if ("vide".equals(new String(type, "ISO-8859-1")) && tkhd >= 0) {
                        raf.seek(tkhd + 8);
                        int version = raf.readUnsignedByte();
                        // Past flags, times, track id, duration, reserved, layer, group,
                        // volume and the matrix to the 16.16 fixed width and height.
                        raf.skipBytes(3 + (version == 1 ? 32 : 20) + 8 + 8 + 36);
                        result[1] = (raf.readInt() & 0xffffffffL) >> 16;
                        result[2] = (raf.readInt() & 0xffffffffL) >> 16;
                        result[3] = 1;
                        break;
                    }
                }
                pos = trakEnd;
            }
        } catch (IOException e) {
            // Not an MP4 after all: no duration, no picture.
        } finally {
            closeQuietly(raf);
        }
        return result;
    }

    private static long findBox(RandomAccessFile raf, long from, long to, String type) throws IOException {
        long pos = from;
        byte[] name = new byte[4];
        while (pos + 8 <= to) {
            long size = boxSize(raf, pos);
            raf.seek(pos + 4);
            raf.readFully(name);
            if (type.equals(new String(name, "ISO-8859-1"))) {
                return pos;
            }
            if (size < 8) {
                return -1;
            }
            pos += size;
        }
        return -1;
    }

    private static long boxSize(RandomAccessFile raf, long pos) throws IOException {
        raf.seek(pos);
        long size = raf.readInt() & 0xffffffffL;
        if (size == 1) {
            raf.seek(pos + 8);
            size = raf.readLong();
        } else if (size == 0) {
            size = raf.length() - pos;
        }
        return size;
    }

    /** Writes the first picture embedded in the song's tags to out; false if it has none. */
    static boolean writeEmbeddedArt(File song, File out) {
        try {
            Tag tag = AudioFileIO.read(song).getTag();
            Artwork art = tag != null ? tag.getFirstArtwork() : null;
            byte[] data = art != null ? art.getBinaryData() : null;
            if (data == null || data.length == 0) {
                return false;
            }
            FileOutputStream stream = new FileOutputStream(out);
            try {
                stream.write(data);
            } finally {
                stream.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A cover picture lying beside the songs: AlbumArt*.jpg, cover.jpg, folder.jpg (or .png). */
    static File folderArt(File dir) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            boolean image = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
            if (image && file.isFile() && (name.startsWith("albumart") || name.startsWith("cover.")
                    || name.startsWith("folder."))) {
                return file;
            }
        }
        return null;
    }

    static boolean isPlaylist(File file) {
        String ext = extension(file);
        // Only .m3u and .m3u8 count as playlists in this stub, whereas Android's scanner also
        // reads .pls and .wpl playlists.
        return "m3u".equals(ext) || "m3u8".equals(ext);
    }

    static String lookup(String[][] types, String ext) {
        for (String[] type : types) {
            if (type[0].equals(ext)) {
                return type[1];
            }
        }
        return null;
    }

    static String extension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Nothing to do.
            }
        }
    }
}
