/*
 * SAX handler that reads track entries from a plist dump and hands each one to DumpImportTask. The
 * text of a key element arms one flag for the field it names. The next string or integer element
 * of the matching type then fills that field and clears the flag. Each dict start resets the
 * per-track fields, and a dict end passes the collected values to addTrackOperations and reports
 * the running track count.
 */
package com.lanbetor.music.music;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class ITunesPlistHandler extends DefaultHandler {
    /**
     * Set by startElement for keys and armed values; characters appends only while it is true, and
     * endElement clears it and empties the buffer.
     */
    private boolean inText;
    private StringBuilder text;

    /**
     * A single flag, not a depth: each dict start sets it and the first dict end after that clears
     * it.
     */
    private boolean inDict;
    private boolean inName;
    private boolean inAlbum;
    private boolean inArtist;
    private boolean inPlayDate;
    private boolean inPlayCount;
    private boolean inRating;
    private boolean inLocation;

    private long playDate;
    private String artist;
    private String album;
    private String name;
    private int playCount;
    /**
     * Never set from the dump, so it stays 0 for every track.
     */
    private int skipCount;
    private int rating;
    private String location;
    private int trackCount;

    private DumpImportTask importer;

    public ITunesPlistHandler(DumpImportTask importer) {
        super();
        this.importer = importer;
        text = new StringBuilder();
    }

    @Override
    public final void characters(char[] ch, int start, int len) {
        if (inText) {
            text.append(ch, start, len);
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        // The key text selects which field the next value element fills; other keys arm nothing,
        // so their values are ignored.
        if (localName.equals("key")) {
            String key = text.toString();
            if (key.equals("Name")) {
                inName = true;
            } else if (key.equals("Artist")) {
                inArtist = true;
            } else if (key.equals("Album")) {
                inAlbum = true;
            } else if (key.equals("Play Date")) {
                inPlayDate = true;
            } else if (key.equals("Play Count")) {
                inPlayCount = true;
            } else if (key.equals("Rating")) {
                inRating = true;
            } else if (key.equals("Location")) {
                inLocation = true;
            }
        } else if (inName && localName.equals("string")) {
            inName = false;
            name = text.toString();
        } else if (inAlbum && localName.equals("string")) {
            inAlbum = false;
            album = text.toString();
        } else if (inArtist && localName.equals("string")) {
            inArtist = false;
            artist = text.toString();
        } else if (inLocation && localName.equals("string")) {
            inLocation = false;
            location = text.toString();
        } else if (inPlayCount && localName.equals("integer")) {
            inPlayCount = false;
            try {
                // A malformed number is ignored, and the field keeps its reset value of 0.
                playCount = Integer.valueOf(text.toString());
            } catch (Exception ignored) {
            }
        } else if (inRating && localName.equals("integer")) {
            inRating = false;
            // Example: 80 becomes round(204.0) = 204; a malformed value leaves rating at 0.
            try {
                // iTunes ratings are in the range [0, 100]. Normalize to [0, 255]
                rating = Math.round(2.55f * Integer.valueOf(text.toString()));
            } catch (Exception ignored) {
            }
        } else if (inPlayDate && localName.equals("integer")) {
            inPlayDate = false;
            try {
                // The multiply is done in long, so 1500000000 seconds becomes 1500000000000 ms
                // without overflow.
                playDate = Integer.valueOf(text.toString()) * 1000L;
            } catch (Exception ignored) {
            }
        } else if (inDict && localName.equals("dict")) {
            inDict = false;
            if (album != null || artist != null || album != null) {
                // location is passed through and stored with each insert.
                importer.addTrackOperations(name, artist, album, playDate,
                        rating, playCount, skipCount, location);
                trackCount++;
                importer.reportProgress(trackCount);
            }
        }
        // Runs after every element end, so buffered text never carries over into the next element.
        if (inText) {
            text.delete(0, text.length());
            inText = false;
        }
    }

    @Override
    public final void startElement(String uri, String localName, String qName,
            Attributes attributes) {
        // Reset here so a track that lacks some keys does not inherit the previous track's values.
        if (localName.equals("dict")) {
            inDict = true;
            playDate = 0;
            artist = null;
            album = null;
            name = null;
            playCount = 0;
            skipCount = 0;
            rating = 0;
            location = null;
        } else if (localName.equals("key")) {
            inText = true;
        } else if (inName && localName.equals("string")) {
            inText = true;
        } else if (inAlbum && localName.equals("string")) {
            inText = true;
        } else if (inArtist && localName.equals("string")) {
            inText = true;
        } else if (inPlayCount && localName.equals("integer")) {
            inText = true;
        } else if (inRating && localName.equals("integer")) {
            inText = true;
        } else if (inPlayDate && localName.equals("integer")) {
            inText = true;
        } else if (inLocation && localName.equals("string")) {
            inText = true;
        }
    }

}
