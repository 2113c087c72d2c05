/*
 * Kotlin one-argument callback that casts its argument to String and shows it as a root message
 * through HomeFragment's static activity. The fragment passed in is ignored.
 */
package app.home;

import kotlin.jvm.functions.Function1;

public class ErrorMessageHandler implements Function1 {
    public ErrorMessageHandler(HomeFragment fragment) {
    }
    @Override
    public Object invoke(Object o) {
        String msg = (String) o;
        HomeFragment.homeActivity.showRootMessage(msg);
        return null;
    }
}
