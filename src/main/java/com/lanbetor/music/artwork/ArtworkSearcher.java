/*
 * Runs an image search on a web search page and scrapes image results from its HTML. searchArtwork
 * builds the query url and streams the response in 32768-char reads into a rolling buffer. From
 * each "imgurl=" value it takes the image url and the "h=" and "w=" values that follow it, and
 * keeps the images that pass the filters. The results are wrapped in a ListPager of pageSize items
 * opened at page 1. Null is returned for a null or empty query and for any failure during the
 * request or parsing.
 */
package com.lanbetor.music.artwork;

import android.util.Log;

import com.lanbetor.music.AlbumInfoResult;
import com.lanbetor.music.artwork.model.ArtworkImage;
import com.lanbetor.music.artwork.model.ArtworkKind;
import com.lanbetor.music.artwork.model.ArtworkSize;
import com.lanbetor.music.utils.WebUtils;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public final class ArtworkSearcher {
    /**
     * The single instance handed out by getInstance; searchArtwork itself is static and needs
     * none.
     */
    private static final ArtworkSearcher instance = new ArtworkSearcher();

    /**
     * The search site's base address; the system property lanbetor.google.base points it at
     * another server.
     */
    private static String baseUrl() {
        return System.getProperty("lanbetor.google.base", "https://www.google.com/");
    }

    /**
     * A pageSize of 0 makes ListPager throw ArithmeticException, which the catch below turns into
     * a logged null result.
     */
    public static final AlbumInfoResult searchArtwork(String query, int pageSize, boolean square, int maxDimension) {
        if (query != null && query.length() != 0) {
            StringBuilder queryBuilder = (new StringBuilder())
                    .append(baseUrl()).append("search?hl=en&q=")
                    .append(WebUtils.encodeUrl(query))
                    .append("&tbm=isch&tbs=isz:m");

            // When square is requested, ",iar:s" is appended to the same tbs parameter.
            if (square) {
                queryBuilder.append(",iar:s");
            }

            HttpURLConnection conn = null;

            try {
                URL url = new URL(queryBuilder.toString());
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:25.0) Gecko/20100101 Firefox/25.0");
                conn.setInstanceFollowRedirects(true);
                // Connect timeout 5 s, read timeout 10 s; either timeout throws and ends in the
                // null return.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                conn.connect();
                // Without a charset argument, InputStreamReader decodes with the platform default
                // charset.
                InputStreamReader reader = new InputStreamReader(conn.getInputStream());
                List results = new ArrayList();
                StringBuilder html = new StringBuilder();
                int position = 0;
                char[] buffer = new char[32768];
                boolean eof = false;

                while (true) {
                    int read;
                    // eof is tested at the top of the next iteration, so the final parse pass with
                    // eof true runs before the pager is returned.
                    if (eof) {
                        ListPager pager = new ListPager(results, pageSize);
                        // With no results pageCount is 0, so the pager stays at page 0 and
                        // getResults on it would throw IllegalStateException.
                        if (pager.getPageCount() > 0) {
                            pager.goToPage(1);
                        }

                        return pager;
                    }
                    // At end of stream read becomes 0, so the append below adds nothing and the
                    // last pass parses what is left in the buffer.
                    if ((read = reader.read(buffer, 0, buffer.length)) == -1) {
                        eof = true;
                        read = 0;
                    }

                    html.append(buffer, 0, read);
                    // Parse only once enough of the page is buffered or the stream has ended; matches past the limit wait for the next read
                    if (eof || html.length() >= 30720) {
                        // Example: with 30720 chars buffered and the stream still open, limit is
                        // 28672, so matches starting in the final 2048 chars wait for a later pass
                        // with more text after them.
                        int limit = eof ? html.length() : html.length() - 2048;
                        // position is one past the last match taken, so a rescan after more text
                        // arrives skips matches already handled.
                        int index = html.indexOf("imgurl=", position);

                        while (index != -1 && index < limit) {
                            // A url runs from after "imgurl=" up to the next "&amp;". Without that
                            // terminator, no further matches are taken in this pass.
                            int end = html.indexOf("&amp;", index);
                            // Set before any rejection, so this match is never taken again, even
                            // when the image is not kept.
                            position = index + 1;
                            if (end != -1) {
                                String imageUrl = html.substring(index + "imgurl=".length(), end);
                                if (imageUrl.length() > 0) {
                                    ArtworkImage image = new ArtworkImage();
                                    // Anything after the first ".jpg" is cut, e.g. "a.jpg%3Fw%3D1"
                                    // becomes "a.jpg". ".png" is checked only when no ".jpg"
                                    // occurs, and a url ending exactly in the extension is left as
                                    // is.
                                    int jpg = imageUrl.indexOf(".jpg");
                                    if (jpg != -1) {
                                        if (jpg + 4 < imageUrl.length()) {
                                            imageUrl = imageUrl.substring(0, jpg + 4);
                                        }
                                    } else {
                                        int png = imageUrl.indexOf(".png");
                                        if (png != -1 && png + 4 < imageUrl.length()) {
                                            imageUrl = imageUrl.substring(0, png + 4);
                                        }
                                    }

                                    try {
                                        // URLDecoder.decode turns percent escapes back into
                                        // characters and '+' into spaces.
                                        image.setUrl(URLDecoder.decode(imageUrl));
                                    } catch (Exception ex) {
                                        // Undecodable url: skip to the next match
                                        index = html.indexOf("imgurl=", index + 1);
                                        continue;
                                    }

                                    image.setKind(ArtworkKind.KIND_PRIMARY);
                                    image.setSize(ArtworkSize.MEDIUM);

                                    dimensions:
                                    {
                                        // Height and width come from the "h=" and "w=" values
                                        // after the url, each ending at the next "&amp;". A value
                                        // that does not parse stays 0. If a marker is missing, the
                                        // image keeps its unset dimension and scanning resumes at
                                        // the next "imgurl=".
                                        int height = html.indexOf("h=", end);
                                        if (height == -1) {
                                            index = html.indexOf("imgurl=", end);
                                            break dimensions;
                                        }

                                        end = html.indexOf("&amp;", height);
                                        if (end == -1) {
                                            index = html.indexOf("imgurl=", height);
                                            break dimensions;
                                        }

                                        int h = 0;

                                        try {
                                            h = Integer.parseInt(html.substring(height + 2, end));
                                        } catch (Exception ex) {
                                        }

                                        image.setHeight(h);
                                        height = html.indexOf("w=", end);
                                        if (height == -1) {
                                            index = html.indexOf("imgurl=", end);
                                            break dimensions;
                                        }

                                        end = html.indexOf("&amp;", height);
                                        if (end == -1) {
                                            index = html.indexOf("imgurl=", height);
                                            break dimensions;
                                        }

                                        int w = 0;

                                        try {
                                            w = Integer.parseInt(html.substring(height + 2, end));
                                        } catch (Exception ex) {
                                        }

                                        image.setWidth(w);
                                        index = html.indexOf("imgurl=", end);
                                    }

                                    // Kept only if the url does not start with "https" and both
                                    // dimensions are at most maxDimension; an h or w value that
                                    // did not parse is 0 and passes the size check.
                                    if (!image.getUrl().startsWith("https") && image.getWidth() <= maxDimension && image.getHeight() <= maxDimension) {
                                        results.add(image);
                                    }
                                } else {
                                    // An empty url is dropped, and the search resumes after its
                                    // terminator.
                                    index = html.indexOf("imgurl=", end);
                                }
                            } else {
                                index = -1;
                            }
                        }

                        // Keep the last 2048 characters so a match split across reads is not lost
                        int removed = Math.max(0, html.length() - 2048);
                        // Example: after a pass over 30720 chars, removed is 28672, so a position
                        // of 29000 becomes 328 and one of 100 becomes 0.
                        html.delete(0, removed);
                        if (position > removed) {
                            position -= removed;
                        } else {
                            position = 0;
                        }
                    }
                }
            } catch (Exception ex) {
                // Failures are logged with the query and lead to the null return once the
                // connection is closed.
                Log.e("GoogleArt", "getArtFromText - Google call failed: " + query, ex);
            } finally {
                // Runs on every path, including the successful return from inside the read loop.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return null;
        } else {
            return null;
        }
    }

    public static ArtworkSearcher getInstance() {
        return instance;
    }

    private ArtworkSearcher() {
    }

}
