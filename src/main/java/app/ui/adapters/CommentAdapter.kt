/*
 * Feeds a RecyclerView from one mixed list, where each item's slot and class pick its row. Slot 0
 * is the post, slot 1 the comment label, and slot 2 a comment, the no-comment label or an omission
 * row; later slots hold comments, replies or reply omissions. getItemViewType turns a position
 * into a type code, onCreateViewHolder inflates that code's layout, and onBindViewHolder passes
 * the holder and its item to the matching caller-supplied callback.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.courses.model.Entry
import app.courses.model.Lesson
import app.courses.model.Range
import app.courses.model.Schedule
import mn.bagshiintuslah800.bagshiin_tuslah.R

class CommentAdapter(
    val context: Context,
    val dataList: ArrayList<Any>,
    count: Int,
    val onPostViewHolderBind: (holder: HomeCardViewHolder, post: Lesson.Challenge) -> Unit,
    val onCommentViewHolderBind: (holder:CommentViewHolder, comment:Schedule) -> Unit,
    val onOmissionViewHolderBind: (CommentOmissionViewHolder) -> Unit,
    val onReplyViewHolderBind: (ReplyViewHolder, Entry) -> Unit,
    val onReplyOmissionViewHolderBind: (ReplyOmissionViewHolder, Range) -> Unit
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Looked up from context on every access rather than stored.
     */
    val inflater: LayoutInflater
        get() = LayoutInflater.from(context)

    // View types: 0 post, 1 comment label, 2 comment, 3 no comment label,
    // 4 comment omission, 5 reply, 6 reply omission
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Types 2 and 5 share the comment layout, and types 4 and 6 share the omission layout;
        // only the holder class differs, and onBindViewHolder dispatches on that class. Unknown
        // codes fall back to the no-comment label.
        return when (viewType) {
            2 -> {
                val view = inflater.inflate(
                    R.layout.cp_sc__comment,
                    parent,
                    false
                )
                CommentViewHolder(view)
            }
            0 -> {
                val view = inflater.inflate(
                    R.layout.cp__home_card_post_layout,
                    parent,
                    false
                )
                HomeCardViewHolder(view)
            }
            1 -> {
                val view = inflater.inflate(
                    R.layout.cp__card_comment_label,
                    parent,
                    false
                )
                CommentLabelViewHolder(view)
            }
            3 -> {
                val view = inflater.inflate(
                    R.layout.cp__card_no_comment_label,
                    parent,
                    false
                )
                NoCommentLabelViewHolder(view)
            }
            4 -> {
                val view = inflater.inflate(
                    R.layout.cp_sc__comment_omission,
                    parent,
                    false
                )
                CommentOmissionViewHolder(view)
            }
            5 -> {
                val view = inflater.inflate(
                    R.layout.cp_sc__comment,
                    parent,
                    false
                )
                ReplyViewHolder(view)
            }
            6 -> {
                val view = inflater.inflate(
                    R.layout.cp_sc__comment_omission,
                    parent,
                    false
                )
                ReplyOmissionViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(
                    R.layout.cp__card_no_comment_label,
                    parent,
                    false
                )
                NoCommentLabelViewHolder(view)
            }
        }
    }
    override fun getItemViewType(position: Int): Int {
        if (position == 0) return 0
        if (position == 1) return 1
        // A Schedule here gives a comment row. Otherwise a list of exactly three items means there
        // are no comments: [post, label, x] yields 3, while [post, label, x, y] yields 4.
        if (position == 2) {
            return if (dataList[2] is Schedule) 2
            else if (dataList.size == 3) 3
            else 4
        }
        // Past slot 2, an item that is not a Schedule, Entry or Range becomes a comment omission
        // row.
        if (dataList[position] is Schedule) return 2
        if (dataList[position] is Entry) return 5
        return if (dataList[position] is Range) 6
        else 4
    }
    override fun getItemCount(): Int {
        return dataList.size
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each branch checks the item's class before casting, so a mismatched item leaves the row
        // unbound instead of throwing. Label holders get no callback, and the comment omission
        // callback receives no item.
        if (holder is CommentViewHolder) { if (dataList[position] is Schedule) onCommentViewHolderBind(holder, (dataList[position] as Schedule)) }
        else if (holder is HomeCardViewHolder) { if (dataList[position] is Lesson.Challenge) onPostViewHolderBind(holder, (dataList[position] as Lesson.Challenge)) }
        else if (holder is ReplyViewHolder) { if (dataList[position] is Entry) onReplyViewHolderBind(holder, (dataList[position] as Entry)) }
        else if (holder is ReplyOmissionViewHolder) { if (dataList[position] is Range) onReplyOmissionViewHolderBind(holder, (dataList[position] as Range)) }
        else if (holder is CommentOmissionViewHolder) { onOmissionViewHolderBind(holder) }
    }
}
