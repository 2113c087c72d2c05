/*
 * Hosts one lesson module's media inside a black frame, choosing a native video view for module
 * type "20", a YouTube player fragment for type "21" and an HTML body in a WebView for type "23".
 * The constructor inflates the child views. initControllerFragment must run before any call that
 * uses playbackController: type "21" in setMediaModule, resumeIfNeeded and the fullscreen listener
 * setters. setMediaModule shows the one view that fits the type and hides the rest. pausePlayback
 * and resumePlayback then act on the module's type. Every player box is sized from the display
 * width at a 16:9 ratio, using the fullscreen flag and the screen orientation.
 */
package obrirex.castalia.com.obrirex.customparts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.common.OnDoneListener;
import app.study.nav.log.LogUtils;
import app.common.youtube.YoutubePlayerController;
import app.courses.model.Module;
import app.ui.TouchBlockListener;

import androidx.core.content.ContextCompat;

import com.github.rtoshiro.view.video.FullscreenVideoView;
import com.google.android.youtube.player.YouTubePlayerFragment;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONArray;
import org.json.JSONException;

public class G3VideoPlayer extends FrameLayout {
    public Activity activity;
    public View rootView;
    public VideoLoadFinishListener loadFinishListener;
    /**
     * Base id for thumbnail loaders. It is post-incremented on each use, so each thumbnail load
     * gets its own LoaderManager id: 300000, then 300001, and so on.
     */
    public int loaderId = 300000;
    public Module mediaModule;
    public FrameLayout loadingProgress;
    public CroppableImageView thumbnail;
    public ImageView playButton;
    public G3VideoView videoView;
    public YouTubePlayerFragment playerFragment;
    public LinearLayout youtubeLayout;
    public YoutubePlayerController playbackController;
    /**
     * Set only through setFullscreenNow. getVideoWidth reads this flag, not the video view's own
     * fullscreen state.
     */
    public boolean fullscreen = false;
    public WebView webView;

    public G3VideoPlayer(Context context) {
        this(context, null);
    }

