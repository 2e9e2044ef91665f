package com.lansatra.simbox.presenter

import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.view.activity.AppGuideActivity

/**
 * APP引导页面
 */
class AppGuidePresenter : RxPresenter<AppGuideActivity>() {
}
