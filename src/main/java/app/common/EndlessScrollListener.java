/*
 * Pages a RecyclerView: each scroll event recomputes the item counts from the layout manager and,
 * near the end of the list, calls the subclass's onLoadMore with the cursor. The loading flag and
 * previousTotal allow one request per growth of the list.
 */
package app.common;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 無限スクロールのためのScrollListener
 *
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    public int visibleItemCount;
    public int totalItemCount;
    public int firstVisibleItem;
    public int previousTotal = 0;
    public boolean loading = true;

    public LinearLayoutManager layoutManager;
    public String cursor;

    public EndlessScrollListener(LinearLayoutManager layoutManager, String cursor) {
        this.layoutManager = layoutManager;
        this.cursor = cursor;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        visibleItemCount = view.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // loading starts true and clears only once the item count exceeds the count recorded last
        // time, so a new request waits until the previous page has arrived.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        // Example: total 20, visible 5, first visible 10 gives 15 <= 15, so it fires. A null
        // cursor skips the call but still sets loading, which blocks further calls until the count
        // grows.
        if (!loading
                && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleItemCount)) {
            if (this.cursor != null) {
                onLoadMore(cursor);
            }

            loading = true;
        }
    }

    public abstract void onLoadMore(String cursor);
}
