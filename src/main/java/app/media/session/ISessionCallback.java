/*
 * Receives media-session events from another process as a controller callback over Binder: the
 * stub decodes each incoming transaction by its code and reads the arguments from the Parcel in
 * the order the sender wrote them. Transaction codes 2 and 4 through 8 are routed to the interface
 * methods, which implementors override. Codes 1, 3, 9, 11, 12 and 13 skip the interface: the stub
 * casts itself to MediaControllerCallback.WeakCallbackStub and hands the values straight to the
 * weakly held owner's dispatchCallback. Each nullable object is preceded by an int flag, and codes
 * the switch does not match go to Binder's default handling.
 */
package app.media.session;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import java.util.List;

/**
 * Callbacks from a media session to a controller.
 */
public interface ISessionCallback extends IInterface {

    /**
     * Called when the session is destroyed.
     */
    void onSessionDestroyed();

    /**
     * Override to handle changes to the current metadata.
     *
     * @param metadata The current metadata for the session or null if none.
     * @see MediaMetadataCompat
     */
    void onMetadataChanged(MediaMetadataCompat metadata);

    /**
     * Override to handle changes to items in the queue.
     *
     * @param queue A list of items in the current play queue.
     * @see MediaSessionCompat.QueueItem
     */
    void onQueueChanged(List<MediaSessionCompat.QueueItem> queue);

    /**
     * Override to handle changes to the queue title.
     *
     * @param title The title of the play queue, or null.
     */
    void onTitleChanged(CharSequence title);

    /**
     * Override to handle changes to the session extras.
     *
     * @param extras The new extras, or null.
     */
    void onExtrasChanged(Bundle extras);

    /**
     * Override to handle changes to the volume info.
     *
     * @param info The current volume info for this session.
     */
    void onVolumeInfoChanged(ParcelableVolumeInfo info);

    /**
     * Binder stub that unpacks incoming transactions.
     */
    abstract class SessionCallbackStub extends Binder implements ISessionCallback {

        /**
         * Registering the descriptor lets queryLocalInterface on this binder return this object
         * inside the same process. The string must match the token that senders write, or every
         * enforceInterface check below fails.
         */
        public SessionCallbackStub() {
            attachInterface(this, "android.support.v4.media.session.IMediaControllerCallback");
        }

