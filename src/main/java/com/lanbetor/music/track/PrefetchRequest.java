package com.lanbetor.music.track;

/**
 * One request for ArtworkPrefetcher's worker: type 0 carries new rows (ids, types, artist names),
 * type 1 a new scroll center as an Integer payload.
 */
final class PrefetchRequest {
    public final int type;
    public final Object payload;
    public final Object types;
    public final Object artistNames;

    public PrefetchRequest(int type, Object payload, Object types, Object artistNames) {
        this.type = type;
        this.payload = payload;
        this.types = types;
        this.artistNames = artistNames;
    }
}
