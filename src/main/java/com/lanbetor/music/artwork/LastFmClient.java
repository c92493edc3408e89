/*
 * Requests album and artist info from the Last.fm web service and parses the XML reply with SAX.
 * getAlbumInfo feeds the reply to AlbumInfoHandler and getArtistInfo feeds it to ArtistXmlHandler.
 * Each method has three outcomes: a parsed object; an empty constant (EMPTY or INSTANCE) for null
 * input, a null parse result or a FileNotFoundException; and null for any other failure. Callers
 * can thus tell no data apart from a failed request.
 */
package com.lanbetor.music.artwork;

import android.util.Log;

import com.lanbetor.music.artwork.model.ArtworkSet;
import com.lanbetor.music.artwork.model.ArtworkSummary;
import com.lanbetor.music.utils.WebUtils;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;

public final class LastFmClient {
    private static final LastFmClient instance = new LastFmClient();

    /**
     * The service's base address; the system property lanbetor.lastfm.base points it at another
     * server.
     */
    private static String baseUrl() {
        return System.getProperty("lanbetor.lastfm.base", "https://ws.audioscrobbler.com/2.0/");
    }

    /**
     * query goes into the artist parameter and name into the album parameter; if either is null
     * the request is skipped and EMPTY returned.
     */
    public static final ArtworkSet getAlbumInfo(String query, String name) {
        if (query != null && name != null) {
            // Strips '<' and '>' and turns '@' into a space before encoding, e.g. "<A@B>" becomes
            // "A B".
            query = query.replace("<", "").replace(">", "").replace("@", " ");
            StringBuilder xmlBuilder = (new StringBuilder())
                    .append(baseUrl()).append("?method=album.getInfo&artist=")
                    .append(WebUtils.encodeUrl(query))
                    .append("&album=")
                    .append(WebUtils.encodeUrl(name))
                    .append("&lang=en&autocorrect=1&api_key=YOUR_LASTFM_API_KEY");

            BufferedInputStream in = null;

            ArtworkSet album;
            try {
                URL url = new URL(xmlBuilder.toString());
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(5000);
                conn.connect();
                in = new BufferedInputStream(conn.getInputStream(), 8192);
                SAXParser p = WebUtils.getSaxParser();
                AlbumInfoHandler h = new AlbumInfoHandler();
                p.parse(in, h);
                album = h.getAlbum();
                // A reply without an album element leaves getAlbum null, which is reported as
                // EMPTY rather than as a failure.
                return album == null ? ArtworkSet.EMPTY : album;
            } catch (FileNotFoundException ex) {
                // A FileNotFoundException while connecting or reading counts as no data, not as a
                // failed request.
                album = ArtworkSet.EMPTY;
                return album;
            } catch (Exception ex) {
                // Other failures, parse errors included, are logged with the artist and album and
                // end in the null return below.
                Log.e("LastFmArt", "getAlbumInfo - LastFm call failed: artist=" + query + ", album=" + name);
            } finally {
                // The stream is closed on every path once opened; a failed close is ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ex) {
                    }
                }

            }

            return null;
        } else {
            return ArtworkSet.EMPTY;
        }
    }

    /**
     * Follows the same flow and outcomes as getAlbumInfo, but the query is encoded without first
     * removing any characters.
     */
    public static final ArtworkSummary getArtistInfo(String query) {
        if (query != null) {
            StringBuilder xmlBuilder = (new StringBuilder())
                    .append(baseUrl()).append("?method=artist.getInfo&artist=")
                    .append(WebUtils.encodeUrl(query))
                    .append("&lang=en&autocorrect=1&api_key=").append("YOUR_LASTFM_API_KEY");

            BufferedInputStream in = null;

            ArtworkSummary artist;
            try {
                URL url = new URL(xmlBuilder.toString());
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(5000);
                conn.connect();
                in = new BufferedInputStream(conn.getInputStream(), 8192);
                SAXParser p = WebUtils.getSaxParser();
                ArtistXmlHandler h = new ArtistXmlHandler();
                p.parse(in, h);
                artist = h.getSummary();
                // A null summary from the handler is reported as ArtworkSummary.INSTANCE.
                return artist == null ? ArtworkSummary.INSTANCE : artist;
            } catch (FileNotFoundException ex) {
                artist = ArtworkSummary.INSTANCE;
                return artist;
            } catch (Exception ex) {
                Log.e("LastFmArt", "getArtistInfo - LastFm call failed: artist=" + query);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ex) {
                    }
                }

            }

            return null;
        } else {
            return ArtworkSummary.INSTANCE;
        }
    }

    public static LastFmClient getInstance() {
        return instance;
    }

    private LastFmClient() {
    }
}
