// Stand-in for the app's own backend (stubs/): plain HTTP on this machine serving the top
// searches, search suggestions and feedback form, counted from stubs/youtube-data.json and from
// the queries it receives.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class BackendStandIn {
    private final StandInData data;
    private final String serverKey;
    private final String feedbackFile;
    private final Map<String, Integer> searchCounts = new HashMap<>();
    /** Every complete feedback form received, in order. */
    public final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final HttpServer server;

    public BackendStandIn(String dataPath, String host, int port, String serverKey, String feedbackFile) throws Exception {
        this.data = new StandInData(dataPath);
        this.serverKey = serverKey;
        this.feedbackFile = feedbackFile;
        Iterator<String> terms = data.searches.keys();
        while (terms.hasNext()) {
            String term = terms.next();
            searchCounts.put(term, data.searches.getInt(term));
        }
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = YouTubeStandIn.parseQuery(readBody(exchange.getRequestBody()));
        if (!"POST".equals(exchange.getRequestMethod()) || !serverKey.equals(form.get("key"))) {
            write(exchange, 403, new JSONObject().put("result", "refused").toString());
            return;
        }
        if (path.equals("/top-search")) {
            write(exchange, 200, new JSONObject().put("result", "success").put("suggestions", new JSONArray(topSearches())).toString());
        } else if (path.equals("/search") && form.containsKey("query")) {
            write(exchange, 200, new JSONObject().put("result", "success")
                    .put("suggestions", new JSONArray(suggestions(form.get("query")))).toString());
        } else if (path.equals("/feedback")) {
            write(exchange, 200, keepFeedback(form) ? "Success" : "Failure");
        } else {
            write(exchange, 404, new JSONObject().put("result", "not found").toString());
        }
    }

    private synchronized List<String> topSearches() {
        List<String> terms = new ArrayList<>(searchCounts.keySet());
        Collections.sort(terms, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int byCount = searchCounts.get(b) - searchCounts.get(a);
                return byCount != 0 ? byCount : a.compareTo(b);
            }
        });
        return terms;
    }

    /** Known terms, then video titles, that hold the query, case aside; the query is counted. */
    private synchronized List<String> suggestions(String query) {
        String wanted = query.toLowerCase(Locale.ROOT).trim();
        Set<String> found = new LinkedHashSet<>();
        for (String term : topSearches())
            if (term.toLowerCase(Locale.ROOT).contains(wanted))
                found.add(term);
        for (JSONObject video : data.videos)
            if (video.optString("title").toLowerCase(Locale.ROOT).contains(wanted))
                found.add(video.optString("title"));
        Integer count = searchCounts.get(wanted);
        searchCounts.put(wanted, count == null ? 1 : count + 1);
        return new ArrayList<>(found);
    }

    private boolean keepFeedback(Map<String, String> form) throws IOException {
        Map<String, String> entry = new HashMap<>();
        for (String field : new String[]{"name", "email", "country", "message"}) {
            String value = form.get(field);
            if (value == null || value.trim().isEmpty())
                return false;
            entry.put(field, value);
        }
        feedback.add(entry);
        try (Writer out = new FileWriter(feedbackFile, true)) {
            out.write(new JSONObject(entry).toString() + "\n");
        }
        return true;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            body.write(buffer, 0, n);
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void write(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
