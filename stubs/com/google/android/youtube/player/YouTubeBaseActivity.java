// Stand-in for the YouTube Android Player API's YouTubeBaseActivity, which is not served here.
// The activity that hosts the player extends it; nothing more is used.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
