@file:JvmName("AppUtils")

package app.parser

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Handler
import android.preference.PreferenceManager
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupMenu
import app.common.DismissHandler
import app.common.LogoutRunnable
import app.common.LogoutTask
import app.common.MainMenuListener
import app.common.MenuDismissListener
import app.common.ShapeType
import app.courses.model.Batch
import app.courses.model.Bundle2
import app.courses.model.Card
import app.courses.model.Category
import app.courses.model.Config
import app.courses.model.Lesson
import app.courses.model.Link
import app.courses.model.Schedule
import app.courses.model.Section
import app.courses.model.TestSet
import app.theme.ThemeColors
import app.ui.ProgressDialog
import com.google.android.material.snackbar.Snackbar
import kotlin.jvm.internal.Ref
import mn.bagshiintuslah800.bagshiin_tuslah.R
import obrirex.castalia.com.obrirex.G3Application
import obrirex.castalia.com.obrirex.G3HomeActivity
import obrirex.castalia.com.obrirex._014_CourseParentNeo
import obrirex.castalia.com.obrirex._015_InCourse
import obrirex.castalia.com.obrirex.customparts.CroppableImageView
import org.json.JSONArray
import org.json.JSONObject
import java.net.MalformedURLException
import java.net.URL
import java.security.MessageDigest

// Helpers shared by the screens. Java calls them as AppUtils.x(...), Kotlin imports app.parser.x;
// the extension forms (toUrl, logout, encryptPassword, equalsIfNonEmpty, childViews) are the same
// static methods seen from Java.

//region Snackbars

/**
 * Not shown yet: the caller calls show(). Its background takes the theme's main color. A view
 * that is off screen (a page its pager has removed) shows it on its activity's content.
 */
fun makeThemedSnackbar(root: View, message: String?): Snackbar {
    val anchor = (root.context as? Activity)?.takeIf { !root.isAttachedToWindow }?.findViewById<View>(android.R.id.content) ?: root
    val snackbar = Snackbar.make(anchor, message ?: "", Snackbar.LENGTH_LONG)
    snackbar.view.setBackgroundColor(ThemeColors(root.context).mainColor())
    return snackbar
}

/** The snackbar for HTTP 503. Not shown yet, like makeThemedSnackbar. */
fun showMaintenanceSnackbar(root: View): Snackbar {
    return makeThemedSnackbar(root, root.context.getString(R.string.msg_underMaintenance))
}

//endregion

//region Account and navigation

/**
 * Used on 401: the message is kept as the application's pending message, which the login screen
 * shows once. Home is then restarted in the log-out state (app state 1), as the menu's log-out
 * does, so it logs out through logout().
 */
