/*
 * Shares web helpers: a URL encoder that post-processes URLEncoder output, and SAX parsers made
 * from one factory. The factory is configured once at class load as non-validating and
 * namespace-aware, with external entities turned off where supported.
 */
package com.lanbetor.music.utils;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public final class WebUtils {

    private static final DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss\'Z\'");
    private static final SAXParserFactory saxParserFactory;

    static {
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        saxParserFactory = SAXParserFactory.newInstance();
        saxParserFactory.setValidating(false);
        saxParserFactory.setNamespaceAware(true);
        // If the parser rejects the first feature, the second is not attempted, and the factory is
        // used as configured so far.
        try {
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignore) {
            // the parser does not support these features
        }
    }

    // URL-encodes in RFC 3986 form: space as %20, '*' as %2A, '~' left as is
    public static String encodeUrl(String url) {
        String result = url;

        try {
            result = URLEncoder.encode(url, "UTF-8");
            // URLEncoder already leaves every other character in the wanted form. Output with no
            // plus signs, asterisks or %7E is returned as is.
            if(result.indexOf("+") == -1 && result.indexOf("*") == -1 && result.indexOf("%7E") == -1) {
                return result;
            }

            StringBuilder sb = new StringBuilder();

            // Example: "a b*~" encodes to a+b*%7E and is rewritten here to a%20b%2A~.
            for(int i = 0; i < result.length(); ++i) {
                char c = result.charAt(i);
                if(c == 43) {
                    sb.append("%20");
                } else if(c == 42) {
                    sb.append("%2A");
                } else if(c == 37) {
                    // A percent escape is read ahead: %7E collapses to a tilde, and %7 with any
                    // other digit is copied whole. Any other escape copies its percent and first
                    // digit, leaving the second digit for the next pass.
                    char next = result.charAt(++i);
                    if(result.charAt(i) == 55) {
                        next = result.charAt(++i);
                        if(result.charAt(i) == 69) {
                            sb.append('~');
                        } else {
                            sb.append("%7");
                            sb.append(next);
                        }
                    } else {
                        sb.append('%');
                        sb.append(next);
                    }
                } else {
                    sb.append(c);
                }
            }

            result = sb.toString();
        } catch (Exception ignore) {
            // If encoding throws, the input is returned unchanged.
            result = url;
        }

        return result;
    }
    
    public static SAXParser getSaxParser() throws ParserConfigurationException, SAXException {
        SAXParser result;
        // The shared factory is locked while creating a parser, since SAXParserFactory is not
        // guaranteed thread-safe. Each call gets its own new parser.
        synchronized(saxParserFactory) {
            result = saxParserFactory.newSAXParser();
        }

        return result;
    }
}
