/*
 * Builds one pager page per SIM entry by instantiating clazz through reflection and passing it the
 * entry's imsi and position as arguments. addPagers copies the current imsis into preSims, and
 * needFilter later compares a new list against that copy.
 */
package com.lansatra.simbox.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.lansatra.simbox.view.fragment.BaseFragment

class MainPagerFragmentAdapter(var fm: FragmentManager, var sims: List<Map<String, String>>,
                               var clazz: Class<BaseFragment>) : FragmentStatePagerAdapter(fm) {

    private val preSims = mutableListOf<String>()

    override fun getItem(position: Int): Fragment {

        // Class.newInstance needs an accessible no-argument constructor on clazz.
        val obj = clazz.newInstance()
        val bundle = Bundle()
        bundle.putString("imsi", sims[position]["imsi"])
        bundle.putInt("position", position)
        obj.arguments = bundle
        // If the entry has no "imsi" key, the title becomes the string "null".
        obj.title = sims[position]["imsi"].toString()
        return obj
    }

    override fun getCount(): Int = sims.size

    override fun getPageTitle(position: Int): String {
        // Position 0 is titled "SIM1".
        return "SIM${position + 1}"
    }


    fun addPagers(sims: List<Map<String, String>>) {
        preSims.clear()
        // Copies the imsi of each entry in this.sims into preSims, in the same order.
        this.sims.forEach {
            preSims.add(it["imsi"].toString())
        }
    }


    /**
     * 判断是否需要重新过滤imsi。
     * imsi和极其长度相同，则已经过滤无需在过滤
     */
    fun needFilter(sims: List<Map<String, String>>): Boolean {
        // Example: with preSims [a, b], incoming imsis [a, b] give true, while [b, a] or [a] give
        // false. An empty preSims always gives false.
        return (!preSims.isEmpty() && preSims.size == sims.size)
            && let {
            var filt = true
            preSims.forEachIndexed { index, s ->
                if (s != sims[index]["imsi"]) filt = false
            }
            filt
        }
    }

    /**
     * Always reports POSITION_NONE so that every page is recreated on notifyDataSetChanged.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }
}
