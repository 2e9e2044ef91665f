/*
 * Backs a ViewPager with one BaseFragment per SIM map, keyed by the map's "imsi" value. addPagers
 * saves the old imsi order in preSims, replaces sims and builds one fragment per entry. A fragment
 * the FragmentManager still holds, under the tag that instantiateItem recorded in ids, is reused.
 * getItemId comes from the imsi, so a page's tag follows its SIM rather than its index.
 * getItemPosition compares old and new indexes, so a data-set change keeps, moves or drops each
 * existing fragment.
 */
package com.lansatra.simbox.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.PagerAdapter
import android.util.Log
import android.view.ViewGroup

import com.lansatra.simbox.view.fragment.BaseFragment

class MainPagerFragmentAdapter2(var fm: FragmentManager, var sims: MutableList<Map<String, String>>
                                , var clazz: Class<BaseFragment>) : FragmentPagerAdapter(fm) {
    /**
     * Parallel to sims: index i holds the fragment for sims[i], and each addPagers call rebuilds
     * the list.
     */
    private val fragments: MutableList<BaseFragment> = ArrayList()
    /**
     * The imsi order as it stood before the latest addPagers call.
     */
    private val preSims: MutableList<String> = ArrayList()

    // imsi -> fragment tag assigned by FragmentPagerAdapter
    private val ids: MutableMap<String, String> = mutableMapOf()

    override fun getItem(position: Int): BaseFragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Looks up the fragment's title, which is its imsi, in both lists. Example: preSims [A, B] and
     * sims [B] give POSITION_NONE for A, which is removed, and 0 for B, which moves from index 1.
     */
    override fun getItemPosition(fragment: Any): Int {
        val title = (fragment as BaseFragment)?.title
        Log.e("info", "sims==" + sims!!)
        Log.e("info", "preSims==" + preSims)
        var newId = -1
        sims!!.forEachIndexed { index, s ->

            if (s["imsi"] == title) {
                newId = index
            }
        }
        val preId = preSims.indexOf(title)
        Log.e("info", "===========title=" + title + "  newId=" + newId + "  preId=" + preId)
        if (newId != -1 && newId == preId) {
            return PagerAdapter.POSITION_UNCHANGED
        } else if (newId != -1) {
            return newId
        }
        return PagerAdapter.POSITION_NONE
    }

    /**
     * Titles are one-based, so position 0 shows SIM1.
     */
    override fun getPageTitle(position: Int): String {
        return "SIM" + (position + 1)
    }


    /**
     * Records the tag that FragmentPagerAdapter builds from the container id and getItemId. super
     * then either finds the fragment under that tag or adds the one from getItem.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val idStr = "android:switcher:" + container.getId() + ":" + getItemId(position)
        val imsiStr = sims!!.get(position)["imsi"]!!
        ids.put(imsiStr, idStr)
        Log.e("info", "android:switcher:" + container.getId() + ":" + position)
        return super.instantiateItem(container, position)
    }

    /**
     * Returns a stable id for this position's imsi, so the page keeps its tag when its index moves.
     */
    override fun getItemId(position: Int): Long {
        val s = sims!!.get(position)["imsi"]
        return s.hashCode().toLong()
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun addPagers(sims: List<Map<String, String>>) {
        // This must run before sims is replaced, because getItemPosition needs the old order to
        // spot moved or removed pages.
        run {
            preSims.clear()
            this.sims!!.forEach {
                preSims.add(it["imsi"].toString())
            }
        }

        fragments.clear()
        this.sims!!.clear()
        this.sims!!.addAll(sims)
        for (i in 0 until sims.size) {
            val imsi = sims[i]["imsi"]!!
            val fragment = createFragment(imsi, clazz!!)
            fragments.add(fragment)
        }
        Log.e("info", "====" + fragments)

    }

    /**
     * Reuses the FragmentManager's fragment when this imsi has a recorded tag that still resolves.
     * Otherwise it makes a new clazz instance carrying the imsi as argument and title, which
     * getItemPosition matches on.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    private fun createFragment(imsi: String, clazz: Class<BaseFragment>): BaseFragment {
        if (!ids.containsKey(imsi)) {
            val fragment: BaseFragment = clazz.newInstance()
            val arg = Bundle()
            arg.putString("imsi", imsi)
            fragment.setArguments(arg)
            fragment.title = imsi
            return fragment
        } else {
            val tag = ids.get(imsi)
            val findFragmentByTag: Fragment? = fm.findFragmentByTag(tag)
            Log.e("info", "findFragmentByTag:" + findFragmentByTag)
            if (findFragmentByTag != null){
                return findFragmentByTag as BaseFragment
            }else{
                val fragment: BaseFragment = clazz.newInstance()
                val arg = Bundle()
                arg.putString("imsi", imsi)
                fragment.setArguments(arg)
                fragment.title = imsi
                return fragment
            }

        }
    }

    /**
     * True only when preSims is non-empty and holds the same imsis in the same order. For example,
     * [A, B] against [A, B] is true, and [A, B] against [B, A] is false.
     */
    private fun needFilter(sims: List<Map<String, String>>): Boolean {
        var flag = false
        if (preSims.isNotEmpty() && preSims.size == sims.size) {
            flag = true
            preSims.forEachIndexed { index, s ->
                if (s != sims[index]["imsi"]) {
                    flag = false
                }
            }
        }
        return flag
    }
}
