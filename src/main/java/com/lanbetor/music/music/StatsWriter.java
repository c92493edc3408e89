/*
 * Contract for the export writers: begin opens the output, writeTrack adds one track and reports
 * whether it was written, and end finishes the file.
 */
package com.lanbetor.music.music;

import java.io.IOException;

interface StatsWriter {
    void begin() throws IOException;
    boolean writeTrack(final String artist, final String title,
                       final String album, final long lastPlayed,
                       final long rating, final long playCount,
                       final long skipCount, final String location);
    void end();
}
