package app.ui.adapters

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.ResourceIds

/**
 * Each view defaults to a lookup under root, so the inflated layout must contain every id listed
 * here.
 */
class CommentOmissionViewHolder2(
    root: View,
    val topLine: View = root.findViewById(ResourceIds.commentOmissionTopDivider),
    val commentOmissionText: TextView = root.findViewById(ResourceIds.commentOmissionText),
    val loadingLayout: View = root.findViewById<ProgressBar>(ResourceIds.loadingLayout),
    bottomLine: View = root.findViewById(ResourceIds.commentOmissionBottomDivider)
) : RecyclerView.ViewHolder(root)
