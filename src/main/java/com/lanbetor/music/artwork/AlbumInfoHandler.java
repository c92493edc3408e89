/*
 * Builds an ArtworkSet from an album XML response as a SAX handler. startElement raises flags for
 * the album, its wiki, tags, tracks, track artist and mega-size image, and sets collectingText for
 * elements whose text is wanted. characters fills textBuffer only while collecting. endElement
 * hands the buffered text to the setter that matches the element and the open flags, then clears
 * the buffer. The wiki link, tag credit and track meta are each created at their start tag and
 * attached to the album at their end tag.
 */
package com.lanbetor.music.artwork;

import com.lanbetor.music.artwork.model.ArtworkCredit;
import com.lanbetor.music.artwork.model.ArtworkImage;
import com.lanbetor.music.artwork.model.ArtworkLink;
import com.lanbetor.music.artwork.model.ArtworkMeta;
import com.lanbetor.music.artwork.model.ArtworkSet;
import com.lanbetor.music.artwork.model.ArtworkSizeMap;
import com.lanbetor.music.artwork.model.ArtworkSize;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class AlbumInfoHandler extends DefaultHandler {
    /**
     * Created fresh at each album start tag; stays null when the document has no album element, so
     * getAlbum then returns null.
     */
    private ArtworkSet album;
    private StringBuilder textBuffer;
    /**
     * Set by startElement only for elements whose text is kept, and cleared together with the
     * buffer at the next end tag, so text from unwanted elements never accumulates.
     */
    private boolean collectingText;
    private boolean inWiki;
    private boolean inAlbum;
    private boolean inTag;
    /**
     * While set, album-level name, artist and url end tags are not taken, so track values don't
     * overwrite album ones.
     */
    private boolean inTrack;
    /**
     * Set inside a track's artist element so that its nested name and url stay out of the track's
     * value and type.
     */
    private boolean inTrackArtist;
    private boolean inImage;
    private ArtworkLink wiki;
    private ArtworkMeta currentTrack;
    private ArtworkCredit tag;
    private ArtworkImage currentImage;

    public AlbumInfoHandler() {
        this.textBuffer = new StringBuilder();
    }

    public final ArtworkSet getAlbum() {
        return this.album;
    }

    @Override
    public final void characters(char[] arr, int start, int len) {
        if (this.collectingText) {
            this.textBuffer.append(arr, start, len);
        }
    }

    @Override
    public final void endElement(String elemName, String localName, String qName) {
        // The first matching branch wins, so the album-level checks carry !inTrack and !inTag
        // guards that leave the later track and tag branches their own name, url and artist
        // elements.
        if (localName.equals("album")) {
            this.inAlbum = false;
        } else if (this.inAlbum && localName.equals("releasedate")) {
            // Only the release date is trimmed; every other value keeps its whitespace as
            // received.
            album.setNames(this.textBuffer.toString().trim());
        } else if (this.inAlbum && !this.inTrack && !this.inTag && localName.equals("name")) {
            this.album.setSubtitle(this.textBuffer.toString());
        } else if (this.inAlbum && !this.inTrack && localName.equals("artist")) {
            album.setTitle(this.textBuffer.toString());
        } else if (this.inAlbum && !this.inTrack && !this.inTag && localName.equals("url")) {
            album.setSource(this.textBuffer.toString());
        } else if (this.inAlbum && this.inImage && localName.equals("image")) {
            this.inImage = false;
            this.currentImage.setUrl(this.textBuffer.toString());
            ArtworkSizeMap map = new ArtworkSizeMap();
            map.putImage(currentImage.getSize(), currentImage);
            this.album.setSizeMap(map);
        } else if (this.inWiki && localName.equals("published")) {
            this.wiki.setThumbUrl(this.textBuffer.toString());
        } else if (this.inWiki && localName.equals("summary")) {
            this.wiki.setMediumUrl(this.textBuffer.toString());
        } else if (this.inWiki && localName.equals("content")) {
            this.wiki.setLargeUrl(this.textBuffer.toString());
        } else if (this.inWiki && localName.equals("wiki")) {
            this.inWiki = false;
            this.album.addLink(this.wiki);
        } else if (this.inTag && localName.equals("name")) {
            this.tag.setName(this.textBuffer.toString());
        } else if (this.inTag && localName.equals("url")) {
            this.tag.setRole(this.textBuffer.toString());
        } else if (this.inTag && localName.equals("tag")) {
            this.inTag = false;
            this.album.addCredit(this.tag);
        } else if (this.inTrack && localName.equals("track")) {
            this.inTrack = false;
            this.album.addMeta(this.currentTrack);
        } else if (this.inTrackArtist && localName.equals("artist")) {
            this.inTrackArtist = false;
        } else if (this.inTrack && !this.inTrackArtist && localName.equals("name")) {
            this.currentTrack.setValue(this.textBuffer.toString());
        } else if (this.inTrack && !this.inTrackArtist && localName.equals("duration")) {
            this.currentTrack.setLabel(this.textBuffer.toString());
        } else if (this.inTrack && !this.inTrackArtist && localName.equals("url")) {
            this.currentTrack.setType(this.textBuffer.toString());
        }

        // Clearing happens after the dispatch above, so the branch that ran has read the full text
        // of the element that just ended.
        if (this.collectingText) {
            this.collectingText = false;
            this.textBuffer.delete(0, this.textBuffer.length());
        }

    }

    @Override
    public final void startElement(String elemName, String localName, String qName, Attributes attrs) {
        if (localName.equals("album")) {
            this.inAlbum = true;
            this.album = new ArtworkSet();
        } else if (this.inAlbum && !this.inTag && !this.inTrack && (localName.equals("name") || localName.equals("url") || localName.equals("artist") || localName.equals("releasedate"))) {
            this.collectingText = true;
        } else if (this.inAlbum && localName.equals("image") && "mega".equals(attrs.getValue("size"))) {
            this.inImage = true;
            this.currentImage = new ArtworkImage();
            // The handler reads no dimensions for this image, so width and height are both set to
            // -1.
            this.currentImage.setWidth(-1);
            this.currentImage.setHeight(-1);
            this.currentImage.setSize(ArtworkSize.LARGE);
            this.collectingText = true;
        } else if (this.inAlbum && localName.equals("wiki")) {
            this.inWiki = true;
            this.wiki = new ArtworkLink();
            this.wiki.setOriginalUrl("Last.fm");
        } else if (this.inWiki && (localName.equals("published") || localName.equals("summary") || localName.equals("content"))) {
            this.collectingText = true;
        } else if (this.inAlbum && localName.equals("track")) {
            this.inTrack = true;
            this.currentTrack = new ArtworkMeta();
            // The rank attribute becomes the track's key, or null when absent.
            this.currentTrack.setKey(attrs.getValue("rank"));
        } else if (this.inTrack && !this.inTrackArtist && (localName.equals("name") || localName.equals("duration") || localName.equals("url"))) {
            this.collectingText = true;
        } else if (this.inTrack && localName.equals("artist")) {
            this.inTrackArtist = true;
        } else if (this.inAlbum && localName.equals("tag")) {
            this.inTag = true;
            this.tag = new ArtworkCredit();
        } else if (this.inTag && (localName.equals("name") || localName.equals("url"))) {
            this.collectingText = true;
        }

    }
}
