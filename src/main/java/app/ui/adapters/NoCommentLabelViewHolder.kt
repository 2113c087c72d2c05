/*
 * Holds the no-comment label row, which also serves any unknown view type.
 */
package app.ui.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class NoCommentLabelViewHolder(
    root:View
): RecyclerView.ViewHolder(root)
