/*
 * Builds and runs a word reordering quiz: one numbered drop holder per correct word and one
 * tappable option per offered word. setupModule must run first, because the lazy sizes read the
 * module; it creates both rows and attaches a HolderClickListener to each option. Holder state
 * lives in reorderHolderList and playerAnswers, which share one index per holder. Tapping an
 * option fills the focused holder and tapping a filled holder empties it, and each change is sent
 * to onChangeStateListener. showResults, showPlayerAnswers and toggleShowCorrect only restyle
 * holders from playerAnswers compared with mWordsCorrect.
 */
package app.module.lazy

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.study.nav.view.setBackgroundCompat
import app.courses.model.Card
import app.courses.model.Module
import app.home.ResourceIds
import app.parser.childViews
import app.parser.loadIconFont
import app.theme.ThemeColors
import obrirex.castalia.com.obrirex.customparts.studycard.ReorderLayout
import mn.bagshiintuslah800.bagshiin_tuslah.R

class ReorderQuizLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), Countable<ReorderQuizLayout.StateChangeListener> {

  // Measured height of this view including its bottom margin.
  override fun count(): Int = measuredHeight + (layoutParams as LayoutParams).bottomMargin
  companion object {
    /**
     * Text shown in a filled holder's close mark; HolderClickListener draws it with the icon
     * typeface.
     */
    val glyph: String
    get() {
      return "\uf057"
    }
  }
    val appCon: Context = context.applicationContext
    /**
     * Each entry pairs a holder id (1 to n) with the id of the option placed in it, or null while
     * empty; list order equals holder order.
     */
    val reorderHolderList = ArrayList<Pair<Int, Int?>>()
    val vs = ThemeColors(appCon)
    var onChangeStateListener: StateChangeListener? = null
    /**
     * Gives a holder the themed rectangle button background.
     */
    private fun settingCMSColorHolder(view: View) {
        val drawable = vs.rectangleButtonDrawable()
        view.setBackgroundCompat(drawable)
    }

