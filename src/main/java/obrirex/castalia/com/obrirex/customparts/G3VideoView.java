/*
 * Extends the library's fullscreen video layout with cookie-aware data sources, play/pause and
 * fullscreen callbacks, and timed retries for one kind of error. setDataSourceWithCookies keeps
 * the URI and the cookies, so onError can set the same source again after resetting the player.
 * start, seekTo and pause report to the PlayPauseListener, and setFullscreen reports to the
 * FullscreenListener. Touching the view toggles between playing and paused.
 */
package obrirex.castalia.com.obrirex.customparts;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.rtoshiro.view.video.FullscreenVideoLayout;
import com.github.rtoshiro.view.video.FullscreenVideoView;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class G3VideoView extends FullscreenVideoLayout {
  public PlayPauseListener playPauseListener;
  public FullscreenListener fullscreenListener;
  public Uri videoUri;
  /**
   * Kept together with videoUri so that retries in onError reuse the same source and cookies.
   */
  public List<HttpCookie> cookies;
  /**
   * Counts only errors whose extra is Integer.MIN_VALUE, and it limits how many retries are
   * scheduled.
   */
  public Integer errorCount = 0;

  public interface FullscreenListener {
    void onEnterFullscreen();

    void onExitFullscreen();
  }

  public interface PlayPauseListener {
    void onPause();

    void onPlay();
  }

  public G3VideoView(Context context) {
    super(context);
  }

  public G3VideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public G3VideoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Needs an IDLE state, or it throws IllegalStateException. If the internal player is null, it
   * only logs and sets nothing.
   */
  public void setDataSourceWithCookies(Uri uri, List<HttpCookie> cookieList) throws IOException {
    if (mediaPlayer != null) {
      if (currentState != FullscreenVideoView.State.IDLE) {
        throw new IllegalStateException("FullscreenVideoView Invalid State: " + currentState);
      }
      videoUri = uri;
      cookies = cookieList;
      // From Android O, MediaPlayer takes the cookie list directly; earlier versions get the
      // cookies as a hand-built Cookie request header.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        mediaPlayer.setDataSource(context, uri, null, cookieList);
      } else {
        Map<String, String> requestHeaders = new HashMap<>();
        String cookieString = "";
        for (int index=0; index< cookieList.size(); index++){
          // Cookies are prepended, so ["a=1", "b=2"] gives "b=2; a=1; ". An empty list sends
          // an empty value.
          cookieString = cookieList.get(index).toString() + "; " + cookieString;
        }
        requestHeaders.put("Cookie", cookieString);
        mediaPlayer.setDataSource(context, uri, requestHeaders);
      }
      // The state is marked INITIALIZED before prepare() so that the library sees a source as set.
      currentState = FullscreenVideoView.State.INITIALIZED;
      prepare();
    } else {
      Log.d("G3VideoView", "Media Player is not initialized");
    }
  }

  /**
   * Sets the fullscreen listener
   *
   * @param aFullscreenListener listener notified when fullscreen mode is requested
   */
  public void setFullscreenListener(FullscreenListener aFullscreenListener) {
    fullscreenListener = aFullscreenListener;
  }

  public void setPlayPauseListener(PlayPauseListener aPlayPauseListener) {
    playPauseListener = aPlayPauseListener;
  }

  @Override
  public void seekTo(int milliSeconds) {
    super.seekTo(milliSeconds);
    if (null != playPauseListener) {
      // Play callbacks are skipped in fullscreen, so the host does not re-layout the view while it
      // fills the screen.
      if (!isFullscreen()) {
        playPauseListener.onPlay();
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // A touch flips playback: a playing video pauses and a paused one starts. The return value of
    // false does not claim the event.
    if (isPlaying()) {
      pause();
    } else {
      start();
    }
    super.onTouchEvent(event);
    return false;
  }


  @Override
  public void pause() {
    super.pause();
    if (null != playPauseListener) {
      playPauseListener.onPause();
    }
  }

  @Override
  public void start() {
    super.start();
    if (null != playPauseListener) {
      if (!isFullscreen()) {
        playPauseListener.onPlay();
      }
    }
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    Log.d("G3VideoView", "onError called - " + what + " - " + extra + "-" + errorCount);
    stopLoading();
    // Only errors with this extra value are retried. errorCount is incremented first, so up to 10
    // retries are scheduled, each 3 seconds later on the main thread, and the 11th such error
    // falls through to ERROR.
    if(extra == Integer.MIN_VALUE) {
      errorCount++;
      // if error count > 10, stop retrying and report the error
      if(errorCount <= 10) {
        mediaPlayer.reset();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            // setDataSourceWithCookies throws unless the state is IDLE, so the state is set back
            // after the reset and before setting the source again.
            currentState = FullscreenVideoView.State.IDLE;
            try {
              setDataSourceWithCookies(videoUri, cookies);
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }, 3000);
        return false;
      }
    }
    // Any other error, or an exhausted retry count, is passed to the host's error listener, whose
    // result is returned.
    currentState = FullscreenVideoView.State.ERROR;
    if (errorListener != null) {
      return errorListener.onError(mp, what, extra);
    }
    return false;
  }

  @Override
  public void setFullscreen(boolean fullscreen) {
    super.setFullscreen(fullscreen);

    // Entering fullscreen stretches the layout params to MATCH_PARENT before notifying the
    // listener. Exiting only notifies, so the listener has to restore the size.
    if (isFullscreen()) {
      ViewGroup.LayoutParams layoutParams = getLayoutParams();
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
      setLayoutParams(layoutParams);
      fullscreenListener.onEnterFullscreen();
    } else {
      fullscreenListener.onExitFullscreen();
    }
  }

}
