/*
 * Opens a saved clip's study card: on click it logs the tap, stores the course id, section id and
 * card in the application's saved state, and starts PrepareStudyCard with request code 1 and a
 * flip transition.
 */
package app.mypage.badge

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.courses.model.Reward
import app.study.nav.event.EventLogger
import app.study.nav.event.ScreenName
import app.study.nav.event.UserAction
import obrirex.castalia.com.obrirex.PrepareStudyCard
import mn.bagshiintuslah800.bagshiin_tuslah.R

class FavoriteClickListener(val adapter: ClipListView, val item: Reward) : View.OnClickListener {
    override fun onClick(v: View?) {
        EventLogger.logEvent(adapter.context.applicationContext, ScreenName.MY_PAGE.code, UserAction.CLICK_FAVORITE_ITEM.code, ScreenName.CARD.code, extraParam = item.id)
        val bundle = Bundle()
        bundle.putInt("course_id", item.courseId)
        bundle.putInt("section_id", item.sectionId)
        bundle.putSerializable("studycard", item.card)
        adapter.getApplication().setSavedState(bundle)

        val intent = Intent(adapter.context.applicationContext, PrepareStudyCard::class.java)
        adapter.getActivity().startActivityForResult(intent, 1)
        // overridePendingTransition takes effect when called right after starting the activity, so
        // it stays after startActivityForResult.
        adapter.getActivity().overridePendingTransition(R.anim.flip_in, R.anim.flip_out)
    }
}
