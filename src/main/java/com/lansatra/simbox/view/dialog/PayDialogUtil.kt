/*
 * Builds and shows four payment dialogs: a payment-method picker, two payment-success prompts and
 * a balance-payment confirmation. Each method inflates its layout into a Dialog and wires button
 * clicks to dismiss it, calling the optional listener first where one is given. It then sizes the
 * window to 90% of DialogUtil.SCREEN_WIDTH and shows the dialog. In the picker, PayView pairs an
 * option row with its radio button and method string. PayViewManager keeps these pairs so that
 * only one is selected, and the pay button reads that method back.
 */
package com.lansatra.simbox.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.business.payment.util.PayUtil
import com.lansatra.simbox.business.subscription.bean.response.GoodsVo
import com.lansatra.simbox.util.CurrencyUtil
import com.lansatra.simbox.util.DialogUtil

object PayDialogUtil {

    /**
     * 创建支付弹窗 支持余额支付，支付宝，微信的弹窗
     * @param isShowBalancePay 是否显示余额支付选项
     * @param showOther 是否显示其他的支付方式，如微信 支付宝 。
     */
    fun createPayDialog(isShowBalancePay:Boolean,showOther:Boolean, context: Context, listener: OnPayClickListener?):Dialog{
        // This runs before DialogUtil.SCREEN_WIDTH is read further down, so the width computed for
        // the window is based on the current screen parameters.
        DialogUtil.setScreenParams(SimboxApp.getInstance())
        val dialog = Dialog(context, R.style.Dialog)
        dialog.setContentView(R.layout.dialog_pay_method)
        val layoutPayBalance = dialog.findViewById<View>(R.id.layoutPayBalance)
        val layoutPayWeixin = dialog.findViewById<View>(R.id.layoutPayWeixin)
        val layoutPayAli = dialog.findViewById<View>(R.id.layoutPayAli)
        val rbBalance = dialog.findViewById<RadioButton>(R.id.rbBalance)
        val rbWeixin = dialog.findViewById<RadioButton>(R.id.rbWeixin)
        val rbAli = dialog.findViewById<RadioButton>(R.id.rbAli)
        val btPay = dialog.findViewById<Button>(R.id.btPay)
        val ivClose = dialog.findViewById<View>(R.id.ivClose)
        // The manager holds only the options added below, so rows hidden with GONE are never part
        // of the selection.
        val payViewManager = PayViewManager()
        if (isShowBalancePay){
            // When balance is offered it starts selected, and the other options are added with
            // isSelected false.
            payViewManager.addPayView(
                PayView(
                    layoutPayBalance,
                    rbBalance,
                    true,
                    "ACCOUNT_AMOUNT"
                )
            )
        }else{ //不显示余额支付
            layoutPayBalance.visibility = View.GONE
        }

        if (showOther) {
            // 判断是否安装了微信
            if (!PayUtil.isWeixinInstalled()) {
                layoutPayWeixin.visibility = View.GONE
                // With WeChat hidden, Alipay becomes the default whenever balance is absent. For
                // example, isShowBalancePay=false and showOther=true preselect "ALIPAY".
                payViewManager.addPayView(
                    PayView(
                        layoutPayAli, rbAli,
                        !isShowBalancePay,
                        "ALIPAY"
                    )
                )
            }else{
                // WeChat comes first and takes the default when balance is absent, so Alipay is
                // always added unselected here.
                payViewManager.addPayView(
                    PayView(
                        layoutPayWeixin,
                        rbWeixin,
                        !isShowBalancePay,
                        "WEIXIN"
                    )
                )
                payViewManager.addPayView(
                    PayView(
                        layoutPayAli,
                        rbAli,
                        false,
                        "ALIPAY"
                    )
                )
            }
        }else{ //不显示其他的支付方式
            // If both flags are false, no option is registered and getCurrentPay returns "".
            layoutPayWeixin.visibility = View.GONE
            layoutPayAli.visibility = View.GONE
        }
        ivClose.setOnClickListener{
            dialog.dismiss()
        }
        // Each row's click passes its own layout, and setCurrentPay matches that layout against
        // the stored PayViews to move the selection.
        layoutPayBalance.setOnClickListener {
            payViewManager.setCurrentPay(layoutPayBalance)
        }
        layoutPayWeixin.setOnClickListener { payViewManager.setCurrentPay(layoutPayWeixin) }
        layoutPayAli.setOnClickListener { payViewManager.setCurrentPay(layoutPayAli) }
        btPay.setOnClickListener {
            if (listener != null) {
                // The listener receives the method string before the dialog is dismissed, or "" if
                // nothing is selected.
                listener.onClick(payViewManager.getCurrentPay())
            }
            dialog.dismiss()
        }

        val dialogWindow = dialog.window!!
        val lp = dialogWindow.attributes
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        // For example, a SCREEN_WIDTH of 1080 gives a width of 972 px, and the height follows the
        // content.
        lp.width = (DialogUtil.SCREEN_WIDTH * 0.9).toInt()
        // Window alpha 0.9 makes the whole dialog slightly translucent.
        lp.alpha = 0.9f
        dialogWindow.attributes = lp
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        return dialog
    }

