package com.lanbetor.music.artwork.model;

/**
 * A size indicator, used as the key for looking up images.
 */
public enum ArtworkSize {

    /**
     * The declaration order is the order in which ArtworkSizeMap.getSizes returns sizes.
     */
    SMALL,

    MEDIUM,

    LARGE,

    SQUARE,

    ORIGINAL
}
