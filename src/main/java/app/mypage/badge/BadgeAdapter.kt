/*
 * Fills a badge grid: each cell shows a badge's name and its locked or unlocked image, and a tap
 * logs an event and opens a detail dialog for that badge.
 */
package app.mypage.badge

import android.app.Activity
import android.app.DialogFragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.courses.model.BadgeNeo
import app.home.ResourceIds
import app.study.nav.event.EventLogger
import app.study.nav.event.ScreenName
import app.study.nav.event.UserAction
import app.ui.BadgeDetailDialog
import obrirex.castalia.com.obrirex.customparts.CroppableImageView
import mn.bagshiintuslah800.bagshiin_tuslah.R

/**
 * Resource id 0 is fine because getView inflates its own layout.
 */
class BadgeAdapter(con: Context, val badges: List<BadgeNeo>) : ArrayAdapter<BadgeNeo>(con, 0, badges) {
    val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return badges.size
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        val badge = badges[position]
        var v = view

        if (v == null) {
            // Recycled views are reused; a fresh inflate needs a non-null parent, or the !!
            // throws.
            v = inflater.inflate(R.layout.cp__badge_item, parent!!, false)
        }

        val nameView = v!!.findViewById<TextView>(ResourceIds.badgeName)
        nameView.text = badge.name

        // Unlocked badges (unlock date present and not "null") show the unlocked image
        if (!com.google.common.base.Strings.isNullOrEmpty(badge.unlockedAt) && !badge.unlockedAt.equals("null", ignoreCase = true)) {
            v.findViewById<CroppableImageView>(ResourceIds.badgeImage).loadFromString(badge.imageUnlockUrl)
        } else {
            // Reached for a null or empty date and for "null" in any case, such as "NULL", since
            // the comparison ignores case.
            v.findViewById<CroppableImageView>(ResourceIds.badgeImage).loadFromString(badge.imageLockUrl)
        }

        // The listener is replaced on each bind, so a recycled view opens the badge now at its
        // position.
        v.setOnClickListener {
            EventLogger.logEvent(context.applicationContext, ScreenName.MY_PAGE.code, UserAction.CLICK_BADGE_DETAIL.code, ScreenName.BADGE_DETAILS.code, extraParam = badge.id)
            val df: DialogFragment = BadgeDetailDialog()
            val args = Bundle()
            args.putSerializable("badge", badge)
            df.setArguments(args)
            // Throws if the adapter's context is not an Activity.
            df.show((context as Activity).fragmentManager, "badge_detail_dialog")
        }
        return v
    }
}
