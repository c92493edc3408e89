/*
 * Mutable title, subtitle, size-keyed image map and link and credit lists for one artwork. Lookup
 * and add follow the same rules as ArtworkSet, but there are no names, source or metas.
 */
package com.lanbetor.music.artwork.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Title, subtitle, sized images, links and credits of an artwork.
 */
public final class ArtworkSummary {

    private ArtworkSizeMap sizeMap;

    private String title;

    private String subtitle;

    private List links;

    private List credits;

    /**
     * One shared instance; anything written through its setters is seen by every user of INSTANCE.
     */
    public static final ArtworkSummary INSTANCE = new ArtworkSummary();

    /**
     * Returns null when no map is set or when the map has no image for that size.
     */
    public ArtworkImage findImage(ArtworkSize sizeIn) {
        return sizeMap != null ? sizeMap.getImage(sizeIn) : null;
    }

    public String getTitle() {
        return title;
    }

    public void setSizeMap(ArtworkSizeMap sizeMapIn) {
        sizeMap = sizeMapIn;
    }

    /**
     * The list is created on the first add, so getLinks returns null before that.
     */
    public void addLink(ArtworkLink linkIn) {
        if (links == null) {
            links = new ArrayList();
        }
        links.add(linkIn);
    }

    /**
     * Same lazy creation as links; getCredits returns null until a credit is added.
     */
    public void addCredit(ArtworkCredit creditIn) {
        if (credits == null) {
            credits = new ArrayList();
        }
        credits.add(creditIn);
    }

    public void setTitle(String titleIn) {
        title = titleIn;
    }

    public List getLinks() {
        return links;
    }

    public void setSubtitle(String subtitleIn) {
        subtitle = subtitleIn;
    }

    public List getCredits() {
        return credits;
    }

}
