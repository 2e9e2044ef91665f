/*
 * Base activity that builds its presenter by reflection from getPresenterClass, binds itself to it
 * as the view, then relays each lifecycle callback to it. Each relay runs after the activity's own
 * super call. onDestroy lets the presenter release its view and then drops the reference.
 */
package com.lansatra.simbox.mvp

import android.os.Bundle

import com.lansatra.simbox.view.activity.BaseActivity

abstract class BaseMvpActivity<V : BaseView, P : BasePresenter<V>> : BaseActivity(), BaseView {


    @JvmField
    var mPresenter: P? = null

    fun getMPresenter(): P? = mPresenter

    abstract fun getPresenterClass(): Class<P>

    override fun initViewBefore(savedInstanceState: Bundle?) {
        super.initViewBefore(savedInstanceState)
        // Creation must come first so that bindView and onCreate below see the new instance. If
        // creation failed, both are skipped.
        initPresenter()
        if (mPresenter != null) {
            // This cast holds only when the subclass is itself a V, as TestActivity names itself
            // as its own view type.
            mPresenter!!.bindView(this as V)
        }

        //managed 管理Presenter的生命周期
        if (mPresenter != null) {
            mPresenter!!.onCreate(savedInstanceState)
        }
    }

    override fun onStart() {
        super.onStart()
        //managed 管理Presenter的生命周期
        if (mPresenter != null) {
            mPresenter!!.onStart()
        }
    }

    override fun onResume() {
        super.onResume()
        //managed 管理Presenter的生命周期
        if (mPresenter != null) {
            mPresenter!!.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        //managed 管理Presenter的生命周期
        if (mPresenter != null) {
            mPresenter!!.onPause()
        }
    }

    override fun onStop() {
        super.onStop()
        //managed 管理Presenter的生命周期
        if (mPresenter != null) {
            mPresenter!!.onStop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //managed 管理Presenter的生命周期
        if (mPresenter != null) {
            mPresenter!!.onDestroy()
        }
        // Nulled after the presenter's onDestroy so that later calls such as
        // mPresenter?.addCount() do nothing.
        mPresenter = null
    }

    /**
     * 初始化Presenter
     */
    private fun initPresenter() {
        if (getPresenterClass() == null) {
            mPresenter = null
            return
        }
        try {

            // Needs a no-argument constructor that can be reached. Any exception is printed and
            // mPresenter stays null, so every relayed callback turns into a no-op.
            mPresenter = getPresenterClass().newInstance()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
