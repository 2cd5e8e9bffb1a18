// Stand-in for the YouTube Data API server (stubs/): an HTTPS proxy on this machine that answers
// CONNECT for www.googleapis.com, speaks TLS with the build's key store and serves the
// playlists, playlist items and search of stubs/youtube-data.json in the API's JSON shape.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class YouTubeStandIn {
    static final String HOST = "www.googleapis.com";

    private final StandInData data;
    private final String apiKey;
    private final SSLContext tls;
    private final ServerSocket server;

    public YouTubeStandIn(String dataPath, String host, int port, String apiKey, String keyStore, String password) throws Exception {
        this.data = new StandInData(dataPath);
        this.apiKey = apiKey;
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = new ServerSocket(port, 50, InetAddress.getByName(host));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "youtube-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread handler = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handle(socket);
                    }
                });
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket plain = socket) {
            String connect = readHead(plain.getInputStream()).get(0);
            // Only the API's host is served; the proxy reaches nothing else.
            if (!connect.startsWith("CONNECT " + HOST + ":443 ")) {
                write(plain.getOutputStream(), "403 Forbidden", "text/plain", "Only " + HOST + " is served here");
                return;
            }
            OutputStream out = plain.getOutputStream();
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(plain, HOST, 443, true)) {
                secure.setUseClientMode(false);
                String request = readHead(secure.getInputStream()).get(0);
                String target = request.split(" ")[1];
                int query = target.indexOf('?');
                Map<String, String> params = parseQuery(query < 0 ? "" : target.substring(query + 1));
                String path = query < 0 ? target : target.substring(0, query);
                answer(secure.getOutputStream(), path, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void answer(OutputStream out, String path, Map<String, String> params) throws IOException, JSONException {
        if (!apiKey.equals(params.get("key"))) {
            JSONObject error = new JSONObject().put("code", 400).put("message", "API key not valid. Please pass a valid API key.")
                    .put("errors", new JSONArray().put(new JSONObject().put("domain", "usageLimits").put("reason", "keyInvalid")
                            .put("message", "Bad Request")));
            write(out, "400 Bad Request", "application/json; charset=UTF-8", new JSONObject().put("error", error).toString());
            return;
        }
        // The part parameter is ignored and every item carries a snippet, whereas the YouTube Data
        // API requires part and returns only the parts it names.
        JSONObject response;
        if (path.equals("/youtube/v3/playlists"))
            response = playlists(params);
        else if (path.equals("/youtube/v3/playlistItems"))
            response = playlistItems(params);
        else if (path.equals("/youtube/v3/search"))
            response = search(params);
        else {
            write(out, "404 Not Found", "text/plain", "Not found");
            return;
        }
        write(out, "200 OK", "application/json; charset=UTF-8", response.toString());
    }

    private JSONObject playlists(Map<String, String> params) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        // Only a channelId equal to the data's channel yields playlists; the real API also filters
        // by id or mine and rejects a request with no filter, where this gives an empty page.
        if (data.channelId.equals(params.get("channelId"))) {
            for (int i = 0; i < data.playlists.length(); i++) {
                JSONObject playlist = data.playlists.getJSONObject(i);
                items.add(new JSONObject().put("kind", "youtube#playlist").put("id", playlist.getString("id"))
                        .put("snippet", snippet(playlist.getString("title"), playlist.getString("thumbnail"))));
            }
        }
        return page("youtube#playlistListResponse", items, params);
    }

    private JSONObject playlistItems(Map<String, String> params) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        // A missing or unknown playlistId gives an empty page here, while the real API answers
        // such requests with an error.
        JSONObject playlist = params.containsKey("playlistId") ? data.playlist(params.get("playlistId")) : null;
        if (playlist != null) {
            JSONArray ids = playlist.getJSONArray("videos");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject video = data.video(ids.getString(i));
                items.add(new JSONObject().put("kind", "youtube#playlistItem")
                        .put("snippet", snippet(video.getString("title"), video.getString("thumbnail"))
                                .put("resourceId", new JSONObject().put("kind", "youtube#video").put("videoId", video.getString("id")))));
            }
        }
        return page("youtube#playlistItemListResponse", items, params);
    }

    private JSONObject search(Map<String, String> params) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        final String[] words = params.containsKey("q") ? params.get("q").toLowerCase(Locale.ROOT).trim().split("\\s+") : new String[0];
        // Only this channel's videos match, by title words alone; the real search also looks
        // beyond titles, searches every channel when channelId is absent, and returns channels and
        // playlists too.
        if (data.channelId.equals(params.get("channelId"))) {
            for (JSONObject video : data.videos)
                if (words.length == 0 || matches(video, words) > 0)
                    found.add(video);
        }
        final String order = params.containsKey("order") ? params.get("order") : "relevance";
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                if (order.equals("title"))
                    return a.optString("title").compareToIgnoreCase(b.optString("title"));
                if (order.equals("viewCount"))
                    return Long.compare(b.optLong("viewCount"), a.optLong("viewCount"));
                if (order.equals("relevance") && matches(a, words) != matches(b, words))
                    return matches(b, words) - matches(a, words);
                // Apart from title, viewCount and relevance, any order, including the real API's
                // rating and videoCount, sorts newest publishedAt first here, as do relevance
                // ties.
                return b.optString("publishedAt").compareTo(a.optString("publishedAt"));
            }
        });
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject video : found) {
            items.add(new JSONObject().put("kind", "youtube#searchResult")
                    .put("id", new JSONObject().put("kind", "youtube#video").put("videoId", video.getString("id")))
                    .put("snippet", snippet(video.getString("title"), video.getString("thumbnail"))
                            .put("channelId", data.channelId)
                            .put("publishedAt", video.getString("publishedAt"))
                            .put("liveBroadcastContent", video.getString("liveBroadcastContent"))));
        }
        return page("youtube#searchListResponse", items, params);
    }

    /** How many of the query's words the video's title holds, case aside. */
    private static int matches(JSONObject video, String[] words) {
        String title = video.optString("title").toLowerCase(Locale.ROOT);
        int count = 0;
        for (String word : words)
            if (!word.isEmpty() && title.contains(word))
                count++;
        return count;
    }

    private static JSONObject snippet(String title, String thumbnail) throws JSONException {
        return new JSONObject().put("title", title)
                .put("thumbnails", new JSONObject().put("medium", new JSONObject().put("url", thumbnail)));
    }

    /** One page of the items: maxResults (5 unless asked) from the page token's offset on. */
    private static JSONObject page(String kind, List<JSONObject> items, Map<String, String> params) throws JSONException {
        // maxResults has no upper bound here, unlike the real API, which accepts at most 50, and
        // the page token is read as an offset after page-, whereas the real API's tokens are
        // opaque strings.
        int size = params.containsKey("maxResults") ? Integer.parseInt(params.get("maxResults")) : 5;
        int start = params.containsKey("pageToken") ? Integer.parseInt(params.get("pageToken").substring("page-".length())) : 0;
        int end = Math.min(items.size(), start + size);
        JSONObject response = new JSONObject().put("kind", kind)
                .put("pageInfo", new JSONObject().put("totalResults", items.size()).put("resultsPerPage", size))
                .put("items", new JSONArray(items.subList(Math.min(start, end), end)));
        if (end < items.size())
            response.put("nextPageToken", "page-" + end);
        return response;
    }

    static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0)
                params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return params;
    }

    /** The request line and headers, read byte by byte so that nothing after them is taken. */
    private static List<String> readHead(InputStream in) throws IOException {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                if (line.length() == 0)
                    break;
                lines.add(line.toString());
                line.setLength(0);
            } else if (c != '\r')
                line.append((char) c);
        }
        if (lines.isEmpty())
            throw new IOException("empty request");
        return lines;
    }

    private static void write(OutputStream out, String status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }
}
