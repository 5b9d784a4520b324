/*
 * Stand-in for the tips feed server and the flag image host, which can't be had here: a small
 * HTTP server on 127.0.0.1 that answers the app's feed and flag requests from a data folder.
 * The app reaches it unchanged through the JVM's proxy setting (http.proxyHost=127.0.0.1,
 * http.proxyPort=PORT). Run alone: java stubs/feed/FeedServer.java PORT DATA_DIR
 */
package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedServer {

    static final String PREDICTIONS_PATH = "/betwinnernew/getPredictionsFeed.php";
    static final String HISTORY_PATH = "/betwinnernew/getPredictionsFeedHistory.php";
    static final String FLAGS_PATH = "/images/flags/";
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Pattern MATCH_DATE_TIME = Pattern.compile("<matchDateTime>([^<]*)</matchDateTime>");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Feed server on 127.0.0.1:" + server.getAddress().getPort() + " serving " + args[1]);
    }

    /**
     * Starts the server on the port (0 takes a free one) with the data folder's files.
     */
    public static HttpServer start(int port, final Path dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getQuery();
                ZoneId zone = zone(query != null && query.startsWith("timezone=") ? query.substring(9) : "");
                byte[] body = null;
                String type = "application/xml; charset=utf-8";
                if (path.equals(PREDICTIONS_PATH)) {
                    body = rewrite(read(dataDir.resolve("predictions.xml")), "PredictionService", zone, true);
                } else if (path.equals(HISTORY_PATH)) {
                    body = rewrite(read(dataDir.resolve("history.xml")), "PredictionHistoryService", zone, false);
                } else if (path.startsWith(FLAGS_PATH)) {
                    Path flag = dataDir.resolve("flags").resolve(path.substring(FLAGS_PATH.length()));
                    if (Files.isRegularFile(flag)) {
                        body = Files.readAllBytes(flag);
                        type = "image/png";
                    }
                }
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.getResponseHeaders().set("Content-Type", type);
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    /**
     * The zone whose id, with '/' written '-', matches the name ignoring case; UTC when none does.
     */
    static ZoneId zone(String name) {
        for (String id : ZoneId.getAvailableZoneIds()) {
            if (id.replace('/', '-').equalsIgnoreCase(name)) {
                return ZoneId.of(id);
            }
        }
        return ZoneOffset.UTC;
    }

    /**
     * Rewrites each entry's matchDateTime from UTC into the zone; for upcoming tips also sets
     * matchDate (Today, Tomorrow, Yesterday or yyyy-MM-dd) and willStart (1 while ahead, else 0).
     */
    static byte[] rewrite(String xml, String entryTag, ZoneId zone, boolean upcoming) {
        Matcher entries = Pattern.compile("<" + entryTag + ">(.*?)</" + entryTag + ">", Pattern.DOTALL).matcher(xml);
        StringBuffer out = new StringBuffer();
        while (entries.find()) {
            String entry = entries.group(1);
            Matcher time = MATCH_DATE_TIME.matcher(entry);
            if (time.find()) {
                ZonedDateTime kickOff = LocalDateTime.parse(time.group(1).trim(), DATE_TIME)
                        .atZone(ZoneOffset.UTC).withZoneSameInstant(zone);
                entry = time.replaceFirst("<matchDateTime>" + kickOff.format(DATE_TIME) + "</matchDateTime>");
                if (upcoming) {
                    entry = set(entry, "matchDate", day(kickOff.toLocalDate(), LocalDate.now(zone)));
                    entry = set(entry, "willStart", kickOff.isAfter(ZonedDateTime.now(zone)) ? "1" : "0");
                }
            }
            entries.appendReplacement(out, Matcher.quoteReplacement("<" + entryTag + ">" + entry + "</" + entryTag + ">"));
        }
        entries.appendTail(out);
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String day(LocalDate date, LocalDate today) {
        if (date.equals(today)) {
            return "Today";
        } else if (date.equals(today.plusDays(1))) {
            return "Tomorrow";
        } else if (date.equals(today.minusDays(1))) {
            return "Yesterday";
        }
        return date.toString();
    }

    /**
     * Sets the element's text in the entry, adding the element when the entry has none.
     */
    private static String set(String entry, String element, String value) {
        String tag = "<" + element + ">" + value + "</" + element + ">";
        Matcher m = Pattern.compile("<" + element + ">[^<]*</" + element + ">|<" + element + "\\s*/>").matcher(entry);
        return m.find() ? m.replaceFirst(tag) : entry + tag;
    }
}