    /**
     * Evaluated on first access, so reading it or playerAnswers before module is set throws.
     */
    val wordsCorrectLength: Int by lazy { module!!.mWordsCorrect!!.size }
    val playerAnswers: Array<String?> by lazy { arrayOfNulls<String?>(wordsCorrectLength) }
    var showCorrect = false
    var module: Module? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.cp__sc_reorder_neo, this, true)
    }

    // showResults
    fun showResults() {
        // A null module loops over nothing, so no holder changes and only the clicks are disabled.
        for ((index, correctWord) in (module?.mWordsCorrect ?: emptyArray<String>()).withIndex()) {
            val dropHolder = findViewById<ReorderLayout>(ResourceIds.quizReorderHolderLayout).getChildAt(index)

            val isCorrect = correctWord.equals(playerAnswers[index], ignoreCase = false)
            val playerWord = playerAnswers[index]
            (dropHolder.findViewById<TextView>(ResourceIds.reorderCloseText)).text = null
            (dropHolder.findViewById<TextView>(ResourceIds.reorderCloseText)).visibility = View.GONE
            (dropHolder.findViewById<TextView>(ResourceIds.reorderHolderText)).setBackgroundResource(0)
            (dropHolder.findViewById<TextView>(ResourceIds.reorderHolderText)).setTextColor(
                ContextCompat.getColor(
                    appCon,
                    R.color.white
                )
            )
            // Only wrong, non-empty answers get a strike-through; empty holders stay plain.
            if (!isCorrect && null != playerWord) {
                (dropHolder.findViewById<TextView>(ResourceIds.reorderHolderText)).paint.flags =
                    (dropHolder.findViewById<TextView>(ResourceIds.reorderHolderText)).paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                (dropHolder.findViewById<TextView>(ResourceIds.reorderHolderText)).paint.isAntiAlias = true
            }
            dropHolder.setBackgroundResource(R.drawable.reorder_item_result_background)
            // The enabled flag marks each holder as correct or not.
            dropHolder.isEnabled = isCorrect
        }

        disableClicks()
    }

    /**
     * Collects every correct word whose answer differs, compared case-sensitively with null
     * counting as wrong; the answers are all correct only when nothing is collected.
     */
    fun isAllCorrect() =
        module!!.mWordsCorrect.mapIndexedNotNull { index, correctWord ->
            return@mapIndexedNotNull if (!correctWord.equals(playerAnswers[index], ignoreCase = false)) {
                correctWord
            } else {
                null
            }
        }.isEmpty()

    fun disableClicks() {
        (findViewById<ReorderLayout>(ResourceIds.quizReorderHolderLayout)).childViews.forEach { view ->
            view.setOnClickListener(null)
            view.isClickable = false
            // Child 1 of a holder group is its text view, the same position the other methods
            // read.
            if (view is ViewGroup) {
                (view.getChildAt(1)).isClickable = false
            }
        }
        (findViewById<ReorderLayout>(ResourceIds.quizReorderItemLayout)).childViews.forEach { view ->
            view.setOnClickListener(null)
            view.isClickable = false
        }
    }

    fun focusFirstEmptyHolder() {
        // For [(1,200),(2,null),(3,null)] holder 2 gets focus; with no empty holder the fallback 0
        // skips the focus request.
        val holderId = reorderHolderList.firstOrNull { holder -> holder.second == null }?.first ?: 0
        if (holderId > 0) {
            findViewById<ReorderLayout>(ResourceIds.quizReorderHolderLayout).findViewById<View>(holderId).requestFocus()
        }
    }

    /**
     * Writes the correct words into both the views and playerAnswers but leaves reorderHolderList
     * unchanged.
     */
    fun resetHolders() {
        (findViewById<ReorderLayout>(ResourceIds.quizReorderHolderLayout)).childViews.forEachIndexed { index, view ->
            if (view is ViewGroup) {
                (view.getChildAt(1) as TextView).text = module!!.mWordsCorrect[index]
                playerAnswers[index] = module!!.mWordsCorrect[index]
            }
        }
    }

    val inflater: LayoutInflater
        get() = LayoutInflater.from(context)

    fun showPlayerAnswers() {
        (findViewById<ReorderLayout>(ResourceIds.quizReorderHolderLayout)).childViews.forEachIndexed { index, view ->
            if (view is ViewGroup) {
                val holderText = (view.getChildAt(1) as TextView)
                val answer = playerAnswers[index]

                when (answer) {
                    null -> {
                        // An empty holder shows its numbered placeholder again.
                        holderText.text = resources.getString(R.string.scQuizReorderHolder, view.id);
                    }
                    else -> {
                        holderText.text = answer
                        // Case-sensitive match; a wrong word is struck through.
                        if (!answer.equals(module!!.mWordsCorrect[index])) {
                            holderText.paint.flags =
                                holderText.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                            holderText.paint.isAntiAlias = true
                        }
                    }
                }

                // Only holders whose answer matches the correct word are enabled; empty holders
                // are disabled.
                view.isEnabled = answer?.equals(module!!.mWordsCorrect[index]) ?: false
            }
        }
    }

    /**
     * Each call switches views: true shows the correct words with strike-through cleared, false
     * redraws the player's answers, which strikes wrong ones again.
     */
    fun toggleShowCorrect() {
        showCorrect = !showCorrect
        if (showCorrect) {
            (findViewById<ReorderLayout>(ResourceIds.quizReorderHolderLayout)).childViews.forEachIndexed { index, view ->
                view.isEnabled = true
                if (view is ViewGroup) {
                    //Set text
                    (view.getChildAt(1) as TextView).text = module!!.mWordsCorrect[index]

                    //Strip out strike through
                    (view.getChildAt(1) as TextView).paint.flags =
                        ((view.getChildAt(1) as TextView).paint.flags) and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                }
            }
        } else {
            showPlayerAnswers()
        }
    }

    /**
     * With 3 correct words this creates holders with ids 1, 2 and 3 and sets the list to
     * [(1,null),(2,null),(3,null)]; options get ids from 200 up.
     */
    fun setupModule(module: Module) {
        this.module = module
        val glyphTypeface = loadIconFont(context)

        val padding = (resources.getDimensionPixelSize(R.dimen.scReorderHolderMargin))
        // With zero correct words the range is empty and no holders are created.
        for (i in 0..wordsCorrectLength -1) {

            val holderText = inflater.inflate(R.layout.cp__reorder_holder_text, null)
            ((holderText.findViewById<TextView>(ResourceIds.reorderHolderText))).also {
                settingCMSColorHolder(it)
            }

            // Ids start at 1 so focusFirstEmptyHolder can use 0 to mean none.
            holderText.id = i + 1
            (holderText.findViewById<TextView>(ResourceIds.reorderHolderText)).text =
                resources.getString(R.string.scQuizReorderHolder, i + 1)
            (findViewById<ReorderLayout>(ResourceIds.quizReorderHolderLayout)).addView(holderText)

            // The parent sets layoutParams during addView; the cast depends on the container
            // producing RelativeLayout.LayoutParams.
            val params = holderText.layoutParams as RelativeLayout.LayoutParams
            params.setMargins(padding, padding, padding, padding)

            //Set Data
            reorderHolderList.add(Pair(i + 1, null))
        }
        (findViewById<ReorderLayout>(ResourceIds.quizReorderHolderLayout)).getChildAt(0).requestFocus()
        // The first holder was focused just above, so the first option tapped fills holder 1.
        for ((i, word) in module.mWordsOption.withIndex()) {
            val text = inflater.inflate(R.layout.cp__reorder_item_text, null) as TextView
            // Kept apart from holder ids 1 to n only while there are fewer than 200 holders.
            text.id = i + 200
            text.text = word
            (findViewById<ReorderLayout>(ResourceIds.quizReorderItemLayout)).addView(text)

            val params = text.layoutParams as RelativeLayout.LayoutParams
            params.setMargins(padding, padding, padding, padding)
            // The context must be an Activity because the listener finds its target through
            // currentFocus.
            text.setOnClickListener(HolderClickListener(this, context as Activity, glyphTypeface));
        }
    }

    override fun setOnStateChangeListener(listener: StateChangeListener) {
        onChangeStateListener = listener
    }

    // Clicking a filled holder empties it and shows its word in the item list again.
    fun setHolderClickListener(
        holderText: TextView,
        holderLayout: RelativeLayout,
        closeText: TextView,
        itemView: View
    ) {
        // Emptying restores the placeholder and theme, clears the close mark and shows the option
        // again.
        holderLayout.setOnClickListener {
            it.setBackgroundResource(0)
            holderText.text = resources.getString(R.string.scQuizReorderHolder, it.id)
            holderText.setTextColor(
                ContextCompat.getColorStateList(
                    appCon,
                    R.color.reorder_holder_color_list
                )
            )
            settingCMSColorHolder(holderText)
            holderText.isClickable = true
            closeText.text = null
            itemView.visibility = View.VISIBLE
            // Refocusing makes the emptied holder the target of the next option tap.
            it.requestFocus()
            reorderHolderList.forEachIndexed { index, pair ->
                if (pair.first == it.id) {
                    reorderHolderList[index] = Pair(pair.first, null)
                    playerAnswers[index] = null
                }
            }
            onChangeStateListener?.onStateChanged(reorderHolderList)
        }
    }

    /**
     * Replays saved options: each non-empty entry focuses its holder, then taps the option whose
     * text matches, so HolderClickListener fills that holder and rewrites the entry. Empty entries
     * leave their holder empty. An options list longer than playerAnswers throws.
     */
    fun setPastAnswer(card: Card) {
        findViewById<ReorderLayout>(ResourceIds.quizReorderHolderLayout).getChildAt(0).requestFocus()
        (card.getOptions())?.apply {
            this.forEachIndexed { index, text ->
                if (!text.isNullOrEmpty()) {
                    playerAnswers[index] = text
                    ((findViewById<ReorderLayout>(ResourceIds.quizReorderHolderLayout)).getChildAt(index) as ViewGroup)
                            .requestFocus()
                    (findViewById<ReorderLayout>(ResourceIds.quizReorderItemLayout)).findTextViewByText(text)?.also {
                        // The click runs synchronously and moves focus to the first empty holder,
                        // but the loop focuses the next holder itself before the next click.
                        it.callOnClick()
                    }
               }
            }
        }
    }

    /**
     * Receives the holder list after every fill or clear.
     */
    interface StateChangeListener {
        fun onStateChanged(state: List<Pair<Int, Int?>>)
    }
}
