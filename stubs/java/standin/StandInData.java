// Part of the stand-in servers (stubs/): the channel, playlists, videos and earlier searches that
// they serve, read from stubs/youtube-data.json.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

class StandInData {
    final String channelId;
    final JSONArray playlists;
    final List<JSONObject> videos = new ArrayList<>();
    final JSONObject searches;

    StandInData(String path) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        channelId = data.getString("channelId");
        playlists = data.getJSONArray("playlists");
        JSONArray videoArray = data.getJSONArray("videos");
        for (int i = 0; i < videoArray.length(); i++)
            videos.add(videoArray.getJSONObject(i));
        searches = data.getJSONObject("searches");
    }

    JSONObject video(String id) {
        for (JSONObject video : videos)
            if (video.optString("id").equals(id))
                return video;
        return null;
    }

    JSONObject playlist(String id) throws JSONException {
        for (int i = 0; i < playlists.length(); i++)
            if (playlists.getJSONObject(i).getString("id").equals(id))
                return playlists.getJSONObject(i);
        return null;
    }
}
