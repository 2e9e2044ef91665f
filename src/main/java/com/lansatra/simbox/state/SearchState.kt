/*
 * Switches the home screen into search. process() sets a light, transparent status bar, turns scan
 * scroll off and hides the message and dialing delete bars. It then asks the toolbar to show its
 * search view on an action_bar_color background.
 */
package com.lansatra.simbox.state

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.view.View.GONE
import android.widget.LinearLayout
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.view.activity.HomeActivity
import com.lansatra.simbox.view.custom.ToolBar

/**
 * des: 搜索状态
 *
 */
class SearchState(activity: HomeActivity?) : BaseState(activity) {

    override fun process() {
        StatusBarUtil.StatusBarLightModeWithColor(activity as Activity?, R.color.transparent);
        // The other states pass true here, but this one turns scan scroll off while searching.
        activity?.setScanScroll(false)
        activity?.findViewById<LinearLayout>(R.id.rlMsgDel)?.visibility=GONE
        activity?.findViewById<TextView>(R.id.tvDialingDel)?.visibility=GONE
        activity?.findViewById<ToolBar>(R.id.mToolBar)?.showSearchView()
        activity?.findViewById<LinearLayout>(R.id.baseView)?.setBackgroundColor(ContextCompat.getColor(SimboxApp.getInstance(),R.color.action_bar_color))
    }
}
