/*
 * Maps each ArtworkSize to at most one ArtworkImage in an EnumMap. Putting a size again replaces
 * its image, and getImage returns null for sizes that were never put.
 */
package com.lanbetor.music.artwork.model;

import java.util.EnumMap;
import java.util.Set;

/**
 * Available images keyed by size.
 */
public final class ArtworkSizeMap {

    private EnumMap images = new EnumMap(ArtworkSize.class);

    public ArtworkImage getImage(ArtworkSize sizeIn) {
        return (ArtworkImage) images.get(sizeIn);
    }

    /**
     * The returned key set is the map's live view, iterated in the order the ArtworkSize constants
     * are declared.
     */
    public Set getSizes() {
        return images.keySet();
    }

    public void putImage(ArtworkSize sizeIn, ArtworkImage imageIn) {
        images.put(sizeIn, imageIn);
    }


}
