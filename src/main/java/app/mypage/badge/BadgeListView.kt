/*
 * A layout that shows badges in a grid with a loading indicator; callers pass each fetched badge
 * list to updateBadges, which rebuilds the grid adapter only when the list changed and always
 * swaps the loader for the grid.
 */
package app.mypage.badge

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.GridView
import android.widget.RelativeLayout
import app.courses.model.BadgeNeo
import app.home.ResourceIds
import obrirex.castalia.com.obrirex.customparts.common.LoadingNow
import mn.bagshiintuslah800.bagshiin_tuslah.R

@Suppress("NAME_SHADOWING")
class BadgeListView(con: Context) : RelativeLayout(con, null, 0) {
    var loaderId: Int = 0
    var badgeList: ArrayList<BadgeNeo>? = null

    init {
        LayoutInflater.from(con).inflate(R.layout.cp_mypage__badge, this, true)
        // Set to -1 until the first updateBadges call stores a real loader id.
        loaderId = -1
    }

    fun updateBadges(badges: ArrayList<BadgeNeo>, loaderId: Int): Boolean {
        this.loaderId = loaderId
        val newBadges = badges
        // The list is kept by reference, so changes the caller later makes to it are also seen by
        // the next comparison.
        val needRedraw = !BadgeNeo.isSame(this.badgeList, newBadges)
        if (needRedraw) {
            this.badgeList = newBadges

            this.findViewById<GridView>(ResourceIds.badgeGridView).adapter = null
            this.findViewById<GridView>(ResourceIds.badgeGridView).adapter = BadgeAdapter(getActivity(), newBadges)
        }
        this.findViewById<LoadingNow>(ResourceIds.badgeListLoading).visibility = View.GONE
        this.findViewById<GridView>(ResourceIds.badgeGridView).visibility = View.VISIBLE
        return needRedraw
    }

    fun getActivity(): Activity {
        return getContext() as Activity
    }
}
