package app.media.session;

import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Every session event ends in dispatchCallback(code, arg, data), which does nothing here.
 * Subclasses override it to react.
 */
public abstract class MediaControllerCallback implements IBinder.DeathRecipient {

    /**
     * {@link WeakReference} to the callback. This is used only for API 21 and above.
     */
    public static class WeakCallbackHolder implements ControllerCallback {
        public final WeakReference<MediaControllerCallback> callback;

        public WeakCallbackHolder(MediaControllerCallback callback) {
            this.callback = new WeakReference<>(callback);
        }
    }

    public static class WeakCallbackStub extends ISessionCallback.SessionCallbackStub {
        /**
         * Held weakly, so the binder, which the session side may keep referenced, does not keep
         * this callback alive. Once the callback is collected, every event is dropped.
         */
        public final WeakReference<MediaControllerCallback> owner;

        public WeakCallbackStub(MediaControllerCallback owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void onSessionDestroyed() {
            MediaControllerCallback callback = owner.get();
            if (callback != null) {
                // Session destroyed is dispatch code 8, the same code binderDied uses.
                callback.dispatchCallback(8,
                        null, null);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            MediaControllerCallback callback = owner.get();
            if (callback != null) {
                callback.dispatchCallback(3,
                        metadata, null);
            }

        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            MediaControllerCallback callback = owner.get();
            if (callback != null) {
                callback.dispatchCallback(5,
                        queue, null);
            }
        }

        @Override
        public void onTitleChanged(CharSequence title) {
            MediaControllerCallback callback = owner.get();
            if (callback != null) {
                callback.dispatchCallback(6,
                        title, null);
            }
        }

        @Override
        public void onExtrasChanged(Bundle extras) {
            MediaControllerCallback callback = owner.get();
            if (callback != null) {
                callback.dispatchCallback(7,
                        extras, null);
            }
        }

        @Override
        public void onVolumeInfoChanged(ParcelableVolumeInfo info) {
            MediaControllerCallback callback = owner.get();
            if (callback != null) {
                // A null info is dispatched as a null VolumeInfo.
                VolumeInfo volumeInfo = info != null ? new VolumeInfo(info.volumeType,
                        info.audioStream, info.controlType, info.maxVolume, info.currentVolume) : null;
                callback.dispatchCallback(4,
                        volumeInfo, null);
            }
        }

    }

    /**
     * Binder stub used below API 21.
     */
    public ISessionCallback binder;

    /**
     * binder is assigned only below API 21. On 21 and above it stays null, and the holder built
     * here is not kept.
     */
    public MediaControllerCallback() {
        if (Build.VERSION.SDK_INT >= 21) {
            WeakCallbackHolder holder = new WeakCallbackHolder(this);
            CallbackWrapper<WeakCallbackHolder> handler = new CallbackWrapper<>(holder);
        } else {
            binder = new WeakCallbackStub(this);
        }
    }

    /**
     * Called when the session is ready.
     */
    public void onSessionReady() {
    }

    /**
     * Reported with code 8, so a dead session process and an explicit destroy look the same to
     * dispatchCallback.
     */
    @Override
    public void binderDied() {
        dispatchCallback(8,
                null, null);
    }

    /**
     * Receives a callback event by its code; does nothing here.
     */
    public void dispatchCallback(int code, Object arg, Bundle data) {
    }

    /**
     * Override to handle the playback state change event.
     */
    public void onPlaybackStateChanged() {
    }

    /**
     * Override to handle the metadata change event.
     */
    public void onMetadataChanged() {
    }

    /**
     * Override to handle the queue change events.
     */
    public void onQueueChanged() {
    }

    /**
     * Override to handle the queue title change event.
     */
    public void onQueueTitleChanged() {
    }

    /**
     * Override to handle extras dispatched through the session.
     */
    public void onExtrasChanged() {
    }

    /**
     * Override to handle volume info changes.
     */
    public void onVolumeInfoChanged() {
    }

    /**
     * Override to handle the session being destroyed.
     */
    public void onSessionDestroyed() {
    }
}
