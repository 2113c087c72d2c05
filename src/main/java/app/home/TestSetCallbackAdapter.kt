package app.home

import app.courses.testset.TestSetCardFragment
import app.courses.testset.TestSetSubmitDialog

/**
 * Implements TestSetSubmitDialog.SubmitListener around the TestSetCardFragment on screen, if any.
 */
class TestSetCallbackAdapter(
    @JvmField val fragment: TestSetCardFragment?
) : TestSetSubmitDialog.SubmitListener
