/*
 * On click, logs an add-new-post screen event with the application context, then hides the post
 * card by setting it to GONE.
 */
package app.ui

import android.view.View
import app.study.nav.event.ScreenEvents
import obrirex.castalia.com.obrirex.customparts.PostCardViewNeo

class PostCardCloseListener(private val postCard: PostCardViewNeo) : View.OnClickListener {
    override fun onClick(view: View?) {
        val context = postCard.context
        ScreenEvents.logAddNewPost(context.applicationContext)
        postCard.visibility = View.GONE
    }
}
