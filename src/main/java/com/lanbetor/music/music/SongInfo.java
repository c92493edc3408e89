package com.lanbetor.music.music;

/**
 * The details of one song as shown by the song details dialog, filled by
 * MusicStatsHelper.getTrackDetails. Every field is display text; a field that could not be
 * found stays null.
 */
public final class SongInfo {
    /** The file path. */
    public String data;
    /** Encoding, length, sample rate, channels, bit rate and file size. */
    public String header;
    public String title;
    public String album;
    public String artist;
    public String albumArtist;
    public String composer;
    public String genre;
    /** Track number, with the total as "3/12" when the tag has one. */
    public String track;
    /** Disc number, with the total as "1/2" when the tag has one. */
    public String disc;
    public String year;
    /** Description, size and bytes of the embedded picture, or its URL when linked. */
    public String artwork;
    public String dateAdded;
    /** The stats fields, from the music stats provider. */
    public String lastPlayed;
    public String playCount;
    public String rating;
    public String skipCount;
}
