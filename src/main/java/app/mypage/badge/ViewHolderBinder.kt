/*
 * Forwards holder and position to bindClipItem; a null holder throws.
 */
package app.mypage.badge

class ViewHolderBinder(private val owner: ClipListView) : Function2<ClipViewHolder?, Int, Unit> {
    override fun invoke(holder: ClipViewHolder?, pos: Int) {
        owner.bindClipItem(holder!!, pos)
    }
}
