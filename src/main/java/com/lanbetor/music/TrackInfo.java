package com.lanbetor.music;

final class TrackInfo
{
    public TrackSource service;
    public long artistId;
    public String album;
    public long albumId;
    public String artist;
    public String path;
    public String genre;
    public long id;
    public long duration;
    public String title;

    private TrackInfo() {
    }

    /**
     * The byte is ignored; it only makes the private constructor reachable in this package.
     */
    TrackInfo(byte marker) {
        this();
    }
}
