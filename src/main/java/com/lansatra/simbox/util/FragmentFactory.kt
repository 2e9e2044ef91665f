/*
 * Shows one of the tab fragments at positions 0 to 3 and hides the rest, caching instances in a
 * SparseArray that lasts across calls. showFragment hides every cached fragment, then uses the
 * cached one, else one found in the FragmentManager by its position tag, else a new one, and
 * commits. clearFragmentMap empties the cache, so later calls look in the manager again.
 */
package com.lansatra.simbox.util

import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.util.SparseArray
import com.lansatra.simbox.view.fragment.BaseFragment
import com.lansatra.simbox.view.fragment.DialingHistoryFragment
import com.lansatra.simbox.view.fragment.MessageHistoryFragment
import com.lansatra.simbox.view.fragment.PersonalFragment
import com.lansatra.simbox.view.fragment.SimContactFragment

object FragmentFactory {
    var fmHashMap = SparseArray<BaseFragment>()
    private var mWhichFragment: Int = 0
    private var curPosition: Int = -1

    fun showFragment(position: Int, fm: FragmentManager) {

        val ft = fm.beginTransaction()
        var fragment: BaseFragment? = null
        hideFragments(ft)


        mWhichFragment = position
        curPosition = position

        if (fmHashMap.get(position) != null) {
            ft.show(fmHashMap.get(position)!!)
        } else {
            // The tag is the position as text, for example "2".
            if (fm.findFragmentByTag("" + position) != null) {
                fragment = fm.findFragmentByTag("" + position) as BaseFragment?
                ft.show(fragment!!)
            } else {
                // Any other position leaves fragment null, and that null is what gets cached.
                when (position) {
                    0 -> fragment = DialingHistoryFragment()
                    1 -> fragment = SimContactFragment()
                    2 -> fragment = MessageHistoryFragment()
                    3 -> fragment = PersonalFragment()
                    else -> {
                    }
                }
            }
            fmHashMap.put(position,fragment)
        }
        // Allows committing even after the activity state has been saved
        ft.commitAllowingStateLoss()
    }

    private fun hideFragments(ft: FragmentTransaction) {
        // Only positions 0 to 3 are hidden, which matches the positions the when creates.
        for (i in 0..3) {
            val fragment = fmHashMap.get(i)
            if (fragment != null) {
                ft.hide(fragment)
            }
        }
    }

    fun <T : BaseFragment> getFragment(type: Int): T? {
       // The cast to T is unchecked, so T must match the fragment type stored at that position.
       return fmHashMap.get(type) as T?
    }

    fun clearFragmentMap(){
        fmHashMap.clear()
    }
}
