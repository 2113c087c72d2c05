package app.home;

import obrirex.castalia.com.obrirex.HomeCardDetailsActivity;

public class ScrollToLastRunnable implements Runnable {
    public final HomeCardDetailsActivity activity;

    public ScrollToLastRunnable(HomeCardDetailsActivity activity) {
        this.activity = activity;
    }

    /**
     * Scrolls to the last row, where a newly posted comment is shown.
     */
    @Override
    public void run() {
        this.activity.recyclerView.scrollToPosition(this.activity.items.size() - 1);
    }
}
