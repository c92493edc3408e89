package com.lanbetor.music.music;

import java.io.File;

import org.xml.sax.helpers.DefaultHandler;

/** Simple struct for a file and an XML handler. */
final class FileAndHandler {
    /**
     * Both fields are final, so a pair never changes after construction. Null values are not
     * rejected.
     */
    public final File file;
    public final DefaultHandler handler;

    public FileAndHandler(File fileValue, DefaultHandler handlerValue) {
        file = fileValue;
        handler = handlerValue;
    }
}
