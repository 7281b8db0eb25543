// Stands in for the app's backend, which cannot be had: a small HTTP server on 127.0.0.1 that
// answers the course, login/user and upload-token APIs, stores uploaded files and packs lessons,
// all computed from stubs/server/data and the requests.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    private static final File DATA = new File("stubs/server/data");
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final JsonObject course;
    private final byte[] png;
    private final byte[] mp3;
    /** Users by id, as in users.json (with password). */
    private final Map<String, JsonObject> users = new HashMap<>();
    /** Login token -> user id. */
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> uploadTokens = java.util.Collections.synchronizedSet(new HashSet<>());
    /** Uploaded files by key. */
    private final Map<String, byte[]> files = new HashMap<>();
    /** User id -> course id -> user course. */
    private final Map<String, Map<String, JsonObject>> userCourses = new HashMap<>();
    /** File names served as the placeholder image: lesson covers and speaker avatars. */
    private final Set<String> images = new HashSet<>();
    private volatile boolean failing;

    private StubServer(int port) throws IOException {
        course = read("course.json").getAsJsonObject();
        for (JsonElement u : read("users.json").getAsJsonArray()) {
            users.put(u.getAsJsonObject().get("id").getAsString(), u.getAsJsonObject());
        }
        png = Files.readAllBytes(new File(DATA, "placeholder.png").toPath());
        mp3 = Files.readAllBytes(new File(DATA, "placeholder.mp3").toPath());
        for (JsonObject lesson : lessons()) {
            images.add("cover_" + lesson.get("id").getAsString() + ".png");
            for (JsonObject s : sentences(lesson)) {
                images.add(s.get("avatarFilename").getAsString());
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } finally {
                ex.close();
            }
        });
        server.start();
    }

    /** Starts on the port of server_url in src/main/assets/config.properties. */
    public static StubServer start() throws IOException {
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream("src/main/assets/config.properties"), UTF_8)) {
            p.load(r);
        }
        return start(URI.create(p.getProperty("server_url")).getPort());
    }

    /** Starts on the given port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** While set, every request is answered with 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** Forgets the upload tokens issued so far, as when they expire: uploads with them get 401. */
    public void expireUploadTokens() {
        uploadTokens.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        String m = ex.getRequestMethod();
        String p = ex.getRequestURI().getPath();
        String[] s = p.substring(1).split("/");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (failing) {
            json(ex, 500, error("服务器错误"));
        } else if (m.equals("GET") && p.equals("/courses")) {
            JsonObject summary = new JsonObject();
            for (Map.Entry<String, JsonElement> e : course.entrySet()) {
                if (!e.getKey().equals("units")) {
                    summary.add(e.getKey(), e.getValue());
                }
            }
            JsonArray items = new JsonArray();
            items.add(summary);
            JsonObject list = new JsonObject();
            list.add("items", items);
            json(ex, 200, list);
        } else if (m.equals("GET") && s.length == 2 && s[0].equals("courses")) {
            boolean known = s[1].equals(course.get("id").getAsString());
            json(ex, known ? 200 : 404, known ? course : error("课程不存在"));
        } else if (m.equals("POST") && s.length == 2 && s[0].equals("user_courses")) {
            String userId = auth(ex);
            if (userId == null) {
                json(ex, 401, error("未登录"));
            } else if (!s[1].equals(course.get("id").getAsString())) {
                json(ex, 404, error("课程不存在"));
            } else {
                Map<String, JsonObject> mine = userCourses.computeIfAbsent(userId, k -> new HashMap<>());
                JsonObject uc = mine.get(s[1]);
                if (uc == null) {
                    uc = new JsonObject();
                    uc.addProperty("courseId", s[1]);
                    uc.addProperty("finishedUnitsCount", 0);
                    uc.add("units", new JsonArray());
                    mine.put(s[1], uc);
                }
                json(ex, 200, uc);
            }
        } else if (m.equals("POST") && p.equals("/login")) {
            Map<String, String> f = form(body);
            for (JsonObject u : users.values()) {
                if (u.get("login").getAsString().equals(f.get("login"))
                        && u.get("password").getAsString().equals(f.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, u.get("id").getAsString());
                    json(ex, 200, user(u, token));
                    return;
                }
            }
            // 403, not 401: the JVM's HttpURLConnection drops a 401's body when the request had one.
            json(ex, 403, error("账号或密码错误"));
        } else if (m.equals("POST") && p.equals("/logout")) {
            if (auth(ex) == null) {
                json(ex, 401, error("未登录"));
            } else {
                tokens.remove(ex.getRequestHeaders().getFirst("X-Token"));
                json(ex, 200, new JsonObject());
            }
        } else if (m.equals("PUT") && s.length == 3 && s[0].equals("users")
                && (s[2].equals("nick") || s[2].equals("avatar"))) {
            JsonObject u = users.get(s[1]);
            if (u == null) {
                json(ex, 404, error("用户不存在"));
            } else {
                u.addProperty(s[2], form(body).get(s[2]));
                json(ex, 200, user(u, ex.getRequestHeaders().getFirst("X-Token")));
            }
        } else if (m.equals("POST") && p.equals("/qiniu/upload")) {
            String token = UUID.randomUUID().toString();
            uploadTokens.add(token);
            JsonObject o = new JsonObject();
            o.addProperty("uploadToken", token);
            json(ex, 200, o);
        } else if (m.equals("PUT") && p.startsWith("/files/")) {
            String a = ex.getRequestHeaders().getFirst("Authorization");
            if (a == null || !a.startsWith("UpToken ") || !uploadTokens.contains(a.substring(8))) {
                json(ex, 401, error("无效的上传凭证"));
            } else {
                String key = p.substring(7);
                files.put(key, body);
                JsonObject o = new JsonObject();
                o.addProperty("key", key);
                // The hash is the body's hex SHA-1, whereas Qiniu answers with its own etag, a
                // URL-safe Base64 form built from SHA-1.
                o.addProperty("hash", sha1(body));
                json(ex, 200, o);
            }
        } else if (m.equals("GET") && p.startsWith("/files/")) {
            String key = p.substring(7);
            File f = new File(DATA, key);
            byte[] data = files.containsKey(key) ? files.get(key)
                    : images.contains(key) ? png
                    : f.isFile() && key.startsWith("placeholder.") ? Files.readAllBytes(f.toPath()) : null;
            send(ex, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
        } else if (m.equals("GET") && s.length == 2 && s[0].equals("lessons") && s[1].endsWith(".zip")) {
            JsonObject lesson = lesson(s[1].substring(0, s[1].length() - 4));
            if (lesson == null) {
                json(ex, 404, error("课时不存在"));
            } else {
                Map<String, byte[]> entries = new LinkedHashMap<>();
                for (JsonObject st : sentences(lesson)) {
                    entries.put(st.get("id").getAsString() + ".mp3", mp3);
                    entries.put(st.get("avatarFilename").getAsString(), png);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                        zip.putNextEntry(new ZipEntry(e.getKey()));
                        zip.write(e.getValue());
                        zip.closeEntry();
                    }
                }
                send(ex, 200, "application/zip", out.toByteArray());
            }
        } else {
            json(ex, 404, error("not found"));
        }
    }

    /** The user id if X-User-Id and X-Token match a token issued by /login, else null. */
    private String auth(HttpExchange ex) {
        String userId = tokens.get(ex.getRequestHeaders().getFirst("X-Token"));
        return userId != null && userId.equals(ex.getRequestHeaders().getFirst("X-User-Id")) ? userId : null;
    }

    /** The user as sent to the app: no password, with the session token. */
    private static JsonObject user(JsonObject u, String token) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : u.entrySet()) {
            if (!e.getKey().equals("password")) {
                o.add(e.getKey(), e.getValue());
            }
        }
        o.addProperty("token", token);
        return o;
    }

    private List<JsonObject> lessons() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement u : course.getAsJsonArray("units")) {
            for (JsonElement l : u.getAsJsonObject().getAsJsonArray("lessons")) {
                list.add(l.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject lesson(String id) {
        for (JsonObject l : lessons()) {
            if (l.get("id").getAsString().equals(id)) {
                return l;
            }
        }
        return null;
    }

    /** Every sentence of the lesson's speaking and dialog acts. */
    private static List<JsonObject> sentences(JsonObject lesson) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement a : lesson.getAsJsonArray("acts")) {
            JsonObject act = a.getAsJsonObject();
            if (act.has("sentenceSpeaking")) {
                list.add(act.getAsJsonObject("sentenceSpeaking").getAsJsonObject("sentence"));
            }
            if (act.has("dialog")) {
                for (JsonElement st : act.getAsJsonObject("dialog").getAsJsonArray("sentenceList")) {
                    list.add(st.getAsJsonObject());
                }
            }
        }
        return list;
    }

    private static JsonElement read(String name) throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(new File(DATA, name)), UTF_8)) {
            return new JsonParser().parse(r);
        }
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> f = new HashMap<>();
        for (String kv : new String(body, UTF_8).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                f.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }
        return f;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Sends Gson JSON, with the "{server}" placeholder of the data replaced by this server's URL. */
    private void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", GSON.toJson(body).replace("{server}", url()).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** Starts the server from the project directory and keeps it running. */
    public static void main(String[] args) throws Exception {
        StubServer server = start();
        System.out.println("Stub server at " + server.url());
        Thread.currentThread().join();
    }
}
