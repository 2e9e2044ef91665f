/*
 * Draws a fixed-size floating call button: a white rounded card with a divider-coloured border, a
 * bitmap centred horizontally in its upper area, and a text label centred in the strip below that
 * bitmap. Sizes, paints and rectangles are computed once in init from FloatManager dimensions, and
 * onDraw reuses them on every pass. setText swaps the label and triggers a redraw.
 */
package com.lansatra.simbox.view.custom.floatcall

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.lansatra.simbox.R
import com.lansatra.simbox.util.dip2px
import com.lansatra.simbox.util.sp2px

/**
 * @description 显示浮窗通话界面的类
 */
class FloatCallButton(val mContext: Context, attrs: AttributeSet?, defStyleAttr: Int) : View(mContext, attrs, defStyleAttr) {

    private var bitmap: Bitmap?
    private val textPaint = Paint()
    private val bgPaint = Paint()

    private var text = "正在通话"
    private var textSize = 12f
    private val textRect = Rect()
    private val srcRect = Rect()
    private val dstRect = Rect()
    private val bgRectF = RectF()

    /**
     * Pixel size taken from FloatManager's dp constants; onMeasure reports these and ignores the
     * parent's measure specs.
     */
    private var mWidth = 0
    private var mHeight = 0

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null)

    init {
        mWidth = context.dip2px(FloatManager.FLOAT_CALL_BUTTON_WIDTH)
        mHeight = context.dip2px(FloatManager.FLOAT_CALL_BUTTON_HEIGHT)
        bgPaint.isAntiAlias = true
        bgPaint.isDither = true
        // Half-dp stroke width, used for the border drawn in onDraw.
        bgPaint.strokeWidth = context.dip2px(.5f).toFloat()
        bgPaint.color = ContextCompat.getColor(context, R.color.action_bar_color)
        textSize = context.sp2px(textSize).toFloat()
        textPaint.isAntiAlias = true
        textPaint.isDither = true
        textPaint.color = ContextCompat.getColor(context, R.color.blue_text_color)
        textPaint.textSize = textSize
        textPaint.getTextBounds(text, 0, text.length, textRect)
        bitmap = BitmapFactory.decodeResource(resources, R.mipmap.float_call_button)
        srcRect.left = 0
        srcRect.top = 0
        srcRect.bottom = bitmap?.height!!
        srcRect.right = bitmap?.width!!
        dstRect.left = (mWidth - bitmap?.width!!) / 2
        // The bitmap is centred vertically in the height minus 20dp kept for the label; for
        // example, height 120px, 20dp as 40px and bitmap 50px give top (120 - 40 - 50) / 2 = 15.
        dstRect.top = (mHeight - context.dip2px(20f) - bitmap?.height!!) / 2
        dstRect.right = dstRect.left + bitmap?.width!!
        dstRect.bottom = dstRect.top + bitmap?.height!!

        // Inset by the stroke width so the border stroke stays inside the view's bounds.
        bgRectF.left = context.dip2px(.5f).toFloat()
        bgRectF.top = context.dip2px(.5f).toFloat()
        bgRectF.right = mWidth - context.dip2px(.5f).toFloat()
        bgRectF.bottom = mHeight - context.dip2px(.5f).toFloat()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(mWidth, mHeight)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // Fill comes first and the stroke second, so the border is painted over the card's edge.
        bgPaint.style = Paint.Style.FILL
        bgPaint.color = ContextCompat.getColor(context, R.color.white)
        canvas?.drawRoundRect(bgRectF, 10f, 10f, bgPaint)

        bgPaint.style = Paint.Style.STROKE
        bgPaint.color = ContextCompat.getColor(context, R.color.divider_color)
        canvas?.drawRoundRect(bgRectF, 10f, 10f, bgPaint)

        canvas?.drawBitmap(bitmap, srcRect, dstRect, null)

        // Measured again on each draw so text set through setText is centred by its own width.
        textPaint.getTextBounds(text, 0, text.length, textRect)
        val x = mWidth / 2f - textRect.width() / 2f
        val fontMetrics = textPaint.fontMetrics
        val bottom = dstRect.bottom
        // The baseline centres the glyphs on the midpoint between the bitmap bottom and the view
        // bottom; bottom 65 and height 120 give 185 / 2 = 92 by integer division, and ascent -14
        // with descent 4 adds 5, so y is 97.
        val y = (bottom + mHeight) / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2
        canvas?.drawText(text, x, y, textPaint)
    }

    fun setText(text: String) {
        this.text = text
        invalidate()
    }
}
