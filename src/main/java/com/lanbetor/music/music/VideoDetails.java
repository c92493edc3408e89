package com.lanbetor.music.music;

/**
 * The details of one video as shown by the video details dialog, filled by
 * MusicStatsHelper.getVideoDetails from the media store row. Every field is display text.
 */
public final class VideoDetails {
    /** The file path. */
    public String data;
    public String title;
    public String artist;
    public String dateAdded;
    public String size;
    public String resolution;
    public String duration;
    public String language;
    public String album;
}
