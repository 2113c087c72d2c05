// Stand-in for the YouTube Android Player API's YouTubeInitializationResult, which is not served
// here. The app only names the type in its failure callback; the stand-in player never fails.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
