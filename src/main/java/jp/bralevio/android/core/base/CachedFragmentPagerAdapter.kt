/*
 * Pager adapter that remembers the fragment instantiated at each position, so callers can reach
 * the live page through getFragment. instantiateItem stores whatever the superclass returns,
 * including fragments restored by the manager. destroyItem removes the entry, so getFragment
 * returns null for pages not currently instantiated.
 */
package jp.bralevio.android.core.base

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

abstract class CachedFragmentPagerAdapter(
    fragmentManager: FragmentManager
) : FragmentPagerAdapter(fragmentManager) {
    private val fragments: SparseArray<Fragment> = SparseArray<Fragment>()

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        fragments.remove(position)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        fragments.put(position, fragment)
        return fragment
    }

    fun getFragment(position: Int): Fragment? {
        return fragments.get(position)
    }
}
