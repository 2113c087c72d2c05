/*
 * Holds a reply omission row's views, found once by resource ID at construction. It reuses the
 * comment omission layout and its IDs; only its class tells the adapter to bind a Range to it.
 */
package app.ui.adapters

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.ResourceIds

class ReplyOmissionViewHolder(
    root:View,
    val topLine:View = root.findViewById(ResourceIds.commentOmissionTopDivider),
    val commentOmissionText:TextView = root.findViewById(ResourceIds.commentOmissionText),
    val loadingLayout:View = root.findViewById<ProgressBar>(ResourceIds.loadingLayout),
    val bottomLine:View = root.findViewById(ResourceIds.commentOmissionBottomDivider)
): RecyclerView.ViewHolder(root)
