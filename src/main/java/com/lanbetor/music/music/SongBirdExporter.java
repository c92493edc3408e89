/*
 * Writes the stats export as an XML file of mediaitem entries named
 * exported_<timestamp>_Songbird.xml in the external LanbeTor/Stats directory. begin creates the
 * directory if needed, opens the writer and writes the opening properties element. Each writeTrack
 * appends one mediaitem, and end writes the closing element and closes the file, so the calls must
 * come in that order. Fields with no value are written as empty elements rather than left out.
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
import java.util.Date;

final class SongBirdExporter implements StatsWriter {
    private PrintWriter writer;

    public SongBirdExporter() {
        super();
    }

    @Override
    public final void begin() throws IOException {
        File exportDir = new File(Environment.getExternalStorageDirectory(),
                "/LanbeTor/Stats");
        if (!exportDir.exists()) {
            if (!exportDir.mkdirs()) {
                throw new IOException("Failed to create root dir");
            }
        }
        Date now = new Date();
        String timestamp = MusicStatsHelper.TIMESTAMP_FORMAT.format(now);
        File outfile = new File(exportDir, "exported_" + timestamp + "_Songbird.xml");
        // PrintWriter records write errors instead of throwing them, so end checks for them.
        writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outfile),
            "UTF-8"), 16384));
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        writer.println("<properties file-version=\"2.0\" write-last-played=\"true\" write-date-added=\"false\">");
    }

    /**
     * Always writes an entry and returns true; location is not part of this format and is ignored.
     */
    @Override
    public final boolean writeTrack(final String artist, final String title,
                                    final String album, final long lastPlayed,
                                    final long rating, final long playCount,
                                    final long skipCount, final String location) {
        writer.println("  <mediaitem>");
        if (lastPlayed > 0) {
            writer.print("    <last-played>");
            // Written in milliseconds as stored, with no unit conversion.
            writer.print(lastPlayed);
            writer.println("</last-played>");
        } else {
            writer.println("    <last-played/>");
        }
        if (artist != null && artist.length() > 0) {
            writer.print("    <artist>");
            writer.print(TextUtils.htmlEncode(artist));
            writer.println("</artist>");
        } else {
            writer.println("    <artist/>");
        }
        if (title != null && title.length() > 0) {
            writer.print("    <track>");
            writer.print(TextUtils.htmlEncode(title));
            writer.println("</track>");
        } else {
            writer.println("    <track/>");
        }
        if (album != null && album.length() > 0) {
            writer.print("    <album>");
            writer.print(TextUtils.htmlEncode(album));
            writer.println("</album>");
        } else {
            writer.println("    <album/>");
        }
        // Duration is always written empty.
        writer.println("    <duration/>");
        // Example: 153 gives round(3.0) = 3, and 128 gives round(2.51) = 3.
        writer.print("    <rating>");
        // Normalize rating to songbird format [0, 5]
        writer.print(Math.round(rating * 5.0f / 255.0f));
        writer.println("</rating>");
        // Zero counts are written as empty elements, which the import handler skips, so they read
        // back as 0.
        if (playCount > 0) {
            writer.print("    <play-count>");
            writer.print(playCount);
            writer.println("</play-count>");
        } else {
            writer.println("    <play-count/>");
        }
        if (skipCount > 0) {
            writer.print("    <skip-count>");
            writer.print(skipCount);
            writer.println("</skip-count>");
        } else {
            writer.println("    <skip-count/>");
        }
        writer.println("  </mediaitem>");
        return true;
    }

    @Override
    public final void end() {
        writer.println("</properties>");
        // checkError flushes the buffer and reports any earlier write error; the file is closed
        // before the exception is thrown.
        boolean failed = writer.checkError();
        writer.close();
        if (failed) {
            throw new IllegalStateException("Failed to write export file");
        }
    }

}
