/*
 * Presenter base class that holds its view weakly and supplies empty lifecycle hooks for
 * subclasses. bindView must be called before getView returns anything. onDestroy clears the
 * reference.
 */
package com.lansatra.simbox.mvp

import android.os.Bundle

import java.lang.ref.WeakReference

/**
 * Presenter基类
 *
 */

abstract class BasePresenter<V : BaseView> {

    /**
     * A weak reference keeps the presenter from holding the activity or fragment in memory.
     */
    private var mView: WeakReference<V>? = null


    fun bindView(view: V) {
        mView = WeakReference(view)
    }

    /**
     * The JVM getter is renamed so it does not clash with getView().
     */
    @get:JvmName("viewOrNull")
    val view: V? get() = getView()

    fun getView(): V? {
        // Returns null before bindView, after onDestroy, or once the view has been
        // garbage-collected.
        return if (mView != null) mView!!.get() else null
    }


    /**
     * 界面创建时调用
     */
    open fun onCreate(savedInstanceState: Bundle?) {}

    /**
     * 界面启动时调用
     */
    open fun onStart() {}

    /**
     * 界面可见时调用（获取焦点）
     */
    open fun onResume() {}

    /**
     * 界面不可见时调用（失去焦点）
     */
    open fun onPause() {}

    /**
     * 界面停止时调用
     */
    open fun onStop() {}

    /**
     * 界面销毁时调用
     */
    open fun onDestroy() {
        if (mView != null) {
            mView!!.clear()
        }
        mView = null
    }

}
