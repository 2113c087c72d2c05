/*
 * Holds the comment label row, which needs no view references or binding.
 */
package app.ui.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CommentLabelViewHolder(
    root:View
): RecyclerView.ViewHolder(root)
