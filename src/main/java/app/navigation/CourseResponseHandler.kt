package app.navigation

import android.content.Intent
import android.os.Bundle
import app.config.error.ConnectionFailedException
import app.courses.model.Card
import app.courses.model.Chapter
import app.courses.model.Score
import app.home.NavigationListenerImpl
import app.parser.ModelParser
import app.parser.restartHome
import obrirex.castalia.com.obrirex.PrepareStudyCard
import mn.bagshiintuslah800.bagshiin_tuslah.R
import org.json.JSONObject
import java.io.Serializable

/**
 * 코스 조회 응답 처리: 성공 시 대상 섹션의 첫 학습 카드를 열고,
 * 실패 시 상태 코드에 따라 오류를 표시합니다.
 */
class CourseResponseHandler(
    private val navigator: HomeNavigator,
    private val contents: Score.Points
) : Function2<Int, JSONObject?, Unit> {
    override fun invoke(p1: Int, json: JSONObject?) {

        // p1 is the status code.
        when (p1) {
            200, 201 -> {
                val book = ModelParser.parseBook(json)
                // If the chapter or section id finds no match, section and card stay null, and the
                // screen still opens with null entries.
                val chapter = book?.chapters?.firstOrNull {
                    it.id == contents.chapterId
                }
               // The section is found by targetSectionId, while section_id in the bundle comes
               // from sectionId.
               val section = chapter?.sections?.firstOrNull {
                    it.id == contents.targetSectionId
               }
                // An empty card list leaves the card null.
                val s =  section?.cards?.firstOrNull()

                val it = Intent(navigator.context, PrepareStudyCard::class.java)

				val bundle = Bundle()
				bundle.putInt("course_id", contents.courseId)
				bundle.putInt("chapter_id", contents.chapterId)
				bundle.putInt("section_id", contents.sectionId)
				bundle.putSerializable("section", section)

				bundle.putSerializable("studycard", s)

				  // studycard_id is set only when a card was found, and it takes the card's id.
				  if (s is Card) bundle.putInt("studycard_id", s.id);


             		if (chapter is Chapter)
                	bundle.putSerializable("sections",  chapter.sections as Serializable?)

             		navigator.app.setSavedState(bundle)


                (navigator.listener as NavigationListenerImpl?)?.onNavigate()

                navigator.activity.startActivityForResult(it, 1)
                navigator.activity.overridePendingTransition(R.anim.flip_in, R.anim.flip_out)

            }
            // 503 shows the root overlay instead of opening a screen.
            503 -> {
                (navigator.listener as NavigationListenerImpl?)?.onNavigate()

                navigator.activity.showRootOverlay()
            }
            401 -> {
                (navigator.listener as NavigationListenerImpl?)?.onNavigate()

                // Home restarts with the unavailable-account message only when no pending URL is
                // set.
                if (!navigator.app.isPendingUrlSet)
                    restartHome(
                        navigator.activity,
                        navigator.context.getString(R.string.err_thisAccountIsCurrentlyNotAvailable)
                    )
            }
            else -> {
                (navigator.listener as NavigationListenerImpl?)?.onNavigate()

                // Thrown and caught at once just to build the message from the status code.
                try {
                    throw ConnectionFailedException(navigator.context, p1)
                } catch (e: ConnectionFailedException) {
                    navigator.activity.showRootMessage(e.message)
                }
            }
        }
    }

}
