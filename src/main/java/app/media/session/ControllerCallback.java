package app.media.session;

/**
 * Marker for the callbacks a media controller forwards to on API 21 and above
 * (MediaControllerCallback.WeakCallbackHolder).
 */
public interface ControllerCallback {
}
