/*
 * A SAX handler that builds one ArtworkSummary from an artist info XML document. Boolean flags
 * record which element is open (artist, similar, image, bio, tag), so that name and url are read
 * only for the main artist and each tag, and never inside the similar-artists block. Text is
 * buffered only between a start tag that sets collecting and the next end tag, which stores the
 * text and clears the buffer. The handler keeps the artist name and url, the extralarge image,
 * three bio fields and each tag's name and url. getSummary returns the summary after parsing, or
 * null if no artist element was seen.
 */
package com.lanbetor.music.artwork;

import com.lanbetor.music.artwork.model.ArtworkCredit;
import com.lanbetor.music.artwork.model.ArtworkImage;
import com.lanbetor.music.artwork.model.ArtworkLink;
import com.lanbetor.music.artwork.model.ArtworkSize;
import com.lanbetor.music.artwork.model.ArtworkSizeMap;
import com.lanbetor.music.artwork.model.ArtworkSummary;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class ArtistXmlHandler extends DefaultHandler {
    /**
     * One buffer is shared by every collected element and is emptied at the end tag that closes
     * each collection.
     */
    private StringBuilder text = new StringBuilder();
    private boolean collecting;
    
    private boolean inArtist;
    private boolean inImage;
    private boolean inSimilar;
    private boolean inBio;
    private boolean inTag;
    private ArtworkSummary summary;
    private ArtworkImage image;
    private ArtworkLink bio;
    private ArtworkCredit tag;
    
    public ArtistXmlHandler() {
    }
    
    public final ArtworkSummary getSummary() {
        return summary;
    }
    
    @Override
    public final void characters(final char[] ch, final int start, final int length) {
        if (collecting) {
            // SAX may deliver one element's text in several chunks, so chunks are appended rather
            // than replacing the buffer.
            text.append(ch, start, length);
        }
    }
    
    @Override
    public final void endElement(
            final String uri, final String localName, final String qName) {
        
        // The similar block contains nested artist elements. The !inSimilar guard here and in
        // startElement stops them from resetting inArtist or replacing the summary.
        if (!inSimilar && localName.equals("artist")) {
            inArtist = false;
        } else if (inArtist && localName.equals("similar")) {
            inSimilar = false;
        } else if (inArtist && !inSimilar && !inTag && localName.equals("name")) {
            summary.setTitle(text.toString());
        } else if (inArtist && !inSimilar && !inTag && localName.equals("url")) {
            summary.setSubtitle(text.toString());
        } else if (inArtist && !inSimilar && inImage && localName.equals("image")) {
            inImage = false;
            image.setUrl(text.toString());
            ArtworkSizeMap sizeMap = new ArtworkSizeMap();
            sizeMap.putImage(image.getSize(), image);
            summary.setSizeMap(sizeMap);
        } else if (inBio && localName.equals("published")) {
            bio.setThumbUrl(text.toString());
        } else if (inBio && localName.equals("summary")) {
            bio.setMediumUrl(text.toString());
        } else if (inBio && localName.equals("content")) {
            bio.setLargeUrl(text.toString());
        } else if (inBio && localName.equals("bio")) {
            inBio = false;
            summary.addLink(bio);
        } else if (inTag && localName.equals("name")) {
            tag.setName(text.toString());
        } else if (inTag && localName.equals("url")) {
            // A tag's url is stored as the credit's role.
            tag.setRole(text.toString());
        } else if (inTag && localName.equals("tag")) {
            inTag = false;
            summary.addCredit(tag);
        }
        
        // Clearing the buffer here makes the next collected element start empty instead of
        // carrying text from the previous one.
        if (collecting) {
            collecting = false;
            text.delete(0, text.length());
        }
    }
    
    @Override
    public final void startElement(final String uri, final String localName,
            final String qName, final Attributes attributes) {
        
        if (!inSimilar && localName.equals("artist")) {
            inArtist = true;
            summary = new ArtworkSummary();
        } else if (inArtist && localName.equals("similar")) {
            inSimilar = true;
        } else if (inArtist && !inSimilar && !inTag &&
                (localName.equals("name") || localName.equals("url"))) {
            collecting = true;
        } else if (inArtist && !inSimilar && localName.equals("image")
                && "extralarge".equals(attributes.getValue("size"))) {
            inImage = true;
            image = new ArtworkImage();
            // The XML gives no pixel dimensions, so width and height are set to -1.
            image.setWidth(-1);
            image.setHeight(-1);
            image.setSize(ArtworkSize.LARGE);
            collecting = true;
        } else if (inArtist && localName.equals("bio")) {
            inBio = true;
            bio = new ArtworkLink();
            // Each bio link has its original URL set to a fixed source label rather than a value
            // from the XML.
            bio.setOriginalUrl("Last.fm");
        } else if (inBio && (localName.equals("published") || localName.equals("summary")
                || localName.equals("content"))) {
            collecting = true;
        } else if (inArtist && localName.equals("tag")) {
            inTag = true;
            tag = new ArtworkCredit();
        } else if (inTag && (localName.equals("name") || localName.equals("url"))) {
            collecting = true;
        }
    }
}
