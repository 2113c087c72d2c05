package obrirex.castalia.com.obrirex.customparts.studycard

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import mn.bagshiintuslah800.bagshiin_tuslah.R

/** The banner of a survey card (id scSurveyLayout), shown above its answer button. */
class SurveyBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    init {
        addView(TextView(context).apply { setText(R.string.scSurvey) })
    }
}
