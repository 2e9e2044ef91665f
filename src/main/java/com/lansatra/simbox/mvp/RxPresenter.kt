/*
 * Presenter that collects Rx subscriptions and disposes them all when it is destroyed.
 */
package com.lansatra.simbox.mvp

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Rx基类
 *
 */
open class RxPresenter<V : BaseView> : BasePresenter<V>(){

    /**
     * Created lazily on the first addSubscribe. It stays null if nothing was ever added.
     */
    var mCompositeSubscription: CompositeDisposable? = null

    private fun unSubscribe() {
        if (mCompositeSubscription != null) {
            // Returns early when already disposed, so a second onDestroy does nothing.
            if (mCompositeSubscription!!.isDisposed) {
                return
            } else {
                mCompositeSubscription!!.dispose()
                mCompositeSubscription!!.clear()
            }
        }
    }

    fun addSubscribe(subscription: Disposable) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = CompositeDisposable()
        }
        // Under RxJava's rules, once the container is disposed, anything added after onDestroy is
        // disposed at once.
        mCompositeSubscription!!.add(subscription)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the view reference is cleared.
        unSubscribe()
    }
}
