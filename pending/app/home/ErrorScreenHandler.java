package app.home;

import j.l.b.a;

public class ErrorScreenHandler implements a {

    /**
     * The fragment argument is not kept. Only the static home activity is used.
     */
    public ErrorScreenHandler(HomeFragment fragment) {
    }

    @Override
    public Object a() {
        HomeFragment.homeActivity.showRootOverlay();
        return null;
    }
}
