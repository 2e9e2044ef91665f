package com.lansatra.simbox.state

import com.lansatra.simbox.view.activity.HomeActivity

/**
 * des: 首页状态基类, each state lays out the home screen's tool bar and bars in process()
 *
 */
abstract class BaseState(val activity: HomeActivity?) {

    /**
     * activity may be null, so implementations must cope with it.
     */
    abstract fun process()
}
