package app.ui.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.ResourceIds
import obrirex.castalia.com.obrirex.customparts.CroppableImageView

/**
 * Child views are found once in root when the holder is created, so binding avoids repeated
 * lookups. The layout must contain every id, or a non-null property fails at construction.
 */
class CommentViewHolder(
    root:View,
    val topLine:View = root.findViewById(ResourceIds.commentTopDivider),
    val userProfileImage:CroppableImageView = root.findViewById(ResourceIds.userProfileImage),
    val userNameText:TextView = root.findViewById(ResourceIds.userNameText),
    val commentedDateAndTimeText:TextView = root.findViewById(ResourceIds.commentedDateAndTimeText),
    val commentBodyText:TextView = root.findViewById(ResourceIds.commentBodyText),
    val likeToggleText:TextView = root.findViewById(ResourceIds.likeToggleText),
    val likedMemberText:TextView = root.findViewById(ResourceIds.likedMemberText),
    val moreImageView:ImageView = root.findViewById(ResourceIds.moreImageView),
    val replyText:TextView = root.findViewById(ResourceIds.replyText),
    val replyLine:View = root.findViewById(ResourceIds.commentReplyLine)
):RecyclerView.ViewHolder(root)
