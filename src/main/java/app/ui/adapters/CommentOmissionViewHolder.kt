/*
 * Holds a comment omission row's views, each found by resource ID once at construction: the
 * omission text, the loading layout and the bottom divider. The adapter's omission callback
 * updates them.
 */
package app.ui.adapters

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.ResourceIds

class CommentOmissionViewHolder(
    root:View,
    topLine:View = root.findViewById(ResourceIds.commentOmissionTopDivider),
    val commentOmissionText:TextView = root.findViewById(ResourceIds.commentOmissionText),
    val loadingLayout:View = root.findViewById<ProgressBar>(ResourceIds.loadingLayout),
    val bottomLine:View = root.findViewById(ResourceIds.commentOmissionBottomDivider)
): RecyclerView.ViewHolder(root)