    /**
     * 余额支付成功 进行激活弹窗
     * @param cancelByTouch 是否可以点击弹窗外部关闭弹窗
     */
    fun showPaySuccessDialogToActivate(context: Context,cancelByTouch:Boolean,listener: OnPaySuccessListener?):Dialog{
        DialogUtil.setScreenParams(SimboxApp.getInstance())
        val dialog = Dialog(context, R.style.Dialog)
        dialog.setContentView(R.layout.dialog_pay_sucess)
        val btCancel = dialog.findViewById<Button>(R.id.btCancel)
        val btActive = dialog.findViewById<Button>(R.id.btActive)
        btCancel.setOnClickListener{
            dialog.dismiss()
        }
        btActive.setOnClickListener {
            listener?.onClick()
            dialog.dismiss()
        }
        // Returning true consumes the back-key press, so when cancelByTouch is false the back key
        // cannot close the dialog. When it is true, the lambda returns false and the default back
        // handling dismisses the dialog.
        dialog.setOnKeyListener { dialog, keyCode, event -> !cancelByTouch && keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN }
        val dialogWindow = dialog.window!!
        val lp = dialogWindow.attributes
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.width = (DialogUtil.SCREEN_WIDTH * 0.9).toInt()
        lp.alpha = 0.9f
        dialogWindow.attributes = lp
        dialog.setCanceledOnTouchOutside(cancelByTouch)
        dialog.show()
        return dialog
    }

    /**
     * 余额支付成功，不进行激活的弹窗
     */
    fun createPaySuccessNotToActiveDialog(context: Context,cancelByTouch:Boolean):Dialog{
        DialogUtil.setScreenParams(SimboxApp.getInstance())
        val dialog = Dialog(context, R.style.Dialog)
        dialog.setContentView(R.layout.dialog_pay_sucess_not_active)
        val btCancel = dialog.findViewById<Button>(R.id.btCancel)
        val btActive = dialog.findViewById<Button>(R.id.btActive)
        val btPay = dialog.findViewById<Button>(R.id.btPay)
        // All three buttons in this layout only dismiss the dialog, and no listener is involved.
        btPay.setOnClickListener { dialog.dismiss() }
        btCancel.setOnClickListener{
            dialog.dismiss()
        }
        btActive.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setOnKeyListener { dialog, keyCode, event -> !cancelByTouch && keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN }
        val dialogWindow = dialog.window!!
        val lp = dialogWindow.attributes
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.width = (DialogUtil.SCREEN_WIDTH * 0.9).toInt()
        lp.alpha = 0.9f
        dialogWindow.attributes = lp
        dialog.setCanceledOnTouchOutside(cancelByTouch)
        dialog.show()
        return dialog
    }


    /**
     * 当前可用余额进行流量包支付的确认对话框
     */
    fun createBalancePayConfirmDialog(context:Context,goodsVo:GoodsVo,listener: OnPayConfirmListener?):Dialog{
        DialogUtil.setScreenParams(SimboxApp.getInstance())
        val dialog = Dialog(context, R.style.Dialog)
        dialog.setContentView(R.layout.dialog_balance_pay_confirm)
        val tvPriceSymbol = dialog.findViewById<TextView>(R.id.tvPriceSymbol)
        val tvPrice = dialog.findViewById<TextView>(R.id.tvPrice)
        val btPay = dialog.findViewById<Button>(R.id.btPay)
        tvPriceSymbol.text = CurrencyUtil.getSymbol(goodsVo.currencyType)
        // The price is divided by 100 as a Double. For example, a goodsPrice of 1999 shows "19.99"
        // and 1000 shows "10.0".
        tvPrice.text = goodsVo.goodsPrice?.let { it.toDouble()/100 }.toString()
        btPay.setOnClickListener {
            listener?.onClick()
            dialog.dismiss()
        }
        val dialogWindow = dialog.window!!
        val lp = dialogWindow.attributes
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.width = (DialogUtil.SCREEN_WIDTH * 0.9).toInt()
        lp.alpha = 0.9f
        dialogWindow.attributes = lp
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        return dialog
    }


    /**
     * Keeps the registered payment options in insertion order and enforces a single selection
     * across them through setCurrentPay.
     */
    internal class PayViewManager {
        private var payViews = ArrayList<PayView>()
        /**
         * Returns the method of the first PayView whose isSelected is true, or "" when none is
         * selected.
         */
        fun getCurrentPay():String?{
            for (payView:PayView in payViews){
                if (payView.isSelected){
                    return payView.payMethod
                }
            }
            return ""
        }

        /**
         * A null argument is ignored, and the same instance is never stored twice.
         */
        fun addPayView(payView: PayView?){
            if (payView == null){
                return
            }
            // The first PayView is added here. The contains check below then finds it and returns,
            // so it is not added a second time.
            if (payViews.isEmpty()){
                payViews.add(payView)
            }
            // PayView does not override equals, so contains matches only the same instance. A new
            // PayView with identical fields is still added.
            if (payViews.contains(payView)){
                if (!payViews.isEmpty()){
                    return
                }
            }
            payViews.add(payView)
        }

        /**
         * Checks the radio button of the PayView whose layout is the given view and unchecks all
         * the others. If no layout matches, every option ends up unselected.
         */
        fun setCurrentPay(layout: View){
            for (payView:PayView in payViews){
                if (payView.layout == layout){
                    payView.radioButton!!.isChecked = true
                    payView.isSelected = true
                }else{
                    payView.radioButton!!.isChecked = false
                    payView.isSelected = false
                }
            }
        }
    }

    /**
     * The init block copies isSelected onto the radio button at construction, so radioButton must
     * not be null or this throws.
     */
    class PayView(var layout:View?, var radioButton:RadioButton?, var isSelected:Boolean, var payMethod:String?){
        init {
            radioButton!!.isChecked = isSelected
        }
    }


    /**
     * Receives the chosen method string, such as "ACCOUNT_AMOUNT", "WEIXIN" or "ALIPAY", or ""
     * when nothing is selected.
     */
    interface OnPayClickListener {
        fun onClick(payMethod: String?)
    }

    interface OnPayConfirmListener {
        fun onClick()
    }

    interface OnPaySuccessListener{
        fun onClick()
    }

}
