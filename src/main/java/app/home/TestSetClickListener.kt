/*
 * Forwards any click on the view it is attached to into the activity's submitTest, passing along
 * the held submit dialog.
 */
package app.home

import android.view.View
import app.courses.testset.TestSetSubmitDialog
import obrirex.castalia.com.obrirex.TestSetActivityNeo

class TestSetClickListener(
    private val activity: TestSetActivityNeo,
    private val target: TestSetSubmitDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.submitTest(target)
    }
}
