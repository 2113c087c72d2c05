/*
 * Loads the course list through a CoursesLoader and shows it in a grid RecyclerView, with a
 * loading indicator and an empty-state layout. onViewCreated starts the loader and sets up the
 * layout manager and theme colour. The loader shows the indicator when it starts. onLoadFinished
 * reads the loader's HTTP state and either binds the parsed books or hands the error to the host
 * activity. Every view lookup goes through findCachedView, whose cache is cleared in onDestroyView
 * so views from a destroyed hierarchy are not returned.
 */
package app.home

import android.app.Activity
import android.app.Fragment
import android.app.LoaderManager
import android.content.Context
import android.content.Loader
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.api.loaders.CoursesLoader
import app.api.loaders.HttpErrors
import app.courses.model.Book
import app.parser.isPreMarshmallow
import app.parser.restartHome
import app.theme.ThemeColors
import obrirex.castalia.com.obrirex.G3Application
import obrirex.castalia.com.obrirex._014_CourseParentNeo
import obrirex.castalia.com.obrirex.customparts.common.LoadingNow
import obrirex.castalia.com.obrirex.customparts.course.CourseListGridLayoutManager
import app.parser.ModelParser
import mn.bagshiintuslah800.bagshiin_tuslah.R
import org.json.JSONObject
import java.net.HttpURLConnection

class CourseListFragment : Fragment(), LoaderManager.LoaderCallbacks<JSONObject> {

    /**
     * Set in onAttach by casting the attaching activity or context, so a host of any other type
     * throws ClassCastException. It stays null before attach, and every host call in this class is
     * null-safe.
     */
    var host: _014_CourseParentNeo? = null
    /**
     * Incremented on each onViewCreated, so a recreated view asks initLoader for an unused id (0,
     * then 1, and so on) and gets a new loader instead of the previous one.
     */
    private var loaderIdCounter = 0
    /**
     * Created lazily by findCachedView and maps a resource id to the view found for it.
     */
    private var viewCache: HashMap<Int, View>? = null

    override fun onCreateLoader(
        id: Int,
        args: Bundle?
    ): Loader<JSONObject> =
        object: CoursesLoader(activity){
            // Uses a nullable cast because the loader can start when the view, and so the
            // indicator, no longer exists.
            override fun onStartLoading() {
                (findCachedView(ResourceIds.loadingLayout) as LoadingNow?)?.visibility = View.VISIBLE
                super.onStartLoading()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater?.inflate(
            R.layout.act_frg__014_course_fragment_neo,
            container,
            false
        ) as ViewGroup
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    override fun onLoadFinished(
        loader: Loader<JSONObject>?,
        data: JSONObject?
    ) {
        // When the loader or data is null nothing changes, and the loading indicator keeps its
        // current visibility.
        if (loader != null && data != null) {
            // The cast holds because onCreateLoader only ever returns a CoursesLoader subclass.
            val coursesLoader = loader as CoursesLoader
            when(coursesLoader.state){
                HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_OK -> {
                    // For example, {"courses":[a,b]} gives two Books, while a missing or non-array
                    // "courses" gives an empty list. A null result from parseBook throws through
                    // the non-null assertion.
                    val newCategories1: List<Book> =
                        if(data == JSONObject.NULL)
                            listOf()
                        else
                            data.optJSONArray("courses")?.let { courses ->
                                ModelParser.toObjectList(courses).map {
                                    ModelParser.parseBook(it)!!
                                }
                            } ?: listOf()
                    // With no books, the code hides the indicator itself and returns early,
                    // skipping the shared hide at the end. Otherwise an existing adapter gets the
                    // new list and a notifyDataSetChanged call. The first time, a new adapter with
                    // stable ids is attached.
                    if(newCategories1.isEmpty()) {
                        (findCachedView(ResourceIds.loadingLayout) as LoadingNow).visibility =
                            View.GONE
                        (findCachedView(ResourceIds.noCourseLayout) as LinearLayout).visibility =
                            View.VISIBLE
                        return
                    } else {
                        (findCachedView(ResourceIds.noCourseLayout) as LinearLayout).visibility =
                            View.GONE
                        // The first entry is an empty placeholder item
                        val newCategories2 =
                            ArrayList<Book>().also { ar ->
                            ar.add(Book())
                        }.also { ar ->
                            ar.addAll(newCategories1)
                        }
                        (findCachedView(ResourceIds.courseListRecyclerView) as RecyclerView).adapter?.also { adapter ->
                            (adapter as CourseListAdapter).dataList = newCategories2
                            ((findCachedView(ResourceIds.courseListRecyclerView) as RecyclerView).adapter as CourseListAdapter).notifyDataSetChanged()
                        } ?: (CourseListAdapter(newCategories2, activity)).also { adapter ->
                            adapter.setHasStableIds(true)
                            (findCachedView(ResourceIds.courseListRecyclerView) as RecyclerView).adapter = adapter
                        }
                    }
                }
                // Only the snackbar is shown here; the loading indicator is hidden after the when
                // block.
                HttpURLConnection.HTTP_UNAVAILABLE -> {
                    host?.showLayoutSnackbar()
                }
                HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    val application = host?.application
                    // On 401 the home screen restarts only when the application is a G3Application
                    // with no pending URL; otherwise only the loading indicator is hidden.
                    if((application as? G3Application)?.isPendingUrlSet() == false){
                        host?.also {
                            restartHome(
                                it,
                                getString(R.string.err_thisAccountIsCurrentlyNotAvailable)
                            )
                        }
                    }
                }
                else -> {
                    // The exception is built only to turn the context and state code into a
                    // message for the host's showErrorMessage.
                    try{
                        throw HttpErrors.ConnectionFailedException(host?.applicationContext, coursesLoader.state)
                    } catch (e: HttpErrors.ConnectionFailedException){
                        host?.showErrorMessage(e.message)
                    }
                }
            }
            (findCachedView(ResourceIds.loadingLayout) as LoadingNow).visibility =
                View.GONE
        }
    }

