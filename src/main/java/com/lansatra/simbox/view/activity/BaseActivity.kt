/*
 * onCreate builds every screen the same way: it sets the base layout, hides the tool bar when
 * needToolBar() is false and inflates the subclass layout into the stub. Then initViewBefore and
 * initView run, so both can find views of the subclass layout. The loading dialog and the status
 * view helper are created on demand, and the dialog is dismissed in onDestroy.
 */
package com.lansatra.simbox.view.activity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewStub

import com.lansatra.simbox.R
import com.lansatra.simbox.util.DialogUtil
import com.lansatra.simbox.util.statusview.VaryViewHelper
import com.lansatra.simbox.view.custom.ToolBar

/**
 * Root of every screen: inflates activity_base (tool bar and a ViewStub) and puts the subclass
 * layout from tellMeLayout() into the stub, as BaseFragment does with fragment_base.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * These are public fields, so Java code reads them directly; getMActivity and getMContext give
     * getter-style access.
     */
    @JvmField
    var mActivity: BaseActivity = this
    @JvmField
    var mContext: Context = this
    lateinit var mToolBar: ToolBar
    private var viewHelper: VaryViewHelper? = null
    private var loadingDialog: Dialog? = null

    abstract fun tellMeLayout(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    open fun initViewBefore(savedInstanceState: Bundle?) {}

    open fun needToolBar(): Boolean = true

    open fun fitsSystemWindows(): Boolean = true

    /**
     * Whether ActivityStackManager keeps this screen among the app's current activities.
     */
    open fun needAddToStack(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        findViewById<View>(R.id.baseView).fitsSystemWindows = fitsSystemWindows()
        mToolBar = findViewById(R.id.mToolBar)
        if (!needToolBar()) {
            mToolBar.visibility = View.GONE
        }
        // A layout id of 0 leaves the stub empty, so the screen shows only the base layout.
        if (tellMeLayout() != 0) {
            val vs: ViewStub = findViewById(R.id.contentView)
            vs.layoutResource = tellMeLayout()
            vs.inflate()
        }
        initViewBefore(savedInstanceState)
        initView(savedInstanceState)
    }

    fun getMActivity(): BaseActivity = mActivity

    fun getMContext(): Context = mContext

    /**
     * Renamed for Java because the property's default getter would clash with the
     * getVaryViewHelper function.
     */
    @get:JvmName("varyViewHelperOrNull")
    val varyViewHelper: VaryViewHelper?
        get() = getVaryViewHelper()

    /**
     * Creates the helper on first use and routes its retry clicks to onRetry, which subclasses
     * override.
     */
    fun getVaryViewHelper(): VaryViewHelper? {
        if (viewHelper == null) {
            viewHelper = VaryViewHelper(this)
            viewHelper?.setOnRetryClickListener(object : VaryViewHelper.OnRetryClickListener {
                override fun onRetryClick() {
                    onRetry()
                }
            })
        }
        return viewHelper
    }

    open fun onRetry() {}

    /**
     * Shows one loading dialog; preventTouchEvents keeps a touch outside from closing it and
     * loadingIsCancel lets the back key close it.
     */
    fun showLoading(preventTouchEvents: Boolean = true, loadingIsCancel: Boolean = true) {
        // No dialog is made for a screen that is already finishing.
        if (isFinishing) {
            return
        }
        // Any earlier dialog is dismissed first, so at most one is held.
        loadingDialog?.dismiss()
        loadingDialog = DialogUtil.createLoadingDialog(this, "", !preventTouchEvents, loadingIsCancel)
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    override fun onDestroy() {
        // Dismissing before destruction keeps the dialog from outliving its window.
        hideLoading()
        super.onDestroy()
    }
}
