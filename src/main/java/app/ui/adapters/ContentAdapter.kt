package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.courses.model.Link
import mn.bagshiintuslah800.bagshiin_tuslah.R

/**
 * ContentAdapter - 좋아요 멤버 목록 RecyclerView Adapter
 * ===========================================================
 *
 * RecyclerView.Adapter 상속.
 *
 * 지원 뷰 타입:
 *   0: 멤버 항목 (LikedMemberViewHolder)
 *   1: "더 보기" 항목 (CommentOmissionViewHolder2)
 *   default: 멤버 항목 (LikedMemberViewHolder)
 *
 * @param onPlayerViewHolderBind 일반 아이템 바인딩 콜백 (ViewHolder, Link) -> Unit
 * @param onConitueViewHolderBind 더 보기 바인딩 콜백 (CommentOmissionViewHolder2) -> Unit
 */
class ContentAdapter(
    val context: Context,
    val dataList: ArrayList<Any>,
    type: Int,

    /** 일반 아이템 바인딩 콜백 */
    val onPlayerViewHolderBind: (viewHolder: LikedMemberViewHolder, item: Link) -> Unit,

    /** 더 보기 바인딩 콜백 */
    val onConitueViewHolderBind: (viewHolder: CommentOmissionViewHolder2) -> Unit

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * 아이템 수 반환
     */
    override fun getItemCount(): Int {
        // Every element takes one row; elements that are not Link become the "more" row.
        return dataList.size
    }

    /**
     * ViewHolder 바인딩
     * 뷰 타입에 따라 적절한 바인딩 콜백 호출
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the holder class rather than the view type, because type 0 and unknown
        // types both build LikedMemberViewHolder.
        when (holder) {
            is LikedMemberViewHolder -> {
                val item = dataList.get(position)
                // Together with getItemViewType, member holders only get Link positions, so this
                // check guards the cast rather than filtering rows.
                if (item is Link)
                    onPlayerViewHolderBind(holder, item)
            }
            is CommentOmissionViewHolder2 -> {
                onConitueViewHolderBind(holder)
            }
        }
    }

    /**
     * ViewHolder 생성
     * 뷰 타입에 따라 적절한 레이아웃 inflate
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType comes from getItemViewType, which only returns 0 or 1; the else branch is a
        // fallback.
        return when (viewType) {
            // 일반 멤버 아이템
            0 -> {
                val view = inflater.inflate(R.layout.cp_dialog__liked_memeber_item, parent, false)
                LikedMemberViewHolder(view)
            }
            // "더 보기" 아이템
            1 -> {
                val view = inflater.inflate(R.layout.cp_sc__comment_omission, parent, false)
                CommentOmissionViewHolder2(view)
            }
            // 기본 (멤버 아이템)
            else -> {
                val view = inflater.inflate(R.layout.cp_dialog__liked_memeber_item, parent, false)
                LikedMemberViewHolder(view)
            }
        }
    }

    /**
     * LayoutInflater 게터
     */
    val inflater: LayoutInflater get() = LayoutInflater.from(context)

    /**
     * 뷰 타입 결정
     * - Link 객체 = 0
     * - 나머지 = 1 ("더 보기")
     */
    override fun getItemViewType(position: Int): Int {
        // Any element that is not a Link, whatever its class, maps to the "more" row.
        return if (dataList[position] !is Link) {
            1
        } else
            0
    }
}
