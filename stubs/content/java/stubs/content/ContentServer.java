/*
 * Stand-in for the conference CMS (a WordPress-style JSON API) and for YouTube's playlistItems API,
 * which can't be had here. It serves both on 127.0.0.1 from the content store in
 * stubs/content/store: English under "/", 繁體 under "/zh/" and 简体 under "/cn/". "{base}" in the
 * store stands for this server's own address, so the URLs inside the content point back at it.
 */
package stubs.content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {

    private final Path store;
    private HttpServer server;
    private int port;

    public ContentServer(Path store) {
        this.store = store;
    }

    /** Starts on the given port, or on a free one for 0, and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        try {
            if (path.startsWith("/images/") && !path.contains("..")) {
                Path image = store.resolve(path.substring(1));
                if (Files.isRegularFile(image)) {
                    send(exchange, 200, "image/png", Files.readAllBytes(image));
                    return;
                }
            } else if (path.equals("/youtube/v3/playlistItems")) {
                // Only playlistId is read, and the stored entry is returned whole. This differs
                // from the YouTube Data API, which requires the part parameter and an API key and
                // returns items in pages sized by maxResults and walked with pageToken; here any
                // other parameter, a missing key included, has no effect.
                JSONObject playlist = read("playlist.json").optJSONObject(param(query, "playlistId").trim());
                if (playlist != null) {
                    sendJSON(exchange, 200, playlist);
                    return;
                }
            } else {
                String language = path.startsWith("/zh/") ? "zh" : path.startsWith("/cn/") ? "cn" : "en";
                String route = language.equals("en") ? path : path.substring(3);
                JSONObject answer = answerCMS(route, query, read(language + ".json"));
                if (answer != null) {
                    answer.put("status", "ok");
                    sendJSON(exchange, 200, answer);
                    return;
                }
            }
            sendJSON(exchange, 404, new JSONObject().put("status", "error").put("error", "Not found"));
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The answer to one CMS route from one language's content, or null when nothing matches. */
    JSONObject answerCMS(String route, String query, JSONObject content) throws JSONException, IOException {
        JSONObject people = content.getJSONObject("people");
        String[] parts = route.split("/");
        if (route.equals("/api/info/")) {
            return read("info.json");
        } else if (route.equals("/api/get_category_posts/")) {
            JSONArray posts = content.getJSONObject("categories").optJSONArray(param(query, "slug"));
            return (posts == null) ? null : new JSONObject().put("posts", posts);
        } else if (route.equals("/api/get_events/")) {
            JSONObject events = content.getJSONObject("events");
            for (JSONObject event : allEvents(events)) {
                resolvePeople(event, people);
            }
            return events;
        } else if (route.equals("/api/get_keynotes/")) {
            return new JSONObject().put("keynote_speaker", people.getJSONArray("keynote_speaker"));
        } else if (route.equals("/api/get_speakers/")) {
            return new JSONObject().put("speaker", people.getJSONArray("speaker"));
        } else if (route.equals("/api/get_facilitators/")) {
            return new JSONObject().put("facilitator", people.getJSONArray("facilitator"));
        } else if (route.equals("/api/get_respondents/")) {
            // The CMS lists respondents under the key "facilitator".
            return new JSONObject().put("facilitator", people.getJSONArray("respondent"));
        } else if (parts.length == 3 && parts[1].equals("event") && "json=1".equals(query)) {
            for (JSONObject event : allEvents(content.getJSONObject("events"))) {
                if (parts[2].equals(event.optString("slug"))) {
                    return new JSONObject().put("post", resolvePeople(event, people));
                }
            }
        } else if (parts.length == 3 && parts[1].equals("people") && "json=1".equals(query)) {
            JSONObject person = findPerson(people, parts[2]);
            return (person == null) ? null : new JSONObject().put("post", person);
        }
        return null;
    }

    /** Every event of every day, whether a day holds an array or an object of categories. */
    static List<JSONObject> allEvents(JSONObject events) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (Iterator<String> days = events.keys(); days.hasNext(); ) {
            Object day = events.get(days.next());
            if (day instanceof JSONObject) {
                for (Iterator<String> keys = ((JSONObject) day).keys(); keys.hasNext(); ) {
                    addEvents(list, ((JSONObject) day).get(keys.next()));
                }
            } else {
                addEvents(list, day);
            }
        }
        return list;
    }

    static void addEvents(List<JSONObject> list, Object value) {
        if (value instanceof JSONObject) {
            list.add((JSONObject) value);
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                JSONObject event = ((JSONArray) value).optJSONObject(i);
                if (event != null && event.has("slug")) {
                    list.add(event);
                }
            }
        }
    }

    /** The store names an event's people by slug; the CMS gives their whole entries. */
    static JSONObject resolvePeople(JSONObject event, JSONObject people) throws JSONException {
        JSONObject related = event.optJSONObject("related_people");
        if (related != null) {
            for (Iterator<String> roles = related.keys(); roles.hasNext(); ) {
                JSONArray slugs = related.getJSONArray(roles.next());
                for (int i = 0; i < slugs.length(); i++) {
                    Object slug = slugs.get(i);
                    if (slug instanceof String) {
                        slugs.put(i, findPerson(people, (String) slug));
                    }
                }
            }
        }
        return event;
    }

    static JSONObject findPerson(JSONObject people, String slug) throws JSONException {
        for (Iterator<String> roles = people.keys(); roles.hasNext(); ) {
            JSONArray list = people.getJSONArray(roles.next());
            for (int i = 0; i < list.length(); i++) {
                if (slug.equals(list.getJSONObject(i).optString("slug"))) {
                    return list.getJSONObject(i);
                }
            }
        }
        return null;
    }

    JSONObject read(String file) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(store.resolve(file)), StandardCharsets.UTF_8);
        return new JSONObject(text.replace("{base}", baseUrl()));
    }

    static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    static void sendJSON(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the stand-in on its own: java ... stubs.content.ContentServer [port]. */
    public static void main(String[] args) throws IOException {
        ContentServer server = new ContentServer(Path.of("stubs/content/store"));
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Content stand-in at " + server.baseUrl());
    }
}
