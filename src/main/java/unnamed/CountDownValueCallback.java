/*
 * Counts down the latch of a CookieCallback holder when a Boolean result arrives; type codes 0, 1
 * and 2 all do the same thing and the received value is ignored.
 */
package unnamed;

import android.webkit.ValueCallback;

import app.hybrid.CookieCallback;

public final class CountDownValueCallback<T> implements ValueCallback<Boolean> {
    public final Object holder;
    public final int type;

    public CountDownValueCallback(int type, Object holder) {
        super();
        this.type = type;
        this.holder = holder;
    }


    @Override
    public final void onReceiveValue(Boolean value) {
        switch (type) {
            case 0:
                ((CookieCallback) holder).latch.countDown();
                return;
            case 1:
                ((CookieCallback) holder).latch.countDown();
                return;
            case 2:
                ((CookieCallback) holder).latch.countDown();
                return;
        }
        // Other type codes throw NullPointerException.
        throw null;

    }

}
