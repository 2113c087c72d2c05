/*
 * Mutable holder for one Activity reference, null until a caller assigns it.
 */
package app.common.activity;

import android.app.Activity;

public class ActivityHolder {
    public Activity activity = null;
    
    public ActivityHolder() {
    }
}
