/*
 * Repaints the home screen for the normal state. process() shows the toolbar's action bar on a
 * blue background, the same way the no-card state does. It then sets the tab strip, the left title
 * and the two right icons according to the activity's lastPosition.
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
 * des: 正常状态
 *
 */
class NormalState(activity: HomeActivity?) : BaseState(activity) {

    override fun process() {
        StatusBarUtil.transparencyBar(activity as Activity?)
        activity?.setScanScroll(true)
        activity?.findViewById<LinearLayout>(R.id.rlMsgDel)?.visibility=GONE
        activity?.findViewById<TextView>(R.id.tvDialingDel)?.visibility=GONE
        activity?.findViewById<ToolBar>(R.id.mToolBar)?.showActionBar()

        activity?.findViewById<LinearLayout>(R.id.baseView)?.setBackgroundColor(ContextCompat.getColor(SimboxApp.getInstance(), R.color.blue_text_color))
        activity?.findViewById<ToolBar>(R.id.mToolBar)?.setBackGround(ContextCompat.getColor(SimboxApp.getInstance(), R.color.blue_text_color))

        // lastPosition 3 hides the tab strip, the left title and right icon one, and puts the
        // personal setting image on icon two. Any other value shows the tab strip and icon one
        // instead.
        if(activity?.lastPosition == 3) {
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.tabStrip?.visibility = GONE
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.findViewById<ImageView>(R.id.rightImageOne)?.visibility = GONE
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.leftTile?.visibility = GONE
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.rightImageTwo?.setImageResource(R.mipmap.personal_setting)
        }else{
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.tabStrip?.visibility = VISIBLE
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.rightImageTwo?.setImageResource(R.mipmap.card_status_change)
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.leftTile?.visibility = GONE
            activity?.findViewById<ToolBar>(R.id.mToolBar)?.findViewById<ImageView>(R.id.rightImageOne)?.visibility =VISIBLE
            // Only 0, 1 and 2 set the search icon. For any other value, null included, icon one
            // keeps the image it already had but stays visible from the line above. Example:
            // lastPosition 1 gives a visible tab strip, the card_status_change image on icon two,
            // no left title and a visible white search icon.
            when (activity?.lastPosition) {
                0 -> {
                    activity?.findViewById<ToolBar>(R.id.mToolBar)?.findViewById<ImageView>(R.id.rightImageOne)?.setImageResource(R.mipmap.search_white)
                    activity?.findViewById<ToolBar>(R.id.mToolBar)?.findViewById<ImageView>(R.id.rightImageOne)?.visibility =VISIBLE
                }
                1 -> activity?.findViewById<ToolBar>(R.id.mToolBar)?.findViewById<ImageView>(R.id.rightImageOne)?.setImageResource(R.mipmap.search_white)
                2 -> {
                    activity?.findViewById<ToolBar>(R.id.mToolBar)?.findViewById<ImageView>(R.id.rightImageOne)?.setImageResource(R.mipmap.search_white)
                    activity?.findViewById<ToolBar>(R.id.mToolBar)?.findViewById<ImageView>(R.id.rightImageOne)?.visibility =VISIBLE
                }
            }
        }
    }
}
