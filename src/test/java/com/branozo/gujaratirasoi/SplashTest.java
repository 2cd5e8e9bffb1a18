/*
 * Tests of MainActivity's delayed hand-off to another screen, run on Robolectric's main looper,
 * whose clock the tests move forward by hand with idleFor. They check the exact two-second
 * boundary, that a pause and resume still opens home once, and that destroying the splash opens
 * nothing. They also check how notification extras choose the screen to open; for this, opened
 * builds the launch intent from name and value pairs and returns whatever was started.
 */
package com.branozo.gujaratirasoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void splashOpensHomeAfterTwoSeconds() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 1900 ms is just under the delay, so nothing has started yet. The further 100 ms reaches
        // exactly 2000 ms, which pins the delay at two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MenuScreen.class.getName(), next.getComponent().getClassName());
        // The splash must be finishing once it has started home.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void pausingWithinTheSplashStillOpensHomeOnce() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The splash is paused and resumed 500 ms in. MenuScreen is started exactly once: the
        // second nextStarted being null shows that resuming did not schedule a second hand-off.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MenuScreen.class.getName(), Device.nextStarted().getComponent().getClassName());
        assertNull(Device.nextStarted());
    }

    @Test
    public void leavingTheSplashOpensNothing() {
        // The splash is destroyed well before the two seconds pass. Idling 3 s afterwards must
        // start nothing, so the pending hand-off does not outlive the activity.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(Device.nextStarted());
    }

    /** The intent that the splash, started with these extra name and value pairs, opens after 2 s. */
    static Intent opened(String... extras) {
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Extras are read in pairs: an even index is the name and the next index is its value. For
        // example, ("activity", "GiveFeedback") puts one extra. An odd count would throw
        // ArrayIndexOutOfBoundsException on extras[i + 1].
        for (int i = 0; i < extras.length; i += 2)
            notification.putExtra(extras[i], extras[i + 1]);
        // The controller is not kept; only the intent the splash starts matters, and it is read
        // back through Device.nextStarted.
        Robolectric.buildActivity(MainActivity.class, notification).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return Device.nextStarted();
    }

    @Test
    public void notificationsOpenTheScreenTheyNameAndMissingExtrasGoHome() {
        // The notification's snake_case extras reach the opened screen in camelCase: playlist_id
        // becomes playlistId and playlist_title becomes playlistTitle. The video extras are
        // renamed the same way.
        Intent playlist = opened("activity", "VideoListScreen", "playlist_id", "PLsweets0000000002", "playlist_title", "Gujarati Sweets");
        assertEquals(VideoListScreen.class.getName(), playlist.getComponent().getClassName());
        assertEquals("PLsweets0000000002", playlist.getStringExtra("playlistId"));
        assertEquals("Gujarati Sweets", playlist.getStringExtra("playlistTitle"));

        assertEquals(GiveFeedback.class.getName(), opened("activity", "GiveFeedback").getComponent().getClassName());

        Intent video = opened("activity", "VideoPlayer", "video_id", "thepla00001", "video_title", "Methi Thepla for Travel",
                "video_thumbnail_url", "https://i.ytimg.com/vi/thepla00001/mqdefault.jpg");
        assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
        assertEquals("thepla00001", video.getStringExtra("videoId"));
        assertEquals("Methi Thepla for Travel", video.getStringExtra("videoTitle"));
        assertEquals("https://i.ytimg.com/vi/thepla00001/mqdefault.jpg", video.getStringExtra("videoThumbnailUrl"));

        // Home is the fallback for an unknown activity name and for a playlist or video
        // notification missing its title extra.
        String home = MenuScreen.class.getName();
        assertEquals(home, opened("activity", "VideoListScreen", "playlist_id", "PLsweets0000000002").getComponent().getClassName());
        assertEquals(home, opened("activity", "VideoPlayer", "video_id", "thepla00001").getComponent().getClassName());
        assertEquals(home, opened("activity", "Unknown").getComponent().getClassName());
    }
}
