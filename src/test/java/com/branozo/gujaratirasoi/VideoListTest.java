package com.branozo.gujaratirasoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    static Intent playlistIntent(String id, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListScreen.class);
        intent.putExtra("playlistId", id);
        intent.putExtra("playlistTitle", title);
        return intent;
    }

    /** The text of each row on the list, in order. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            View title = row.findViewById(R.id.video_item_title);
            rows.add(((android.widget.TextView) (title != null ? title : row)).getText().toString());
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
                list.scrollTo(0, 100000);
                return !screen.hasMorePages;
            }
        });
        List<String> rows = rows(list);
        Collections.sort(rows);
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
}
