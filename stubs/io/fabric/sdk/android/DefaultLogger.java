// Stand-in for Fabric's DefaultLogger, which is not served here: the launch screen only creates
// one and sets its log level.
package io.fabric.sdk.android;

public class DefaultLogger {
    public int logLevel;
}
