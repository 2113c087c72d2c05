/*
 * Plain RecyclerView holder that only wraps an item view and adds no fields.
 */
package app.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
