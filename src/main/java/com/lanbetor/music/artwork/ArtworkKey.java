package com.lanbetor.music.artwork;

/**
 * What ArtLoader is asked to load: the album (and, failing that, the artist) whose art is wanted.
 * An artist id of -1 means no artist lookup, and a size of 0 or less means the configured size.
 */
public final class ArtworkKey
{

    public ArtworkKey(long albumId, String path, boolean useEmbedded)
    {
        this(albumId, -1L, null, path, useEmbedded, -1, false);
    }

    public ArtworkKey(long albumId, long artistId, String artistName, String path, boolean useEmbedded)
    {
        this(albumId, artistId, artistName, path, useEmbedded, -1, false);
    }

    public ArtworkKey(long albumId, long artistId, String artistName, String path, boolean useEmbedded, int size, boolean forceReload)
    {
        this.albumId = albumId;
        this.artistId = artistId;
        this.artistName = artistName;
        this.path = path;
        this.useEmbedded = useEmbedded;
        this.size = size;
        this.forceReload = forceReload;
    }

    public final long albumId;
    public final long artistId;
    public final String artistName;
    public final String path;
    public final boolean useEmbedded;
    public final int size;
    public final boolean forceReload;
}
