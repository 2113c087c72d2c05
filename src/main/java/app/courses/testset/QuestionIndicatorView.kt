/*
 * An ImageView for the test-set header indicator whose width, height and background drawable all
 * come from resources, set up once in the constructor.
 */
package app.courses.testset

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import mn.bagshiintuslah800.bagshiin_tuslah.R

class QuestionIndicatorView(con: Context): ImageView(con, null, 0) {

    init {
        layoutParams = ViewGroup
                .LayoutParams(
                        resources.getDimensionPixelSize(R.dimen.testSetHeaderIndicatorItemWidth),
                        resources.getDimensionPixelSize(R.dimen.testSetHeaderIndicatorItemHeight)
                )
        setBackgroundResource(R.drawable.test_set_question_indicator)
    }

}
