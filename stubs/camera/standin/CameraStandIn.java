/*
 * Stand-in for the network camera the app talks to. It is not a camera: it is a small HTTP server
 * that answers from its own clock, from three recordings it makes up at start (two closed ones,
 * 3 h and 1 h back, and one still recording) and from the clip in stubs/camera/recording.mkv.
 * Every request needs HTTP Digest auth (MD5, qop="auth"). It answers these GET endpoints:
 *
 *   /axis-cgi/jpg/image.cgi                       JPEG snapshot showing the current time
 *   /axis-cgi/date.cgi?action=get                 local time as "MMM dd, yyyy HH:mm:ss"
 *   /axis-cgi/record/list.cgi                     recordingid=all (optional eventid) or one id
 *   /axis-cgi/record/export/properties.cgi        export properties of one recording
 *   /axis-cgi/record/export/exportrecording.cgi   the clip bytes (Matroska)
 *
 * Run from the project root:
 *   java stubs/camera/standin/CameraStandIn.java <port> <username> <password>
 * Tests can call start(port, username, password) and stop the returned server, and set
 * dropExports to have exports break off halfway.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class CameraStandIn {

    private static final String REALM = "camera-stand-in";
    private static final Path MEDIA = Path.of("stubs", "camera", "recording.mkv");
    private static final String EVENT_ID = "ACC_Low";

    private static final DateTimeFormatter UTC =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter LOCAL =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneId.systemDefault());
    private static final DateTimeFormatter ID =
            DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter CLOCK =
            DateTimeFormatter.ofPattern("MMM dd, yyyy HH:mm:ss", Locale.US).withZone(ZoneId.systemDefault());
    private static final DateTimeFormatter STAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    // One name=value or name="value" pair of an Authorization header.
    private static final Pattern AUTH_PARAM = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");

    /** One recording; stop is null while it is still recording. */
    private record Recording(String id, Instant start, Instant stop) {
    }

    /** While set, an export answer stops halfway through the clip and the connection drops. */
    public static volatile boolean dropExports;

    private final String username;
    private final String password;
    private final List<Recording> recordings;
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    /**
     * The recording list is built once here and never changes: no recording is added, and the open
     * one never gets a stop time, however long the server runs.
     */
    private CameraStandIn(String username, String password, Instant now) {
        this.username = username;
        this.password = password;
        // Newest first: the open recording is index 0.
        this.recordings = List.of(
                recording(now.minus(Duration.ofMinutes(10)), null),
                recording(now.minus(Duration.ofHours(1)), Duration.ofMinutes(8)),
                recording(now.minus(Duration.ofHours(3)), Duration.ofMinutes(5)));
    }

    private static Recording recording(Instant start, Duration length) {
        return new Recording(ID.format(start), start, length == null ? null : start.plus(length));
    }

    /** Starts the stand-in on 127.0.0.1:port and returns the running server. */
    public static HttpServer start(int port, String username, String password) throws IOException {
        System.setProperty("java.awt.headless", "true");
        if (!Files.isReadable(MEDIA)) {
            throw new FileNotFoundException(MEDIA.toAbsolutePath() + " (run from the project root)");
        }
        CameraStandIn camera = new CameraStandIn(username, password, Instant.now().truncatedTo(ChronoUnit.SECONDS));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", camera::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: java stubs/camera/standin/CameraStandIn.java <port> <username> <password>");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Camera stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!authorized(exchange)) {
                exchange.getResponseHeaders().set("WWW-Authenticate",
                        "Digest realm=\"" + REALM + "\", nonce=\"" + newNonce() + "\", qop=\"auth\", algorithm=MD5");
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            Map<String, String> query;
            try {
                query = query(exchange.getRequestURI().getRawQuery());
            } catch (IllegalArgumentException e) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            switch (exchange.getRequestURI().getPath()) {
                case "/axis-cgi/jpg/image.cgi" -> send(exchange, "image/jpeg", snapshot());
                case "/axis-cgi/date.cgi" -> send(exchange, "text/plain", CLOCK.format(Instant.now()).getBytes(UTF_8));
                case "/axis-cgi/record/list.cgi" -> list(exchange, query);
                case "/axis-cgi/record/export/properties.cgi" -> properties(exchange, query);
                case "/axis-cgi/record/export/exportrecording.cgi" -> export(exchange, query);
                default -> exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    /** Issues a random nonce; issued nonces stay valid while the server runs. */
    private String newNonce() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String nonce = HexFormat.of().formatHex(bytes);
        // Nonces are never removed or timed out, so a client can reuse one nonce for every
        // request, and authorized() does not check that nc goes up.
        nonces.add(nonce);
        return nonce;
    }

    /** Checks the Digest Authorization header against the configured credentials. */
    private boolean authorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Digest ", 0, 7)) {
            return false;
        }
        Map<String, String> p = new HashMap<>();
        Matcher m = AUTH_PARAM.matcher(header.substring(7));
        while (m.find()) {
            p.put(m.group(1).toLowerCase(Locale.ROOT), m.group(2) != null ? m.group(2) : m.group(3));
        }
        String nonce = p.get("nonce");
        String uri = p.get("uri");
        String response = p.get("response");
        if (!username.equals(p.get("username")) || !REALM.equals(p.get("realm"))
                || nonce == null || !nonces.contains(nonce)
                || !"auth".equals(p.get("qop")) || p.get("nc") == null || p.get("cnonce") == null
                || !exchange.getRequestURI().toString().equals(uri) || response == null) {
            return false;
        }
        String ha1 = md5(username + ":" + REALM + ":" + password);
        String ha2 = md5(exchange.getRequestMethod() + ":" + uri);
        String expected = md5(ha1 + ":" + nonce + ":" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2);
        return MessageDigest.isEqual(expected.getBytes(UTF_8), response.toLowerCase(Locale.ROOT).getBytes(UTF_8));
    }

    private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
        String id = query.getOrDefault("recordingid", "all");
        String eventId = query.get("eventid");
        StringBuilder items = new StringBuilder();
        int count = 0;
        // When a single recordingid is asked for, the eventid parameter is not looked at, and
        // totalnumberofrecordings below is always the size of this fixed list.
        for (Recording r : recordings) {
            // Every recording carries EVENT_ID, so the event filter keeps all or none.
            boolean match = id.equals("all") ? eventId == null || eventId.equals(EVENT_ID) : id.equals(r.id());
            if (match) {
                items.append(recordingXml(r));
                count++;
            }
        }
        if (count == 0 && !id.equals("all")) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n"
                + "<recordings totalnumberofrecordings=\"" + recordings.size() + "\""
                + " numberofrecordings=\"" + count + "\">\n"
                + items + "</recordings>\n</root>\n";
        send(exchange, "text/xml", xml.getBytes(UTF_8));
    }

    private static String recordingXml(Recording r) {
        boolean open = r.stop() == null;
        // Every recording reports the same disk, trigger, source and 640x360 H.264 video line,
        // whatever the clip in MEDIA actually holds.
        return "<recording diskid=\"SD_DISK\" recordingid=\"" + r.id() + "\""
                + " starttime=\"" + UTC.format(r.start()) + "\""
                + " starttimelocal=\"" + LOCAL.format(r.start()) + "\""
                + " stoptime=\"" + (open ? "" : UTC.format(r.stop())) + "\""
                + " stoptimelocal=\"" + (open ? "" : LOCAL.format(r.stop())) + "\""
                + " recordingtype=\"triggered\" eventid=\"" + EVENT_ID + "\" eventtrigger=\"triggered\""
                + " recordingstatus=\"" + (open ? "recording" : "completed") + "\""
                + " source=\"1\" locked=\"No\">\n"
                + "<video mimetype=\"video/x-h264\" width=\"640\" height=\"360\" framerate=\"10:1\""
                + " resolution=\"640x360\"/>\n"
                + "</recording>\n";
    }

    private void properties(HttpExchange exchange, Map<String, String> query) throws IOException {
        Recording r = find(query.get("recordingid"));
        if (r == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n"
                + "<ExportProperties RecordingId=\"" + r.id() + "\" ExportFormat=\"matroska\""
                + " EstimatedFileSize=\"" + Files.size(MEDIA) + "\""
                + " Starttime=\"" + escape(query.getOrDefault("starttime", "")) + "\""
                + " Stoptime=\"" + escape(query.getOrDefault("stoptime", "")) + "\"/>\n"
                + "</root>\n";
        send(exchange, "text/xml", xml.getBytes(UTF_8));
    }

    private void export(HttpExchange exchange, Map<String, String> query) throws IOException {
        if (find(query.get("recordingid")) == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        // Every recording exports the same whole clip; any starttime or stoptime in the query is
        // ignored.
        byte[] clip = Files.readAllBytes(MEDIA);
        if (dropExports) {
            // handle() then closes the exchange short of the announced length
            exchange.sendResponseHeaders(200, clip.length);
            exchange.getResponseBody().write(clip, 0, clip.length / 2);
            return;
        }
        send(exchange, "video/x-matroska", clip);
    }

    private Recording find(String id) {
        return recordings.stream().filter(r -> r.id().equals(id)).findFirst().orElse(null);
    }

    /** Draws a 640x360 frame with the current local time. */
    private static byte[] snapshot() throws IOException {
        BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(30, 40, 60));
        g.fillRect(0, 0, 640, 360);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 36));
        g.drawString(STAMP.format(Instant.now()), 40, 190);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 18));
        g.drawString("camera stand-in", 40, 330);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    /** Splits a raw query string into URL-decoded name/value pairs. */
    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, UTF_8), URLDecoder.decode(value, UTF_8));
        }
        return map;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
