/*
 * Repaints the home screen for the offline state. process() shows the action bar and hides icon
 * one and the left title first. It then colors the base view and the toolbar by lastPosition: blue
 * when it is 3 and grey for any other value.
 */
package com.lansatra.simbox.state

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.view.activity.HomeActivity
import com.lansatra.simbox.view.custom.ToolBar

/**
 * des: 机卡离线
 *
 */
class OffLineState(activity: HomeActivity?) : BaseState(activity) {
    override fun process() {
        StatusBarUtil.transparencyBar(activity as Activity?)
        // Scan scroll is turned on here, as in the normal and no-card states. Only SearchState
        // turns it off.
        activity?.setScanScroll(true)
        activity?.findViewById<LinearLayout>(R.id.rlMsgDel)?.visibility=GONE
        activity?.findViewById<TextView>(R.id.tvDialingDel)?.visibility=GONE
        activity?.findViewById<ToolBar>(R.id.mToolBar)?.showActionBar()
        // Icon one and the left title start hidden in both branches, and only the else branch
        // turns icon one back on.
        activity?.findViewById<ToolBar>(R.id.mToolBar)?.findViewById<ImageView>(R.id.rightImageOne)?.visibility = GONE
        activity?.findViewById<ToolBar>(R.id.mToolBar)?.leftTile?.visibility = GONE
        if(activity?.lastPosition == 3) {
            activity?.findViewById<LinearLayout>(R.id.baseView)?.setBackgroundColor(ContextCompat.getColor(SimboxApp.getInstance(), R.color.blue_text_color))
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.setBackGround(ContextCompat.getColor(SimboxApp.getInstance(), R.color.blue_text_color))
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.tabStrip?.visibility = GONE
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.rightImageTwo?.setImageResource(R.mipmap.personal_setting)
        }else{
            activity?.findViewById<LinearLayout>(R.id.baseView)?.setBackgroundColor(ContextCompat.getColor(SimboxApp.getInstance(), R.color.action_bar_grey))
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.setBackGround(ContextCompat.getColor(SimboxApp.getInstance(), R.color.action_bar_grey))
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.tabStrip?.visibility = VISIBLE
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.findViewById<ImageView>(R.id.rightImageOne)?.visibility = VISIBLE
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.rightImageTwo?.setImageResource(R.mipmap.card_status_change)
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.rightImageOne?.setImageResource(R.drawable.ic_toolbar_setting)
        }
    }

}
