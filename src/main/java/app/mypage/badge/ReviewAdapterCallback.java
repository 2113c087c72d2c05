/*
 * Wraps the review list view as the listener object handed to the clip list adapter.
 */
package app.mypage.badge;

import app.ui.adapters.ClipListAdapter;

public class ReviewAdapterCallback implements ClipListAdapter.ClipListListener {
    public final ReviewView reviewView;

    public ReviewAdapterCallback(ReviewView reviewView) {
        this.reviewView = reviewView;
    }
}
