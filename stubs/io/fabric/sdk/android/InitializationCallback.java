// Stand-in for Fabric's InitializationCallback, which is not served here: the launch screen only
// passes EMPTY to Fabric.
package io.fabric.sdk.android;

public interface InitializationCallback {
    InitializationCallback EMPTY = new InitializationCallback() {
    };
}
