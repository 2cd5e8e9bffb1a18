/*
 * Acts as a splash screen: it shows a version label, then after a two-second delay routes to a
 * screen chosen from notification extras and finishes itself. A notification naming
 * VideoListScreen or VideoPlayer opens that screen with its required ids, GiveFeedback opens
 * directly, and anything else or missing data falls back to MenuScreen. The single redirect
 * Runnable is posted on resume and removed when state is saved or the activity is destroyed.
 */
package com.branozo.gujaratirasoi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.Objects;

public class MainActivity extends AppCompatActivity {

    Handler handler;
    Runnable redirectTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TextView appVersion = (TextView) this.findViewById(R.id.app_vesion);
        appVersion.setText(String.format("App Version: %s", "Karnavati 1.2"));

        // Created on the main thread in onCreate, so the redirect runs on the UI thread.
        handler = new Handler();
        redirectTask = new Runnable() {
            @Override
            public void run() {
                // Redirect to appropriate class/activity
                if (getIntent().hasExtra(getString(R.string.notification_activity_param))) {
                    // redirect to corresponding activity
                    String activity = getIntent().getStringExtra(getString(R.string.notification_activity_param));
                    // The extra is matched against simple class names, so it must carry
                    // "VideoListScreen", "GiveFeedback" or "VideoPlayer" exactly.
                    if (Objects.equals(activity, VideoListScreen.class.getSimpleName())) {

                        String playlistId = getIntent().getStringExtra(getString(R.string.notification_playlist_id_param));
                        String playlistTitle = getIntent().getStringExtra(getString(R.string.notification_playlist_title_param));
                        // Both the id and the title are required; if either is missing the user
                        // lands on the menu instead.
                        if (playlistId != null && playlistTitle != null) {
                            Intent videoListIntent = new Intent(getApplicationContext(), VideoListScreen.class);
                            videoListIntent.putExtra(getString(R.string.playlistId_extra_for_videolistscreen), playlistId);
                            videoListIntent.putExtra(getString(R.string.playlistTitle_extra_for_videolistscreen), playlistTitle);
                            startActivity(videoListIntent);
                        } else {
                            Intent menuScreenIntent = new Intent(getApplicationContext(), MenuScreen.class);
                            startActivity(menuScreenIntent);
                        }
                    } else if (Objects.equals(activity, GiveFeedback.class.getSimpleName())) {
                        Intent giveFeedbackIntent = new Intent(getApplicationContext(), GiveFeedback.class);
                        startActivity(giveFeedbackIntent);
                    } else if (Objects.equals(activity, VideoPlayer.class.getSimpleName())) {

                        String videoId = getIntent().getStringExtra(getString(R.string.notification_video_id_param));
                        String videoTitle = getIntent().getStringExtra(getString(R.string.notification_video_title_param));
                        String videoThumbnail = getIntent().getStringExtra(getString(R.string.notification_video_thumbnail_url_param));
                        // The thumbnail URL is optional and is passed on even when it is null.
                        if (videoId != null && videoTitle != null) {
                            Intent videoPlayerIntent = new Intent(getApplicationContext(), VideoPlayer.class);
                            videoPlayerIntent.putExtra(getString(R.string.video_id_extra_for_video_player), videoId);
                            videoPlayerIntent.putExtra(getString(R.string.video_title_extra_for_video_player), videoTitle);
                            videoPlayerIntent.putExtra(getString(R.string.video_thumnailURL_extra_for_video_player), videoThumbnail);
                            startActivity(videoPlayerIntent);
                        } else {
                            Intent menuScreenIntent = new Intent(getApplicationContext(), MenuScreen.class);
                            startActivity(menuScreenIntent);
                        }
                    } else startActivity(new Intent(getApplicationContext(), MenuScreen.class));
                } else startActivity(new Intent(getApplicationContext(), MenuScreen.class));

                // terminate Splash-Screen activity
                finish();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keep Splash-screen for 2 seconds only
        int SPLASH_TIME_OUT = 2000;
        // Posted on each resume; a redirect still pending from an earlier resume is removed first,
        // so the target screen starts once.
        handler.removeCallbacks(redirectTask);
        // Each resume restarts the full 2000 ms wait, so returning to the splash waits two more
        // seconds.
        handler.postDelayed(redirectTask, SPLASH_TIME_OUT);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Cancelling here means a splash sent to the background does not start the next screen
        // unseen; the next onResume posts it again.
        handler.removeCallbacks(redirectTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash with back destroys it without a state save; its pending redirect
        // goes with it.
        handler.removeCallbacks(redirectTask);
    }

}
