/*
 * Shows a YouTube video as a thumbnail plus a touch overlay and drives a retained
 * YouTubePlayerFragment. loadThumbnail builds the thumbnail URL from videoUrl and routes overlay
 * touches to the store page for the YouTube app. initializePlayer starts fragment initialization,
 * and the result arrives through the listener callbacks, where onInitializationSuccess keeps the
 * player and cues the video derived from videoUrl. videoUrl must be set before both calls, and
 * play does nothing until a player has been stored. Fullscreen changes run one of two optional
 * OnDoneListeners.
 */
package app.common.youtube;

import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import app.common.OnDoneListener;
import app.common.Prefs;
import app.parser.AppUtils;
import app.study.nav.log.LogUtils;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import obrirex.castalia.com.obrirex.customparts.CroppableImageView;

import java.net.URL;

public class YoutubePlayerController
        implements YouTubePlayer.OnInitializedListener
                 , YouTubePlayer.OnFullscreenListener
{

    /**
     * Null until onInitializationSuccess stores the instance.
     */
    public YouTubePlayer player;
    public YouTubePlayerFragment fragment;
    public CroppableImageView thumbnailImage;
    public ImageView overlayView;
    /**
     * Run on entering fullscreen; fallbackCache runs on leaving it. Either may be null.
     */
    public OnDoneListener thumbnailCache;
    public OnDoneListener fallbackCache;

    public String videoId;
    public String videoUrl;
    public boolean playRequested = false;
    public String youtubePackage = "com.google.android.youtube";


    public YoutubePlayerController(YouTubePlayerFragment youtubeFragment, CroppableImageView thumbnailImage, ImageView overView) {
        fragment   = youtubeFragment;
        this.thumbnailImage    = thumbnailImage;
        overlayView        = overView;
        // Keeps the fragment instance across configuration changes, which is what lets a later
        // initialization report wasRestored.
        fragment.setRetainInstance(true);
    }


    /**
     * Throws NameNotFoundException when the package is absent, which maps to false.
     */
    public boolean isYoutubeInstalled() {
        try {
            Prefs.app.getPackageManager().getApplicationInfo(youtubePackage, PackageManager.GET_META_DATA);

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void loadThumbnail(LoaderManager manager, int loaderId) {
        try {
            thumbnailImage.setVisibility(View.VISIBLE);

            String thumbUrl = "http://i.ytimg.com/vi/" + AppUtils.stripYoutubePrefix(videoUrl) + "/" + "0" + ".jpg";
            thumbnailImage.loadFromUrl(new URL(thumbUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }

        overlayView.setVisibility(View.VISIBLE);

        overlayView.setOnTouchListener(new TouchListener(this));
    }


    public void play() {
        if (player != null) {
            player.setFullscreen(true);

            // remember that play was requested
            playRequested = true;
        }
    }

    public void initializePlayer() {
        // Initialization is asynchronous: this listener receives the outcome, and playRequested is
        // cleared for the new player.
        fragment.setUserVisibleHint(true);

        LogUtils.log("YoutubeControler", "initializeFragment videourl=" + videoUrl);
        LogUtils.log("YoutubeControler", "youtubePlayerFragment id=" + fragment.getId());
        fragment.initialize("123456789012345678901234567890123456789", this);
        playRequested = false;
    }


    @Override
    public void onInitializationFailure(YouTubePlayer.Provider c, YouTubeInitializationResult c1) {
        LogUtils.log("YoutubeControler", "onInitializationFailure start!");
        LogUtils.log("YoutubeControler", "youtubePlayerFragment id=" + fragment.getId());

        // Log the error
        if (videoUrl == null) {
            // Without a videoUrl only the start of the failure is logged.
            return;

        }
        LogUtils.log("YoutubeControler", "onInitializationFailure=" + videoUrl);
        LogUtils.log("YoutubeControler", "youtubePlayerFragment id=" + fragment.getId());
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider c, YouTubePlayer playerInstanse, boolean wasRestored) {
        LogUtils.log("YoutubeControler", "onInitializationSuccess start!");
        LogUtils.log("YoutubeControler", "youtubePlayerFragment id=" + fragment.getId());

        // On a restored player, the instance is stored without cueing the video again.
        if (!wasRestored) {
            if (videoUrl == null) {
                // With no videoUrl on a fresh initialization, player stays null, so play() has no
                // effect.
                return;
            }
            LogUtils.log("YoutubeControler", "初期化成功！");
            LogUtils.log("YoutubeControler", "初期化成功！onInitializationSuccess=" + videoUrl);
            LogUtils.log("YoutubeControler", "youtubePlayerFragment id=" + fragment.getId());

            String youtubeURLPrefix = "https://www.youtube.com/watch?v=";
            videoId = videoUrl.replace(youtubeURLPrefix, "");

            player = playerInstanse;
            player.setOnFullscreenListener(this);

            // Cueing loads the video without starting playback.
            player.cueVideo(videoId);
        } else {
            LogUtils.log("YoutubeControler", "初期化失敗" );
            player = playerInstanse;
            player.setOnFullscreenListener(this);
        }
    }



    @Override
    public void onFullscreen(boolean isFullscreen) {
        // true selects thumbnailCache and false selects fallbackCache; a null listener is skipped.
        OnDoneListener listener = isFullscreen ? thumbnailCache : fallbackCache;
        if (listener != null) listener.onDone();
    }

    //========================================================================================================================


    public final void openYoutubeInMarket() {
        try {
            // Tries the market scheme first. NEW_TASK is set because Android requires it when
            // starting an activity from a non-Activity context.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.youtube"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Prefs.app.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app handles the market scheme, so the same store page is opened over https.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.youtube"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Prefs.app.startActivity(intent);
        }
    }


}
