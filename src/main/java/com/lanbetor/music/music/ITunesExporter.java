/*
 * Writes the stats export as a plist XML file named exported_<timestamp>_Itunes.xml in the
 * external LanbeTor/Stats directory. begin must run first: it creates the directory if needed,
 * opens the writer and writes the header and the start of the Tracks dictionary. Each writeTrack
 * then appends one track dictionary keyed by a running index, and end closes the open dictionaries
 * and the file. The exported_ prefix keeps DumpImportTask from picking the file up as an import.
 */
package com.lanbetor.music.music;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

final class ITunesExporter implements StatsWriter {

    private PrintWriter writer;
    /**
     * Pattern for the Play Date UTC value, formatted in the device's default time zone and locale.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Starts at 0 and grows only when a track is written, so keys and Track IDs stay consecutive
     * even when tracks are skipped.
     */
    private int trackIndex;

    public ITunesExporter() {
        super();
        dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy");
    }

    @Override
    public final void begin() throws IOException {
        File exportDir = new File(Environment.getExternalStorageDirectory(),
                "/LanbeTor/Stats");
        if (!exportDir.exists()) {
            // A directory that cannot be created aborts the export before any file is opened.
            if (!exportDir.mkdirs()) {
                throw new IOException("Failed to create root dir");
            }
        }
        Date now = new Date();
        String timestamp = MusicStatsHelper.TIMESTAMP_FORMAT.format(now);
        File outfile = new File(exportDir, "exported_" + timestamp + "_Itunes.xml");
        // Buffered UTF-8 writer; PrintWriter swallows IOExceptions, which end picks up through
        // checkError.
        writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outfile),
            "UTF-8"), 16384));
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        writer.println("<!DOCTYPE plist PUBLIC \"-//Apple Computer//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">");
        writer.println("<plist version=\"1.0\">");
        writer.println("  <dict>");
        writer.println("    <key>Major Version</key><integer>1</integer>");
        writer.println("    <key>Minor Version</key><integer>1</integer>");
        writer.println("    <key>Application Version</key><string>4.1.1</string>");
        writer.println("    <key>Tracks</key>");
        writer.println("    <dict>");
    }

    /**
     * Returns false and writes nothing when location is null. Null or empty title, artist and
     * album entries are left out of the track dictionary.
     */
    @Override
    public final boolean writeTrack(final String artist, final String title,
                                    final String album, final long lastPlayed,
                                    final long rating, final long playCount,
                                    final long skipCount, final String location) {
        boolean result = false;

        if (location != null) {
            writer.print("      <key>");
            writer.print(trackIndex);
            writer.println("</key>");
            writer.println("      <dict>");
            writer.print("          <key>Track ID</key><integer>");
            writer.print(trackIndex);
            writer.println("</integer>");
            if (title != null && title.length() > 0) {
                writer.print("          <key>Name</key><string>");
                writer.print(TextUtils.htmlEncode(title));
                writer.println("</string>");
            }
            if (artist != null && artist.length() > 0) {
                writer.print("          <key>Artist</key><string>");
                writer.print(TextUtils.htmlEncode(artist));
                writer.println("</string>");
            }
            if (album != null && album.length() > 0) {
                writer.print("          <key>Album</key><string>");
                writer.print(TextUtils.htmlEncode(album));
                writer.println("</string>");
            }
            if (lastPlayed > 0) {
                writer.print("          <key>Play Date</key><integer>");
                // Play Date is written in seconds, e.g. 1500000000000 ms becomes 1500000000.
                writer.print(lastPlayed / 1000L);
                writer.println("</integer>");
                writer.print("          <key>Play Date UTC</key><date>");
                writer.print(dateFormat.format(new Date(lastPlayed)));
                writer.println("</date>");
            }
            writer.print("          <key>Play Count</key><integer>");
            writer.print(playCount);
            writer.println("</integer>");
            // Example: a stored 255 gives round(100.0) = 100, and 128 gives round(50.2) = 50.
            writer.print("          <key>Rating</key><integer>");
            // Normalize rating to iTunes format [0, 100]
            writer.print(Math.round(rating / 2.55f));
            writer.println("</integer>");
            writer.print("          <key>Location</key><string>");
            writer.print(TextUtils.htmlEncode(location));
            writer.println("</string>");
            writer.println("      </dict>");
            trackIndex++;
            result = true;
        }

        return result;
    }

    @Override
    public final void end() {
        writer.println("    </dict>");
        writer.println("  </dict>");
        writer.println("</plist>");
        // checkError flushes the buffer and reports any earlier write error; the file is closed
        // before the exception is thrown.
        boolean failed = writer.checkError();
        writer.close();
        if (failed) {
            throw new IllegalStateException("Failed to write export file");
        }
    }

}
