/*
 * Holds one reply row's views, each found by resource ID once at construction. The adapter builds
 * it from the same cp_sc__comment layout as CommentViewHolder, but it exposes neither the top
 * divider nor the reply line. Every field is @JvmField, and its distinct class routes Entry items
 * to the reply callback.
 */
package app.ui.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.ResourceIds
import obrirex.castalia.com.obrirex.customparts.CroppableImageView

class ReplyViewHolder(
    root:View,
    @JvmField val userProfileImage:CroppableImageView = root.findViewById(ResourceIds.userProfileImage),
    @JvmField val userNameText:TextView = root.findViewById(ResourceIds.userNameText),
    @JvmField val commentedDateAndTimeText:TextView = root.findViewById(ResourceIds.commentedDateAndTimeText),
    @JvmField val commentBodyText:TextView = root.findViewById(ResourceIds.commentBodyText),
    @JvmField val likeToggleText:TextView = root.findViewById(ResourceIds.likeToggleText),
    @JvmField val likedMemberText:TextView = root.findViewById(ResourceIds.likedMemberText),
    @JvmField val moreImageView:ImageView = root.findViewById(ResourceIds.moreImageView),
    @JvmField val replyText:TextView = root.findViewById(ResourceIds.replyText)
):RecyclerView.ViewHolder(root)
