/*
 * Stand-in for the news feed server, which cannot be reached from the build.
 * Serves the feed JSON API from the data in stubs/feed.json.
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local HTTP server answering the feed API routes under {@code /api/v3/}
 * from a JSON data file.
 */
public final class FeedServer
{
    private static final String[] SUMMARY_FIELDS = {"id", "title", "author", "url", "date",
        "modified", "thumbnail", "fullimage", "category_name", "posttype"};
    private static final String[] COMMENT_FIELDS = {"id", "author", "date", "content", "parent"};
    private static final String NOT_FOUND = "{\"error\":\"not found\"}";

    private static String baseUrl;
    /** Posts newest first. */
    private static final List<JSONObject> posts = new ArrayList<JSONObject>();
    /** Comments oldest first. */
    private static final List<JSONObject> comments = new ArrayList<JSONObject>();
    private static final Map<Long, Integer> replyCounts = new HashMap<Long, Integer>();
    private static final Map<Long, JSONObject> postsById = new HashMap<Long, JSONObject>();
    private static final Map<Long, JSONObject> slideshows = new HashMap<Long, JSONObject>();
    /** Parsed dates of posts and comments. */
    private static final Map<JSONObject, Long> times = new HashMap<JSONObject, Long>();

    /**
     * Loads the data and starts the server on an ephemeral port, once per class loader.
     *
     * @return the base URL, e.g. {@code http://127.0.0.1:PORT/api/v3/}
     */
    public static synchronized String start()
    {
        if (baseUrl != null) {
            return baseUrl;
        }
        try {
            load(System.getProperty("salon.feed.data", "stubs/feed.json"));
            final HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext("/", FeedServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "feed-server");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread inherits daemon status from the thread that starts it.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v3/";
            return baseUrl;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException | ParseException | InterruptedException e) {
            throw new IllegalStateException("cannot start feed server", e);
        }
    }

    private static void load(String path) throws IOException, JSONException, ParseException
    {
        byte[] bytes = Files.readAllBytes(Paths.get(path));
        JSONObject data = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        JSONArray array = data.getJSONArray("posts");
        for (int i = 0; i < array.length(); i++) {
            JSONObject post = array.getJSONObject(i);
            times.put(post, format.parse(post.getString("date")).getTime());
            posts.add(post);
            postsById.put(post.getLong("id"), post);
        }
        array = data.getJSONArray("comments");
        for (int i = 0; i < array.length(); i++) {
            JSONObject comment = array.getJSONObject(i);
            times.put(comment, format.parse(comment.getString("date")).getTime());
            comments.add(comment);
            Long parent = comment.getLong("parent");
            Integer count = replyCounts.get(parent);
            replyCounts.put(parent, count == null ? 1 : count + 1);
        }
        array = data.getJSONArray("slideshows");
        for (int i = 0; i < array.length(); i++) {
            slideshows.put(array.getJSONObject(i).getLong("id"), array.getJSONObject(i));
        }
        Collections.sort(posts, (a, b) -> Long.compare(times.get(b), times.get(a)));
        Collections.sort(comments, (a, b) -> Long.compare(times.get(a), times.get(b)));
    }

