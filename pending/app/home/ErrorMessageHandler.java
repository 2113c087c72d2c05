package app.home;

import j.l.b.b;

public class ErrorMessageHandler implements b {
    public ErrorMessageHandler(HomeFragment fragment) {
    }
    @Override
    public Object a(Object o) {
        // Anything that is not a String throws here.
        String msg = (String) o;
        HomeFragment.homeActivity.showRootMessage(msg);
        return null;
    }
}
