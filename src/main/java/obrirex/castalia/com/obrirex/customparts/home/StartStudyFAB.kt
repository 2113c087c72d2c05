/*
 * A home-screen floating button widget that swaps an open button for a full-size overlay holding
 * the close, course list and continue-study buttons, and back again. The constructor inflates the
 * layout, puts FabOpenListener and FabCloseListener on two animations, and wires every button and
 * the overlay to StudyFabClickListener with its own index. showChildFab shows the overlay (with a
 * circular reveal on API 21 and later) and animates the open button away. hideStudyButtons hides
 * the overlay and the other buttons and their labels. All child views are looked up by id on each
 * read.
 */
package obrirex.castalia.com.obrirex.customparts.home

import android.annotation.TargetApi
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton

import unnamed.StudyFabClickListener
import app.home.fab.listener.FabCloseListener
import app.home.fab.listener.FabOpenListener
import app.home.fab.listener.StudyTextHideListener

import mn.bagshiintuslah800.bagshiin_tuslah.R

class StartStudyFAB : RelativeLayout {

    /**
     * Set after the superclass constructor and before the constructor body, so the animation and
     * color fields below can load resources through it.
     */
    val appCon = context.applicationContext

    val fab_open: Animation = AnimationUtils.loadAnimation(appCon, R.anim.fab_open)

    val fab_close: Animation = AnimationUtils.loadAnimation(appCon, R.anim.fab_close)

    /**
     * Only these two animations get listeners, set in the constructor; fab_open and fab_close are
     * started by hideStudyButtons without any.
     */
    val fab_main_open: Animation = AnimationUtils.loadAnimation(appCon, R.anim.fab_close)

    val fab_main_close: Animation = AnimationUtils.loadAnimation(appCon, R.anim.fab_close)

    /**
     * The initial value goes straight into the field without running the setter, so the buttons
     * keep their layout tint until the color is assigned.
     */
    var buttonColor = ContextCompat.getColor(appCon, R.color.mainColor)
        set(h1) {
            field = h1

            val states = arrayOfNulls<IntArray>(1)
            // An empty state set matches every view state, so the one color in colors applies
            // whether a button is pressed, focused or disabled.
            states[0] = IntArray(0)
            val colors = intArrayOf(h1)
            val list = ColorStateList(states,colors)
            openStudyFAB.setBackgroundTintList(list)
            closeStudyFAB.setBackgroundTintList(list)

            courseListFAB.setBackgroundTintList(list)

            studyContinueFAB.setBackgroundTintList(list)
        }

    var onClickChildFABListener: ChildFabClickListener? = null

    val inflater: LayoutInflater
        get() = LayoutInflater.from(context)

    /**
     * Each read calls findViewById again, so these properties only resolve after the constructor
     * has inflated the layout.
     */
    val openStudyFAB: FloatingActionButton
        get() = findViewById(R.id.openStudyFAB)

    val closeStudyFAB: FloatingActionButton
        get() = findViewById(R.id.closeStudyFAB)

    val closeChildFABView: View
        get() = findViewById(R.id.closeChildFABView)

    val courseListFAB: FloatingActionButton
        get() = findViewById(R.id.courseListFAB)

    val courseListFABLabel: CardView
        get() = findViewById(R.id.courseListFABLabel)

    val studyContinueFAB: FloatingActionButton
        get() = findViewById(R.id.studyContinueFAB)

    val studyContinueFABLabel: CardView
        get() = findViewById(R.id.studyContinueFABLabel)

    val startStudyText: TextView
        get() = findViewById(R.id.startStudyText)

    /**
     * The is check always holds for this non-null type, so the result is just whether showChildFab
     * has made the overlay VISIBLE and hideStudyButtons has not yet hidden it.
     */
    val isChildFabVisible: Boolean
        get() = closeChildFABView is View && closeChildFABView.visibility == View.VISIBLE

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Must come first: the lines below look up children through the id getters, which would
        // fail before the layout is attached.
        inflater.inflate(R.layout.cp__start_study_fab, this, true)
        fab_main_open.setAnimationListener(FabOpenListener(this))
        fab_main_close.setAnimationListener(FabCloseListener(this))
        // The index tells the shared listener type which view fired: open 0, close 1, course list
        // 2, continue 3, overlay 4.
        openStudyFAB.setOnClickListener(StudyFabClickListener(0, this))
        closeStudyFAB.setOnClickListener(StudyFabClickListener(1, this))
        courseListFAB.setOnClickListener(StudyFabClickListener(2, this))
        studyContinueFAB.setOnClickListener(StudyFabClickListener(3, this))
        closeChildFABView.setOnClickListener(StudyFabClickListener(4, this))
    }

    /**
     * The overlay becomes GONE and gives up its layout space, while the buttons and labels become
     * INVISIBLE and keep theirs.
     */
    fun hideStudyButtons() {
        closeChildFABView.visibility = View.GONE
        closeStudyFAB.startAnimation(fab_main_close)
        closeStudyFAB.visibility = View.INVISIBLE
        courseListFAB.visibility = View.INVISIBLE
        courseListFAB.startAnimation(fab_close)
        studyContinueFAB.visibility = View.INVISIBLE
        studyContinueFAB.startAnimation(fab_close)
        courseListFABLabel.visibility = View.INVISIBLE
        studyContinueFABLabel.visibility = View.INVISIBLE
    }

    interface ChildFabClickListener {
        fun onContinueStudyClick(view: View)
        fun onCourseListClick(view: View)
    }

    fun setOpen(open: Boolean) {

    }

    /**
     * Below API 21 there is no reveal and the overlay simply becomes visible; the open button's
     * fab_main_open animation triggers FabOpenListener.
     */
    fun showChildFab() {
        if (Build.VERSION.SDK_INT >= 21) {
            revealChildFab()
        }

        closeChildFABView.visibility = View.VISIBLE
        openStudyFAB.startAnimation(fab_main_open)
        openStudyFAB.visibility = View.INVISIBLE
    }

    // Circular reveal of the child FAB overlay, centred 30px in from its bottom-right corner
    @TargetApi(21)
    fun revealChildFab(){
        // The centre is 30px in from the bottom-right corner, e.g. a 400x600 overlay gives (370,
        // 570) and a radius of 600; the measured sizes are zero before the first layout pass.
        val cx = closeChildFABView.measuredWidth - 30
        val cy = closeChildFABView.measuredHeight - 30
        val radius = Math.max(closeChildFABView.measuredWidth,closeChildFABView.measuredHeight).toFloat()
        val anim = ViewAnimationUtils.createCircularReveal(closeChildFABView,cx,cy,0f,radius)
        anim.interpolator = AccelerateDecelerateInterpolator()
        // The integer resource is read as milliseconds for the animator.
        anim.duration = resources.getInteger(R.integer.home_fab_rotate_duration).toLong()
        anim.start()
    }

    fun fadeStartStudyText() {
        // The check always passes for this non-null type; a new fade animation is loaded on each
        // call, and StudyTextHideListener gets its callbacks.
        if (startStudyText is TextView){
            val anim = AnimationUtils.loadAnimation(appCon, R.anim.gradually_transparent)
            anim.setAnimationListener(StudyTextHideListener(this))
            startStudyText.startAnimation(anim)
        }
    }

    companion object {

        val TAG = "StartStudyFAB"


    }
}