    private static void handle(HttpExchange exchange) throws IOException
    {
        int status = 200;
        String body;
        try {
            Object answer = route(exchange.getRequestURI());
            body = answer == null ? null : answer.toString();
        } catch (JSONException | IllegalArgumentException e) {
            body = null;
        }
        if (body == null) {
            status = 404;
            body = NOT_FOUND;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer for a request, or null for 404; numeric path parts match {@code #}. */
    private static Object route(URI uri) throws JSONException, IOException
    {
        List<String> parts = new ArrayList<String>();
        for (String part : uri.getRawPath().split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        if (parts.size() < 3 || !parts.get(0).equals("api") || !parts.get(1).equals("v3")) {
            return null;
        }
        String[] p = parts.subList(2, parts.size()).toArray(new String[0]);
        String route = String.join("/", p).replaceAll("/\\d+(/|$)", "/#$1");
        if (route.equals("chronology/chronology/page/#")) {
            return page(filter(null, 0), num(p[3]), 20);
        } else if (route.equals("chronology/chronology/category/#/page/#")
                || route.equals("chronology/chronology/topic/#/page/#")) {
            String field = p[2].equals("category") ? "categories" : "topics";
            return page(filter(field, num(p[3])), num(p[5]), 20);
        } else if (route.equals("most_read/most_read/days/#")) {
            return mostRead(num(p[3]));
        } else if (route.equals("slnmposts/post/#")) {
            return postsById.get(num(p[2]));
        } else if (route.equals("slnmposts/slideshow/#")) {
            return slideshows.get(num(p[2]));
        } else if (route.startsWith("slnmcomments/post/#/")) {
            return !postsById.containsKey(num(p[2])) ? null : comments(num(p[2]), route, p);
        } else if (route.equals("slnmsearch/search")) {
            return search(uri.getRawQuery());
        }
        return null;
    }

    private static long num(String s)
    {
        return Long.parseLong(s);
    }

    /** Posts newest first; if field is set, only those whose array field holds id. */
    private static List<JSONObject> filter(String field, long id)
    {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject post : posts) {
            JSONArray values = field == null ? null : post.optJSONArray(field);
            boolean match = field == null;
            for (int i = 0; values != null && i < values.length(); i++) {
                match |= values.optLong(i) == id;
            }
            if (match) {
                result.add(post);
            }
        }
        return result;
    }

    /** Index of the first item of page {@code page} (1-based); a page below 1 is not found. */
    private static int first(long page, int size)
    {
        if (page < 1) {
            throw new IllegalArgumentException("page " + page);
        }
        return page > Integer.MAX_VALUE / size ? Integer.MAX_VALUE - size
            : (int) ((page - 1) * size);
    }

    /** Page {@code page} of the posts as summaries with their overall priority. */
    private static JSONObject page(List<JSONObject> list, long page, int size) throws JSONException
    {
        JSONArray result = new JSONArray();
        int start = first(page, size);
        for (int i = start; i < list.size() && i < start + size; i++) {
            result.put(summary(list.get(i), i + 1));
        }
        return new JSONObject().put("posts", result);
    }

    private static JSONObject summary(JSONObject post, long priority) throws JSONException
    {
        JSONObject summary = new JSONObject();
        for (String field : SUMMARY_FIELDS) {
            summary.put(field, post.get(field));
        }
        return summary.put("priority", priority);
    }

    private static JSONObject mostRead(long days) throws JSONException
    {
        long since = times.get(posts.get(0)) - days * 24L * 3600 * 1000;
        List<JSONObject> recent = new ArrayList<JSONObject>();
        for (JSONObject post : posts) {
            if (times.get(post) >= since) {
                recent.add(post);
            }
        }
        Collections.sort(recent, (a, b) -> Long.compare(b.optLong("reads"), a.optLong("reads")));
        return page(recent, 1, 10);
    }

    private static JSONObject comments(long postId, String route, String[] p) throws JSONException
    {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject comment : comments) {
            if (comment.getLong("post") == postId) {
                list.add(comment);
            }
        }
        if (route.equals("slnmcomments/post/#/count")) {
            return new JSONObject().put("count", list.size());
        }
        List<JSONObject> selected = new ArrayList<JSONObject>();
        if (route.equals("slnmcomments/post/#/page/#")) {
            List<JSONObject> top = replies(list, 0);
            int start = first(num(p[4]), 10);
            selected = top.subList(Math.min(start, top.size()), Math.min(start + 10, top.size()));
        } else if (route.equals("slnmcomments/post/#/thread/#")) {
            for (JSONObject comment : list) {
                if (comment.getLong("id") == num(p[4])) {
                    selected.add(comment);
                    selected.addAll(replies(list, num(p[4])));
                }
            }
        }
        if (selected.isEmpty() && !route.endsWith("/page/#")) {
            return null;
        }
        JSONArray result = new JSONArray();
        for (JSONObject comment : selected) {
            result.put(comment(comment));
        }
        return new JSONObject().put("comments", result);
    }

    private static List<JSONObject> replies(List<JSONObject> list, long parent) throws JSONException
    {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject comment : list) {
            if (comment.getLong("parent") == parent) {
                result.add(comment);
            }
        }
        return result;
    }

    private static JSONObject comment(JSONObject comment) throws JSONException
    {
        JSONObject result = new JSONObject();
        for (String field : COMMENT_FIELDS) {
            result.put(field, comment.get(field));
        }
        Integer replies = replyCounts.get(comment.getLong("id"));
        return result.put("replies", replies == null ? 0 : replies);
    }

    private static JSONObject search(String rawQuery) throws JSONException, IOException
    {
        String term = "";
        long page = 1;
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (key.equals("search")) {
                term = value.trim().toLowerCase(Locale.ROOT);
            } else if (key.equals("page")) {
                page = num(value);
            }
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject post : term.isEmpty() ? new ArrayList<JSONObject>() : posts) {
            String text = post.optString("title") + "\n" + post.optString("content");
            if (text.toLowerCase(Locale.ROOT).contains(term)) {
                found.add(post);
            }
        }
        return page(found, page, 10);
    }
}
