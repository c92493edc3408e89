/*
 * Host stand-in, not part of the app: the host's stand-in for the web image search (Google), Last.fm
 * (album.getInfo, artist.getInfo) and Flickr (the group photos and the picture host), which can't be
 * reached here. A small HTTP server on the loopback address only (127.0.0.1) answers them from a folder
 * of images: an image whose name (without extension) is named by the request is found, in the formats
 * the app's parsers read; a text file beside it (the same name with .txt) is the album's wiki or the
 * artist's biography. start(folder) points the system properties lanbetor.google.base,
 * lanbetor.lastfm.base, lanbetor.flickr.base and lanbetor.flickr.static.base at it, so no real host is
 * called. The tests and the start runner start it on src/test/resources/art.
 */
package org.lanbetor.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ArtServer {

    private static final String[] PROPERTIES = { "lanbetor.google.base", "lanbetor.lastfm.base",
            "lanbetor.flickr.base", "lanbetor.flickr.static.base" };

    private final HttpServer server;
    private final File folder;
    private final String base;

    private ArtServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on a folder of pictures and points the app's web addresses at it. */
    public static ArtServer start(File folder) throws IOException {
        ArtServer s = new ArtServer(folder);
        System.setProperty("lanbetor.google.base", s.base + "google/");
        System.setProperty("lanbetor.lastfm.base", s.base + "lastfm/");
        System.setProperty("lanbetor.flickr.base", s.base + "flickr/");
        System.setProperty("lanbetor.flickr.static.base", s.base + "static/");
        return s;
    }

    public void stop() {
        for (String p : PROPERTIES) {
            System.clearProperty(p);
        }
        server.stop(0);
    }

    /** The address of a picture of the folder. */
    public String imageUrl(File image) {
        try {
            return base + "img/" + URLEncoder.encode(image.getName(), "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The pictures of the folder: its files but the texts beside them. */
    private File[] pictures() {
        return folder.listFiles((dir, name) -> !name.endsWith(".txt"));
    }

    /** The picture whose name is one of the given words, ignoring case, or null. */
    public File find(String... names) {
        File[] files = pictures();
        for (String name : names) {
            if (name == null) {
                continue;
            }
            for (File f : files) {
                String n = f.getName();
                if (n.substring(0, n.lastIndexOf('.')).equalsIgnoreCase(name.trim())) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The pictures whose names the text contains, ignoring case. */
    private List<File> named(String text) {
        List<File> found = new ArrayList<File>();
        String t = text.toLowerCase(Locale.ROOT);
        for (File f : pictures()) {
            String n = f.getName();
            if (t.contains(n.substring(0, n.lastIndexOf('.')).toLowerCase(Locale.ROOT))) {
                found.add(f);
            }
        }
        return found;
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex);
        try {
            if (path.startsWith("/img/")) {
                File f = new File(folder, path.substring("/img/".length()));
                send(ex, f.isFile() ? 200 : 404, f.getName().endsWith(".png") ? "image/png" : "image/jpeg",
                        f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
            } else if (path.startsWith("/google/search")) {
                send(ex, 200, "text/html", searchPage(q.get("q")).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/lastfm/")) {
                String xml = "album.getInfo".equalsIgnoreCase(q.get("method"))
                        ? albumInfo(q.get("artist"), q.get("album")) : artistInfo(q.get("artist"));
                send(ex, xml == null ? 404 : 200, "text/xml", lfm(xml).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/flickr/")) {
                send(ex, 200, "text/xml", photos(q.get("tags")).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/static/")) {
                // The built-in genre pictures: the file named like the path's last part.
                File f = new File(folder, path.substring(path.lastIndexOf('/') + 1));
                send(ex, f.isFile() ? 200 : 404, "image/jpeg", f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * An image search result page: a link per picture the query names (its address encoded as
     * the search site does, with its height and width), and the rest of the page.
     */
    private String searchPage(String q) throws IOException {
        StringBuilder html = new StringBuilder("<!doctype html><html><head><title>")
                .append(q).append(" - Google Search</title></head><body><div id=\"ires\">");
        for (File f : named(q == null ? "" : q)) {
            html.append("<a href=\"/imgres?imgurl=").append(URLEncoder.encode(imageUrl(f), "UTF-8"))
                    .append("&amp;imgrefurl=http://example.org/&amp;h=120&amp;w=120&amp;sz=4&amp;tbnid=x\">")
                    .append("<img src=\"x.gif\"></a>");
        }
        html.append("</div><script>");
        while (html.length() < 40000) {
            html.append("var _pad=\"0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef\";\n");
        }
        return html.append("</script></body></html>").toString();
    }

    private static String lfm(String body) {
        if (body == null) {
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"failed\">"
                    + "<error code=\"6\">The item you supplied could not be found</error></lfm>";
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"ok\">" + body + "</lfm>";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The text of the file beside a picture (its name with .txt), or null when there is none. */
    private static String textBeside(File image) {
        String n = image.getName();
        File text = new File(image.getParentFile(), n.substring(0, n.lastIndexOf('.')) + ".txt");
        try {
            return text.isFile() ? new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8).trim() : null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Last.fm's album.getInfo: the album as the request names it, its mega picture, and its text as the wiki. */
    private String albumInfo(String artist, String album) {
        File f = find(album);
        if (f == null) {
            return null;
        }
        String text = textBeside(f);
        return "<album><name>" + xml(album) + "</name><artist>" + xml(artist) + "</artist>"
                + "<image size=\"mega\">" + imageUrl(f) + "</image>"
                + (text != null ? "<wiki><content>" + xml(text) + "</content></wiki>" : "") + "</album>";
    }

    /** Last.fm's artist.getInfo: the artist as the request names it, the extralarge picture, and its text as the bio. */
    private String artistInfo(String artist) {
        File f = find(artist);
        if (f == null) {
            return null;
        }
        String text = textBeside(f);
        return "<artist><name>" + xml(artist) + "</name>"
                + "<image size=\"extralarge\">" + imageUrl(f) + "</image>"
                + (text != null ? "<bio><content>" + xml(text) + "</content></bio>" : "") + "</artist>";
    }

    /** Flickr's flickr.groups.pools.getPhotos: the pictures named by the tag. */
    private String photos(String tags) {
        List<File> found = named(tags == null ? "" : tags);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<rsp stat=\"ok\">")
                .append("<photos page=\"1\" pages=\"").append(found.isEmpty() ? 0 : 1)
                .append("\" perpage=\"10\" total=\"").append(found.size()).append("\">");
        int id = 1;
        for (File f : found) {
            String n = f.getName();
            x.append("<photo id=\"").append(id++).append("\" owner=\"1@N01\" secret=\"s\" server=\"1\" farm=\"1\" title=\"")
                    .append(xml(n.substring(0, n.lastIndexOf('.')))).append("\" ispublic=\"1\" views=\"42\" url_s=\"")
                    .append(imageUrl(f)).append("\" height_s=\"120\" width_s=\"120\" />");
        }
        return x.append("</photos></rsp>").toString();
    }
}
