/*
 * Starts a request for the next-page URL, with replies going to JsonItemBinder, then removes every
 * scroll listener from the clip list.
 */
package app.mypage.badge

import androidx.recyclerview.widget.RecyclerView
import app.api.loaders.JsonUrlRequest
import app.home.ResourceIds

class NextPageLoader(val owner: ClipListView) : Function1<String, Unit> {
    override fun invoke(nextUrl: String) {
        JsonUrlRequest(owner.context, nextUrl, JsonItemBinder(this)).execute()
        owner.findViewById<RecyclerView>(ResourceIds.clipListRecyclerView).clearOnScrollListeners()
    }
}
