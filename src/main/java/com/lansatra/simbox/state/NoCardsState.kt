/*
 * Repaints the home screen for the state with no cards. process() takes the HomeActivity held by
 * BaseState and hides the message and dialing delete bars. It shows the toolbar's action bar on a
 * blue background with the tab strip hidden. It then chooses the toolbar's title and icons by the
 * activity's lastPosition.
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
 * des: 无卡状态
 *
 */
class NoCardsState(activity: HomeActivity?) : BaseState(activity) {

    override fun process() {
        StatusBarUtil.transparencyBar(activity as Activity?)
        // This and the later steps use safe calls on the activity and on each view it looks up, so
        // a null activity or a missing view id just skips that step.
        activity?.setScanScroll(true)
        activity?.findViewById<LinearLayout>(R.id.rlMsgDel)?.visibility=GONE
        activity?.findViewById<TextView>(R.id.tvDialingDel)?.visibility=GONE
        activity?.findViewById<ToolBar>(R.id.mToolBar)?.showActionBar()

        activity?.findViewById<LinearLayout>(R.id.baseView)?.setBackgroundColor(ContextCompat.getColor(SimboxApp.getInstance(), R.color.blue_text_color))
        activity?.findViewById<ToolBar>(R.id.mToolBar)?.setBackGround(ContextCompat.getColor(SimboxApp.getInstance(), R.color.blue_text_color))
        activity?.findViewById<ToolBar>(R.id.mToolBar)?.tabStrip?.visibility = GONE

        // Only lastPosition 3 takes this branch, which hides right icon one and the left title and
        // puts the personal setting image on icon two. Any other value, null included, goes to the
        // else branch, which shows the empty_sims title in white.
        if(activity?.lastPosition == 3) {
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.findViewById<ImageView>(R.id.rightImageOne)?.visibility = GONE
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.leftTile?.visibility = GONE
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.rightImageTwo?.setImageResource(R.mipmap.personal_setting)
        }else{
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.findViewById<ImageView>(R.id.rightImageOne)?.visibility = VISIBLE
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.showLeftTitle(R.string.empty_sims)
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.leftTile?.setTextColor(ContextCompat.getColor(SimboxApp.getInstance(), R.color.white))
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.rightImageTwo?.setImageResource(R.mipmap.card_status_change)
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.rightImageOne?.setImageResource(R.drawable.ic_toolbar_setting)
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.rightImageOne?.visibility = GONE

        }
    }
}
