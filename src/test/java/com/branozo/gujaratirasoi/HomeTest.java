/*
 * Runs MenuScreen against the test servers and checks its single list: the latest video's card at
 * position 0, then one card per playlist, four cards in all with the shared data. The helpers wait
 * on the list's visibility and exact item count through Device.waitUntil. Several tests call
 * Device.holdNextTask to hold the playlist load back, which fixes the order in which the two loads
 * finish or puts a rotation, a restart or a failure between them.
 */
package com.branozo.gujaratirasoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    /** Waits until the home screen shows the stand-in's three playlists and its latest video. */
    static MenuScreen loaded(final MenuScreen home) throws Exception {
        // Four cards: one latest-video card plus three playlist cards.
        return showing(home, 4);
    }

    /** Waits until the home screen's list is shown with this many cards. */
    static MenuScreen showing(final MenuScreen home, final int cards) throws Exception {
        // The count must match exactly, so a list that shows only the latest card (count 1) keeps
        // this waiting until the playlists arrive as well.
        Device.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.playlist_recyclerview).getVisibility() == View.VISIBLE
                        && ((RecyclerView) home.findViewById(R.id.playlist_recyclerview)).getAdapter().getItemCount() == cards;
            }
        });
        return home;
    }

    static String latestTitle(MenuScreen home) {
        return text((RecyclerView) home.findViewById(R.id.playlist_recyclerview), 0, R.id.latest_recipe_text);
    }

    static String text(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // ask only for rows that are on screen.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsLatestVideoFirstThenPlaylists() throws Exception {
        MenuScreen home = loaded(Device.launch(MenuScreen.class, null));
        RecyclerView list = (RecyclerView) home.findViewById(R.id.playlist_recyclerview);
        assertEquals("Khaman Dhokla in 20 Minutes", text(list, 0, R.id.latest_recipe_text));
        List<String> playlists = new ArrayList<>();
        for (int i = 1; i < 4; i++)
            playlists.add(text(list, i, R.id.playlist_title));
        // The playlist cards come in no fixed order, so the titles are sorted before they are
        // compared.
        Collections.sort(playlists);
        assertEquals(Arrays.asList("Everyday Meals", "Farsan and Snacks", "Gujarati Sweets"), playlists);
    }

    @Test
    public void failedLoadShowsFailureLayoutAndRetryLoadsHome() throws Exception {
        // With the YouTube server stopped, the load fails; the failure layout must show and the
        // list must stay hidden.
        Device.stopYouTube();
        final MenuScreen home = Device.launch(MenuScreen.class, null);
        Device.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.internet_failure_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, home.findViewById(R.id.playlist_recyclerview).getVisibility());
        // Retrying on the same activity must load everything again once the server is back.
        Device.startYouTube();
        home.findViewById(R.id.retry_playlist_load_btn).performClick();
        loaded(home);
        assertEquals(View.GONE, home.findViewById(R.id.internet_failure_layout).getVisibility());
    }

    @Test
    public void tappingACardOpensItsPlaylistAndTheLatestVideoPlays() throws Exception {
        MenuScreen home = loaded(Device.launch(MenuScreen.class, null));
        RecyclerView list = (RecyclerView) home.findViewById(R.id.playlist_recyclerview);
        String title = text(list, 1, R.id.playlist_title);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent playlist = Device.nextStarted();
        assertEquals(VideoListScreen.class.getName(), playlist.getComponent().getClassName());
        assertEquals(title, playlist.getStringExtra("playlistTitle"));
        // PLAYLIST_IDS maps each title to the id the data gives it, so whichever card lands at
        // position 1 can be checked.
        assertEquals(PLAYLIST_IDS.get(title), playlist.getStringExtra("playlistId"));

        // Card 0 is the latest video, and tapping it opens the player directly instead of a list.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent latest = Device.nextStarted();
        assertEquals(VideoPlayer.class.getName(), latest.getComponent().getClassName());
        assertEquals("dhoklaNew01", latest.getStringExtra("videoId"));
        assertEquals("Khaman Dhokla in 20 Minutes", latest.getStringExtra("videoTitle"));
        assertEquals("https://i.ytimg.com/vi/dhoklaNew01/mqdefault.jpg", latest.getStringExtra("videoThumbnailUrl"));
    }

    @Test
    public void homeButtonsOpenAllRecipesContactAndSavedRecipes() throws Exception {
        MenuScreen home = Device.launch(MenuScreen.class, null);
        home.findViewById(R.id.all_recipes_button).performClick();
        Intent allRecipes = Device.nextStarted();
        assertEquals(VideoListScreen.class.getName(), allRecipes.getComponent().getClassName());
        // All recipes opens a VideoListScreen with no playlist id, which is what sets it apart
        // from a playlist card.
        assertNull(allRecipes.getStringExtra("playlistId"));
        home.findViewById(R.id.contact_button).performClick();
        assertEquals(GiveFeedback.class.getName(), Device.nextStarted().getComponent().getClassName());
        home.findViewById(R.id.saved_recipes_button).performClick();
        assertEquals(SavedRecipes.class.getName(), Device.nextStarted().getComponent().getClassName());
    }

    @Test
    public void rotatingKeepsTheHomeScreenWithoutANewLoad() throws Exception {
        ActivityController<MenuScreen> controller = Robolectric.buildActivity(MenuScreen.class).setup();
        loaded(controller.get());
        // With the server stopped before rotation, any new load would fail and show the failure
        // layout. A hidden failure layout and the same four cards therefore show that the rotated
        // screen reused what it already had.
        Device.stopYouTube();
        MenuScreen rotated = controller.configurationChange(landscape()).visible().get();
        Device.settle();
        assertEquals(View.GONE, rotated.findViewById(R.id.internet_failure_layout).getVisibility());
        RecyclerView list = (RecyclerView) rotated.findViewById(R.id.playlist_recyclerview);
        assertEquals("Khaman Dhokla in 20 Minutes", text(list, 0, R.id.latest_recipe_text));
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void theLatestVideoStaysFirstWhenThePlaylistsArriveAfterIt() throws Exception {
        // The cards are shuffled: three loads would leave the latest video first by chance once in 64
        for (int load = 0; load < 3; load++) {
            // Each pass holds the playlist load, so the latest video arrives first and is shown
            // alone as one card. Releasing the playlists must then leave it at position 0.
            Runnable playlists = Device.holdNextTask();
            MenuScreen home = showing(Device.launch(MenuScreen.class, null), 1);
            playlists.run();
            assertEquals("Khaman Dhokla in 20 Minutes", latestTitle(loaded(home)));
        }
    }

    @Test
    public void leftAndReturnedToWhileLoadingStillLoads() throws Exception {
        Runnable playlists = Device.holdNextTask();
        ActivityController<MenuScreen> controller = Robolectric.buildActivity(MenuScreen.class).setup();
        // The home button: the screen stops and saves its state, and is not destroyed
        controller.pause().stop().saveInstanceState(new Bundle());
        // Coming back restarts the same activity, and the held playlist load, released only after
        // this, must still reach it.
        controller.restart().start().resume();
        playlists.run();
        loaded(controller.get());
    }

    @Test
    public void rotatedBeforeThePlaylistsArriveLoadsThemAgain() throws Exception {
        // The held task is never released, so the rotated screen can reach four cards only by
        // starting a new playlist load.
        Device.holdNextTask();
        ActivityController<MenuScreen> controller = Robolectric.buildActivity(MenuScreen.class).setup();
        showing(controller.get(), 1);
        MenuScreen rotated = loaded(controller.configurationChange(landscape()).visible().get());
        assertEquals("Khaman Dhokla in 20 Minutes", latestTitle(rotated));
    }

    @Test
    public void retryAfterFailedPlaylistsKeepsOneLatestVideo() throws Exception {
        Runnable playlists = Device.holdNextTask();
        MenuScreen home = showing(Device.launch(MenuScreen.class, null), 1);
        // Stopping the server before releasing the held load makes the playlist load fail after
        // the latest video is already on screen.
        Device.stopYouTube();
        playlists.run();
        VideoListTest.waitForVisible(home, R.id.internet_failure_layout);
        Device.startYouTube();
        home.findViewById(R.id.retry_playlist_load_btn).performClick();
        loaded(home);
        // Letting the app settle after four cards appear would catch a late second latest-video
        // card; the count must still be four.
        Device.settle();
        assertEquals(4, ((RecyclerView) home.findViewById(R.id.playlist_recyclerview)).getAdapter().getItemCount());
        assertEquals("Khaman Dhokla in 20 Minutes", latestTitle(home));
    }

    @Test
    public void aChannelWithNoVideosShowsTheErrorAndThePlaylists() throws Exception {
        Device.stopYouTube();
        // Serves a data file with no videos. The finally block stops this server, and the next
        // Device.setUp starts it again with the default data.
        Device.startYouTube(HomeTest.class.getResource("/youtube-data-no-videos.json").getPath());
        try {
            ShadowToast.reset();
            MenuScreen home = showing(Device.launch(MenuScreen.class, null), 1);
            // The failed latest-video load shows the unexpected-error toast while the playlists
            // still load, so the single card at position 0 is a playlist.
            assertEquals(home.getString(R.string.unexpected_app_error), Device.waitForToast());
            assertEquals("Gujarati Sweets", text((RecyclerView) home.findViewById(R.id.playlist_recyclerview), 0, R.id.playlist_title));
        } finally {
            Device.stopYouTube();
        }
    }

    static Configuration landscape() {
        // Copies the application's current configuration so that only the orientation differs, and
        // the controller handles it as a rotation.
        Configuration configuration = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
        return configuration;
    }

    /**
     * Ids the data gives each playlist title; the tests compare intent extras against these.
     */
    static final Map<String, String> PLAYLIST_IDS = new HashMap<>();

    static {
        PLAYLIST_IDS.put("Farsan and Snacks", "PLfarsan0000000001");
        PLAYLIST_IDS.put("Gujarati Sweets", "PLsweets0000000002");
        PLAYLIST_IDS.put("Everyday Meals", "PLmeals00000000003");
    }
}
