/*
 * Wraps the inflated action_bar layout so screens can switch on its parts one at a time: side
 * images, titles, a left check box with a turning triangle, and a spinning connecting indicator.
 * Each method looks up its child view by id on every call. The triangle and the connecting image
 * each keep a running angle, so every rotate animation starts where the previous one ended.
 */
package com.lansatra.simbox.view.custom

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.annotation.StringRes
import android.support.design.widget.TabLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lansatra.simbox.R

/**
 * Custom ActionBar.
 */

class ActionBar @JvmOverloads constructor(val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(mContext, attrs, defStyleAttr) {

    /**
     * Inflating with attachToRoot true makes the layout's views children of this bar, which is
     * what lets the findViewById calls below find them.
     */
    init {
        LayoutInflater.from(mContext).inflate(R.layout.action_bar, this, true)
    }

    /**
     * A resImgId of 0 keeps the image the layout already gives leftImage, and each call replaces
     * the earlier listener; the two right image methods follow the same pattern.
     */
    fun showLeftImage(resImgId: Int = 0, onClickListener: OnClickListener) {
        findViewById<ImageView>(R.id.leftImage).visibility = View.VISIBLE
        if (resImgId != 0) {
            findViewById<ImageView>(R.id.leftImage).setImageResource(resImgId)
        }
        findViewById<ImageView>(R.id.leftImage).setOnClickListener(onClickListener)
    }

    fun showRightImageOne(resImgId: Int = 0, onClickListener: OnClickListener) {
        findViewById<ImageView>(R.id.rightImageOne).visibility = View.VISIBLE
        if (resImgId != 0) {
            findViewById<ImageView>(R.id.rightImageOne).setImageResource(resImgId)
        }
        findViewById<ImageView>(R.id.rightImageOne).setOnClickListener(onClickListener)
    }

    fun showRightImageTwo(resImgId: Int = 0, onClickListener: OnClickListener) {
        findViewById<ImageView>(R.id.rightImageTwo).visibility = View.VISIBLE
        if (resImgId != 0) {
            findViewById<ImageView>(R.id.rightImageTwo).setImageResource(resImgId)
        }
        findViewById<ImageView>(R.id.rightImageTwo).setOnClickListener(onClickListener)
    }

    /**
     * An id of 0 is ignored, so the title's text and visibility stay as they were.
     */
    fun setTitle(@StringRes resId: Int) {
        if (resId != 0) {
            val title = resources.getString(resId)
            setTitle(title)
        }
    }

    fun setTitle(text: String) {
        findViewById<TextView>(R.id.title).text = text
        findViewById<TextView>(R.id.title).visibility = View.VISIBLE
    }

    fun onTitleClick(onClickListener: OnClickListener) {
        findViewById<TextView>(R.id.title).setOnClickListener(onClickListener)
    }

    fun showLeftTitle(@StringRes resId: Int, onClickListener: OnClickListener? = null) {
        findViewById<TextView>(R.id.leftTitle).setText(resId)
        findViewById<TextView>(R.id.leftTitle).visibility = View.VISIBLE
        findViewById<TextView>(R.id.leftTitle).setOnClickListener(onClickListener)
    }

    fun hidenLeftTitle() {
        findViewById<TextView>(R.id.leftTitle).visibility = View.GONE
    }

    fun showRightTitle(@StringRes resId: Int, onClickListener: OnClickListener? = null) {
        findViewById<TextView>(R.id.rightTitle).setText(resId)
        findViewById<TextView>(R.id.rightTitle).visibility = View.VISIBLE
        findViewById<TextView>(R.id.rightTitle).setOnClickListener(onClickListener)
    }

    /**
     * The caller's listener is wrapped so the triangle turns first on every toggle and the
     * listener then gets the new state.
     */
    fun showLeftCheck(@StringRes resId: Int, onCheckedChangeListener: CompoundButton.OnCheckedChangeListener) {
        findViewById<LinearLayout>(R.id.leftCheckLayout).visibility = View.VISIBLE
        findViewById<CheckBox>(R.id.leftCheckBox).setText(resId)
        findViewById<CheckBox>(R.id.leftCheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
            rotateTriangle()
            onCheckedChangeListener.onCheckedChanged(buttonView, isChecked)
        }
    }

    /**
     * Running angle of the triangle: each toggle animates from it to 180 more, e.g. 0 to 180 and
     * then 180 to 360.
     */
    var degrees = 0f
    private fun rotateTriangle() {
        RotateAnimation(degrees, 180 + degrees, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 100
            // fillAfter keeps the final angle on screen, since a view animation does not change
            // the view's own rotation.
            fillAfter = true
            findViewById<ImageView>(R.id.triangle).startAnimation(this)
        }
        degrees += 180
    }

    /**
     * Main-looper handler, so the repeating runnable touches the connect image on the UI thread.
     */
    private val objHandler = Handler(Looper.getMainLooper())
    fun showConnecting() {
        connectingDegree = 0f
        findViewById<LinearLayout>(R.id.connectLayout).visibility = View.VISIBLE
        objHandler.post(connectRunnable)
    }

    private val connectRunnable = object :Runnable{
       override fun run() {
           // Re-posting before the animation starts keeps the loop running every 150 ms until
           // hideConnecting removes it; at 36 degrees a step, ten steps (1.5 s) make a full turn.
           objHandler.postDelayed(this, 150)
           findViewById<ImageView>(R.id.connectImage).startAnimation(getRotate())
       }
   }

    private var connectingDegree = 0f
    /**
     * Each call advances connectingDegree by 36, so the next call continues where this one ended;
     * the return inside apply leaves getRotate itself.
     */
    private fun getRotate(): Animation {
        RotateAnimation(connectingDegree, 36 + connectingDegree, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f).apply {
            fillAfter = true
            connectingDegree += 36
            return this
        }
    }

    fun hideConnecting() {
        // Removing the callback stops the loop, and clearAnimation then drops the kept rotation so
        // the image goes back to its original angle.
        objHandler.removeCallbacks(connectRunnable)
        findViewById<ImageView>(R.id.connectImage).clearAnimation()

        findViewById<LinearLayout>(R.id.connectLayout).visibility = View.GONE
    }

    fun hiddenDivider() {
        findViewById<View>(R.id.actionBarDivider).visibility = View.GONE
    }

    fun getTabStrip() = findViewById<TabLayout>(R.id.tabs)

    fun hideLeftImage() {
        findViewById<ImageView>(R.id.leftImage).visibility = View.GONE
    }

    /**
     * Only restores visibility; the image and listener from an earlier showLeftImage call stay.
     */
    fun showLeftImage() {
        findViewById<ImageView>(R.id.leftImage).visibility = View.VISIBLE
    }
}
