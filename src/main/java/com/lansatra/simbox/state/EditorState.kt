/*
 * Lays out the home screen for multi-select. It sets a light status bar, stops scan scrolling,
 * shows the delete bar of the current tab, switches the tool bar to edit mode with a select-all
 * title and recolours the base view. Each view step goes through the nullable activity, so with no
 * activity those steps do nothing.
 */
package com.lansatra.simbox.state

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.LinearLayout
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.view.activity.HomeActivity
import com.lansatra.simbox.view.custom.ToolBar

/**
 * des: 编辑状态, multi-select on the dialing (0) or message (2) tab: the tool bar shows its edit
 * view and the tab's delete bar replaces the tab buttons.
 *
 */
class EditorState(activity: HomeActivity?) : BaseState(activity) {

    override fun process() {
        StatusBarUtil.StatusBarLightModeWithColor(activity as Activity?, R.color.transparent)
        activity?.setScanScroll(false)
        // A lastPosition of 2 shows the message delete bar and hides the dialing one, and 0 does
        // the reverse. Any other tab hides both.
        activity?.findViewById<LinearLayout>(R.id.rlMsgDel)?.visibility = if (activity?.lastPosition == 2) VISIBLE else GONE
        activity?.findViewById<TextView>(R.id.tvDialingDel)?.visibility = if (activity?.lastPosition == 0) VISIBLE else GONE
        activity?.findViewById<ToolBar>(R.id.mToolBar)?.showEditView()
        activity?.findViewById<ToolBar>(R.id.mToolBar)?.setRightEditTitle(R.string.message_checked_all)
        activity?.findViewById<LinearLayout>(R.id.baseView)?.setBackgroundColor(ContextCompat.getColor(SimboxApp.getInstance(), R.color.action_bar_color))
    }
}
