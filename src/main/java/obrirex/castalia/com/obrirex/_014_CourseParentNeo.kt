/*
 * Hosts a single course list fragment in a pager below the custom action bar and decides where
 * back navigation leads. The fragment's tag is saved in onSaveInstanceState and looked up again in
 * onCreate, so a recreated activity reuses its fragment instead of always making a new one.
 * Leaving through the back key or the left arrow logs the event and calls finish. finish then
 * either just closes or returns to the home activity, depending on a stored preference. Bus events
 * reach this activity only between onStart and onStop.
 */
package obrirex.castalia.com.obrirex

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.RelativeLayout

import androidx.viewpager.widget.ViewPager

import app.home.CourseListFragment
import app.home.ResourceIds
import app.parser.makeThemedSnackbar
import app.parser.showMaintenanceSnackbar
import app.study.nav.event.EventLogger
import app.study.nav.event.ScreenEvents
import app.study.nav.event.ScreenName
import app.study.nav.event.UserAction
import app.theme.ThemeColors
import app.event.AppBus
import app.event.SpareEventTwo

import androidx.appcompat.app.AppCompatActivity

import obrirex.castalia.com.obrirex.customparts.G3TabActionBar

import com.squareup.otto.Subscribe

import mn.bagshiintuslah800.bagshiin_tuslah.R

class _014_CourseParentNeo : AppCompatActivity() {
    private var courseFragment : CourseListFragment? = null

    fun showErrorMessage(errMsg: String) {
        makeThemedSnackbar(findViewById<RelativeLayout>(ResourceIds.g3CustomActionBarActivityLayout), errMsg).show()
    }

    override fun finish() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // When "isHybridEngine" is true the activity simply closes; when it is false or unset,
        // home is brought up instead.
        if (preferences.getBoolean("isHybridEngine", false)) {
            super.finish()
        } else {
            val newIntent = Intent(applicationContext, G3HomeActivity::class.java)
            // CLEAR_TOP together with SINGLE_TOP reuses an existing home activity in the task and
            // removes activities above it, instead of stacking a new one.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            super.finish()
            // Home is started after this activity is marked finishing; the next line then sets
            // this screen's exit animation.
            startActivity(newIntent)
            overridePendingTransition(0, R.anim.slide_out_right)
        }
    }

    /**
     * Looks the fragment up on every call instead of caching it, so it works only after
     * setContentView.
     */
    fun getCustomActionBar(): G3TabActionBar = fragmentManager.findFragmentById(R.id.g3ActionBar) as G3TabActionBar

    fun showLayoutSnackbar() {
        showMaintenanceSnackbar(findViewById<RelativeLayout>(ResourceIds.g3CustomActionBarActivityLayout)).show()
    }

    override fun onBackPressed() {
        val appContext = applicationContext
        // The back key and the left arrow share the same path: log the back event, then finish.
        ScreenEvents.logCourseListBack(appContext)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act__014_course_parent)
        getCustomActionBar().setLeftArrowListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val app = applicationContext
                ScreenEvents.logCourseListBack(app)
                finish()
            }
        })
        getCustomActionBar().hideSearchIcon()
        if (savedInstanceState != null) {
            // Reads the tag that onSaveInstanceState stored under the same key.
            val fragmentId = savedInstanceState.getString("_014_CourseFragmentNeo")
            if (fragmentId != null) {
                courseFragment = fragmentManager.findFragmentByTag(fragmentId) as CourseListFragment
            }

            // Covers a saved state that held no tag, so a fresh fragment is created.
            if (courseFragment == null) {
                courseFragment = CourseListFragment.newInstance()
            }
        } else {
            courseFragment = CourseListFragment.newInstance()
        }

        val pagerAdapter = G3TabActionBar.TabPagerAdapter(fragmentManager)
        // The pager holds exactly this one fragment.
        pagerAdapter.fragments = arrayOf(courseFragment)
        getCustomActionBar().setupWithPager(findViewById<ViewPager>(ResourceIds.courseContentArea), pagerAdapter)
        val theme = ThemeColors(applicationContext)
        val layout = findViewById<RelativeLayout>(ResourceIds.g3CustomActionBarActivityLayout)
        // The background colour comes from the theme colours instead of the layout.
        layout.setBackgroundColor(theme.backgroundColor())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (courseFragment != null && (courseFragment is CourseListFragment) && outState != null) {
            // Saves only the fragment's tag, which onCreate uses to find the fragment again after
            // recreation.
            outState.putString("_014_CourseFragmentNeo", (courseFragment as CourseListFragment).tag)
        }

        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        AppBus.bus.register(this)
    }

    override fun onStop() {
        AppBus.bus.unregister(this)
        super.onStop()
    }

    @Subscribe
    fun subscribeOnClickOverflow(event: SpareEventTwo) {
        val app = applicationContext
        // Only logs navigation from the course list to the other-functions screen.
        EventLogger.logEvent(app, ScreenName.COURSE_LIST.code, UserAction.GO_TO_OTHER_FUNCTIONS.code, ScreenName.OTHER_FUNCTIONS.code)
    }
}
