package com.branozo.gujaratirasoi;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    /** Waits until the home screen shows the stand-in's three playlists and its latest video. */
    static MenuScreen loaded(final MenuScreen home) throws Exception {
        Device.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.playlist_recyclerview).getVisibility() == View.VISIBLE
                        && ((RecyclerView) home.findViewById(R.id.playlist_recyclerview)).getAdapter().getItemCount() == 4;
            }
        });
        return home;
    }

    static String text(RecyclerView list, int position, int id) {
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
        Collections.sort(playlists);
        assertEquals(Arrays.asList("Everyday Meals", "Farsan and Snacks", "Gujarati Sweets"), playlists);
    }

    @Test
    public void failedLoadShowsFailureLayoutAndRetryLoadsHome() throws Exception {
        Device.stopYouTube();
        final MenuScreen home = Device.launch(MenuScreen.class, null);
        Device.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.internet_failure_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, home.findViewById(R.id.playlist_recyclerview).getVisibility());
        Device.startYouTube();
        home.findViewById(R.id.retry_playlist_load_btn).performClick();
        loaded(home);
        assertEquals(View.GONE, home.findViewById(R.id.internet_failure_layout).getVisibility());
    }
}
