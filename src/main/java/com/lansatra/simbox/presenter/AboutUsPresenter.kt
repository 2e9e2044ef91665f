package com.lansatra.simbox.presenter

import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.view.activity.AboutUsActivity

/**
 * 关于我们
 */
class AboutUsPresenter : RxPresenter<AboutUsActivity>() {
}
