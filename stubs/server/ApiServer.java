/*
 * Loads a JSON data file with the nested Json parser and answers HTTP requests on the loopback
 * address from that data. Every request goes through respond, which calls handle; handle picks a
 * route from the method plus path, and a Failure becomes its status with a {"message": ...} body.
 * Each reply is JSON written by Json.write. Tokens from the file sit in one set, and POST
 * /disciple/devices adds a random UUID token to it whenever the body is an object with a string
 * purchaseToken. Video lookups then need an "Authorization: Bearer" header whose token is in that
 * set. Devotionals are sorted by change once at startup. A page keeps the posts whose change is
 * above delta, cuts them by per_page, drops the change field and reports the newest change as the
 * next delta.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Disciple API (device registration, video URLs) and the FICM UK site's
 * devotionals API, serving the data of a JSON file (see api-data.json):
 * java stubs/server/ApiServer.java PORT DATA_FILE
 */
public class ApiServer {

    private final Set<String> mTokens = new HashSet<>();
    private final Map<String, Object> mVideos;
    private final int mPerPage;
    private final List<Map<String, Object>> mDevotionals = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("ApiServer listening on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /**
     * Serves the data file on 127.0.0.1; port 0 takes any free port (see getAddress()). Stop it
     * with stop(0).
     */
    @SuppressWarnings("unchecked")
    public static HttpServer start(int port, Path dataFile) throws IOException {
        Map<String, Object> data = (Map<String, Object>) Json.parse(Files.readString(dataFile));
        ApiServer api = new ApiServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", api::respond);
        server.start();
        return server;
    }

    @SuppressWarnings("unchecked")
    private ApiServer(Map<String, Object> data) {
        for (Object token : (List<Object>) data.get("tokens")) {
            mTokens.add((String) token);
        }
        mVideos = (Map<String, Object>) data.get("videos");
        mPerPage = ((Number) data.get("per_page")).intValue();
        for (Object devotional : (List<Object>) data.get("devotionals")) {
            mDevotionals.add((Map<String, Object>) devotional);
        }
        mDevotionals.sort(Comparator.comparingLong(ApiServer::change));
    }

    private void respond(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        try {
            body = handle(exchange);
        } catch (Failure failure) {
            status = failure.mStatus;
            body = Map.of("message", failure.getMessage());
        }
        byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object handle(HttpExchange exchange) throws IOException, Failure {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        if (route.equals("POST /disciple/devices")) {
            return Map.of("token", registerDevice(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        if (route.startsWith("GET /disciple/videos/")) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ") || !mTokens.contains(authorization.substring(7))) {
                throw new Failure(401, "Invalid or missing token");
            }
            String videoId = route.substring("GET /disciple/videos/".length());
            if (!mVideos.containsKey(videoId)) {
                throw new Failure(404, "No video " + videoId);
            }
            return Map.of("url", mVideos.get(videoId));
        }
        if (route.equals("GET /ficmuk/devotionals/ids")) {
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> devotional : mDevotionals) {
                ids.add(devotional.get("id"));
            }
            return ids;
        }
        if (route.equals("GET /ficmuk/devotionals")) {
            String query = exchange.getRequestURI().getQuery();
            return devotionalsPage(intParameter(query, "delta"), intParameter(query, "page"));
        }
        throw new Failure(404, "No such endpoint: " + route);
    }

    private String registerDevice(String body) throws Failure {
        Object purchase;
        try {
            purchase = Json.parse(body);
        } catch (IllegalArgumentException e) {
            purchase = null;
        }
        if (!(purchase instanceof Map) || !(((Map<?, ?>) purchase).get("purchaseToken") instanceof String)) {
            throw new Failure(400, "The body must be purchase JSON with a purchaseToken");
        }
        String token = UUID.randomUUID().toString();
        mTokens.add(token);
        return token;
    }

    /**
     * Posts changed after delta, in change order, page 1 first.
     */
    private Map<String, Object> devotionalsPage(int delta, int page) throws Failure {
        if (page < 1) {
            throw new Failure(400, "page starts at 1");
        }
        List<Map<String, Object>> changed = new ArrayList<>();
        long newestChange = 0;
        for (Map<String, Object> devotional : mDevotionals) {
            newestChange = Math.max(newestChange, change(devotional));
            if (change(devotional) > delta) {
                changed.add(devotional);
            }
        }
        List<Object> posts = new ArrayList<>();
        for (int i = (page - 1) * mPerPage; i < Math.min(page * mPerPage, changed.size()); i++) {
            Map<String, Object> post = new LinkedHashMap<>(changed.get(i));
            post.remove("change");
            posts.add(post);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("total", changed.size());
        result.put("page", page);
        result.put("per_page", mPerPage);
        result.put("delta", newestChange);
        result.put("posts", posts);
        return result;
    }

    private static long change(Map<String, Object> devotional) {
        return ((Number) devotional.get("change")).longValue();
    }

    private static int intParameter(String query, String name) throws Failure {
        Matcher matcher = Pattern.compile("(?:^|&)" + name + "=(-?\\d+)(?:&|$)").matcher(query == null ? "" : query);
        if (!matcher.find()) {
            throw new Failure(400, "Parameter " + name + " must be a number");
        }
        return Integer.parseInt(matcher.group(1));
    }

    private static class Failure extends Exception {
        private final int mStatus;

        Failure(int status, String message) {
            super(message);
            mStatus = status;
        }
    }

    /**
     * Minimal JSON: objects are Maps, arrays Lists, numbers Long or Double.
     */
    static final class Json {
        private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?");
        private final String mText;
        private int mPos;

        private Json(String text) {
            mText = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            if (json.skipSpace() != 0) {
                throw json.error();
            }
            return value;
        }

        static String write(Object value) {
            if (value instanceof Map) {
                StringJoiner joiner = new StringJoiner(",", "{", "}");
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    joiner.add(write(String.valueOf(entry.getKey())) + ":" + write(entry.getValue()));
                }
                return joiner.toString();
            }
            if (value instanceof List) {
                StringJoiner joiner = new StringJoiner(",", "[", "]");
                for (Object item : (List<?>) value) {
                    joiner.add(write(item));
                }
                return joiner.toString();
            }
            if (value instanceof String) {
                StringBuilder out = new StringBuilder("\"");
                for (char c : ((String) value).toCharArray()) {
                    out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
                return out.append('"').toString();
            }
            return String.valueOf(value);
        }

        /**
         * Skips white space and returns the next character, or 0 at the end.
         */
        private char skipSpace() {
            while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
                mPos++;
            }
            return mPos < mText.length() ? mText.charAt(mPos) : 0;
        }

        private boolean consume(char c) {
            if (skipSpace() != c) {
                return false;
            }
            mPos++;
            return true;
        }

        private void expect(char c) {
            if (!consume(c)) {
                throw error();
            }
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("Bad JSON at offset " + mPos);
        }

        private Object value() {
            if (consume('{')) {
                Map<String, Object> map = new LinkedHashMap<>();
                if (!consume('}')) {
                    do {
                        String key = string();
                        expect(':');
                        map.put(key, value());
                    } while (consume(','));
                    expect('}');
                }
                return map;
            }
            if (consume('[')) {
                List<Object> list = new ArrayList<>();
                if (!consume(']')) {
                    do {
                        list.add(value());
                    } while (consume(','));
                    expect(']');
                }
                return list;
            }
            if (skipSpace() == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (mText.startsWith(word, mPos)) {
                    mPos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            Matcher matcher = NUMBER.matcher(mText).region(mPos, mText.length());
            if (!matcher.lookingAt()) {
                throw error();
            }
            mPos = matcher.end();
            return matcher.group(1) == null && matcher.group(2) == null ? (Object) Long.valueOf(matcher.group()) : Double.valueOf(matcher.group());
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (mPos < mText.length()) {
                char c = mText.charAt(mPos++);
                if (c == '"') {
                    return out.toString();
                }
                if (c == '\\' && mPos < mText.length()) {
                    char escaped = mText.charAt(mPos++);
                    int simple = "\"\\/bfnrt".indexOf(escaped);
                    if (simple >= 0) {
                        out.append("\"\\/\b\f\n\r\t".charAt(simple));
                    } else if (escaped == 'u' && mPos + 4 <= mText.length()) {
                        out.append((char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16));
                        mPos += 4;
                    } else {
                        throw error();
                    }
                } else {
                    out.append(c);
                }
            }
            throw error();
        }
    }
}
