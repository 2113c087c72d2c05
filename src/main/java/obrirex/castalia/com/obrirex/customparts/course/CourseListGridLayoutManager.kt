package obrirex.castalia.com.obrirex.customparts.course

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import app.testset.grid.HeaderSpanSizeLookup

import obrirex.castalia.com.obrirex.customparts.common.AutofittableGridLayoutManager

/**
 * 授業一覧画面で使うGridLayoutManager
 */
class CourseListGridLayoutManager(con: Context, minItemWidth: Int) : AutofittableGridLayoutManager(con, minItemWidth) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        super.onLayoutChildren(recycler, state)
    }

    /**
     * カラム幅の設定に基づいて列数を更新する
     */
    override fun updateSpanCount() {
        // headerSpan is read from spanCount after super.updateSpanCount(), so it follows any span
        // change made there.
        super.updateSpanCount()
        spanSizeLookup.headerSpan = spanCount
    }

    /**
     * The cast relies on the lookup set in init. Replacing it with another type makes this throw.
     */
    private val spanSizeLookup: HeaderSpanSizeLookup
        get() = getSpanSizeLookup() as HeaderSpanSizeLookup

    /**
     * コンストラクタ
     *
     * @param con Context
     * @param minItemWidth 項目の最低幅
     */
    init {
        // Installed at construction, before the first layout pass calls updateSpanCount.
        setSpanSizeLookup(HeaderSpanSizeLookup())
    }
}
