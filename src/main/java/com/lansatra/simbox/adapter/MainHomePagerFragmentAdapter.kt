/*
 * Supplies the four home-page fragments to a ViewPager. It reuses the BaseFragments the
 * FragmentManager already holds when there are exactly four of them. Otherwise it creates new
 * dialing history, SIM contact, message history and personal fragments, in that order.
 */
package com.lansatra.simbox.adapter

import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.lansatra.simbox.view.fragment.BaseFragment
import com.lansatra.simbox.view.fragment.DialingHistoryFragment
import com.lansatra.simbox.view.fragment.MessageHistoryFragment
import com.lansatra.simbox.view.fragment.PersonalFragment
import com.lansatra.simbox.view.fragment.SimContactFragment

class MainHomePagerFragmentAdapter(var fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    @get:JvmName("fragmentList") var fragments: MutableList<BaseFragment> = mutableListOf()
    fun getFragments() = fragments

    init {
        fragments.clear()
        var binders = fm.fragments
        binders?.forEach {
            if (it is BaseFragment) fragments.add(it)
        }
        if (fragments.size != 4) {
            fragments.clear()
            fragments.add(DialingHistoryFragment())
            fragments.add(SimContactFragment())
            fragments.add(MessageHistoryFragment())
            fragments.add(PersonalFragment())
        }
    }

    override fun getItem(position: Int): BaseFragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
     */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE
}
