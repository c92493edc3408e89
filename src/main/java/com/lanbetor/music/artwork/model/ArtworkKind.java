/*
 * Int constants for ArtworkImage's kind field; the protected constructor allows instances only
 * within this package.
 */
package com.lanbetor.music.artwork.model;

/**
 * Kinds of artwork, as int constants.
 */
public final class ArtworkKind {
    public static final int KIND_PRIMARY = 1;

    public static final int KIND_SECONDARY = 2;

    protected ArtworkKind() {
    }

    private static final int[] KIND_VALUES = new int[]{
            KIND_PRIMARY,
            KIND_SECONDARY
    };
}
