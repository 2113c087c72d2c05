/*
 * STAND-IN for Google's servers behind FirebaseInstanceId under Robolectric (tests only): the
 * instance-id service that hands a device its push token can't be reached here. The library's
 * getToken() answers with a token made on this machine from a random id, the same one until
 * deleteInstanceId() deletes it (the next getToken() then makes a new one), as the service does.
 * Registered for every run in src/test/resources/robolectric.properties.
 */
package googleservers;

import com.google.firebase.iid.FirebaseInstanceId;

import java.security.SecureRandom;
import java.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static String token;

    /** The device's current token (made by the first getToken() after a start or a delete). */
    @Implementation
    protected String getToken() {
        synchronized (ShadowFirebaseInstanceId.class) {
            if (token == null) token = randomId(8) + ":APA91b" + randomId(64);
            return token;
        }
    }

    @Implementation
    protected void deleteInstanceId() {
        synchronized (ShadowFirebaseInstanceId.class) {
            token = null;
        }
    }

    private static String randomId(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    @Resetter
    public static void reset() {
        token = null;
    }
}
