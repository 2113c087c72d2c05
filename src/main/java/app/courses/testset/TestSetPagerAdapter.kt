/*
 * Feeds a ViewPager with one TestSetCardFragment per Card, using the FragmentPagerAdapter pattern.
 * Fragments are tagged by container id and position, detached rather than removed when paged away,
 * and reattached when they return. instantiateItem and destroyItem queue their work on one shared
 * FragmentTransaction, which finishUpdate commits at the end of each update pass. setPrimaryItem
 * tracks the current page and switches menu visibility and the user-visible hint so that only that
 * fragment is marked visible. No adapter state is saved, so after recreation the fragments are
 * found again only through their FragmentManager tags.
 */
package app.courses.testset

import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter
import app.courses.model.Card
import mn.bagshiintuslah800.bagshiin_tuslah.R

class TestSetPagerAdapter : PagerAdapter
{
    val cards: List<Card>
    private var currentTransaction: FragmentTransaction? = null
    private var currentPrimaryItem: Fragment? = null
    private val testSetId: Int
    private val fragmentManager: FragmentManager
    // Holds the same FragmentManager as fragmentManager and is used only for the lookup by
    // testSetBody tag.
    private val fragmentManagerRef: FragmentManager


    /**
     * @param fm FragmentManager for interacting with fragments associated with this adapter.
     */
    constructor(fm: FragmentManager, cards: List<Card>, testSetId: Int)
    {
        this.fragmentManager = fm
        this.fragmentManagerRef = fm
        this.cards = cards
        this.testSetId = testSetId
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any)
    {
        // Operations are batched in one transaction that finishUpdate commits.
        if (this.currentTransaction == null)
        {
            this.currentTransaction = this.fragmentManager.beginTransaction()
        }
        this.currentTransaction!!.detach(`object` as Fragment)
    }

    override fun startUpdate(container: ViewGroup)
    {
        // An id of -1 is View.NO_ID. Fragment tags are built from the container id, so without one
        // the tags could not identify pages.
        if (container.id == -1)
        {
            throw IllegalStateException("ViewPager with adapter " + this + " requires a view id")
        }
    }

    private fun makeFragmentName(viewId: Int, id: Long): String
    {
        // For example, container id 2131 and position 3 give the tag "android:switcher:2131:3".
        return "android:switcher:" + viewId + ":" + id
    }

    /**
     * This method is involves instantiating list fragments for the view pager
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any
    {
        var fragment: Fragment? = null
        if (this.currentTransaction == null)
        {
            this.currentTransaction = this.fragmentManager.beginTransaction()
        }
        // The item id is the position, so a tag stays tied to a page only as long as the cards are
        // not reordered.
        val itemId = position.toLong()
        val name = makeFragmentName(container.id, itemId)
        fragment = fragmentManager.findFragmentByTag(name)
        if (fragment != null)
        {
            this.currentTransaction!!.attach(fragment)
        }
        else
        {
            val card: Card = this.cards[position]
            val name1 = "android:switcher:" + R.id.testSetBody + ":" + position
            fragment = if (name1.isEmpty())
            {
                createFragment(card, position)
            }
            else
            {
                // Otherwise a fragment tagged with the testSetBody id is reused, and a new one is
                // created only if none exists.
                fragmentManagerRef.findFragmentByTag(name1) ?: createFragment(card, position)
            }
            // The fragment is registered under the container-based tag so that a later
            // instantiateItem for the same position finds it at the findFragmentByTag call above
            // and only attaches it.
            this.currentTransaction!!.add(container.id, fragment, makeFragmentName(container.id, itemId))
        }

        // Pages other than the current one are hidden from the options menu and marked not visible
        // to the user until setPrimaryItem selects them.
        if (fragment !== this.currentPrimaryItem)
        {
            fragment!!.setMenuVisibility(false)
            fragment.userVisibleHint = false
        }


        return fragment!!
    }
    
    // The card number passed to the fragment is one-based, so position 0 becomes 1.
    fun createFragment(card: Card, position: Int): TestSetCardFragment =
        TestSetCardFragment.newInstance(card, this.testSetId, position + 1)
    override fun isViewFromObject(view: View, `object`: Any): Boolean = (`object` as Fragment).view == view
    // Returning null saves no adapter state, and restoreState ignores what it is given.
    override fun saveState(): Parcelable?
    {
        return null
    }

    override fun getCount(): Int = this.cards.size
    override fun finishUpdate(container: ViewGroup)
    {
        // Operations queued during this update are committed here, at its end.
        if (this.currentTransaction != null)
        {
            // Committing synchronously means the fragments are attached before the pager
            // continues, and allowing state loss avoids an exception if the commit happens after
            // the state has been saved.
            this.currentTransaction!!.commitNowAllowingStateLoss()
            // Clearing the field makes the next update pass begin a fresh transaction.
            this.currentTransaction = null
        }
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?)
    {
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        val fragment: Fragment = `object` as Fragment
        // Visibility flags change only when the primary page actually changes. The old page is
        // hidden first and the new one is then shown.
        if (fragment !== this.currentPrimaryItem) {
            if (this.currentPrimaryItem != null) {
                this.currentPrimaryItem!!.setMenuVisibility(false)
                this.currentPrimaryItem!!.userVisibleHint = false
            }

            fragment.setMenuVisibility(true)
            fragment.userVisibleHint = true


            this.currentPrimaryItem = fragment

        }
    }
}
