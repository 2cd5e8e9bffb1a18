// Stand-in for the YouTube Android Player API's YouTubePlayerView (not published in any registry
// reached here): a plain view whose player remembers the video it loads; nothing is played.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // The listener is called at once and fails only for a null or empty key; unlike the real
        // view, no YouTube service checks the key.
        if (developerKey == null || developerKey.isEmpty())
            listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
        else
            listener.onInitializationSuccess(this, new Player(), false);
    }

    public static class Player implements YouTubePlayer {
        public String videoId;
        private OnFullscreenListener fullscreenListener;

        @Override
        public void setFullscreenControlFlags(int flags) {
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (fullscreenListener != null)
                fullscreenListener.onFullscreen(fullscreen);
        }
    }
}