        /**
         * Every case returns true to report that it handled the code. None writes to reply apart
         * from INTERFACE_TRANSACTION, so these calls carry no results back to the sender.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query with the same string used by
                    // attachInterface and enforceInterface.
                    reply.writeString("android.support.v4.media.session.IMediaControllerCallback");
                    return true;
                }
                case 2: {
                    // Checks that the interface token at the head of the Parcel matches the
                    // descriptor before any argument is read. A mismatch throws SecurityException,
                    // so a parcel written for another interface never reaches onSessionDestroyed.
                    data.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                    onSessionDestroyed();
                    return true;
                }
                case 3: {
                    // playback state
                    data.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                    PlaybackStateCompat state;
                    // A leading int of 0 means null was sent; any other value means a
                    // PlaybackStateCompat follows. For example, the pair 1 then the state's fields
                    // yields a state object, while a lone 0 yields null.
                    if (0 != data.readInt()) {
                        state = PlaybackStateCompat.CREATOR.createFromParcel(data);
                    } else {
                        state = null;
                    }
                    // This requires the stub to be a WeakCallbackStub, because the cast fails for
                    // any other subclass. get() returns null once the owner has been garbage
                    // collected, and the event is then dropped without error.
                    MediaControllerCallback owner = ((MediaControllerCallback.WeakCallbackStub) this).owner.get();
                    if (owner != null) {
                        // The dispatch code 2 differs from the transaction code 3, so the two
                        // numbering schemes must not be confused when codes are added.
                        owner.dispatchCallback(2,
                                state, null);
                    }
                    return true;
                }
                case 4: {
                    data.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                    MediaMetadataCompat metadata;
                    if (0 != data.readInt()) {
                        metadata = MediaMetadataCompat.CREATOR.createFromParcel(data);
                    } else {
                        metadata = null;
                    }
                    onMetadataChanged(metadata);
                    return true;
                }
                case 5: {
                    data.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                    List<MediaSessionCompat.QueueItem> queue;
                    // No presence flag comes first here; the list carries its own length. Parcel
                    // returns null for a negative length, so onQueueChanged can receive null as
                    // well as an empty list.
                    queue = data.createTypedArrayList(MediaSessionCompat.QueueItem.CREATOR);
                    onQueueChanged(queue);
                    return true;
                }
                case 6: {
                    data.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                    CharSequence title;
                    if (0 != data.readInt()) {
                        // TextUtils.CHAR_SEQUENCE_CREATOR reads spanned text, so styling the
                        // sender put on the title comes through with it.
                        title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(data);
                    } else {
                        title = null;
                    }
                    onTitleChanged(title);
                    return true;
                }
                case 7: {
                    data.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                    Bundle extras;
                    if (0 != data.readInt()) {
                        // Transaction 7 and transaction 1 both decode a flagged Bundle, but only
                        // this case calls onExtrasChanged.
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    onExtrasChanged(extras);
                    return true;
                }
                case 8: {
                    data.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                    ParcelableVolumeInfo info;
                    if (0 != data.readInt()) {
                        info = ParcelableVolumeInfo.CREATOR.createFromParcel(data);
                    } else {
                        info = null;
                    }
                    onVolumeInfoChanged(info);
                    return true;
                }
                case 1: {
                    // session event
                    data.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                    String event;
                    // The event name comes before the flagged Bundle and has to be read first to
                    // keep the two in step with the sender's layout.
                    event = data.readString();
                    Bundle extras;
                    if (0 != data.readInt()) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    MediaControllerCallback owner = ((MediaControllerCallback.WeakCallbackStub) this).owner.get();
                    if (owner != null) {
                        owner.dispatchCallback(1,
                                event, extras);
                    }
                    return true;
                }
                case 9: {
                    data.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                    int repeatMode;
                    // The repeat mode is passed on unchecked and boxed as an Integer in
                    // dispatchCallback's Object argument.
                    repeatMode = data.readInt();
                    MediaControllerCallback owner = ((MediaControllerCallback.WeakCallbackStub) this).owner.get();
                    if (owner != null) {
                        owner.dispatchCallback(9, repeatMode,
                                null);
                    }
                    return true;
                }
                case 11: {
                    data.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                    boolean enabled;
                    // A boolean arrives as an int: 0 is false and any other value is true, so 1
                    // and 5 both give enabled = true.
                    enabled = 0 != data.readInt();
                    MediaControllerCallback owner = ((MediaControllerCallback.WeakCallbackStub) this).owner.get();
                    if (owner != null) {
                        owner.dispatchCallback(11,
                                enabled, null);
                    }
                    return true;
                }
                case 12: {
                    data.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                    int shuffleMode;
                    shuffleMode = data.readInt();
                    MediaControllerCallback owner = ((MediaControllerCallback.WeakCallbackStub) this).owner.get();
                    if (owner != null) {
                        owner.dispatchCallback(12, shuffleMode,
                                null);
                    }
                    return true;
                }
                case 10: {
                    data.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                    // value is read and ignored
                    data.readInt();
                    return true;
                }
                case 13: {
                    data.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                    MediaControllerCallback owner = ((MediaControllerCallback.WeakCallbackStub) this).owner.get();
                    if (owner != null) {
                        // Transaction 13 carries no arguments beyond the interface token, so both
                        // slots are null.
                        owner.dispatchCallback(13, null, null);
                    }
                    return true;
                }
            }
            // Codes outside the switch, such as 0 or 14, fall through to Binder.onTransact, which
            // handles the framework's own codes and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder, so it is the object that gets sent to the session.
            return this;
        }

    }

}
