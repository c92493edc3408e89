package com.lanbetor.music.music;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the date text of a YEAR tag field that is more than a plain year. The patterns are the
 * ID3v2.4 timestamp forms, from the most to the least precise.
 */
final class TagDateParser {

    private static final String[] PATTERNS = {
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd'T'HH:mm",
        "yyyy-MM-dd'T'HH",
        "yyyy-MM-dd",
        "yyyy-MM",
    };

    private TagDateParser() {
    }

    /**
     * @return the date of the first pattern that reads the whole text, or null if none does
     */
    static Date parse(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        for (int i = 0; i < PATTERNS.length; i++) {
            SimpleDateFormat format = new SimpleDateFormat(PATTERNS[i]);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(value, position);
            if (date != null && position.getIndex() == value.length()) {
                return date;
            }
        }
        return null;
    }
}
