/*
 * Stand-in for the content API that com.dalravan.app (ContentRepository, Analytics, SmvConfig) and
 * EpgActivity call: pages by label, the programme guide, device and push token registration,
 * analytics hits, the infos page and thumbnails. Pages and guide come from stubs/data/content; the
 * server fills in its own address and the guide's times around the current hour.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ContentApi {

    private static final String PREFIX = "/content/";
    private static final Pattern LABEL = Pattern.compile("[A-Za-z0-9_-]+");
    private static final Pattern DIFFUSION_TIME = Pattern.compile("(\"diffusion_time\"\\s*:\\s*)(-?\\d+)");

    private ContentApi() {
    }

    static void register(HttpServer server) {
        server.createContext(PREFIX, ContentApi::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        StubServer.record(exchange);
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String method = exchange.getRequestMethod();

        if (method.equals("GET") && path.startsWith("pages/")) {
            String label = path.substring("pages/".length());
            Path page = StubServer.data("content/pages/" + label + ".json");
            if (!LABEL.matcher(label).matches() || !Files.exists(page)) {
                StubServer.sendJson(exchange, 404, "{\"error\":\"no page " + label + "\"}");
                return;
            }
            StubServer.sendJson(exchange, 200, withBase(Files.readString(page)));
        } else if (method.equals("GET") && path.equals("epg")) {
            StubServer.sendJson(exchange, 200, guide(Files.readString(StubServer.data("content/epg.json")),
                    System.currentTimeMillis() / 1000));
        } else if (method.equals("POST")
                && (path.equals("device") || path.equals("push") || path.equals("analytics"))) {
            // The body is already recorded; the API only acknowledges it.
            StubServer.sendJson(exchange, 200, "{\"status\":\"ok\"}");
        } else if (method.equals("GET") && path.equals("infos.html")) {
            StubServer.send(exchange, 200, "text/html; charset=utf-8",
                    Files.readAllBytes(StubServer.data("content/infos.html")));
        } else if (method.equals("GET") && path.startsWith("thumbs/")) {
            StubServer.send(exchange, 200, "image/png", Files.readAllBytes(StubServer.data("content/thumb.png")));
        } else {
            StubServer.sendJson(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    private static String withBase(String text) {
        return text.replace("${BASE}", StubServer.BASE);
    }

    /** The guide's diffusion times are seconds from the start of the hour of nowSeconds. */
    private static String guide(String data, long nowSeconds) {
        long hourStart = nowSeconds - nowSeconds % 3600;
        Matcher matcher = DIFFUSION_TIME.matcher(withBase(data));
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(out, matcher.group(1) + (hourStart + Long.parseLong(matcher.group(2))));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