    public G3VideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public G3VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The cast needs an Activity context. Inflating this view from any other context throws
        // ClassCastException.
        activity = (Activity) context;
        setBackgroundColor(Color.BLACK);
        // With a root and attachToRoot true, inflate returns the root itself, so rootView is this
        // player and the merge layout's children become direct children of it.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.cp_sc__g3_video_player_merge, this, true);
        videoView = (G3VideoView) findViewById(R.id.scVideoView);
        videoView.setActivity(activity);
        videoView.setOnTouchListener(new TouchBlockListener(this));
        loadingProgress = (FrameLayout) findViewById(R.id.scVideoLoadingProgress);
        thumbnail = (CroppableImageView) findViewById(R.id.youtubeTempThumbnail);
        playButton = (ImageView) findViewById(R.id.imgPlayButton);
        youtubeLayout = rootView.findViewById(R.id.youtube_layout_for_fragment);
        webView = (WebView) findViewById(R.id.scVideoWebView);
    }

    /**
     * Creates the YouTube fragment and its controller. The container's id is derived from
     * parentId, so players given different parentId values get different container ids and each
     * fragment lands in its own layout.
     */
    public void initControllerFragment(int parentId) {
        //set youtube view fragment
        playerFragment = new YouTubePlayerFragment();

        //set youtube view
        youtubeLayout.setId(parentId + 100);
        // commit() is asynchronous, so the fragment is attached later. The controller is still
        // built at once and holds the fragment before it is attached.
        activity.getFragmentManager()
                .beginTransaction()
                .add(parentId + 100, playerFragment)
                .commit();
        //start youtube player
        playbackController = new YoutubePlayerController(playerFragment, thumbnail, playButton);
    }

    public void stopPlayer() {
        if (playbackController != null && playbackController.player != null)
            playbackController.player.setShowFullscreenButton(false);
    }


    public interface VideoLoadFinishListener {

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are turned into AT_MOST with the same sizes, so the frame may measure smaller
        // than an exact size from its parent, up to that size.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST)
        );
        // While the spinner shows, it is forced to the full display width and to getFixHeight,
        // which is taller than the 16:9 video box.
        if (loadingProgress.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams layoutParams = loadingProgress.getLayoutParams();
            layoutParams.width = getDisplayWidth();
            layoutParams.height = getFixHeight();
            loadingProgress.setLayoutParams(layoutParams);
        }
        if (mediaModule != null) {
            switch (mediaModule.type) {
                case "20":
                    break;
                case "21":
                    break;
            }
        }
    }

    public void setFullscreenNow(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setMediaModule(Module mediaModule) {
        this.mediaModule = mediaModule;

        // mediaModule must be non-null here. Only types "20", "21" and "23" change anything; any
        // other type, including "22", leaves every view as it was.
        switch (this.mediaModule.type) {
            case "20":
                youtubeLayout.setVisibility(GONE);
                thumbnail.setVisibility(GONE);
                webView.setVisibility(GONE);
                videoView.setVisibility(VISIBLE);
                layoutVideoView();
                final String videoUrl = this.mediaModule.url;
                try {
                    // setDataSourceWithCookies throws IllegalStateException unless the view is
                    // IDLE, so a view that already played is reset before a new source is set.
                    if (videoView.getCurrentState() != FullscreenVideoView.State.IDLE) {
                        videoView.reset();
                    }
                    // Cookies come from the default preferences under "mov_cookie" as a JSON array
                    // of cookie strings. An empty or absent value plays the URL without cookies.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                    if (prefs != null) {
                        String movCookies = prefs.getString("mov_cookie", "");
                        if (movCookies != null && !movCookies.equals("")) {
                            try {
                                JSONArray cookieArray = new JSONArray(movCookies);
                                ArrayList<HttpCookie> cookies = new ArrayList<HttpCookie>();
                                // Only the first cookie parsed from each entry is kept, and
                                // entries that parse to nothing are skipped. For example,
                                // ["sid=abc; Path=/"] yields one cookie named sid with the value
                                // abc.
                                for (int i = 0; i < cookieArray.length(); i++) {
                                    List<HttpCookie> cookiesTmp = HttpCookie.parse(cookieArray.getString(i));
                                    if (cookiesTmp.size() > 0)
                                        cookies.add(cookiesTmp.get(0));
                                }
                                videoView.setDataSourceWithCookies(Uri.parse(videoUrl), cookies);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A stored value that is not a valid JSON array falls back to
                                // plain playback without cookies.
                                videoView.setVideoURI(Uri.parse(videoUrl));
                            }
                        } else {
                            videoView.setVideoURI(Uri.parse(videoUrl));
                        }
                    }
                } catch (IOException e) {
                    // On IOException no source is set, so the spinner is hidden and the error is
                    // shown.
                    e.printStackTrace();
                    loadingProgress.setVisibility(View.GONE);
                    Toast.makeText(activity, "error_io", Toast.LENGTH_LONG).show();
                }
                // Listeners are reattached on each type "20" call, so they replace any left over
                // from the previous module.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (loadingProgress != null && loadingProgress.getVisibility() == View.VISIBLE) {
                            // Hiding the spinner here also stops onMeasure from resizing it.
                            loadingProgress.setVisibility(View.GONE);
                        }
                        if (null != loadFinishListener) ;
                        layoutVideoView();
                    }
                });
                videoView.setPlayPauseListener(new G3VideoView.PlayPauseListener() {
                    @Override
                    public void onPause() {
                    }

                    @Override
                    public void onPlay() {
                        // Starting playback or seeking outside fullscreen re-applies the 16:9 box.
                        layoutVideoView();
                    }
                });

                videoView.setFullscreenListener(new G3VideoView.FullscreenListener() {
                    @Override
                    public void onEnterFullscreen() {

                    }

                    @Override
                    public void onExitFullscreen() {
                        // G3VideoView stretches itself to MATCH_PARENT on entering fullscreen;
                        // layoutVideoView replaces those params to get the 16:9 box back.
                        layoutVideoView();
                    }
                });
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {

                        if (loadingProgress != null && loadingProgress.getVisibility() == View.VISIBLE) {
                            loadingProgress.setVisibility(View.GONE);
                        }

                        // The codes are the standard MediaPlayer error values, and each is mapped
                        // to a message key. For example, what=100 and extra=-110 show
                        // "error_server(error_time_out)", and what=1 with extra=-5 shows
                        // "error_unknown(-5)".
                        String errorWhat;
                        switch (what) {
                            case 100:
                                errorWhat = "error_server";
                                break;
                            case 200:
                                errorWhat = "error_not_valid_for_progressive_playback";
                                break;
                            default:
                                errorWhat = "error_unknown";
                        }
                        String errorExtra;
                        switch (extra) {
                            case -110:
                                errorExtra = "error_time_out";
                                break;
                            case -1004:
                                errorExtra = "error_io";
                                break;
                            case -1007:
                                errorExtra = "error_malformed";
                                break;
                            case -1010:
                                errorExtra = "error_unsupported";
                                break;
                            default:
                                errorExtra = String.valueOf(extra);
                        }
                        StringBuilder sb = new StringBuilder();
                        sb.delete(0, sb.length());
                        sb.append(errorWhat)
                                .append('(')
                                .append(errorExtra)
                                .append(')');
                        Toast.makeText(activity, sb.toString(), Toast.LENGTH_LONG).show();
                        // G3VideoView.onError returns this value as its own result.
                        return false;
                    }
                });
                break;
            case "22":
                break;
            case "21":
                videoView.setVisibility(GONE);
                thumbnail.setVisibility(GONE);
                playButton.setVisibility(GONE);
                loadingProgress.setVisibility(GONE);
                webView.setVisibility(GONE);
                youtubeLayout.setVisibility(VISIBLE);
                // playbackController is dereferenced here, so initControllerFragment must already
                // have run.
                playbackController.videoUrl = this.mediaModule.url;
                if (playbackController.isYoutubeInstalled()) {
                    if (playbackController.player != null) {
                        // If the player exists and no play was requested, the video is only cued,
                        // which loads it without starting it. If play was requested, the player is
                        // initialized again.
                        if (!playbackController.playRequested) {
                            playbackController.player.cueVideo(playbackController.videoId);
                        } else {
                            playbackController.initializePlayer();
                        }
                    } else {
                        playbackController.initializePlayer();
                    }
                } else {
                    // Without the YouTube app, a thumbnail and a play button sized to the video
                    // box stand in for the player.
                    thumbnail.setVisibility(VISIBLE);
                    playButton.setVisibility(VISIBLE);
                    setViewDisplaySize(thumbnail);
                    setViewDisplaySize(playButton);
                    // The post-increment gives this load a new loader id, so a later call does not
                    // reuse the previous loader.
                    playbackController.loadThumbnail(activity.getLoaderManager(), loaderId++);
                }
                break;
            case "23":
                setRecoponModule(mediaModule);
                // The page height follows the same 16:9 rule as the video box.
                webView.getLayoutParams().height = getVideoWidth() * 9 / 16;
                break;
        }
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void resumePlayback() {

        if (mediaModule != null) {
            switch (mediaModule.type) {
                case "20":
                    if (videoView != null)
                        videoView.reset();
                    break;
                case "21":
                    playbackController.play();
                    break;
            }
        }
    }

    /**
     * Acts only on the current module's type, and a null module does nothing.
     */
    public void pausePlayback() {
        if (mediaModule != null) {
            switch (mediaModule.type) {
                case "20":
                    if (videoView != null)
                        videoView.pause();
                    break;
                case "21":
                    // Pausing type "21" also needs the fragment and the YouTube player to exist;
                    // otherwise only the log line runs.
                    LogUtils.log("youtube", "endPlayerPause @@@@@@@@@@@@@@@@@@@@@@@@");
                    if (playerFragment != null && playbackController.player != null)
                        playbackController.player.pause();
                    break;
                case "23":
                    // Reloading the WebView stands in for a pause, which drops any state the page
                    // had.
                    webView.reload();
                    break;
            }
        }
    }

    private int getVideoWidth() {
        Configuration config = activity.getResources().getConfiguration();
        // The width is the full display in fullscreen or portrait and half the display in
        // landscape. For example, a 2160 px landscape display gives 1080, and a 9/16 height of
        // 607.
        return fullscreen ? getDisplayWidth() : config.orientation == Configuration.ORIENTATION_PORTRAIT ? getDisplayWidth() : getDisplayWidth() / 2;
    }
    private int getDisplayWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return width;
    }

    private int getYoutubeEndLoadingHeight() {
        int s = getDisplayWidth() * 9 / 16;
        return s;
    }

    private int getFixHeightVideo() {
        int p = getDisplayWidth();
        int result = (int) (p * 10.0f) / 16;
        return result;
    }

    private int getFixHeight() {
        int p = getDisplayWidth();
        // The float product is truncated before the integer division. For example, a width of 1080
        // gives 11340 / 16 = 708.
        int result = (int) (p * 10.5f) / 16;
        return result;
    }

    /**
     * Builds new params on each call: WRAP_CONTENT width, centred horizontally, with a height of
     * 9/16 of getVideoWidth. For example, a 1080 px portrait display gives 607.
     */
    public final void layoutVideoView() {
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        videoParams.gravity = Gravity.CENTER_HORIZONTAL;
        videoParams.height = getVideoWidth() * 9 / 16;
        videoView.setLayoutParams(videoParams);
    }


    /**
     * The cast needs the view to sit in a FrameLayout. The width is 16 px narrower than the video
     * box, while the height still uses the full width; for example, 1080 gives 1064 x 607.
     */
    private void setViewDisplaySize(View view) {
        int videoWidth = getVideoWidth();
        int videoHeight = videoWidth * 9 / 16;
        FrameLayout.LayoutParams videoParams = (LayoutParams) view.getLayoutParams();
        videoParams.width = videoWidth - 16;
        videoParams.height = videoHeight;
        view.setLayoutParams(videoParams);
    }

    public void restartController() {
        if (playbackController != null)
            playbackController.play();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void setRecoponModule(Module recoModule) {
        youtubeLayout.setVisibility(GONE);
        thumbnail.setVisibility(GONE);
        videoView.setVisibility(GONE);
        loadingProgress.setVisibility(GONE);
        thumbnail.setVisibility(GONE);
        playButton.setVisibility(GONE);

        // Only the exact text "body {" matches, and the black background rule is prepended inside
        // every match. A style written as "body{" is left unchanged.
        String fixedHtml = recoModule.bodyHtml
                .replace("body {", "body {background-color:black;");

        webView.setVisibility(VISIBLE);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.loadData(fixedHtml, "text/html; charset=utf-8", "UTF-8");

        setBackgroundColor(ContextCompat.getColor(
                getContext(),
                android.R.color.black
        ));
    }
    public void setOnVideoLoadFinishListener(VideoLoadFinishListener videoLoadFinishListener) {

    }
    /**
     * The listener is stored in the controller's thumbnailCache field, so the controller must
     * exist first.
     */
    public void setOnFullScreenExe(OnDoneListener listener) {
        this.playbackController.thumbnailCache = listener;
    }

    public void setOnBackFromFullScreenExe(OnDoneListener listener) {
        // The listener is stored in the controller's fallbackCache field, which also needs
        // initControllerFragment to have run.
        this.playbackController.fallbackCache = listener;
    }

    public void resumeIfNeeded() {
        // Re-initializes the player only when the controller recorded a play request.
        if (playbackController.playRequested) {
            playbackController.initializePlayer();
        }
    }

    public void updateThumbnailSize() {
        // Only the play button is resized, using the same width and height rule as
        // setViewDisplaySize.
        setViewDisplaySize(playButton);
    }
}
