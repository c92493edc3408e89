/*
 * SAX handler that reads mediaitem entries from an XML dump and passes each one to DumpImportTask.
 * A mediaitem start resets the per-item fields, and every other element start after it turns on
 * text buffering. The matching end parses the buffered text into the field named by the element. A
 * mediaitem end hands the fields to addTrackOperations with no location and reports the running
 * item count.
 */
package com.lanbetor.music.music;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class SongBirdXmlHandler extends DefaultHandler {
    /**
     * Set at the first mediaitem start and never cleared afterward.
     */
    private boolean inItem;
    private long lastPlayed;
    private String artist;
    private String track;
    private String album;
    private int playCount;
    private int skipCount;
    private int rating;
    private boolean inText;
    private StringBuilder text;
    private DumpImportTask importer;
    private int itemCount;

    public SongBirdXmlHandler(DumpImportTask importer) {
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
        if (inItem) {
            if (inText) {
                inText = false;
                // Empty elements such as <rating/> leave the field at its reset value.
                if (text.length() > 0) {
                    // A malformed number is logged and the field keeps its reset value; parsing
                    // continues with the next element.
                    try {
                        if (localName.equals("last-played")) {
                            lastPlayed = Long.valueOf(text.toString());
                        } else if (localName.equals("artist")) {
                            artist = text.toString();
                        } else if (localName.equals("track")) {
                            track = text.toString();
                        } else if (localName.equals("album")) {
                            album = text.toString();
                        } else if (localName.equals("rating")) {
                            // Songbird ratings are in the range [0, 5]. Normalize to [0, 255]
                            rating = (Byte.valueOf(text.toString()) * 255) / 5;
                        } else if (localName.equals("play-count")) {
                            playCount = Integer.valueOf(text.toString());
                        } else if (localName.equals("skip-count")) {
                            skipCount = Integer.valueOf(text.toString());
                        }
                    } catch (Exception e) {
                        Log.e("SongBirdHandler", "Failed to parse: " + text.toString(), e);
                    }
                    // Cleared only when text was buffered, since an empty buffer needs no reset.
                    text.delete(0, text.length());
                }
            } else if (localName.equals("mediaitem")) {
                if ((album != null) || (artist != null) || (album != null)) {
                    // location is null because this format carries none, so the inserted rows
                    // store a null location.
                    importer.addTrackOperations(track, artist, album,
                            lastPlayed, rating, playCount, skipCount, null);
                    itemCount++;
                    importer.reportProgress(itemCount);
                }
            }
        }
    }

    @Override
    public final void startElement(String uri, String localName, String qName,
            Attributes attributes) {
        if (localName.equals("mediaitem")) {
            // Reset per item so a missing element does not reuse the previous item's value.
            inItem = true;
            lastPlayed = 0;
            artist = null;
            album = null;
            track = null;
            playCount = 0;
            skipCount = 0;
            rating = 0;
        } else if (inItem) {
            // Every child element of an item is buffered, including unknown ones, whose text is
            // dropped at their end.
            inText = true;
        }
    }

}
