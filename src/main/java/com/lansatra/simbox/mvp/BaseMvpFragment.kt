/*
 * Fragment version of the same pattern: the presenter is created by reflection, bound to the
 * fragment as its view, and given each lifecycle callback once the fragment's super call has
 * returned. The presenter is created during initViewBefore, and its reference is cleared when the
 * fragment is destroyed.
 */
package com.lansatra.simbox.mvp

import android.os.Bundle

import com.lansatra.simbox.view.fragment.BaseFragment

abstract class BaseMvpFragment<V : BaseView, P : BasePresenter<V>> : BaseFragment(), BaseView {


    @JvmField
    var mPresenter: P? = null

    fun getMPresenter(): P? = mPresenter


    abstract fun getPresenterClass(): Class<P>


    override fun initViewBefore(savedInstanceState: Bundle?) {
        super.initViewBefore(savedInstanceState)
        // Binding and onCreate depend on this step. If instantiation threw, the null checks below
        // skip them.
        initPresenter()
        if (mPresenter != null) {
            // Valid only if the concrete fragment implements V itself.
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
        // Lets the presenter be collected and makes the fragment's later null-checked presenter
        // calls no-ops.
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
            // Reflection needs a constructor with no arguments. A failure is only printed, so the
            // fragment then runs without a presenter.
            mPresenter = getPresenterClass().newInstance()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
