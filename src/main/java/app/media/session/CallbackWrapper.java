package app.media.session;

/**
 * Wraps a {@link ControllerCallback} for the API 21+ controller; it only holds the callback.
 */
public class CallbackWrapper<T extends ControllerCallback> {
    public final T callback;

    public CallbackWrapper(T callback) {
        this.callback = callback;
    }
}
