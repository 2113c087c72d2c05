package app.ui.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.ResourceIds
import obrirex.castalia.com.obrirex.customparts.CroppableImageView

/**
 * Built from the comment layout, but keeps neither the top divider nor the reply line. Each view
 * is found once, when the holder is created.
 */
class ReplyViewHolder(
    root:View,
    val userProfileImage:CroppableImageView = root.findViewById(ResourceIds.userProfileImage),
    val userNameText:TextView = root.findViewById(ResourceIds.userNameText),
    val commentedDateAndTimeText:TextView = root.findViewById(ResourceIds.commentedDateAndTimeText),
    val commentBodyText:TextView = root.findViewById(ResourceIds.commentBodyText),
    val likeToggleText:TextView = root.findViewById(ResourceIds.likeToggleText),
    val likedMemberText:TextView = root.findViewById(ResourceIds.likedMemberText),
    val moreImageView:ImageView = root.findViewById(ResourceIds.moreImageView),
    val replyText:TextView = root.findViewById(ResourceIds.replyText)
):RecyclerView.ViewHolder(root)
