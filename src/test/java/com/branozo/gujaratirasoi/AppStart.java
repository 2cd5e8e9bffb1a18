package com.branozo.gujaratirasoi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The README's start: runs the app under Robolectric with the stand-in servers, from the splash
 * to the home screen, and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Device.setUp();
        MainActivity splash = Device.launch(MainActivity.class, null);
        // The view id is spelled as in the layout.
        System.out.println("Splash: " + ((android.widget.TextView) splash.findViewById(R.id.app_vesion)).getText());
        // Moves the main looper's clock two seconds ahead so work the splash posted for later runs
        // before the started activity is followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Waits for four cards: the latest video and three playlists.
        MenuScreen home = HomeTest.loaded(Device.<MenuScreen>follow());
        RecyclerView list = (RecyclerView) home.findViewById(R.id.playlist_recyclerview);
        System.out.println("Latest video: " + HomeTest.text(list, 0, R.id.latest_recipe_text));
        // Position 0 is the latest video card; playlists start at position 1.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++)
            System.out.println("Playlist: " + HomeTest.text(list, i, R.id.playlist_title));
    }
}
