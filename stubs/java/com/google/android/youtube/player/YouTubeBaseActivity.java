// Stand-in for the YouTube Android Player API's YouTubeBaseActivity (not published in any
// registry reached here): a plain Activity that hosts a YouTubePlayerView.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * A plain Activity; the real one also runs its player views through their lifecycle.
 */
public class YouTubeBaseActivity extends Activity {
}
