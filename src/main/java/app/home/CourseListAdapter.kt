/*
 * Binds a list of Book entries into course cards in a RecyclerView and opens the course screen
 * when an available card is tapped. getItemViewType decides for each position whether the row is a
 * title or a course card, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills only course cards from the Book at the same index. Each bind rewrites the title, progress,
 * lock state, status icon and background image, because recycled rows keep whatever the previous
 * Book set. Taps go through CourseClickListener, which logs an event and starts the course
 * activity for a result.
 */
package app.home

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.courses.model.Book
import app.study.nav.event.EventLogger
import app.study.nav.event.ScreenName
import app.study.nav.event.UserAction
import androidx.core.content.ContextCompat
import obrirex.castalia.com.obrirex._015_InCourse
import obrirex.castalia.com.obrirex.customparts.CroppableImageView
import mn.bagshiintuslah800.bagshiin_tuslah.R

class CourseListAdapter(
    var dataList: ArrayList<Book>,
    val activity: Activity
) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Title rows are left as inflated, so the Book stored at that index is never shown;
        // dataList must still hold an entry there so that course cards line up with their indices.
        if (holder != null && holder is CourseTitleViewHolder) {
            return
        }
        val book = dataList.get(position)
        holder.itemView?.let {
            it.findViewById<TextView>(ResourceIds.courseCardTitleText).text =
                    book.title

            val percentLong = book.progress

            // The progress is converted to an Int percent and used for both the ProgressBar and
            // the text.
            val percent = percentLong.toInt()

            it.findViewById<ProgressBar>(ResourceIds.courseCardProgressImage).progress =
                    percent

            // Below 100 shows the formatted percent, so 42 gives the progress string filled with
            // 42; 100 or more shows the completed string instead.
            if (percent < 100) {
                it.findViewById<TextView>(ResourceIds.courseCardProgressText).text =
                        it.resources.getString(R.string.courseCardProgress, percent)
            } else {
                it.findViewById<TextView>(ResourceIds.courseCardProgressText).text =
                        it.resources.getString(R.string.courseCardProgressCompleted)
            }

            // 80: course locked, 90: course period over
            if (book.status == 80 || book.status == 90) {
                // A locked or expired card loses its click listener, so tapping the overlay does
                // nothing, and the overlay is also disabled.
                it.findViewById<View>(ResourceIds.courseCardOverlayView).isEnabled=false
                it.findViewById<View>(ResourceIds.courseCardOverlayView).setOnClickListener(null)
                it.findViewById<TextView>(ResourceIds.courseCardTitleText).setBackgroundColor(ContextCompat.getColor(activity.applicationContext, R.color.clear))
            } else {
                // Available cards must restore the progress views and hide the locked text, since
                // a recycled row may have come from a status 80 or 90 card.
                it.findViewById<View>(ResourceIds.courseCardOverlayView).isEnabled=true
                it.findViewById<ProgressBar>(ResourceIds.courseCardProgressImage).visibility =
                        View.VISIBLE
                it.findViewById<TextView>(ResourceIds.courseCardProgressText).visibility =
                        View.VISIBLE
                it.findViewById<TextView>(ResourceIds.courseCardLockedText).visibility =
                        View.GONE
                // The listener captures this Book, so it is replaced on every bind.
                it.findViewById<View>(ResourceIds.courseCardOverlayView).setOnClickListener(CourseClickListener(book,this,book))
            }
            when (book.status) {
                // INVISIBLE rather than GONE keeps the icon's space in the layout.
                0 -> {
                    it.findViewById<ImageView>(ResourceIds.courseCardStatusImage).visibility =
                            View.INVISIBLE
                }
                20 -> {
                    it.findViewById<ImageView>(ResourceIds.courseCardStatusImage).setImageResource(R.drawable.ic_card_status_frag)
                    it.findViewById<ImageView>(ResourceIds.courseCardStatusImage).visibility =
                            View.VISIBLE
                }
                30 -> {
                    it.findViewById<ImageView>(ResourceIds.courseCardStatusImage).setImageResource(R.drawable.ic_card_status_clear)
                    // Completed courses swap in a separate progress drawable.
                    it.findViewById<ProgressBar>(ResourceIds.courseCardProgressImage).progressDrawable =
                            ContextCompat.getDrawable(
                                    activity.applicationContext,
                                    R.drawable.course_progress_bar_completed
                            )
                    it.findViewById<ImageView>(ResourceIds.courseCardStatusImage).visibility =
                            View.VISIBLE
                }
                // Statuses 80 and 90 differ only in the locked message; both hide progress and
                // show the lock icon.
                80 -> {
                    it.findViewById<ImageView>(ResourceIds.courseCardStatusImage).setImageResource(R.drawable.ic_card_status_lock)
                    it.findViewById<ProgressBar>(ResourceIds.courseCardProgressImage).visibility =
                            View.GONE
                    it.findViewById<TextView>(ResourceIds.courseCardProgressText).visibility =
                            View.GONE
                    it.findViewById<TextView>(ResourceIds.courseCardLockedText).visibility =
                            View.VISIBLE
                    it.findViewById<TextView>(ResourceIds.courseCardLockedText).text =
                            it.resources.getString(R.string.courseIsLocked)
                    it.findViewById<ImageView>(ResourceIds.courseCardStatusImage).visibility =
                            View.VISIBLE
                }
                90 -> {
                    it.findViewById<ImageView>(ResourceIds.courseCardStatusImage).setImageResource(R.drawable.ic_card_status_lock)
                    it.findViewById<ProgressBar>(ResourceIds.courseCardProgressImage).visibility =
                            View.GONE
                    it.findViewById<TextView>(ResourceIds.courseCardProgressText).visibility =
                            View.GONE
                    it.findViewById<TextView>(ResourceIds.courseCardLockedText).visibility =
                            View.VISIBLE
                    it.findViewById<TextView>(ResourceIds.courseCardLockedText).text =
                            it.resources.getString(R.string.courseIsPeriodOver)
                    it.findViewById<ImageView>(ResourceIds.courseCardStatusImage).visibility =
                            View.VISIBLE
                }
            }

            val url = book.imageUrl
            // With no URL the drawable is cleared, so a recycled row does not keep the previous
            // course's picture.
            if (url != null) {
                it.findViewById<CroppableImageView>(ResourceIds.courseCardBackgroundImage).loadFromString(
                        url
                )
            } else {
                it.findViewById<CroppableImageView>(ResourceIds.courseCardBackgroundImage).setImageDrawable(
                        null
                )
            }
        }
    }

    /**
     * Uses the Book's id as the row id, so a title row reports the id of the Book at its index.
     */
    override fun getItemId(position: Int): Long {
        val book = dataList.get(position)

        return book.id.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Any view type other than the course code gets the title layout.
        if (viewType == ListItemType.COURSE_ITEM.code) {
            val inflater = LayoutInflater.from(activity)
            val view =
                    inflater.inflate(R.layout.cp__course_card_neo, parent, false)
            return ItemViewHolder(view)
        } else {
            val inflater = LayoutInflater.from(activity)
            val view =
                    inflater.inflate(R.layout.cp__course_title_text, parent, false)
            return CourseTitleViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only the one position whose index equals the title code is a title row; every other
        // position is a course card.
        return if (position == ListItemType.TITLE_TEXT.code) ListItemType.TITLE_TEXT.code else ListItemType.COURSE_ITEM.code
    }

    /**
     * Holds the Book and the adapter so a click can log the course id and start the next screen
     * from the adapter's activity.
     */
    class CourseClickListener(
        private val book: Book,
        private val adapter: CourseListAdapter,
        book1: Book
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            EventLogger.logEvent(
                adapter.activity.applicationContext,
                ScreenName.COURSE_LIST.code,
                UserAction.CLICK_COURSE.code,
                ScreenName.CHAPTER_LIST.code,
                extraParam = book.id
            )

            // REORDER_TO_FRONT brings an existing course activity in this task forward instead of
            // creating another one; the course id travels as the course_id extra.
            val intent =
                Intent(
                    adapter.activity.applicationContext,
                    _015_InCourse::class.java
                ).addFlags(
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                ).putExtra(
                    "course_id",
                    book.id
                )

            // Request code 1 sends the result back to the hosting activity's onActivityResult.
            adapter.activity.startActivityForResult(intent, 1)

            // Must follow the start call to replace the default transition with a slide in from
            // the right.
            adapter.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay_out)
        }
    }
}
