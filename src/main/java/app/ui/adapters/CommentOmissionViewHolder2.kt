/*
 * Caches the views of one omission row so an adapter can bind it without repeated lookups; any
 * view not passed in is found by id under root.
 */
package app.ui.adapters

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.ResourceIds

/**
 * The loading view is looked up as a ProgressBar but exposed only as a View.
 */
class CommentOmissionViewHolder2(
    root: View,
    @JvmField val topDivider: View = root.findViewById(ResourceIds.commentOmissionTopDivider),
    @JvmField val omissionText: TextView = root.findViewById(ResourceIds.commentOmissionText),
    @JvmField val loadingLayout: View = root.findViewById<ProgressBar>(ResourceIds.loadingLayout),
    bottomLine: View = root.findViewById(ResourceIds.commentOmissionBottomDivider)
) : RecyclerView.ViewHolder(root)
