/*
 * STAND-IN for the device's Google Play services under Robolectric (the host's part; Robolectric's
 * own shadows-playservices is not served for 4.18.1): the device answers whether Play services
 * are installed and usable. It answers SUCCESS unless a test sets another result.
 * Registered for every run in src/test/resources/robolectric.properties.
 */
package playservices;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    private static int result = ConnectionResult.SUCCESS;

    /** What the device answers from now on (a ConnectionResult code). */
    public static void setAvailability(int code) {
        result = code;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return result;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return result;
    }

    @Resetter
    public static void reset() {
        result = ConnectionResult.SUCCESS;
    }
}
