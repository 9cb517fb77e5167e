// Stand-in for the app's backend servers (main "job_api" and quiz "api"): NOT the real backend and
// not a rebuild of it. A small local HTTP server answering the app's
// {"action":"controller@method","data":{...}} requests from in-memory state and the small JSON
// files in stubs/backend/data, so the app can be run and tested without the real servers.
package stubs.backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;

public final class StubBackend {
    interface Action { JsonObject handle(Req r); }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Random RANDOM = new Random();
    private static final AtomicLong SEQ = new AtomicLong();

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Map<String, Action> actions = new HashMap<>();
    private final Path dataDir;
    final BibleActions bible;
    final AccountActions accounts;
    final QuizActions quiz;

    private StubBackend(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        (bible = new BibleActions(this)).register(actions);
        (accounts = new AccountActions(this)).register(actions);
        (quiz = new QuizActions(this)).register(actions);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/job_api", this::serve);
        server.createContext("/api", this::serve);
        server.createContext("/", ex -> send(ex, 404, fail("not found: use /job_api/ or /api/")));
        server.setExecutor(pool);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1, free port; data from -Dstub.backend.data or ./stubs/backend/data. */
    public static StubBackend start() throws IOException {
        String prop = System.getProperty("stub.backend.data");
        Path dir = Paths.get(prop != null && !prop.isEmpty() ? prop : "stubs/backend/data").toAbsolutePath();
        if (!Files.isDirectory(dir)) throw new FileNotFoundException("stub backend data folder not found: " + dir);
        return new StubBackend(dir);
    }

    public String apiUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/job_api/"; }

    public String quizUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/"; }

    /** Publishes a new app release: notifications@checkUpdate then offers this version code. */
    public void releaseVersion(int versionCode) { accounts.config.addProperty("latest_version", versionCode); }

    /** The ad events the app logged with bible@logAdActivity, oldest first, as "type location kind". */
    public synchronized List<String> adEvents() { return new ArrayList<>(bible.adEvents); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubBackend b = start();
        System.out.println("apiUrl  " + b.apiUrl() + "\nquizUrl " + b.quizUrl() + "\n" + b.actions.size() + " actions");
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        Thread.currentThread().join();
    }

    // HTTP: POST {"action","data"} (or the data's keys at top level), or GET ?action=a@b&key=value
    private void serve(HttpExchange ex) throws IOException {
        String action;
        JsonObject data = new JsonObject();
        try {
            Map<String, String> query = new LinkedHashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String part : raw == null ? new String[0] : raw.split("&")) {
                int i = part.indexOf('=');
                query.put(decode(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : decode(part.substring(i + 1)));
            }
            action = query.remove("action");
            query.forEach(data::addProperty);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (!body.isEmpty()) {
                JsonObject env = JsonParser.parseString(body).getAsJsonObject();
                if (env.has("action")) action = env.remove("action").getAsString();
                JsonElement d = env.has("data") ? env.get("data") : env;
                if (d.isJsonPrimitive() && d.getAsString().trim().startsWith("{")) d = JsonParser.parseString(d.getAsString());
                if (d.isJsonObject()) d.getAsJsonObject().entrySet().forEach(e -> data.add(e.getKey(), e.getValue()));
            }
        } catch (RuntimeException e) {
            send(ex, 400, fail("bad request: " + e.getMessage()));
            return;
        }
        Action a = action == null ? null : actions.get(action);
        if (a == null) { send(ex, action == null ? 400 : 404, fail(action == null ? "missing action" : "unknown action " + action)); return; }
        String user = ex.getRequestHeaders().getFirst("X-User-Uid"), auth = ex.getRequestHeaders().getFirst("Authorization");
        if (user == null && auth != null && auth.startsWith("Bearer ")) user = auth.substring(7).trim();
        JsonObject reply;
        try {
            synchronized (this) { reply = a.handle(new Req(data, user)); }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = null;
            send(ex, 500, fail("stub error: " + e));
        }
        if (reply != null) send(ex, 200, reply);
    }

    private static void send(HttpExchange ex, int code, JsonObject reply) throws IOException {
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    /** The request's data, read generously: the first present key wins and types are coerced. */
    static final class Req {
        final JsonObject data;
        private final String headerUser;

        Req(JsonObject data, String headerUser) { this.data = data; this.headerUser = headerUser; }

        JsonElement get(String... keys) {
            for (String k : keys) if (data.has(k) && !data.get(k).isJsonNull()) return data.get(k);
            return null;
        }

        String str(String def, String... keys) {
            JsonElement e = get(keys);
            return e == null ? def : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        int num(int def, String... keys) {
            try { return (int) Double.parseDouble(str("", keys).trim()); } catch (NumberFormatException x) { return def; }
        }

        boolean flag(boolean def, String... keys) {
            String s = str("", keys).trim().toLowerCase(Locale.ROOT);
            if (s.equals("true") || s.equals("yes")) return true;
            if (s.equals("false") || s.equals("no") || s.equals("0")) return false;
            try { return Double.parseDouble(s) != 0; } catch (NumberFormatException x) { return def; }
        }

        /** A nested object (or null) as a Req of its own. */
        Req obj(String... keys) {
            JsonElement e = get(keys);
            return e != null && e.isJsonObject() ? new Req(e.getAsJsonObject(), null) : null;
        }

        /** An array, a JSON array in a string, or a comma-separated string. */
        JsonArray arr(String... keys) {
            JsonElement e = get(keys);
            if (e != null && e.isJsonArray()) return e.getAsJsonArray();
            String s = e == null ? "" : str("", keys).trim();
            if (s.startsWith("[")) return JsonParser.parseString(s).getAsJsonArray();
            JsonArray a = new JsonArray();
            for (String p : s.split(",")) if (!p.trim().isEmpty()) a.add(p.trim());
            return a;
        }

        /** The caller: data user_uid / userUID / uid, else header X-User-Uid or "Authorization: Bearer <uid>". */
        String user() {
            String u = str("", "user_uid", "userUID", "useruid", "uid").trim();
            return u.isEmpty() && headerUser != null ? headerUser : u;
        }
    }

    static JsonObject ok() { return obj("status", true); }

    static JsonObject fail(String msg) { return obj("status", false, "message", msg, "msg", msg, "error_message", msg); }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject put(JsonObject o, Object... kv) {
        obj(kv).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    /** Paging: at most limit items from offset. */
    static JsonArray page(List<? extends JsonElement> all, int offset, int limit) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, offset); i < all.size() && a.size() < Math.max(1, limit); i++) a.add(all.get(i).deepCopy());
        return a;
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()); }

    static String newId(String prefix) {
        return prefix + "-" + Long.toString(SEQ.incrementAndGet(), 36) + Integer.toHexString(0x1000 + RANDOM.nextInt(0xf000));
    }

    static String digits(String s) { return s.replaceAll("\\D", ""); }

    JsonObject load(String file) {
        try (Reader in = Files.newBufferedReader(dataDir.resolve(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("stub backend: cannot read " + dataDir.resolve(file), e);
        }
    }

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    /** Per-verse audio: 50 ms of silence as an 8 kHz mono 8-bit PCM WAV (444 bytes), base64. */
    static final int WAV_BYTES = 444;
    static final String SILENT_WAV_B64;
    static {
        ByteBuffer b = ByteBuffer.allocate(WAV_BYTES).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(WAV_BYTES - 8).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(WAV_BYTES - 44);
        while (b.hasRemaining()) b.put((byte) 0x80);
        SILENT_WAV_B64 = Base64.getEncoder().encodeToString(b.array());
    }
}
