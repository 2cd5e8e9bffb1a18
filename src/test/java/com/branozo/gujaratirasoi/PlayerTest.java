/*
 * Opens VideoPlayer with the extras its callers send and checks what it shows and starts. The
 * tests cover the title, the video handed to the player view, a suggestion list that leaves some
 * videos out, a share chooser with a short link, a recipe saved only once in shared preferences,
 * and closing with a toast when an extra is missing. playerIntent builds the launch intent for all
 * of these tests.
 */
package com.branozo.gujaratirasoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    static Intent playerIntent(String id, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class).putExtra("videoId", id)
                .putExtra("videoTitle", title).putExtra("videoThumbnailUrl", "https://i.ytimg.com/vi/" + id + "/mqdefault.jpg");
    }

    @Test
    public void playsTheVideoAndATappedSuggestionInItsPlace() throws Exception {
        VideoPlayer player = Device.launch(VideoPlayer.class, playerIntent("thepla00001", "Methi Thepla for Travel"));
        assertEquals("Methi Thepla for Travel", ((TextView) player.findViewById(R.id.video_player_title)).getText().toString());
        // The player field is cast to the player view's Player type to read which video id it was
        // given.
        assertEquals("thepla00001", ((YouTubePlayerView.Player) player.player).videoId);

        VideoListTest.waitForVisible(player, R.id.suggested_recipes_layout);
        RecyclerView list = (RecyclerView) player.findViewById(R.id.suggested_recipes_recyclerview);
        List<String> rows = VideoListTest.rows(list);
        // The channel's twenty videos but the playing, the live and the upcoming one
        assertEquals(17, rows.size());
        assertFalse(rows.contains("Methi Thepla for Travel"));
        assertFalse(rows.contains("Live: Sunday Kadhi Khichdi Cook-along"));
        assertFalse(rows.contains("Upcoming: Diwali Farsan Premiere"));

        // A tapped suggestion starts a new player for that video and finishes this one, as the
        // isFinishing check below shows.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = Device.nextStarted();
        assertEquals(VideoPlayer.class.getName(), next.getComponent().getClassName());
        assertEquals(rows.get(0), next.getStringExtra("videoTitle"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void sharesAYoutuBeLinkAndSavesTheRecipeOnce() throws Exception {
        VideoPlayer player = Device.launch(VideoPlayer.class, playerIntent("khandvi0001", "Soft Khandvi Rolls"));
        player.findViewById(R.id.video_share_button).performClick();
        Intent chooser = Device.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://youtu.be/khandvi0001", share.getStringExtra(Intent.EXTRA_TEXT));

        // Two taps on save must still store a single entry, so the same video is never saved
        // twice.
        player.findViewById(R.id.video_save_button).performClick();
        player.findViewById(R.id.video_save_button).performClick();
        // The saved list is a JSON array string under a single preference key, with recipe-id and
        // recipe-title in each entry.
        JSONArray saved = new JSONArray(player.getSharedPreferences("saved_recipes_store", Context.MODE_PRIVATE)
                .getString("saved_recipes", null));
        assertEquals(1, saved.length());
        assertEquals("khandvi0001", saved.getJSONObject(0).getString("recipe-id"));
        assertEquals("Soft Khandvi Rolls", saved.getJSONObject(0).getString("recipe-title"));
    }

    @Test
    public void missingExtrasCloseTheScreenWithTheErrorToast() {
        Intent intent = playerIntent("khandvi0001", "Soft Khandvi Rolls");
        // Only the thumbnail URL is removed, so one missing extra is enough to close the screen.
        intent.removeExtra("videoThumbnailUrl");
        VideoPlayer player = Device.launch(VideoPlayer.class, intent);
        assertTrue(player.isFinishing());
        assertEquals(player.getString(R.string.unexpected_app_error), ShadowToast.getTextOfLatestToast());
    }
}
