/*
 * Stand-in for the servers the app talks to: the content API (pages, programme guide, device and
 * push token registration, analytics) and the music API (radio tracks, podcast episodes, listening
 * logs). One small HTTP server on this machine; the app's settings point at it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public final class StubServer {

    /** The port the app's settings name. */
    public static final int PORT = 8089;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    /** Every request received, as "METHOD /path?query body", in order. */
    public static final List<String> RECEIVED = new ArrayList<>();

    private static HttpServer server;

    private StubServer() {
    }

    /** Starts the server once for this run. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        ContentApi.register(server);
        MusicApi.register(server);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Requests received so far whose line contains the given text. */
    public static List<String> received(String part) {
        List<String> found = new ArrayList<>();
        synchronized (RECEIVED) {
            for (String line : RECEIVED) {
                if (line.contains(part)) {
                    found.add(line);
                }
            }
        }
        return found;
    }

    /** Reads the request body and records the request. */
    public static String record(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        String text = body.toString(StandardCharsets.UTF_8);
        synchronized (RECEIVED) {
            RECEIVED.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + text);
        }
        return text;
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** A data file under stubs/data. */
    public static Path data(String name) {
        Path here = Paths.get("stubs", "data", name);
        return Files.exists(here) ? here : Paths.get("..", "stubs", "data", name);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on " + BASE);
    }
}
