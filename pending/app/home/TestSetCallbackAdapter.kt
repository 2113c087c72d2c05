package app.home

import app.courses.testset.TestSetCardFragment
import app.courses.testset.TestSetSubmitDialog

/**
 * Implements TestSetSubmitDialog.SubmitListener around a TestSetCardFragment held as delegate.
 */
class TestSetCallbackAdapter(
    private val delegate: TestSetCardFragment
) : TestSetSubmitDialog.SubmitListener
