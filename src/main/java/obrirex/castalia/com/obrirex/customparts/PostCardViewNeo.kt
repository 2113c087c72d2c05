/*
 * Builds a card for composing a post. The init block inflates the layout and gives the cancel
 * label a close listener, the post label a click listener and the comment field a text watcher,
 * each of which receives this view. The post label starts disabled, and nothing in this class
 * enables it. The other methods set the profile image, hide the edit button and restyle the post
 * label.
 */
package obrirex.castalia.com.obrirex.customparts

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.home.ResourceIds
import app.ui.PostCardCloseListener
import app.ui.PostCardTextWatcher
import app.ui.PostCommentClickListener
import mn.bagshiintuslah800.bagshiin_tuslah.R
import org.json.JSONObject
import java.net.URL

class PostCardViewNeo @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : CardView(context, attrs, defStyle) {

    /**
     * Function hooks that take the new post as JSON, a failure message, or nothing; they start
     * null and this class never calls them.
     */
    var onPostNewPostListener: ((JSONObject) -> Unit)? = null
    var onRequestFailedListener: ((String) -> Unit)? = null
    var onServerMaintenanceListener: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.cp__post_card_view_layout, this, true)
        findViewById<TextView>(ResourceIds.cardPostCancel).setOnClickListener(
            PostCardCloseListener(this)
        )
        findViewById<TextView>(ResourceIds.cardPostToTimeline).setEnabled(false)
        findViewById<TextView>(ResourceIds.cardPostToTimeline).setOnClickListener(
            PostCommentClickListener(this)
        )
        findViewById<EditText>(ResourceIds.cardCommentText).addTextChangedListener(
            PostCardTextWatcher(
                this
            )
        )
    }

    /**
     * Sets the crop size from the card's profile image dimensions before starting the load from
     * the URL.
     */
    fun setProfileImage(profileUrl: URL) {
        findViewById<CroppableImageView>(ResourceIds.cardMyProfileImage).setCropSize(resources.getDimensionPixelSize(
            R.dimen.homeCardProfileImageWidth
        ), resources.getDimensionPixelSize(
            R.dimen.homeCardProfileImageHeight
        ))
        findViewById<CroppableImageView>(ResourceIds.cardMyProfileImage).loadFromUrl(profileUrl)
    }

    fun hideEditButton() {
        findViewById<ImageView>(ResourceIds.cardEditButton).visibility = View.GONE
    }

    fun setCardPostText(text: String) {
        findViewById<TextView>(ResourceIds.cardPostToTimeline).text = text
    }

    fun setCardPostTextColor(color: ColorStateList) {
        findViewById<TextView>(ResourceIds.cardPostToTimeline).setTextColor(color)
    }

}