    override fun onLoaderReset(loader: Loader<JSONObject>?) {

    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        loaderManager.initLoader(loaderIdCounter++, null, this)
        (findCachedView(ResourceIds.courseListRecyclerView) as RecyclerView).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            // Starts at 0, so the first layout pass with a non-zero width installs a layout
            // manager. Later passes replace it only when the measured width changes, for example
            // on rotation.
            private var lastWidth = 0
            override fun onGlobalLayout() {
                val actualWidth = (findCachedView(ResourceIds.courseListRecyclerView) as RecyclerView).measuredWidth
                if(lastWidth != actualWidth){
                    // The card width in pixels comes from resources, and the host's application
                    // context is asserted non-null, so this throws if the fragment has no host.
                    val courseItemWidth = resources.getDimensionPixelSize(R.dimen.courseItemCardWidth)
                    val numberOfLanes = let {
                        host?.applicationContext
                    }!!.let {
                        CourseListGridLayoutManager(
                            it,
                            courseItemWidth
                        )
                    }
                    (findCachedView(ResourceIds.courseListRecyclerView) as RecyclerView).layoutManager = numberOfLanes
                    lastWidth = actualWidth
                }
            }
        })

        // Colours the action bar layout using the host's application context.
        ThemeColors(
            host?.applicationContext
        ).also {
            (findCachedView(ResourceIds.g3CustomActionBarActivityLayout) as RelativeLayout).setBackgroundColor(it.backgroundColor())
        }
    }

    /**
     * Checks the cache first. On a miss it searches the current view and caches a hit. It returns
     * null when the fragment has no view or the id is absent, and misses are not cached, so later
     * calls look again.
     */
    fun findCachedView(resourceId: Int) : View? {
        ((viewCache ?: HashMap<Int, View>().also { viewCache = it })[resourceId] ?:
        (view ?: return null).findViewById<View>(resourceId)?.also {
            viewCache?.set(resourceId, it)
        })?.also {
            return it
        }
        return null
    }

    /**
     * This overload sets host only when isPreMarshmallow returns true. The Context overload below
     * sets it for any non-null context.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if(isPreMarshmallow() && activity != null)
            host = activity as _014_CourseParentNeo
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if(context != null)
            host = context as _014_CourseParentNeo
    }

    /**
     * Factory for new instances of CourseListFragment.
     */
    companion object {
        fun newInstance(): CourseListFragment = CourseListFragment()
    }
}
