/*
 * Queries the Flickr groups.pools.getPhotos REST method for photos tagged with a genre and turns
 * the XML reply into a PhotoPager. fetchPhotosPage serves both the first request, which builds a
 * new pager from the reply's totals, and later page loads. For those, PhotoPager.loadPage passes
 * itself in so the page's photos are stored into it. Any failure in the request or the parse is
 * logged and gives null.
 */
package com.lanbetor.music.artwork;

import android.util.Log;

import com.lanbetor.music.AlbumInfoResult;
import com.lanbetor.music.utils.WebUtils;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.xml.parsers.SAXParser;

public final class FlickrGenreArt {

    static final FlickrGenreArt instance = new FlickrGenreArt();

    private FlickrGenreArt() {
    }

    public static AlbumInfoResult fetchGenreArt(String genreName) {
        // Requests page 1 with 10 photos per page and no existing pager.
        return fetchPhotosPage(genreName, 1, 10, null);
    }

    static AlbumInfoResult fetchPhotosPage(String name, int page, int count, PhotoPager photopager) {
        // A null name, a page below 1, or a page past an existing pager's page count returns null
        // without any network call.
        if (name != null && page > 0 && (photopager == null || page <= photopager.getPageCount())) {
            StringBuilder stringbuilder = new StringBuilder(256);
            // The system property lanbetor.flickr.base points the request at another server.
            stringbuilder.append(System.getProperty("lanbetor.flickr.base", "https://api.flickr.com/services/rest/"));
            stringbuilder.append("?method=flickr.groups.pools.getPhotos");
            stringbuilder.append("&group_id=").append("908425%40N22");
            // An empty name sends no tags parameter at all.
            if (name != null && !"".equals(name)) {
                stringbuilder.append("&tags=").append(WebUtils.encodeUrl(name));
            }
            stringbuilder.append("&extras=o_dims%2C+url_sq%2C+url_t%2C+url_s%2C+url_m%2C+url_o%2C+views");
            stringbuilder.append("&per_page=").append(count).append("&page=").append(page);
            stringbuilder.append("&api_key=").append("YOUR_FLICKR_API_KEY");
            String requestUrl = stringbuilder.toString();
            BufferedInputStream bufferedinputstream = null;
            try {
                URL url = new URL(requestUrl);
                URLConnection urlconnection = url.openConnection();
                urlconnection.setConnectTimeout(5000);
                urlconnection.connect();
                bufferedinputstream = new BufferedInputStream(urlconnection.getInputStream(), 8192);
                SAXParser saxparser = WebUtils.getSaxParser();
                PhotoListParser photolistparser = new PhotoListParser();
                // While the stream is parsed, the handler collects the photos and the pages and
                // total attributes.
                saxparser.parse(bufferedinputstream, photolistparser);
                PhotoPager result;
                if (photopager == null) {
                    int total;
                    int pages;
                    // Missing or non-numeric totals throw NumberFormatException. The fallback then
                    // treats the parsed photos as one page: 7 photos give total 7 and 1 page, and
                    // none gives 0 pages.
                    try {
                        total = Integer.parseInt(photolistparser.getTotal());
                        pages = Integer.parseInt(photolistparser.getPages());
                    } catch (NumberFormatException numberformatexception) {
                        total = 0;
                        pages = 0;
                        List list = photolistparser.getPhotos();
                        if (list != null) {
                            total = list.size();
                        }
                        if (total > 0) {
                            pages = 1;
                        }
                    }
                    result = new PhotoPager(total, pages, name, count);
                } else {
                    result = photopager;
                }
                // A pager with no pages stores nothing. storePage needs a current page, so
                // goToPage runs first, and a requested page beyond the new pager's count is stored
                // as page 1.
                if (result.getPageCount() > 0) {
                    if (page <= result.getPageCount()) {
                        result.goToPage(page);
                        result.storePage(photolistparser.getPhotos());
                    } else {
                        result.goToPage(1);
                        result.storePage(photolistparser.getPhotos());
                    }
                }
                return result;
            } catch (Exception exception) {
                Log.e("FlickrArt", (new StringBuilder()).append("getGenreArt - Flickr call failed: tag=").append(name).append(",page=").append(page).toString(), exception);
                return null;
            } finally {
                // The stream is closed on both success and failure; a failing close is ignored.
                if (bufferedinputstream != null) {
                    try {
                        bufferedinputstream.close();
                    } catch (Exception closeException) {
                    }
                }
            }
        } else {
            return null;
        }
    }

    /**
     * FlickrGenreArt holds no state, and this single instance only gives access to its static
     * methods.
     */
    public static FlickrGenreArt getInstance() {
        return instance;
    }
}
