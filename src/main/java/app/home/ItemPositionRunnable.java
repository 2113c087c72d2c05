/*
 * When run, scrolls the details screen's RecyclerView to position minus one. For example, position
 * 5 scrolls to adapter index 4.
 */
package app.home;

import obrirex.castalia.com.obrirex.HomeCardDetailsActivity;

public class ItemPositionRunnable implements Runnable {
    public final HomeCardDetailsActivity.ItemPositionCallback listener;
    public final int position;

    public ItemPositionRunnable(HomeCardDetailsActivity.ItemPositionCallback listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.listener.activity.recyclerView.scrollToPosition(this.position - 1);
    }
}
