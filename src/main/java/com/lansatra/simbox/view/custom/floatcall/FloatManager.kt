/*
 * Shows a draggable call button in a system overlay window, keeps it inside screen margins while
 * it is dragged, slides it to the nearer side edge after a drag, and opens CallActivity on a tap.
 * The public showFloatCallButton removes any existing button, keeps the context weakly, builds the
 * view with a touch listener, then the private overload computes borders and adds the view through
 * WindowManager. The listener, the animator, setText and hideFloatCallButton all share the
 * object's fields, so setText has no effect until a button is shown.
 */
package com.lansatra.simbox.view.custom.floatcall

import android.animation.ValueAnimator
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ViewUtil
import com.lansatra.simbox.util.dip2px
import com.lansatra.simbox.util.getScreenHeight
import com.lansatra.simbox.util.getScreenWidth
import com.lansatra.simbox.view.activity.CallActivity
import java.lang.ref.WeakReference

object FloatManager {

    private var callButtonWidth = 0
    private var callButtonHeight = 0
    private var windowManager: WindowManager? = null
    private var params: WindowManager.LayoutParams? = null
    private var floatCallButton: FloatCallButton? = null
    private var context: WeakReference<Context>? = null
    private var mTouchSlop = 0

    fun showFloatCallButton(context: Context, floatText: String? = null) {
        Timber.d("showFloatCallButton 1111 $floatCallButton")
        // Removing first means a second call replaces the button instead of stacking another
        // overlay window.
        hideFloatCallButton()
        this.context = WeakReference(context)
        val configuration = ViewConfiguration.get(context)
        // Scaled touch slop is the distance threshold isDrag uses to tell a drag from a tap.
        mTouchSlop = configuration.scaledTouchSlop
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        floatCallButton = FloatCallButton(context);
        Timber.d("showFloatCallButton 222 $floatCallButton")
        floatText?.let { floatCallButton?.setText(floatText) }
        floatCallButton?.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // The listener returns true only for an UP or CANCEL that ends a drag; DOWN, MOVE
                // and taps return false.
                var dragged = false
                when (event.getAction()) {
                    MotionEvent.ACTION_DOWN -> {
                        // downX/downY hold the last pointer position for per-move deltas;
                        // firstDownX/firstDownY keep the press origin for the total distance.
                        downX = event.rawX
                        downY = event.rawY
                        firstDownX = event.rawX;
                        firstDownY = event.rawY;
                    }

                    MotionEvent.ACTION_MOVE -> {
                        val rawX = event.rawX
                        val rawY = event.rawY
                        val offsetX = rawX - downX
                        val offsetY = rawY - downY
                        // Each move adds only the change since the previous event; for example, if
                        // rawX goes from 500 to 512, params.x grows by 12 and is then clamped to
                        // minLeft..maxRight.
                        params!!.x += offsetX.toInt()
                        params!!.y += offsetY.toInt()
                        if (params!!.x < minLeft) params!!.x = minLeft
                        else if (params!!.x > maxRight) params!!.x = maxRight
                        if (params!!.y < minHeight) params!!.y = minHeight
                        else if (params!!.y > maxHeight) params!!.y = maxHeight
                        if (floatCallButton != null) {
                            windowManager?.updateViewLayout(floatCallButton, params)
                        }
                        // Resetting the reference point keeps the next move from adding this delta
                        // again.
                        downX = rawX
                        downY = rawY
                    }

                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        var rawX = event.rawX.toInt();
                        var rawY = event.rawY.toInt();
                        // Total displacement from the press point decides the gesture; a 3 px by 4
                        // px move gives a distance of 5, which counts as a drag only when the slop
                        // is below 5.
                        val drag = isDrag(rawX - firstDownX, rawY - firstDownY)
                        dragged = drag
                        if (dragged) {
                            transitionAnim()
                        } else {
                            // 通话界面
                            val intent = Intent(context, CallActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            try {
                                // If sending the PendingIntent throws, the activity is started
                                // from the application instance instead.
                                PendingIntent.getActivity(context, 0, intent, 0).send()
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                                SimboxApp.getInstance().startActivity(intent)
                            }
                        }
                    }

                    else -> {}
                }
                return dragged
            }
        });
        showFloatCallButton()
    }


    /**
     * Can be called when nothing is shown; removeViewImmediate detaches the view synchronously
     * before the reference is dropped.
     */
    fun hideFloatCallButton() {
        // windowManager不为空则移除悬浮窗
        Timber.d("hideFloatCallButton $windowManager      $floatCallButton")
        if (floatCallButton != null) {
            windowManager?.run {
                removeViewImmediate(floatCallButton)
            }
            floatCallButton = null
        }
        context?.clear()
        context = null
    }

    private var downX = 0f
    private var downY = 0f
    private var firstDownX = 0f
    private var firstDownY = 0f

    /**
     * 创建悬浮窗
     */
    private fun showFloatCallButton() {
        initBorder()

        // 创建一个LayoutParams对象
        params = WindowManager.LayoutParams()
        // 调整悬浮窗显示的宽高
        params?.width = callButtonWidth
        params?.height = callButtonHeight

        params?.gravity = Gravity.START or Gravity.TOP
        // The button first appears at the right border, 86 dp below the top.
        params?.x = maxRight
        params?.y = dip2px(context!!.get()!!, 86f)

        //设置悬浮view的类型
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Build.MODEL.equals("Redmi Note 4X")) {
                    params?.type = WindowManager.LayoutParams.TYPE_PHONE
                } else {
                    params?.type = WindowManager.LayoutParams.TYPE_TOAST
                }
            } else {
                params?.type = WindowManager.LayoutParams.TYPE_PHONE
            }
        } else {
            // Android 8.0 及以上使用 TYPE_APPLICATION_OVERLAY
            params?.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }

        // NOT_TOUCH_MODAL lets touches outside the button reach windows behind it, and
        // NOT_FOCUSABLE keeps key input away from the overlay.
        params?.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        params?.format = PixelFormat.RGBA_8888

        if (windowManager != null) {
            windowManager!!.addView(floatCallButton, params)
        }
        Timber.d("showFloatCallButton addView $windowManager      $floatCallButton")
    }

    private var minLeft = 0
    private var maxRight = 0
    private var minHeight = 0
    private var maxHeight = 0

    /**
     * 设置边界
     */
    private fun initBorder() {
        // Requires a live context, so this must run only after showFloatCallButton has stored one;
        // a null or collected reference throws.
        val context = context!!.get()!!
        callButtonWidth = dip2px(context, FLOAT_CALL_BUTTON_WIDTH)
        callButtonHeight = dip2px(context, FLOAT_CALL_BUTTON_HEIGHT)
        minLeft = dip2px(context, 10f)
        // For example, at density 3 on a 1080 px wide screen, the 70 dp button is 210 px and the
        // margin is 30 px, giving maxRight = 840.
        maxRight = getScreenWidth(context) - callButtonWidth-dip2px(context, 10f)
        minHeight = 0

        //状态栏高度， title高度，所以为0
        maxHeight = getScreenHeight(context) - callButtonHeight-dip2px(context, 10f)
        // The system UI height is removed so the button cannot be dragged under the bars.
        maxHeight -= ViewUtil.getSystemUiHeightForPx(context)
    }


    /**
     * 判断当前悬浮框是否再在左边
     */
    private fun isOffsetLeft(rawX: Float): Boolean {
        var context = context?.get()
        if (context != null) {
            val center = getScreenWidth(context) / 2f
            // The argument is the button's left edge, so half its width is added to compare its
            // centre; with x = 300 and width 210, 405 < 540 means left. The half-width uses
            // integer division.
            return rawX + callButtonWidth / 2 < center
        }
        return false
    }

    /**
     * 判断是否属于拖动
     */
    private fun isDrag(offsetX: Float, offsetY: Float): Boolean {
        // The Euclidean distance must strictly exceed the slop.
        return Math.sqrt((offsetX * offsetX + offsetY * offsetY).toDouble()) > mTouchSlop
    }

    /**
     * 悬浮框靠边
     */
    private fun transitionAnim() {

        // 如果悬浮框已经靠边中，则不需要处理
        val x = params!!.x
        // A button already resting on either border needs no animation.
        if (x == minLeft) {
            return
        }
        if (x == maxRight) {
            return
        }
        val isLeft = isOffsetLeft(x.toFloat())
        val start = x
        val end = if (isLeft) minLeft else maxRight
        val va = ValueAnimator.ofInt(start, end)
        va.duration = 300
        va.addUpdateListener { animation ->
            if (floatCallButton == null) {
                return@addUpdateListener
            }
            val x1 = animation.animatedValue as Int
            params?.x = x1
            windowManager?.updateViewLayout(floatCallButton, params)
        }
        va.start()
    }
    /**
     * Null text is ignored.
     */
    fun setText(text: String?) {
        floatCallButton ?: return
        text?.let {
            floatCallButton?.setText(text)
        }
    }


    /**
     * Sizes are in dp and are converted to pixels in initBorder.
     */
    val FLOAT_CALL_BUTTON_WIDTH = 70f
    val FLOAT_CALL_BUTTON_HEIGHT = 85f
}
