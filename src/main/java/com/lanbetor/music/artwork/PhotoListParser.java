/*
 * SAX handler for a Flickr photo list reply that reads everything from attributes, so character
 * data is ignored. The photos element supplies the pages and total strings and opens the range in
 * which photo elements count. Each photo element becomes an ArtworkSizeMap holding one
 * ArtworkImage, built in startElement and added to the list when its end tag arrives.
 * FlickrGenreArt reads the list and the two strings after parsing.
 */
package com.lanbetor.music.artwork;

import java.util.ArrayList;
import java.util.List;

import com.lanbetor.music.artwork.model.ArtworkImage;
import com.lanbetor.music.artwork.model.ArtworkSize;
import com.lanbetor.music.artwork.model.ArtworkSizeMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class PhotoListParser extends DefaultHandler {
    /*
     * ===========================================================
     * Variables
     * ===========================================================
     */

    private List          photos;
    /**
     * True between the start and end of the photos element; photo elements outside it are ignored.
     */
    private boolean       inPhotos;
    /**
     * Photo being built between its start and end tags. It stays null for a photo with no usable
     * URL, so that photo is skipped.
     */
    private ArtworkSizeMap currentPhoto;
    /**
     * Raw attribute text, null when the attribute is absent; turning it into a number is left to
     * the caller.
     */
    private String        pages;
    private String        total;

    /*
     * ===========================================================
     * Constructors
     * ===========================================================
     */

    public PhotoListParser() {
        super();
        photos = new ArrayList();
    }

    /*
     * ===========================================================
     * Methods
     * ===========================================================
     */

    private static int parseIntOrDefault(String value) {
        // Returns -1 for a null or non-numeric value, since Integer.parseInt throws
        // NumberFormatException for both.
        int i = -1;
        try {
            i = Integer.parseInt(value);
        } catch (NumberFormatException numberformatexception) {
            ;
        }
        return i;
    }

    /*
     * ===========================================================
     * Getters
     * ===========================================================
     */

    public final List getPhotos() {
        return photos;
    }

    public final String getPages() {
        return pages;
    }

    public final String getTotal() {
        return total;
    }

    /*
     * ===========================================================
     * Methods from SuperClass/Interfaces
     * ===========================================================
     */

    @Override
    public final void characters(char[] ch, int start, int length) {
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        // Only the end of a photo element adds the built entry and clears it, so the next photo
        // starts fresh.
        if (inPhotos && localName.equals("photos")) {
            inPhotos = false;
        } else if (inPhotos && localName.equals("photo")) {
            if (currentPhoto != null) {
                photos.add(currentPhoto);
                currentPhoto = null;
            }
        }
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (localName.equals("photos")) {
            inPhotos = true;
            pages = attributes.getValue("pages");
            total = attributes.getValue("total");
        } else if (inPhotos && localName.equals("photo")) {
            // Takes the first non-empty URL in the order url_s (MEDIUM), url_m (LARGE), url_o
            // (ORIGINAL), then url_t and url_sq (both SMALL), with the width and height of the
            // same suffix. For example, a photo with only url_m and url_t set is stored as LARGE
            // with width_m and height_m.
            ArtworkSize artworksize = ArtworkSize.MEDIUM;
            String url = attributes.getValue("url_s");
            String width = attributes.getValue("width_s");
            String height = attributes.getValue("height_s");
            if (url == null || url.length() == 0) {
                artworksize = ArtworkSize.LARGE;
                url = attributes.getValue("url_m");
                width = attributes.getValue("width_m");
                height = attributes.getValue("height_m");
                if (url == null || url.length() == 0) {
                    artworksize = ArtworkSize.ORIGINAL;
                    url = attributes.getValue("url_o");
                    width = attributes.getValue("width_o");
                    height = attributes.getValue("height_o");
                    if (url == null || url.length() == 0) {
                        artworksize = ArtworkSize.SMALL;
                        url = attributes.getValue("url_t");
                        width = attributes.getValue("width_t");
                        height = attributes.getValue("height_t");
                        if (url == null || url.length() == 0) {
                            artworksize = ArtworkSize.SMALL;
                            url = attributes.getValue("url_sq");
                            width = attributes.getValue("width_sq");
                            height = attributes.getValue("height_sq");
                        }
                    }
                }
            }
            // The image is stored under the size of the URL actually chosen. The title attribute
            // goes into the format field and the view count into the sample size. Width, height
            // and views each default to -1 when missing or not numeric.
            if (url != null && url.length() > 0) {
                currentPhoto = new ArtworkSizeMap();
                ArtworkImage artworkimage = new ArtworkImage();
                artworkimage.setUrl(url);
                artworkimage.setWidth(parseIntOrDefault(width));
                artworkimage.setHeight(parseIntOrDefault(height));
                artworkimage.setSize(artworksize);
                artworkimage.setFormat(attributes.getValue("title"));
                artworkimage.setSampleSize(parseIntOrDefault(attributes.getValue("views")));
                artworkimage.resetRotation();
                currentPhoto.putImage(artworksize, artworkimage);
            }
        }
    }
}
