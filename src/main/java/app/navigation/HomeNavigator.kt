package app.navigation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.api.loaders.CourseTask
import app.courses.model.Score
import app.home.NavigationListenerImpl
import obrirex.castalia.com.obrirex.G3Application
import obrirex.castalia.com.obrirex.G3HomeActivity
import obrirex.castalia.com.obrirex.PrepareStudyCard
import obrirex.castalia.com.obrirex._014_CourseParentNeo
import obrirex.castalia.com.obrirex._015_InCourse
import mn.bagshiintuslah800.bagshiin_tuslah.R

/**
 * HomeNavigator - 홈 화면 내비게이션 관리자
 * ============================================================
 *
 * 홈 화면에서 다른 화면으로의 전환을 담당합니다.
 *
 * 주요 네비게이션:
 *   - 다음 학습 카드 열기
 *   - 코스 부모 화면 열기
 *   - 코스 챕터 목록 열기
 *
 * @param activity HomeActivity 참조
 */
class HomeNavigator(val activity: G3HomeActivity) {

    /** 내비게이션 리스너 (콜백) */
    var listener: NavigationListener? = null

    /** 애플리케이션 컨텍스트 */
    val context: Context = activity.applicationContext

    // =========================================================================
    // NavigationListener 인터페이스
    // =========================================================================

    /**
     * 내비게이션 이벤트 리스너 인터페이스
     * 화면 전환 시 NavigationListenerImpl로 캐스팅되어 호출됩니다.
     */
    interface NavigationListener

    // =========================================================================
    // 프로퍼티
    // =========================================================================

    /** Application 캐스팅 */
    val app = activity.application as G3Application

    /**
     * 코스 부모 화면 열기 (_014_CourseParentNeo)
     */
    fun openCourseParent() {
        (listener as NavigationListenerImpl?)?.onNavigate()
        // Every launch from this class uses request code 1.
        val intent = Intent(context, _014_CourseParentNeo::class.java)
        activity.startActivityForResult(intent, 1)
        // Called right after the launch so this animation applies to that transition.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay_out)
    }

    /**
     * 다음 학습 카드 처리
     * - next_card: 선정된 학습 카드 열기
     * - testset_explain: 코스를 불러온 뒤 해당 섹션의 학습 카드 열기
     * - chapter_list: 코스 챕터 목록 화면 열기
     */
    fun handleNextLearning(nextLearning: Score) {
        // Types other than these three are ignored, with no navigation and no listener call.
        when (nextLearning.type) {
            "next_card" -> {
                val inCourse = nextLearning.points

                // This intent carries no extras; the ids travel only through the application's
                // saved state.
                val bundle = Bundle()
                bundle.putInt("studycard_id", inCourse.cardId)
                bundle.putInt("chapter_id", inCourse.chapterId)
                bundle.putInt("course_id", inCourse.courseId)
                bundle.putInt("section_id", inCourse.sectionId);
                // Stored before the launch so the state is in place when the next screen starts.
                app.setSavedState(bundle)

                (listener as NavigationListenerImpl?)?.onNavigate()
                val intent = Intent(context, PrepareStudyCard::class.java)
                activity.startActivityForResult(intent, 1)

                activity.overridePendingTransition(R.anim.flip_in, R.anim.flip_out)
            }
            "testset_explain" -> {
                val content = nextLearning.points
                // Navigation is left to CourseResponseHandler, which gets the course response; the
                // listener is notified there, not here.
                CourseTask(context, content.courseId,
                    CourseResponseHandler(
                        this,
                        content
                    )
                ).execute()
            }
            "chapter_list" -> {
                val content = nextLearning.points
                val intent = Intent(context, _015_InCourse::class.java)
                // Unlike next_card, the course id goes in an intent extra, not in saved state.
                intent.putExtra("course_id", content.courseId)
                (listener as NavigationListenerImpl?)?.onNavigate()

                activity.startActivityForResult(intent, 1)
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay_out)

            }
        }
    }
}
