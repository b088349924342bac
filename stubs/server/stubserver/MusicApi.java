/*
 * Stand-in for the music API that the SDK com.garlemex.sdk calls, under /music/ (the base the app's
 * manifest gives the SDK): radio tracks, podcast episodes in pages with a next URL, listening logs;
 * it also serves the covers and streams its data names (a placeholder PNG, a few bytes of "audio").
 * Tests can make it answer the next requests of a path with an error.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MusicApi {

    /** Episodes per page. */
    static final int PAGE_SIZE = 2;

    private static final Pattern RADIO_TRACKS = Pattern.compile("radio/(\\d+)/tracks");
    private static final Pattern PODCAST_EPISODES = Pattern.compile("podcast/(\\d+)/episodes");
    private static final Pattern INDEX = Pattern.compile("(?:^|&)index=(\\d+)");

    private static final String NO_DATA =
            "{\"error\":{\"type\":\"DataException\",\"message\":\"no data\",\"code\":800}}";

    /** Answers set by tests: path part, times left, status, body. */
    private static final List<Object[]> ANSWERS = new ArrayList<>();

    /** The User-Agent of the last request. */
    public static volatile String lastUserAgent;

    private MusicApi() {
    }

    /** The next {@code times} requests whose path contains {@code pathPart} get this answer. */
    public static void answerNext(String pathPart, int times, int status, String body) {
        synchronized (ANSWERS) {
            ANSWERS.add(new Object[] {pathPart, times, status, body});
        }
    }

    static void register(HttpServer server) {
        server.createContext("/music/", MusicApi::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        StubServer.record(exchange);
        lastUserAgent = exchange.getRequestHeaders().getFirst("User-Agent");
        String path = exchange.getRequestURI().getPath().substring("/music/".length());
        String query = exchange.getRequestURI().getQuery();

        synchronized (ANSWERS) {
            for (Object[] answer : ANSWERS) {
                if (path.contains((String) answer[0]) && (int) answer[1] > 0) {
                    answer[1] = (int) answer[1] - 1;
                    StubServer.sendJson(exchange, (int) answer[2], (String) answer[3]);
                    return;
                }
            }
        }

        Matcher radio = RADIO_TRACKS.matcher(path);
        Matcher podcast = PODCAST_EPISODES.matcher(path);
        if (radio.matches()) {
            sendFile(exchange, "application/json; charset=utf-8", "music/radio_" + radio.group(1) + ".json");
        } else if (podcast.matches()) {
            sendEpisodes(exchange, podcast.group(1), query);
        } else if (path.equals("log/listen")) {
            StubServer.sendJson(exchange, 200, "true");
        } else if (path.startsWith("covers/")) {
            sendFile(exchange, "image/png", "music/cover.png");
        } else if (path.startsWith("streams/")) {
            StubServer.send(exchange, 200, "audio/mpeg", new byte[] {(byte) 0xFF, (byte) 0xFB, 0, 0});
        } else {
            StubServer.sendJson(exchange, 404, NO_DATA);
        }
    }

    private static void sendFile(HttpExchange exchange, String contentType, String name) throws IOException {
        Path file = StubServer.data(name);
        if (Files.exists(file)) {
            StubServer.send(exchange, 200, contentType, Files.readAllBytes(file));
        } else {
            StubServer.sendJson(exchange, 404, NO_DATA);
        }
    }

    /**
     * The page of the podcast's episodes starting at the query's index (0 by default). The data
     * file holds one episode object a line.
     */
    private static void sendEpisodes(HttpExchange exchange, String podcastId, String query) throws IOException {
        Path file = StubServer.data("music/podcast_" + podcastId + ".json");
        if (!Files.exists(file)) {
            StubServer.sendJson(exchange, 404, NO_DATA);
            return;
        }
        Matcher index = INDEX.matcher(query == null ? "" : query);
        int start = index.find() ? Integer.parseInt(index.group(1)) : 0;
        List<String> episodes = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            line = line.trim();
            if (line.startsWith("{\"type\"")) {
                episodes.add(line.endsWith(",") ? line.substring(0, line.length() - 1) : line);
            }
        }
        int end = Math.min(start + PAGE_SIZE, episodes.size());
        String answer = "{\"data\":[" + String.join(",", episodes.subList(Math.min(start, end), end)) + "]";
        if (end < episodes.size()) {
            answer += ",\"next\":\"" + StubServer.BASE + "/music/podcast/" + podcastId + "/episodes?index=" + end + "\"";
        }
        answer += "}";
        StubServer.sendJson(exchange, 200, answer);
    }
}
