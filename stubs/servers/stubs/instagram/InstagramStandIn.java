/*
 * handle() routes by path shape. A post folder yields the page built by page(); a file in it is
 * read whole, and a Range header on a media path cuts that to a 206 slice. HEAD gets headers with
 * Content-Length but no body. The csrf token is drawn once per server and repeats in every page.
 */
package stubs.instagram;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Interceptor;
import stubs.HostRedirect;

/**
 * A plain stand-in for Instagram's post pages, used by tests and the start command. On the
 * loopback address it serves GET /p/<shortcode>/ as a page computed from the folder
 * postsDir/<shortcode>, in the form app.instagram.media.MediaHelper's parsers read (title,
 * og:image/og:video metas, a window._sharedData script with csrf_token and
 * graphql.shortcode_media), and the post's files at /media/<shortcode>/<file>.
 * A post folder holds caption.txt (may be missing), pictures (.jpg, .jpeg, .png) and videos
 * (.mp4, each shown by the picture of the same name), plus optional empty flag files:
 * "private" (the page says "is_private":true), "no-og" (no og metas) and "no-data" (no
 * _sharedData script, so only the og tags tell the post). Several pictures make a sidecar post.
 * Media files answer a Range request with 206 and Content-Range. A missing post or file is a 404 with Instagram's "Sorry, this page isn't available." page.
 * Tests and the start command send www.instagram.com here with interceptor() on HttpHelper.client.
 */
public class InstagramStandIn {
    private static final String NOT_FOUND = "<!DOCTYPE html><html><head><title>Page Not Found \u2022 Instagram</title></head>"
            + "<body><h2>Sorry, this page isn't available.</h2></body></html>";

    private final File postsDir;
    private final HttpServer server;
    private final String csrfToken = UUID.randomUUID().toString().replace("-", "");

    public InstagramStandIn(File postsDir) throws IOException {
        this.postsDir = postsDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts serving; returns the port. */
    public int start() {
        server.start();
        return port();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port" + path, e.g. url("/p/abc/"). */
    public String url(String path) {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port() + path;
    }

    /** Sends OkHttp requests for www.instagram.com and instagram.com to this server. */
    public Interceptor interceptor() {
        Interceptor www = new HostRedirect("www.instagram.com", port());
        Interceptor bare = new HostRedirect("instagram.com", port());
        return chain -> chain.request().url().host().equals("instagram.com") ? bare.intercept(chain) : www.intercept(chain);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // "/p/<code>/" splits into "", "p", code; "/media/<code>/<file>" into "", "media", code, file.
        String[] parts = exchange.getRequestURI().getPath().split("/");
        byte[] body = null;
        String type = "text/html; charset=utf-8";
        if (parts.length == 3 && parts[1].equals("p") && new File(postsDir, parts[2]).isDirectory()) {
            body = page(parts[2]).getBytes(StandardCharsets.UTF_8);
        } else if (parts.length == 4 && parts[1].equals("media") && new File(new File(postsDir, parts[2]), parts[3]).isFile()) {
            File file = new File(new File(postsDir, parts[2]), parts[3]);
            body = Files.readAllBytes(file.toPath());
            String name = file.getName().toLowerCase();
            type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png" : "image/jpeg";
        }
        int status = body == null ? 404 : 200;
        // A media host answers "Range: bytes=a-b" or "bytes=a-" with that slice and the whole length.
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (parts.length == 4 && body != null && range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", 2);
            int from = Integer.parseInt(bounds[0]);
            int to = bounds[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(bounds[1]), body.length - 1);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            body = Arrays.copyOfRange(body, from, to + 1);
            status = 206;
        }
        if (body == null) {
            body = NOT_FOUND.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private String page(String code) throws IOException {
        File dir = new File(postsDir, code);
        File captionFile = new File(dir, "caption.txt");
        String caption = captionFile.isFile() ? new String(Files.readAllBytes(captionFile.toPath()), StandardCharsets.UTF_8).trim() : "";

        // One node per picture, in name order; a video of the same name makes it a video node.
        List<Map<String, Object>> nodes = new ArrayList<>();
        String[] names = dir.list();
        Arrays.sort(names);
        for (String name : names) {
            String lower = name.toLowerCase();
            if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
                String video = name.substring(0, name.lastIndexOf('.')) + ".mp4";
                Map<String, Object> node = new LinkedHashMap<>();
                node.put("display_url", media(code, name));
                node.put("is_video", new File(dir, video).isFile());
                if (new File(dir, video).isFile()) {
                    node.put("video_url", media(code, video));
                }
                nodes.add(node);
            }
        }

        Map<String, Object> post = new LinkedHashMap<>();
        post.put("shortcode", code);
        if (!nodes.isEmpty()) {
            post.putAll(nodes.get(0));
        }
        if (nodes.size() > 1) {
            post.put("is_video", false);
            post.remove("video_url");
            post.put("edge_sidecar_to_children", edges(nodes));
        }
        post.put("edge_media_to_caption", edges(caption.isEmpty() ? Collections.emptyList()
                : Collections.singletonList(Collections.singletonMap("text", caption))));
        post.put("owner", Collections.singletonMap("is_private", new File(dir, "private").exists()));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("config", Collections.singletonMap("csrf_token", csrfToken));
        data.put("entry_data", Collections.singletonMap("PostPage", Collections.singletonList(
                Collections.singletonMap("graphql", Collections.singletonMap("shortcode_media", post)))));

        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n<title>")
                .append(escape(caption.isEmpty() ? "Instagram post " + code : caption)).append("</title>\n");
        if (!new File(dir, "no-og").exists() && post.containsKey("display_url")) {
            html.append("<meta property=\"og:image\" content=\"").append(escape((String) post.get("display_url"))).append("\">\n");
            if (post.containsKey("video_url")) {
                html.append("<meta property=\"og:video\" content=\"").append(escape((String) post.get("video_url"))).append("\">\n");
            }
        }
        html.append("</head><body>\n");
        if (!new File(dir, "no-data").exists()) {
            // Gson writes < > = & ' as \\u escapes, so the JSON cannot end the script early.
            html.append("<script type=\"text/javascript\">window._sharedData = ").append(new Gson().toJson(data)).append(";</script>\n");
        }
        return html.append("</body></html>\n").toString();
    }

    /**
     * Media links point back at this loopback server, whereas Instagram serves post media from
     * separate CDN hosts.
     */
    private String media(String code, String file) throws IOException {
        return url("/media/" + code + "/" + URLEncoder.encode(file, "UTF-8").replace("+", "%20"));
    }

    private static Map<String, Object> edges(List<?> nodes) {
        List<Object> edges = new ArrayList<>();
        for (Object node : nodes) {
            edges.add(Collections.singletonMap("node", node));
        }
        return Collections.singletonMap("edges", edges);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
