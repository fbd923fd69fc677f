/*
 * Stand-in for the game's global high-score server (www.scoreboard.example), which can't be had.
 * It is not part of the game: a single-file Java SE program on the JDK's own HTTP server that keeps
 * the scores in memory, per game, while it runs. The game reaches it through the JVM's HTTP proxy
 * settings (see README.md).
 *
 *   java stubs/ScoreServer.java PORT
 *
 * /hiscores/upload.php?game=&name=&score=&platform=&conf=&prof=
 *     stores the name and score, answers that score's position in the game's table
 * /hiscores/download.php?game=
 *     answers the game's best ten, best first: name, score, name, score ... one a line
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ScoreServer {

    record Score(String name, int score) {
    }

    private static final Map<String, List<Score>> tables = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/hiscores/upload.php", exchange -> answer(exchange, ScoreServer::upload));
        server.createContext("/hiscores/download.php", exchange -> answer(exchange, ScoreServer::download));
        server.start();
        System.out.println("ScoreServer listening on 127.0.0.1:" + port);
    }

    static synchronized String upload(Map<String, String> query) {
        List<Score> table = tables.computeIfAbsent(query.get("game"), game -> new ArrayList<>());
        Score score = new Score(query.get("name"), Integer.parseInt(query.get("score")));
        int position = 0;
        while (position < table.size() && table.get(position).score() >= score.score()) {
            position++;
        }
        table.add(position, score);
        return String.valueOf(position + 1);
    }

    static synchronized String download(Map<String, String> query) {
        StringBuilder text = new StringBuilder();
        List<Score> table = tables.getOrDefault(query.get("game"), List.of());
        for (Score score : table.subList(0, Math.min(10, table.size()))) {
            text.append(score.name()).append('\n').append(score.score()).append('\n');
        }
        return text.toString();
    }

    private static void answer(HttpExchange exchange, Function<Map<String, String>, String> handler)
            throws IOException {
        int status = 200;
        String text;
        try {
            text = handler.apply(parse(exchange.getRequestURI().getRawQuery()));
        } catch (RuntimeException e) {
            status = 400;
            text = "bad request: " + e;
        }
        byte[] body = text.getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // the game sends spaces in names as '+', which URLDecoder turns back into spaces
    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
