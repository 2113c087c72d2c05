/*
 * Kotlin no-argument callback that shows the root overlay through HomeFragment's static activity
 * and returns null.
 */
package app.home;

import kotlin.jvm.functions.Function0;

public class ErrorScreenHandler implements Function0 {

    public ErrorScreenHandler(HomeFragment fragment) {
    }

    @Override
    public Object invoke() {
        HomeFragment.homeActivity.showRootOverlay();
        return null;
    }
}
