package app.ui.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.ResourceIds
import obrirex.castalia.com.obrirex.customparts.CroppableImageView

/**
 * HomeCardViewHolder - 홈 카드 RecyclerView ViewHolder
 * ============================================================
 *
 * RecyclerView.ViewHolder 상속.
 * 카드 레이아웃의 뷰를 캐시합니다. 전달되지 않은 뷰는 root에서 찾습니다.
 */
class HomeCardViewHolder(
    @JvmField val root: View,

    /** 프로필 이미지 (CroppableImageView) */
    @JvmField val profileImage: CroppableImageView = root.findViewById(ResourceIds.cardProfileImage),

    /** 카드 제목/이름 */
    @JvmField val nameText: TextView = root.findViewById(ResourceIds.cardNameText),

    /** 경과 시간 */
    @JvmField val timeAgoText: TextView = root.findViewById(ResourceIds.cardTimeAgoText),

    /** 내용 텍스트 */
    @JvmField val informationText: TextView = root.findViewById(ResourceIds.cardInformationText),

    /** 좋아요 텍스트 */
    @JvmField val likeText: TextView = root.findViewById(ResourceIds.cardLikeText),

    /** 좋아요 멤버 텍스트 */
    @JvmField val likedMemberText: TextView = root.findViewById(ResourceIds.cardLikedMemberText),

    /** 댓글 텍스트 */
    @JvmField val postCommentText: TextView = root.findViewById(ResourceIds.cardPostText),

    /** 삭제 버튼 */
    @JvmField val deleteImageView: ImageView = root.findViewById(ResourceIds.cardDeleteImageView)
) : RecyclerView.ViewHolder(root)
