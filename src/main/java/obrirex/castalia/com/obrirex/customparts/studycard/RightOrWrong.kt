package obrirex.castalia.com.obrirex.customparts.studycard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import mn.bagshiintuslah800.bagshiin_tuslah.R

/**
 * The result bar of a quiz card (id scRightOrWrong): "correct" or "incorrect" in the right or wrong
 * colour, an optional link that switches between the correct answer and the player's own, and the
 * points of a corrected report. It stays hidden until a result is shown.
 */
class RightOrWrong @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val resultText = TextView(context).apply { id = R.id.scQuizResultText }
    private val switchText = TextView(context).apply { id = R.id.scQuizSwitchResult; visibility = GONE }
    private val pointsText = TextView(context).apply { id = R.id.scReportPoints; visibility = GONE }

    init {
        orientation = VERTICAL
        addView(resultText)
        addView(switchText)
        addView(pointsText)
    }

    fun show(isRight: Boolean) = show(isRight, null)

    /** The listener, when given, is set on the switch link, which starts as "show the correct answer". */
    fun show(isRight: Boolean, listener: View.OnClickListener?) {
        resultText.setText(if (isRight) R.string.scQuizCorrectAnswer else R.string.scQuizIncorrectAnswer)
        resultText.setTextColor(ContextCompat.getColor(context,
            if (isRight) R.color.scQuizRightColor else R.color.scQuizWrongColor))
        switchText.setText(R.string.showCorrect)
        switchText.setOnClickListener(listener)
        switchText.visibility = if (listener != null) VISIBLE else GONE
        visibility = VISIBLE
    }

    fun showResult(isRight: Boolean) = show(isRight)

    fun showPoints(points: Int, maxPoints: Int) {
        pointsText.text = resources.getString(R.string.scReportPoints, points, maxPoints)
        pointsText.visibility = VISIBLE
    }
}
