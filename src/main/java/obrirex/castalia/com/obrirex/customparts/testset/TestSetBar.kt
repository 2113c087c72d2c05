package obrirex.castalia.com.obrirex.customparts.testset

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import mn.bagshiintuslah800.bagshiin_tuslah.R

/**
 * The bar of the test-set intro (id scTestSetLayout): how many times the test was taken, and a
 * link to the last result, hidden while the test was never taken.
 */
class TestSetBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val countText = TextView(context).apply { id = R.id.scTestSetText }
    private val checkResultText = TextView(context).apply {
        id = R.id.scTestSetCheckResult
        setText(R.string.testSetCheckResult)
    }

    init {
        orientation = VERTICAL
        addView(countText)
        addView(checkResultText)
    }

    fun setUp(answerCount: Int, onCheckResult: View.OnClickListener) {
        countText.text = context.getString(R.string.testSetAnswerCount, answerCount)
        checkResultText.setOnClickListener(onCheckResult)
        checkResultText.visibility = if (answerCount > 0) View.VISIBLE else View.GONE
    }
}
