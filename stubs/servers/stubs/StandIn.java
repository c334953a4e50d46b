/*
 * Every path reaches the one root context. Body fields replace query fields of the same name, and
 * a repeated key keeps its last value.
 */
package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okio.Okio;

/**
 * A plain stand-in server, used by tests: the base of the payment, ad, update and opinion
 * stand-ins. It listens on the loopback address (a free port) and hands each request's path and
 * form fields (query and urlencoded body) to answer(); a null answer is a 404.
 */
public abstract class StandIn {
    private final HttpServer server;

    protected StandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
            form.putAll(parse(Okio.buffer(Okio.source(exchange.getRequestBody())).readUtf8()));
            String answer;
            synchronized (this) {
                answer = answer(exchange.getRequestURI().getPath(), form);
            }
            byte[] bytes = (answer == null ? "" : answer).getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // An empty answer sends length -1, giving a 200 with no body; a 404 never carries one.
            exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /** Called one request at a time, holding this object's lock. */
    protected abstract String answer(String path, Map<String, String> form);

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port/" */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port() + "/";
    }

    private static Map<String, String> parse(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return form;
    }

    /** A JSON object from key, value pairs. */
    protected static String json(String... keyValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            object.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return object.toString();
    }
}
