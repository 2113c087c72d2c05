/*
 * Holds the views of one comment row, each found by resource ID once when the holder is built, so
 * binding never repeats the search. The @JvmField fields are exposed to Java as plain fields
 * without getters. replyText and replyLine are ordinary Kotlin properties accessed through
 * getters.
 */
package app.ui.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.ResourceIds
import obrirex.castalia.com.obrirex.customparts.CroppableImageView

class CommentViewHolder(
    root:View,
    @JvmField val topDivider:View = root.findViewById(ResourceIds.commentTopDivider),
    @JvmField val userProfileImage:CroppableImageView = root.findViewById(ResourceIds.userProfileImage),
    @JvmField val userNameText:TextView = root.findViewById(ResourceIds.userNameText),
    @JvmField val commentedDateAndTimeText:TextView = root.findViewById(ResourceIds.commentedDateAndTimeText),
    @JvmField val commentBodyText:TextView = root.findViewById(ResourceIds.commentBodyText),
    @JvmField val likeToggleText:TextView = root.findViewById(ResourceIds.likeToggleText),
    @JvmField val likedMemberText:TextView = root.findViewById(ResourceIds.likedMemberText),
    @JvmField val moreImageView:ImageView = root.findViewById(ResourceIds.moreImageView),
    val replyText:TextView = root.findViewById(ResourceIds.replyText),
    val replyLine:View = root.findViewById(ResourceIds.commentReplyLine)
):RecyclerView.ViewHolder(root)
