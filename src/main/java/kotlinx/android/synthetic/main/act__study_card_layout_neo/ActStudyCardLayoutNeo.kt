// The views of layout act__study_card_layout_neo that StudyCardActivityNeo reaches through
// kotlinx.android.synthetic.main.act__study_card_layout_neo.*, each looked up by its id.
package kotlinx.android.synthetic.main.act__study_card_layout_neo

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import mn.bagshiintuslah800.bagshiin_tuslah.R
import obrirex.castalia.com.obrirex.customparts.G3AudioPlayerNeo
import obrirex.castalia.com.obrirex.customparts.G3VideoPlayer
import obrirex.castalia.com.obrirex.customparts.PullToBackLayoutCommon
import obrirex.castalia.com.obrirex.customparts.ScFooter
import obrirex.castalia.com.obrirex.customparts.ScHeader
import obrirex.castalia.com.obrirex.customparts.ScLearningTextBodyLayout
import obrirex.castalia.com.obrirex.customparts.StudyCardCommentAreaLayout

/**
 * Each property searches the activity's view tree again on every read instead of keeping the view.
 * The !! turns a missing id into a NullPointerException, for example when read before
 * setContentView has set act__study_card_layout_neo, or from an activity showing another layout.
 */
val Activity.scRootLayout: RelativeLayout get() = findViewById<RelativeLayout>(R.id.scRootLayout)!!
val Activity.scHeader: ScHeader get() = findViewById<ScHeader>(R.id.scHeader)!!
val Activity.scFooter: ScFooter get() = findViewById<ScFooter>(R.id.scFooter)!!
val Activity.scMediaLayout: FrameLayout get() = findViewById<FrameLayout>(R.id.scMediaLayout)!!
/**
 * The type argument fixes the class the view must have. If the view under scVideoPlayer is not a
 * G3VideoPlayer, the read fails with a ClassCastException rather than returning null.
 */
val Activity.scVideoPlayer: G3VideoPlayer get() = findViewById<G3VideoPlayer>(R.id.scVideoPlayer)!!
val Activity.scAudioPlayer: G3AudioPlayerNeo get() = findViewById<G3AudioPlayerNeo>(R.id.scAudioPlayer)!!
val Activity.scPullToBackLayout: PullToBackLayoutCommon get() = findViewById<PullToBackLayoutCommon>(R.id.scPullToBackLayout)!!
val Activity.scTextBody: ScLearningTextBodyLayout get() = findViewById<ScLearningTextBodyLayout>(R.id.scTextBody)!!
/**
 * The comment views from scCommentList to scCommentPostText are separate lookups, so code that
 * reads several of them in a row pays one tree search per read. Keeping a result in a local
 * variable avoids repeating the search.
 */
val Activity.scCommentList: StudyCardCommentAreaLayout get() = findViewById<StudyCardCommentAreaLayout>(R.id.scCommentList)!!
val Activity.scCommentTitle: TextView get() = findViewById<TextView>(R.id.scCommentTitle)!!
val Activity.scCommentTopDivider: View get() = findViewById<View>(R.id.scCommentTopDivider)!!
val Activity.scCommentPostLayout: RelativeLayout get() = findViewById<RelativeLayout>(R.id.scCommentPostLayout)!!
val Activity.scCommentPostEditText: EditText get() = findViewById<EditText>(R.id.scCommentPostEditText)!!
val Activity.scCommentPostText: TextView get() = findViewById<TextView>(R.id.scCommentPostText)!!
