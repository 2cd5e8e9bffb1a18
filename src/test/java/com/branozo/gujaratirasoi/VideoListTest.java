/*
 * Robolectric tests of VideoListScreen in three modes, chosen by the launch intent: a playlist
 * (playlistId and playlistTitle), a search (searchQuery), and All Recipes when neither extra is
 * set. Tests launch through Device, wait for the recycler view or the error layout to become
 * visible, and then read row titles with rows. Device.stopYouTube and startYouTube switch the
 * service off and on to drive the error, retry and rotation paths. The screen's hasMorePages and
 * playlistLoaders fields are read directly to follow paging. SearchTest reuses waitForVisible from
 * here.
 */
package com.branozo.gujaratirasoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    static Intent playlistIntent(String id, String title) {
        // These extra names are the ones SplashTest expects the splash to pass to this screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListScreen.class);
        intent.putExtra("playlistId", id);
        intent.putExtra("playlistTitle", title);
        return intent;
    }

    /** The text of each row on the list, in order. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every position up to the adapter's count must have a bound view holder; otherwise
            // this call gives null and the read fails.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            View title = row.findViewById(R.id.video_item_title);
            // Video rows hold a video_item_title child. Other rows, such as More Recipes, are
            // themselves the TextView, so the row view is read when that child is missing.
            rows.add(((TextView) (title != null ? title : row)).getText().toString());
        }
        return rows;
    }

    @Test
    public void playlistIsPagedToItsEndByScrollingWithRepeatsDropped() throws Exception {
        final VideoListScreen screen = Device.launch(VideoListScreen.class, playlistIntent("PLfarsan0000000001", "Farsan and Snacks"));
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.video_list_recyclerview);
        Device.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE;
            }
        });
        Device.settle();
        // Pages fill the screen and stop; the rest comes by scrolling
        assertTrue(screen.hasMorePages);
        assertTrue(rows(list).size() < 15);
        Device.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each check scrolls to the bottom again, because every new page lengthens the
                // list. The wait ends only when the screen reports no further pages.
                list.scrollTo(0, 100000);
                return !screen.hasMorePages;
            }
        });
        // The rows are sorted because page order is not what this test checks. Fifteen distinct
        // titles from sixteen entries means the repeated video appears once.
        List<String> rows = sorted(rows(list));
        // The playlist's sixteen entries hold one video twice
        assertEquals(Arrays.asList("Alu Vadi Patra", "Crisp Bajra Bhakri", "Crispy Fafda with Kadhi Chutney",
                "Dal Dhokli Gujarati Style", "Gol Papdi Sukhdi", "Gujarati Kadhi Sweet and Sour", "Kesar Shrikhand",
                "Khaman Dhokla in 20 Minutes", "Khichu Street Style", "Methi Thepla for Travel", "Mixed Dal Handvo",
                "Poha Chevdo for Diwali", "Sev Tameta nu Shaak", "Soft Khandvi Rolls", "Surti Undhiyu Winter Special"), rows);
    }

    static void waitForVisible(final android.app.Activity screen, final int id) throws Exception {
        Device.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void allRecipesRestoredWithNoRowsLoadsAgain() throws Exception {
        Device.stopYouTube();
        ActivityController<VideoListScreen> controller = Robolectric.buildActivity(VideoListScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoListScreen.class)).setup();
        waitForVisible(controller.get(), R.id.video_list_error_message_layout);
        Device.startYouTube();
        // Rotated with no rows and no next page
        VideoListScreen screen = controller.recreate().get();
        waitForVisible(screen, R.id.video_list_recyclerview);
        assertEquals(View.GONE, screen.findViewById(R.id.video_list_progressbar).getVisibility());
    }

    static VideoListScreen open(Intent intent) throws Exception {
        VideoListScreen screen = Device.launch(VideoListScreen.class, intent);
        waitForVisible(screen, R.id.video_list_recyclerview);
        // Pages that the screen still has room for
        Device.settle();
        return screen;
    }

    static Intent queryIntent(String query) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoListScreen.class).putExtra("searchQuery", query);
    }

    @Test
    public void allRecipesListsTheChannelsVideosPlaysATappedOneAndGoesUpHome() throws Exception {
        VideoListScreen screen = open(new Intent(RuntimeEnvironment.getApplication(), VideoListScreen.class));
        assertEquals("All Recipes", screen.getActionBar().getTitle());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.video_list_recyclerview);
        List<String> rows = rows(list);
        assertTrue(rows.size() >= 4);
        // The row count equals the size of a set of the rows, so no title appears twice. No row
        // may be a live or upcoming entry.
        assertEquals(rows.size(), new HashSet<>(rows).size());
        for (String row : rows)
            assertFalse(row, row.startsWith("Live:") || row.startsWith("Upcoming:"));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = Device.nextStarted();
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        // Tapping a row passes its title and a video id to VideoPlayer.
        assertEquals(rows.get(0), play.getStringExtra("videoTitle"));
        assertNotNull(play.getStringExtra("videoId"));

        // Back from All Recipes starts MenuScreen.
        screen.onBackPressed();
        assertEquals(MenuScreen.class.getName(), Device.nextStarted().getComponent().getClassName());
    }

    @Test
    public void queryResultsComeFirstThenTheMoreRecipesRowThenTheList() throws Exception {
        VideoListScreen screen = open(queryIntent("kadhi"));
        assertEquals("Results for \"kadhi\"", screen.getActionBar().getTitle());
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.video_list_recyclerview);
        Device.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This waits until there is at least one row beyond the first three, which are the
                // rows checked below.
                return rows(list).size() > 3;
            }
        });
        // The live result is left out
        assertEquals(Arrays.asList("Gujarati Kadhi Sweet and Sour", "Crispy Fafda with Kadhi Chutney", "More Recipes"),
                rows(list).subList(0, 3));
        // When there are results, the no-results notice stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.no_results_for_query_layout).getVisibility());
    }

    @Test
    public void queryWithoutResultsShowsTheNoticeAndTheList() throws Exception {
        VideoListScreen screen = open(queryIntent("pizza"));
        // "pizza" finds nothing: the notice is shown, the list still holds at least four rows, and
        // it has no More Recipes row.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_results_for_query_layout).getVisibility());
        List<String> rows = rows((RecyclerView) screen.findViewById(R.id.video_list_recyclerview));
        assertTrue(rows.size() >= 4);
        assertFalse(rows.contains("More Recipes"));
    }

    @Test
    public void failedLoadShowsRetryAndRetryLoads() throws Exception {
        Device.stopYouTube();
        VideoListScreen screen = Device.launch(VideoListScreen.class, playlistIntent("PLsweets0000000002", "Gujarati Sweets"));
        waitForVisible(screen, R.id.video_list_error_message_layout);
        // With YouTube stopped, the error text shown is internet_not_available_text.
        assertEquals(screen.getString(R.string.internet_not_available_text),
                ((TextView) screen.findViewById(R.id.video_list_error_message_text)).getText().toString());
        Device.startYouTube();
        screen.findViewById(R.id.video_list_retry_video_list_load_btn).performClick();
        waitForVisible(screen, R.id.video_list_recyclerview);
        // After retrying, the Gujarati Sweets playlist shows exactly these two titles.
        assertEquals(Arrays.asList("Basundi Sweet for Festivals", "Mohanthal Besan Barfi"),
                sorted(rows((RecyclerView) screen.findViewById(R.id.video_list_recyclerview))));
    }

    @Test
    public void afterARetriedPageLoadAScrollLoadsOnePage() throws Exception {
        VideoListScreen screen = open(playlistIntent("PLfarsan0000000001", "Farsan and Snacks"));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.video_list_recyclerview);
        // YouTube is stopped only after the first screen has loaded, so the page load triggered by
        // scrolling is what fails.
        Device.stopYouTube();
        list.scrollTo(0, 100000);
        waitForVisible(screen, R.id.video_list_error_message_layout);
        // Scrolling back to the top before retrying means the retry is the only thing that asks
        // for a page.
        list.scrollTo(0, 0);
        Device.startYouTube();
        screen.findViewById(R.id.video_list_retry_video_list_load_btn).performClick();
        waitForVisible(screen, R.id.video_list_recyclerview);
        Device.settle();
        // Each started page load adds one entry to playlistLoaders. After the retried load
        // settles, one scroll to the bottom must add exactly one more.
        int loads = screen.playlistLoaders.size();
        list.scrollTo(0, 100000);
        assertEquals(loads + 1, screen.playlistLoaders.size());
    }

    @Test
    public void rotatingKeepsTheRowsWithoutANewLoad() throws Exception {
        ActivityController<VideoListScreen> controller = Robolectric.buildActivity(VideoListScreen.class,
                playlistIntent("PLfarsan0000000001", "Farsan and Snacks")).setup();
        waitForVisible(controller.get(), R.id.video_list_recyclerview);
        Device.settle();
        List<String> rows = rows((RecyclerView) controller.get().findViewById(R.id.video_list_recyclerview));
        // YouTube is stopped before rotating, so any new load would fail and show the error
        // layout. A hidden error layout and identical rows show the rows were kept without
        // reloading.
        Device.stopYouTube();
        VideoListScreen rotated = controller.configurationChange(HomeTest.landscape()).visible().get();
        Device.settle();
        assertEquals(View.GONE, rotated.findViewById(R.id.video_list_error_message_layout).getVisibility());
        assertEquals(rows, rows((RecyclerView) rotated.findViewById(R.id.video_list_recyclerview)));
    }

    /**
     * Sorts in place and returns the same list, so the caller's list is reordered too.
     */
    static List<String> sorted(List<String> rows) {
        Collections.sort(rows);
        return rows;
    }
}
