// Stand-in for the YouTube Android Player API's YouTubePlayer (not published in any registry
// reached here): the player's interface, its listeners and constants.
package com.google.android.youtube.player;

/**
 * Holds only a few of the real interface's calls.
 */
public interface YouTubePlayer {
    int FULLSCREEN_FLAG_CONTROL_ORIENTATION = 1;
    int FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE = 4;

    void setFullscreenControlFlags(int flags);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setPlayerStyle(PlayerStyle style);

    void loadVideo(String videoId);

    void setFullscreen(boolean fullscreen);

    enum PlayerStyle {DEFAULT, MINIMAL, CHROMELESS}

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