fun restartHome(activity: Activity, message: String) {
    val app = activity.application as G3Application
    app.setPendingUrl(message)
    app.setAppState(1)
    if (activity is G3HomeActivity) {
        activity.showOverlay()
    } else {
        val intent = Intent(app.applicationContext, G3HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        activity.startActivity(intent)
        activity.finish()
    }
}

/**
 * Shows the progress dialog on the UI thread, posted so that a 401 met in onLoadFinished (where
 * no dialog may be shown) logs out too; LogoutTask clears the login, dismisses the dialog and
 * opens the login screen.
 */
fun Activity.logout() {
    val dialog = ProgressDialog.newInstance(0, R.string.msg_logoutNow)
    Handler(mainLooper).post(LogoutRunnable(dialog, this))
    LogoutTask(this, DismissHandler(dialog)).execute()
}

/**
 * Lowercase hex of SHA-256 over the password's UTF-8 bytes. The server checks the password the
 * same way.
 */
fun String.encryptPassword(): String {
    val digest = MessageDigest.getInstance("SHA-256").digest(toByteArray(Charsets.UTF_8))
    return digest.joinToString("") { "%02x".format(it) }
}

/** True when every string is non-null and non-empty. */
fun areNonEmpty(first: String?, vararg rest: String?): Boolean {
    return !first.isNullOrEmpty() && rest.all { !it.isNullOrEmpty() }
}

/** True when both strings are non-empty and equal. */
fun String?.equalsIfNonEmpty(other: String?): Boolean {
    return !isNullOrEmpty() && !other.isNullOrEmpty() && this == other
}

fun goHome(activity: Activity) {
    val intent = Intent(activity.applicationContext, G3HomeActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    activity.startActivity(intent)
    activity.finish()
}

fun openCourseList(activity: Activity) {
    val intent = Intent(activity.applicationContext, _014_CourseParentNeo::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    activity.startActivity(intent)
    activity.finish()
}

/** Opens the chapter list of the course, which _015_InCourse reads from "course_id". */
fun openChapterList(activity: Activity, courseId: Int) {
    val intent = Intent(activity.applicationContext, _015_InCourse::class.java)
    intent.putExtra("course_id", courseId)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    activity.startActivity(intent)
    activity.finish()
}

/** The overflow menu of the action bars: MainMenuListener handles a pick, MenuDismissListener a close. */
fun createOverflowMenu(activity: Activity, anchor: View): PopupMenu {
    val popup = PopupMenu(activity, anchor)
    popup.menuInflater.inflate(R.menu.other_functions, popup.menu)
    val clicked = Ref.BooleanRef()
    val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
    popup.setOnMenuItemClickListener(MainMenuListener(clicked, activity, preferences))
    popup.setOnDismissListener(MenuDismissListener(clicked, activity))
    return popup
}

//endregion

//region Platform and views

/** Before Marshmallow only onAttach(Activity) is called. */
fun isPreMarshmallow(): Boolean {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
}

/** FontAwesome, from the assets. */
fun loadIconFont(context: Context): Typeface {
    return Typeface.createFromAsset(context.assets, "fontawesome-webfont.ttf")
}

val ViewGroup.childViews: List<View>
    get() = (0 until childCount).map { getChildAt(it) }

/** Fades the view out with the given animator; does nothing without one. */
fun fadeOut(view: View, animator: ObjectAnimator?, listener: Animator.AnimatorListener?) {
    if (animator == null) return
    animator.cancel()
    animator.target = view
    animator.setValues(PropertyValuesHolder.ofFloat("alpha", view.alpha, 0f))
    if (listener != null) animator.addListener(listener)
    animator.start()
}

/** Removes a view that was added to the activity's window manager. */
fun removeFloatingView(activity: Activity, view: View) {
    (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(view)
}

fun formatLikeCount(context: Context, count: Int): String {
    // The count and a space to go before the caller's label ("3 Liked"), or nothing for zero ("Like").
    return if (count > 0) "$count " else ""
}

//endregion

//region Card images

/** Loads the card's image, or clears the view when the card has none. */
fun loadCardImage(view: CroppableImageView, card: Card) {
    val url = card.imageUrl
    if (url != null) view.loadFromUrl(url) else view.setImageDrawable(null)
}

/**
 * iconType indexes the levels of the view's drawable; -1 (no icon) hides the view.
 */
fun setCardTypeIcon(view: ImageView, iconType: Byte) {
    view.visibility = if (iconType < 0) View.GONE else View.VISIBLE
    view.setImageLevel(iconType.toInt())
}

/**
 * primary_image_scale_type uses the numbers of android:scaleType (0 matrix ... 3 fitCenter ... 7
 * centerInside), which are the ScaleType constants in order.
 */
fun setScaleTypeFor(view: ImageView, scaleType: Int) {
    view.scaleType = ImageView.ScaleType.values()[scaleType]
}

//endregion

//region Drawables (sizes in dp)

private fun dp(value: Int, resources: Resources): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics)
}

private fun shapeOf(shape: ShapeType): Int {
    return when (shape) {
        ShapeType.RECTANGLE -> GradientDrawable.RECTANGLE
        ShapeType.OVAL -> GradientDrawable.OVAL
        ShapeType.LINE -> GradientDrawable.LINE
        ShapeType.RING -> GradientDrawable.RING
    }
}

fun createCornerDrawable(shape: ShapeType, radius: Int, color: Int, resources: Resources): GradientDrawable {
    val drawable = GradientDrawable()
    drawable.shape = shapeOf(shape)
    drawable.cornerRadius = dp(radius, resources)
    drawable.setColor(color)
    return drawable
}

fun createBorderedDrawable(shape: ShapeType, radius: Int, fillColor: Int, strokeWidth: Int, strokeColor: Int, resources: Resources): GradientDrawable {
    val drawable = createCornerDrawable(shape, radius, fillColor, resources)
    drawable.setStroke(dp(strokeWidth, resources).toInt(), strokeColor)
    return drawable
}

fun createSizedShape(shape: ShapeType, width: Int, height: Int, color: Int, resources: Resources): GradientDrawable {
    val drawable = GradientDrawable()
    drawable.shape = shapeOf(shape)
    drawable.setSize(dp(width, resources).toInt(), dp(height, resources).toInt())
    drawable.setColor(color)
    return drawable
}

//endregion

//region Bitmaps

/** Scales to the given width, keeping the aspect ratio. */
fun scaleBitmap(bitmap: Bitmap, width: Int): Bitmap {
    return Bitmap.createScaledBitmap(bitmap, width, bitmap.height * width / bitmap.width, true)
}

/** The centre square, scaled to size. A null bitmap gives null. */
fun cropSquareBitmap(bitmap: Bitmap?, size: Int): Bitmap? {
    if (bitmap == null) return null
    val side = Math.min(bitmap.width, bitmap.height)
    val square = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
    return scaleBitmap(square, size)
}

/** The bitmap drawn into a width x height oval, transparent outside it. */
fun makeCircularBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
    val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    canvas.drawOval(RectF(0f, 0f, width.toFloat(), height.toFloat()), paint)
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), Rect(0, 0, width, height), paint)
    return output
}

//endregion

