// Stand-in for the YouTube Android Player API's YouTubePlayerFragment, which is not served here.
// It plays nothing: initialize hands the listener a player at once, and the player keeps the cued
// video and its fullscreen state, calling the fullscreen listener when that state changes.
package com.google.android.youtube.player;

import android.app.Fragment;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new Player(), false);
    }

    static class Player implements YouTubePlayer {
        String videoId;
        boolean fullscreen;
        boolean showFullscreenButton = true;
        OnFullscreenListener fullscreenListener;

        @Override
        public void cueVideo(String videoId) {
            this.videoId = videoId;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (this.fullscreen == fullscreen) return;
            this.fullscreen = fullscreen;
            if (fullscreenListener != null) fullscreenListener.onFullscreen(fullscreen);
        }

        @Override
        public void pause() {
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
            showFullscreenButton = show;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }
    }
}
