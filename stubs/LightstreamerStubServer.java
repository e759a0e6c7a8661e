/*
 * A small stand-in for a Lightstreamer push server, for development and tests. It speaks the part
 * of TLCP (2.5.0) that the Lightstreamer Java SE client library uses over HTTP streaming: session
 * creation, binding a stream (or a poll), MERGE subscriptions with a snapshot, PROBE and LOOP.
 *
 * Item values come from <dataDir>/<adapter>/<item>.json, an object of string fields whose texts are
 * the values; a change to a file is pushed to its subscribers (changed fields only). Any other GET
 * path is a static file of the data folder. Run: java LightstreamerStubServer.java <port> <folder>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

public class LightstreamerStubServer {

    private static final String TLCP_TYPE = "text/enriched; charset=UTF-8";
    private static final long PROBE_MILLIS = 5000; // the client drops a stream silent for about 10 s
    private static final long FILE_POLL_MILLIS = 250;
    private static final long SESSION_EXPIRY_MILLIS = 60000; // without any stream or poll

    private final int port;
    private final File dataDir;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger openStreams = new AtomicInteger();
    private volatile boolean stopped;
    private HttpServer server;
    private ExecutorService pool;
    private ScheduledExecutorService poller;

    /** A client session: its subscriptions and the messages waiting for its stream. */
    private static class Session {
        final String id = UUID.randomUUID().toString().replace("-", "");
        final Map<String, Subscription> subscriptions = new ConcurrentHashMap<>();
        final LinkedBlockingDeque<String> queue = new LinkedBlockingDeque<>();
        final AtomicInteger stream = new AtomicInteger(); // the newest stream takes over
        volatile long idleSince = System.currentTimeMillis(); // 0 while a stream is open
    }

    /** A MERGE subscription to one item, with the file text and the values last sent. */
    private static class Subscription {
        String subId;
        File file;
        String[] fields;
        String text;
        String[] sent; // null before the snapshot
    }

    public LightstreamerStubServer(int port, File dataDir) {
        this.port = port;
        this.dataDir = dataDir;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(daemon("ls-stub-http"));
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        poller = Executors.newSingleThreadScheduledExecutor(daemon("ls-stub-poller"));
        poller.scheduleWithFixedDelay(this::pollFiles, FILE_POLL_MILLIS, FILE_POLL_MILLIS, TimeUnit.MILLISECONDS);
        server.start();
    }

    public void stop() {
        stopped = true;
        try {
            // The stream loops see the flag within 200 ms, send LOOP,0 and end.
            for (int i = 0; i < 50 && openStreams.get() > 0; i++) {
                Thread.sleep(20);
            }
            if (server != null) {
                server.stop(0);
                poller.shutdownNow();
                pool.shutdownNow();
                poller.awaitTermination(2, TimeUnit.SECONDS);
                pool.awaitTermination(2, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        sessions.clear();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java LightstreamerStubServer.java <port> <data folder>");
            System.exit(2);
        }
        LightstreamerStubServer stub = new LightstreamerStubServer(Integer.parseInt(args[0]), new File(args[1]));
        stub.start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("Lightstreamer stub server listening on http://127.0.0.1:" + args[0]
                + "/ with data from " + new File(args[1]).getAbsolutePath());
    }

    private static ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    // HTTP

    private void handle(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (!path.equals("/lightstreamer") && !path.startsWith("/lightstreamer/")) {
                serveFile(ex, path);
            } else if (!ex.getRequestMethod().equals("POST")) {
                respond(ex, 404, "text/plain", ""); // no WebSocket: the client falls back to HTTP
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (path.endsWith("/create_session.txt")) {
                    // Always a poll: the client starts streaming with bind_session.
                    Session session = new Session();
                    sessions.put(session.id, session);
                    respond(ex, 200, TLCP_TYPE, "CONOK," + session.id + ",50000,5000,*\r\nLOOP,0\r\n");
                } else if (path.endsWith("/bind_session.txt")) {
                    bindSession(ex, form(body));
                } else if (path.endsWith("/control.txt")) {
                    control(ex, form(ex.getRequestURI().getRawQuery()).get("LS_session"), body);
                } else {
                    respond(ex, 404, "text/plain", "");
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client went away, or sent something this stand-in does not understand
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        File file = new File(dataDir, path);
        if (path.contains("..")) {
            respond(ex, 403, "text/plain", "forbidden");
        } else if (!ex.getRequestMethod().equals("GET") || !file.isFile()) {
            respond(ex, 404, "text/plain", "not found");
        } else {
            String name = file.getName().toLowerCase();
            String type = name.endsWith(".png") ? "image/png"
                    : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                    : name.endsWith(".json") ? "application/json" : "application/octet-stream";
            byte[] bytes = Files.readAllBytes(file.toPath());
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
        }
    }

    private static void respond(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
    }

    // TLCP

    private void bindSession(HttpExchange ex, Map<String, String> params) throws IOException {
        Session session = sessions.get(params.getOrDefault("LS_session", ""));
        // LS_recovery_from is always refused here, so a broken stream always ends in a new
        // session, whereas a real Lightstreamer server can resume a session from the given
        // progressive.
        if (session == null || stopped || params.containsKey("LS_recovery_from")) {
            // The client then creates a new session and subscribes again.
            respond(ex, 200, TLCP_TYPE, "CONERR,4,Session not found\r\n");
            return;
        }
        boolean polling = "true".equals(params.get("LS_polling"));
        long budget = Long.parseLong(params.getOrDefault("LS_content_length", "50000000"));
        long idle = Long.parseLong(params.getOrDefault("LS_idle_millis", "0"));
        int stream = session.stream.incrementAndGet();
        openStreams.incrementAndGet();
        session.idleSince = 0;
        try {
            ex.getResponseHeaders().set("Content-Type", TLCP_TYPE);
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            long written = writeLine(out, "CONOK," + session.id + ",50000,5000,*");
            long start = System.currentTimeMillis();
            long lastWrite = start;
            int sent = 0;
            while (!stopped && sessions.get(session.id) == session && session.stream.get() == stream) {
                String message = session.queue.poll(200, TimeUnit.MILLISECONDS);
                long now = System.currentTimeMillis();
                if (message == null) {
                    if (polling && now - start >= idle) {
                        break;
                    } else if (polling || now - lastWrite < PROBE_MILLIS) {
                        continue;
                    }
                    message = "PROBE";
                }
                // Keep room for LOOP; a stream carries at least one message, however long.
                if (sent > 0 && written + message.getBytes(StandardCharsets.UTF_8).length + 10 > budget) {
                    if (!message.equals("PROBE")) {
                        session.queue.offerFirst(message);
                    }
                    break;
                }
                written += writeLine(out, message);
                sent++;
                lastWrite = now;
                if (polling && session.queue.isEmpty()) {
                    break;
                }
            }
            if (sessions.get(session.id) == session && session.stream.get() == stream) {
                writeLine(out, "LOOP,0"); // the client binds again
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (session.stream.get() == stream) {
                session.idleSince = System.currentTimeMillis();
            }
            openStreams.decrementAndGet();
        }
    }

    private static long writeLine(OutputStream out, String line) throws IOException {
        byte[] bytes = (line + "\r\n").getBytes(StandardCharsets.UTF_8);
        out.write(bytes);
        out.flush(); // sends the chunk
        return bytes.length;
    }

    private void control(HttpExchange ex, String sessionId, String body) throws IOException {
        Session session = sessionId == null ? null : sessions.get(sessionId);
        if (session == null) {
            respond(ex, 200, TLCP_TYPE, "ERROR,20,Session not found\r\n");
            return;
        }
        StringBuilder answer = new StringBuilder();
        for (String line : body.split("\r?\n")) {
            Map<String, String> req = form(line);
            String op = req.getOrDefault("LS_op", "");
            String subId = req.get("LS_subId");
            synchronized (session) {
                // LS_mode, LS_snapshot and any frequency or buffer limits are ignored: every
                // subscription acts as MERGE, gets a snapshot and receives every change, while a
                // real server also offers RAW, DISTINCT and COMMAND and skips the snapshot on
                // request.
                if (op.equals("add") && subId != null) {
                    Subscription sub = new Subscription();
                    sub.subId = subId;
                    String adapter = req.getOrDefault("LS_data_adapter", "DEFAULT");
                    // The whole LS_group names one item file, and SUBOK and each U line always
                    // report a single item, while a real server has its Metadata Adapter expand a
                    // group, which may yield several items.
                    String item = req.getOrDefault("LS_group", "");
                    sub.file = (adapter + item).contains("..") ? null
                            : new File(new File(dataDir, adapter), item + ".json");
                    sub.fields = req.getOrDefault("LS_schema", "").trim().split(" +");
                    session.subscriptions.put(subId, sub);
                    session.queue.add("SUBOK," + subId + ",1," + sub.fields.length);
                    update(session, sub); // the snapshot
                } else if (op.equals("delete") && subId != null) {
                    session.subscriptions.remove(subId);
                    session.queue.add("UNSUB," + subId);
                } else if (op.equals("destroy")) {
                    sessions.remove(session.id);
                }
            }
            if (req.containsKey("LS_reqId")) {
                // Every request with an LS_reqId gets REQOK, even an unknown op or an add without
                // LS_subId, where a real server would answer REQERR.
                answer.append("REQOK,").append(req.get("LS_reqId")).append("\r\n"); // else the client re-sends
            }
        }
        respond(ex, 200, TLCP_TYPE, answer.toString());
    }

    // UPDATES

    private void pollFiles() {
        long now = System.currentTimeMillis();
        for (Session session : sessions.values()) {
            long idleSince = session.idleSince;
            if (idleSince != 0 && now - idleSince > SESSION_EXPIRY_MILLIS) {
                sessions.remove(session.id);
                continue;
            }
            synchronized (session) {
                for (Subscription sub : session.subscriptions.values()) {
                    update(session, sub);
                }
            }
        }
    }

    /** Queues an update with the fields that differ from those last sent, if any. */
    private static void update(Session session, Subscription sub) {
        String text;
        Map<String, String> values;
        try {
            text = sub.file != null && sub.file.isFile() ? Files.readString(sub.file.toPath()) : null;
            if (text == null ? sub.sent == null : text.equals(sub.text)) {
                return; // no file yet, or no change
            }
            values = text == null ? new HashMap<>() : new JsonReader(text).readObject();
        } catch (IOException | RuntimeException e) {
            return; // unreadable or half written: tried again at the next poll
        }
        sub.text = text;
        String[] next = new String[sub.fields.length];
        StringBuilder line = new StringBuilder("U,").append(sub.subId).append(",1,");
        boolean changed = false;
        for (int i = 0; i < next.length; i++) {
            next[i] = values.get(sub.fields[i]);
            boolean same = sub.sent != null && (next[i] == null ? sub.sent[i] == null : next[i].equals(sub.sent[i]));
            line.append(i > 0 ? "|" : "").append(same ? "" : encode(next[i]));
            changed |= !same;
        }
        sub.sent = next;
        if (changed) {
            session.queue.add(line.toString());
        }
    }

    /** TLCP value: empty unchanged, # null, $ empty, otherwise percent-encoded where needed. */
    private static String encode(String value) {
        if (value == null || value.isEmpty()) {
            return value == null ? "#" : "$";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            boolean special = c == '%' || c == '|' || c < 0x20 || c == 0x7f
                    || (i == 0 && (c == '#' || c == '$' || c == '^'));
            sb.append(special ? String.format("%%%02X", (int) c) : String.valueOf(c));
        }
        return sb.toString();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : (text == null ? "" : text.trim()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** A minimal JSON reader for one object whose values are strings (or null). */
    private static class JsonReader {
        private final String s;
        private int pos;

        JsonReader(String s) {
            this.s = s;
        }

        Map<String, String> readObject() {
            Map<String, String> map = new HashMap<>();
            expect('{');
            boolean more = peek() != '}';
            while (more) {
                String name = readString();
                expect(':');
                boolean isNull = peek() == 'n' && s.startsWith("null", pos);
                pos += isNull ? 4 : 0;
                map.put(name, isNull ? null : readString());
                more = peek() == ',';
                pos += more ? 1 : 0;
            }
            expect('}');
            return map;
        }

        private char peek() {
            while (Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
            return s.charAt(pos);
        }

        private void expect(char c) {
            if (peek() != c) {
                throw new IllegalArgumentException("expected " + c + " at " + pos);
            }
            pos++;
        }

        private String readString() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            for (char c = s.charAt(pos++); c != '"'; c = s.charAt(pos++)) {
                if (c == '\\') {
                    c = s.charAt(pos++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(pos, pos + 4), 16);
                        pos += 4;
                    } else {
                        int k = "bfnrt\"\\/".indexOf(c);
                        if (k < 0) {
                            throw new IllegalArgumentException("bad escape at " + pos);
                        }
                        c = "\b\f\n\r\t\"\\/".charAt(k);
                    }
                }
                sb.append(c);
            }
            return sb.toString();
        }
    }
}
