/*
 * Keeps the inflated clip row view for binders to search.
 */
package app.mypage.badge

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ClipViewHolder(val view: View) : RecyclerView.ViewHolder(view)
