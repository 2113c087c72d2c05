// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), which is not served here: the
// kit the launch screen starts Fabric with. Logged exceptions go to the device log only.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
