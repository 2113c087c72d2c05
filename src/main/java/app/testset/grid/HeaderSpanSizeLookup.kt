/*
 * A grid span lookup in which position 0 spans headerSpan columns and every other position spans
 * one.
 */
package app.testset.grid

import androidx.recyclerview.widget.GridLayoutManager

class HeaderSpanSizeLookup: GridLayoutManager.SpanSizeLookup() {

    var headerSpan = 0

    override fun getSpanSize(position: Int): Int {
        //先頭（ヘッダー）は headerSpan 分、他は1つ分で。
        return if (position == 0) {
            headerSpan
        } else {
            1
        }
    }

}
