/*
 * A Runnable that, when run, smoothly scrolls the given indicator view horizontally to mScrollPos
 * while keeping y at 0.
 */
package app.courses.testset

import obrirex.castalia.com.obrirex.customparts.testset.TestSetQuestionIndicatorNeo

internal class ScrollToRunnable(val scrollView: TestSetQuestionIndicatorNeo, val mScrollPos: Int) : Runnable {
    override fun run() {
        scrollView.smoothScrollTo(mScrollPos, 0)
    }
}
