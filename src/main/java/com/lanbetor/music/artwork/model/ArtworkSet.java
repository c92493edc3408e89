/*
 * Mutable description of one artwork set: names, title, subtitle, source, a size-keyed image map,
 * and lists of links, credits and metas. Images are looked up by size through the map. Each list
 * is created by its first add call, so the list getters return null, not an empty list, until
 * something has been added. getPrimaryName takes the first entry from the comma separated names.
 */
package com.lanbetor.music.artwork.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named collection of artwork images plus optional links, credits and meta entries.
 */
public final class ArtworkSet {

    // a comma separated group of names
    private String names;

    private String title;

    private String subtitle;

    private String source;

    /**
     * Holds the ArtworkMeta objects passed to addMeta, in the order they were added.
     */
    private List metas;

    private ArtworkSizeMap sizeMap;

    private List links;

    private List credits;

    /**
     * An instance to indicate that the set is empty
     */
    public static final ArtworkSet EMPTY = new ArtworkSet();

    /**
     * Returns null both when no map has been set and when the map has no image for that size.
     */
    public ArtworkImage findImage(ArtworkSize sizeIn) {
        return sizeMap != null ? sizeMap.getImage(sizeIn) : null;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSizeMap(ArtworkSizeMap sizeMapIn) {
        sizeMap = sizeMapIn;
    }

    /**
     * The list is created on first use, so getLinks returns null until this has been called once.
     */
    public void addLink(ArtworkLink linkIn) {
        if (links == null) {
            links = new ArrayList();
        }
        links.add(linkIn);
    }

    /**
     * As with links, getCredits returns null until the first credit is added.
     */
    public void addCredit(ArtworkCredit creditIn) {
        if (credits == null) {
            credits = new ArrayList();
        }
        credits.add(creditIn);
    }

    public void addMeta(ArtworkMeta metaIn) {
        if (metas == null) {
            metas = new ArrayList();
        }
        metas.add(metaIn);
    }

    public void setSource(String sourceIn) {
        source = sourceIn;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String titleIn) {
        title = titleIn;
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers show up in this set.
     */
    public List getLinks() {
        return links;
    }

    /**
     * Sets a comma separated group of names
     */
    public void setNames(String combo) {
        this.names = combo;
    }

    public List getCredits() {
        return credits;
    }

    public void setSubtitle(String subtitleIn) {
        subtitle = subtitleIn;
    }

    public List getMetas() {
        return metas;
    }

    /**
     * Returns null when no names were set.
     */
    public String getPrimaryName() {
        if (this.names != null) {
            // Example: "Rock,Pop" gives "Rock", and a value without a comma is returned whole; no
            // spaces are trimmed.
            int firstComma = names.indexOf(',');
            if (firstComma != -1) {
                return names.substring(0, firstComma);
            }
            return names;
        }
        return null;
    }
}
