package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the remote API that the app's relay posts to, on 127.0.0.1 only. It reads the form
 * the app posts (appver, request = Base64 of the action, timetoken) and answers from the action:
 * a login with its account's name and password answers "1" with a fresh PHPSESSID cookie; an
 * action with a session it issued answers a text naming the account and the action, one with an
 * unknown session "4"; a cover answers a PNG as wide as the aid; any other action a text built from
 * its parameters. GET /image/W/H.png is a W x H PNG and /redirect/N/... redirects N times before it.
 */
public final class RelayServer implements AutoCloseable {
    public final String name;
    public final String password;
    public final HttpServer server;
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public RelayServer(String name, String password) throws IOException {
        this.name = name;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Points the app's relay at this server. */
    public RelayServer use() {
        System.setProperty("relay.url", url("/"));
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/redirect/")) {
                String[] parts = path.split("/", 4);
                int left = Integer.parseInt(parts[2]);
                exchange.getResponseHeaders().add("Location", left > 1 ? "/redirect/" + (left - 1) + "/" + parts[3] : "/" + parts[3]);
                exchange.sendResponseHeaders(302, -1);
            } else if (path.startsWith("/image/")) {
                String[] size = path.substring(7).replace(".png", "").split("/");
                reply(exchange, png(Integer.parseInt(size[0]), Integer.parseInt(size[1])));
            } else {
                reply(exchange, answer(exchange));
            }
        }
    }

    private byte[] answer(HttpExchange exchange) throws IOException {
        String request = "";
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (field.startsWith("request=")) {
                request = new String(Base64.getDecoder().decode(URLDecoder.decode(field.substring(8), StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            }
        }
        Map<String, String> action = new LinkedHashMap<>();
        for (String pair : request.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                action.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
            }
        }
        String kind = action.getOrDefault("action", "");
        if (kind.equals("login") || kind.equals("loginemail")) {
            if (!name.equals(action.get(kind.equals("login") ? "username" : "useremail")) || !password.equals(action.get("password"))) {
                return text("0");
            }
            byte[] id = new byte[18];
            random.nextBytes(id);
            String session = Base64.getUrlEncoder().withoutPadding().encodeToString(id).replace('_', '-');
            sessions.put(session, name);
            exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session + "; path=/");
            return text("1");
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            String session = cookie.replaceAll(".*PHPSESSID=([^;]*).*", "$1");
            return text(sessions.containsKey(session) ? "account " + sessions.get(session) + ": " + request : "4");
        }
        if (kind.equals("book") && "cover".equals(action.get("do"))) {
            return png(Integer.parseInt(action.get("aid")), 2);
        }
        return text("answer to " + action);
    }

    private static byte[] text(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accepted != null && accepted.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