//region Text and URLs

/** Empty paragraphs get a line break, so they keep their height in the WebView. */
fun fixEmptyParagraphs(html: String?): String? {
    return html?.replace("<p></p>", "<p><br></p>")
}

/** Protocol-relative image URLs ("//host/a.png") get https. */
fun normalizeUrl(url: String): String {
    return if (url.startsWith("//")) "https:$url" else url
}

/** Case-sensitive: "a.pdf" matches "pdf", not "PDF". */
fun matchesFileExtension(url: String, extension: String): Boolean {
    return url.endsWith(".$extension")
}

/** The video id of a watch URL, as YoutubePlayerController takes it. */
fun stripYoutubePrefix(url: String): String {
    return url.replace("https://www.youtube.com/watch?v=", "")
}

/** Null when the string is null, empty or not a URL. */
fun String?.toUrl(): URL? {
    if (isNullOrEmpty()) return null
    return try {
        URL(this)
    } catch (e: MalformedURLException) {
        null
    }
}

//endregion

//region Parsers

/** A null argument gives null. */
fun parseSection(data: JSONObject?): Section? {
    if (data == null) return null
    val section = Section()
    section.id = data.optInt("id", -1)
    section.title = data.optString("title", null)
    section.isTestSet = data.optBoolean("is_test_set", false)
    data.optJSONObject("test_set")?.let { section.testSet = TestSet.fromJson(it.toString()) }
    section.cards = parseCardList(data.optJSONArray("cards"))
    return section
}

/** Never null: a missing array gives an empty list. */
fun parseCardList(data: JSONArray?): ArrayList<Card> {
    val cards = ArrayList<Card>()
    if (data != null) {
        for (i in 0 until data.length()) {
            cards.add(CardParser.parseCard(data.optJSONObject(i)))
        }
    }
    return cards
}

/** A test result: section {result_text, score, total}, cards and lesson {footer}. Null gives null. */
fun JSONObject?.parseLesson(): Batch? {
    if (this == null) return null
    val batch = Batch()
    optJSONObject("section")?.let {
        val section = Section()
        section.id = it.optInt("id", -1)
        section.resultText = it.optString("result_text", null)
        section.score = it.optInt("score", 0)
        section.total = it.optInt("total", 0)
        batch.section = section
    }
    batch.cards = parseCardList(optJSONArray("cards"))
    optJSONObject("lesson")?.let {
        val lesson = Lesson()
        lesson.footer = it.optString("footer", null)
        batch.lesson = lesson
    }
    return batch
}

/** The player block of a completed section, as id and name. Null gives null. */
fun parseCategory(data: JSONObject?): Category? {
    if (data == null) return null
    val category = Category()
    category.id = data.optInt("id", -1)
    category.name = data.optString("name", null)
    return category
}

/**
 * A page of liked players: results [{id, name, icon_url}], more_count, next (absolute URL of the
 * next page) and since_id.
 */
fun parsePage(data: JSONObject): Category {
    val category = Category()
    val results = data.optJSONArray("results") ?: JSONArray()
    category.links = Array(results.length()) { i ->
        val item = results.optJSONObject(i)
        val link = Link()
        link.id = item.optInt("id", -1)
        link.name = item.optString("name", null)
        link.iconUrl = item.optString("icon_url", null).toUrl()
        link
    }
    category.moreCount = data.optInt("more_count", 0)
    category.nextCursor = data.optString("next", null)
    category.sinceId = data.optInt("since_id", -1)
    return category
}

/**
 * A page of reviews: results [{clip_id, course_id, section_id, card}], next (the next page's URL)
 * and count. The URL and the count go to the static Config.nextUrl and Config.totalCount.
 */
fun parseAnswerPage(data: JSONObject?): ArrayList<Config> {
    val clips = ArrayList<Config>()
    if (data == null) return clips
    val results = data.optJSONArray("results") ?: JSONArray()
    for (i in 0 until results.length()) {
        val item = results.optJSONObject(i)
        val clip = Config()
        clip.clipId = item.optInt("clip_id", -1)
        clip.courseId = item.optInt("course_id", -1)
        clip.sectionId = item.optInt("section_id", -1)
        clip.card = CardParser.parseCard(item.optJSONObject("card"))
        clips.add(clip)
    }
    Config.nextUrl = data.optString("next", null)
    Config.totalCount = data.optInt("count", 0)
    return clips
}

/**
 * A page of comments or replies: the array under key, remaining_count and next_since_id. Each
 * entry is parsed as a comment.
 */
fun parseReplies(data: JSONObject, key: String): Bundle2 {
    val page = Bundle2()
    val results = data.optJSONArray(key) ?: JSONArray()
    page.results = Array<Schedule>(results.length()) { i -> ModelParser.parseSchedule(results.optJSONObject(i)) }
    page.remainingCount = data.optInt("remaining_count", 0)
    page.nextSinceId = data.optInt("next_since_id", -1)
    return page
}

//endregion
