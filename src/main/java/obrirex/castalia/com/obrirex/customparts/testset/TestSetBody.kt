/*
 * A vertical pager of test cards that must be configured with setup before use. The setup call
 * installs the adapter, the fragment manager and the listeners. When a swipe settles on a new
 * page, the card being left saves its answer, and once scrolling is idle the current card is told
 * it is shown. Card fragments are looked up in the fragment manager by tag instead of through the
 * adapter.
 */
package obrirex.castalia.com.obrirex.customparts.testset

import android.content.Context
import android.util.AttributeSet
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import app.home.ResourceIds
import obrirex.castalia.com.obrirex.customparts.G3VideoPlayer
import obrirex.castalia.com.obrirex.customparts.VerticalViewPager
import app.courses.model.Card
import app.courses.testset.Placeholder
import app.courses.testset.TestSetCardFragment
import app.courses.testset.TestSetPagerAdapter

class TestSetBody @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VerticalViewPager(context, attrs) {

    var fragmentManager: FragmentManager? = null
    /**
     * Page whose answer is saved next. It trails currentItem until a swipe settles.
     */
    var currentPosition: Int = 0
    var calledFirstOnDisplay = false
    /**
     * Always reads null, and any assigned value is dropped.
     */
    var params: Placeholder?
        get() = null
        set(value) {}

    /**
     * Before setup the adapter is null, so the cast throws.
     */
    val cards: List<Card>
        get() = (adapter as TestSetPagerAdapter).cards

    val currentTestCard: TestSetCardFragment?
        get() = getCardAt(currentItem)

    fun setup(fm: FragmentManager, cards: List<Card>) {
        swipeHold = true
        fragmentManager = fm
        // The adapter gets the height measured at call time, which is 0 if the pager has not been
        // measured yet.
        adapter = TestSetPagerAdapter(fm, cards, measuredHeight)

        addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {}

            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    ViewPager.SCROLL_STATE_IDLE -> getCardAt(currentItem)?.onCardShown()
                    ViewPager.SCROLL_STATE_SETTLING -> {
                        // Swiping from page 2 to 3: while settling, currentItem is 3, so card 2
                        // saves its answer and currentPosition becomes 3. At idle, card 3 is told
                        // it is shown.
                        if (currentPosition != currentItem) {
                            getCardAt(currentPosition)?.saveAnswer()
                            currentPosition = currentItem
                        }
                    }
                }
            }
        })

        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener stays registered, but this flag means only the first layout resumes
                // the card.
                if (calledFirstOnDisplay.not()) {
                    resumeCurrentCard()
                    calledFirstOnDisplay = true
                }
            }
        })

        // Keeps two pages on each side of the current page.
        offscreenPageLimit = 2
    }

    fun getCardAt(position: Int): TestSetCardFragment? {
        // Uses the tag format FragmentPagerAdapter gives its fragments. Returns null when setup
        // has not run, no fragment has that tag, or the fragment is of another type.
        return fragmentManager?.findFragmentByTag("android:switcher:$id:$position") as? TestSetCardFragment
    }

    fun goToPage(index: Int) {
        // ViewPager clamps the index, so moving back from page 0 or forward from the last page
        // stays in place.
        setCurrentItem(index, true)
    }

    fun pauseVideo() = currentTestCard?.run {
        // requireView throws if the current card has no view.
        requireView().findViewById<G3VideoPlayer>(ResourceIds.scVideoPlayer).stopPlayer()
    }

    fun resumeCurrentCard() = getCardAt(currentItem)?.onCardShown()

    fun pauseCurrentCard() = getCardAt(currentItem)?.saveAnswer()

    fun moveToPreviousCard() {
        goToPage(currentItem - 1)
    }

    fun moveToNextCard() {
        goToPage(currentItem + 1)
    }
}
