package com.lansatra.simbox.mvp

/**
 * Presenter of TestActivity: keeps the tap count and shows it on its view.
 */
class TestPresenter : RxPresenter<TestActivity>() {

    private var count = 0

    fun addCount() {
        count++
        view?.setCount(count)
    }
}
