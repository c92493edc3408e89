/*
 * Holds one link as urls at four sizes (thumb, medium, large and original), each set separately.
 * Only the large url has a getter.
 */
package com.lanbetor.music.artwork.model;

/**
 * A link to a related resource, given as urls of several sizes.
 */
public final class ArtworkLink {

    private String thumbUrl;

    private String mediumUrl;

    private String largeUrl;

    private String originalUrl;

    /**
     * Null until setLargeUrl is called.
     */
    public String getLargeUrl() {
        return largeUrl;
    }

    public void setLargeUrl(String largeUrlIn) {
        largeUrl = largeUrlIn;
    }

    public void setMediumUrl(String mediumUrlIn) {
        mediumUrl = mediumUrlIn;
    }

    public void setThumbUrl(String thumbUrlIn) {
        thumbUrl = thumbUrlIn;
    }

    public void setOriginalUrl(String driectUrl) {
        this.originalUrl = driectUrl;
    }
}
