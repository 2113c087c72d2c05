/*
 * Backs the clip list RecyclerView: it counts items, inflates one row layout per holder and sets
 * each row's divider, then hands the holder and position to listener, which fills in the content;
 * with no listener set, rows show only the divider state.
 */
package app.mypage.badge

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.courses.model.Reward
import app.home.ResourceIds
import mn.bagshiintuslah800.bagshiin_tuslah.R

class ClipListAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Runs with the holder as receiver and the adapter position as argument.
     */
    var listener: (ClipViewHolder.(Int) -> Unit)? = null
    var items: ArrayList<Reward> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.cp__clip_list_item, parent, false)
        return ClipViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ClipViewHolder
        // The first item has no divider above it
        if (position == 0) {
            holder.view?.let { viewNonNull ->
                viewNonNull.findViewById<View>(ResourceIds.clipListDivider)?.let { it.visibility = View.GONE }
            }
        } else {
            // Holders are recycled, so the divider must be shown again here after a first-row bind
            // hid it.
            holder.view?.let { viewNonNull ->
                viewNonNull.findViewById<View>(ResourceIds.clipListDivider)?.let { it.visibility = View.VISIBLE }
            }
        }
        listener?.invoke(holder, position)
    }

    override fun getItemCount(): Int = items.size
}
