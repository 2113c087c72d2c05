package obrirex.castalia.com.obrirex.customparts.common

import android.content.Context
import android.util.TypedValue

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.max

/**
 * カラム幅の設定に基づいた列数を自動的に算出して適用するGridLayoutManager
 */
open class AutofittableGridLayoutManager(con: Context, minColumnWidth: Int) : GridLayoutManager(con, 1) {
    /**
     * 最低カラム幅
     */
    private var columnWidth = 0

    /**
     * 列数の更新が必要か
     */
    private var needsSpanUpdate = false

    /**
     * Context
     */
    private val appContext: Context = con

    /**
     * The span count is refreshed before the parent lays out children, so this pass already uses
     * the new column count.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        updateSpanCount()
        super.onLayoutChildren(recycler, state)
    }

    /**
     * カラム幅の設定に基づいて列数を更新する
     */
    open fun updateSpanCount() {
        // Returns early with needsSpanUpdate still set, so a width set before width and height are
        // positive is applied at a later layout pass.
        if (!needsSpanUpdate || columnWidth <= 0 || width <= 0 || height <= 0) {
            return
        }
        val totalSpace: Int
        // When orientation equals VERTICAL the space is width minus paddingRight and paddingLeft;
        // otherwise it is height minus paddingTop and paddingBottom.
        totalSpace = if (orientation == VERTICAL) {
            width - paddingRight - paddingLeft
        } else {
            height - paddingTop - paddingBottom
        }
        // 列数が0になるのを防止
        val spanCount = max(1, totalSpace / columnWidth)
        // Example: totalSpace 1000 and columnWidth 300 give 3 spans. A totalSpace of 200 or less
        // gives 1.
        setSpanCount(spanCount)
        // Cleared only after setSpanCount is called, so later layouts skip this until setColumnWidth sets a
        // different width.
        needsSpanUpdate = false
    }

    /**
     * 最低カラム幅を設定する
     *
     * @param columnWidth 最低カラム幅
     */
    fun setColumnWidth(columnWidth: Int) {
        // Zero, negative or unchanged widths are ignored and do not request a recount.
        if (columnWidth > 0 && columnWidth != this.columnWidth) {
            this.columnWidth = columnWidth
            needsSpanUpdate = true
        }
    }

    /**
     * コンストラクタ
     *
     * @param con Context
     * @param minColumnWidth 最低カラム幅
     */
    init {
        // This block must stay after the property declarations, or appContext is not yet set and
        // the property initializers reset columnWidth and needsSpanUpdate.
        var defaultColumnWidth = minColumnWidth
        if (defaultColumnWidth <= 0) {
            // A non-positive minimum falls back to 48dp in pixels, truncated by toInt(). At
            // density 2.0 this is 96 px.
            defaultColumnWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, appContext.resources.displayMetrics).toInt()
        }
        setColumnWidth(defaultColumnWidth)
    }
}
