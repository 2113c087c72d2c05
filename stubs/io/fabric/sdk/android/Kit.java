// Stand-in for Fabric's Kit, which is not served here: the type of what Fabric starts with
// (Crashlytics is one). The app calls nothing on it.
package io.fabric.sdk.android;

public abstract class Kit {
}
