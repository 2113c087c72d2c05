package app.home

import android.view.View

/**
 * A chapter card's title: opens or closes the card, showing or hiding every section title and card
 * row in it, and points the triangle up while open and down while closed.
 */
class ChapterToggleClickListener(
    private val fragment: CourseSummaryFragment,
    private val holder: CourseSummaryFragment.ChapterCardHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.expanded = !holder.expanded
        val visibility = if (holder.expanded) View.VISIBLE else View.GONE
        for (i in 0 until holder.cardLayout.childCount) {
            holder.cardLayout.getChildAt(i).visibility = visibility
        }
        holder.openTriangle.shape = if (holder.expanded) 1 else 3
        holder.openTriangle.invalidate()
    }
}
