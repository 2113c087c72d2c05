/*
 * Scroll listener for a linear RecyclerView that asks for another page by key once the last
 * visible item nears the end. It then blocks further requests until the item count grows.
 */
package app.common

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class EndlessScrollListener2(
    private val layoutManager: LinearLayoutManager,
    private val key: String?,
    private val onLoadMore: ((String) -> Unit)?) : RecyclerView.OnScrollListener() {

    private var previousTotal = 0
    private var loading = true

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {

        val totalItemCount = this.layoutManager.itemCount

        if (loading && totalItemCount > previousTotal) {
            loading = false
            previousTotal = totalItemCount
        }

        val visibleThreshold = view.childCount
        val firstVisibleItem = this.layoutManager.findLastVisibleItemPosition()

        // With 20 items, 5 children and last visible position 10, the check is 15 <= 15, so it
        // loads.
        if (!loading && totalItemCount - visibleThreshold <= firstVisibleItem + visibleThreshold) {
            if (this.key != null && this.onLoadMore != null) this.onLoadMore.invoke(this.key)
            loading = true
        }
    }
}
