/*
 * Ties HelpDetailActivity to RxPresenter without adding any behavior.
 */
package com.lansatra.simbox.presenter

import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.view.activity.HelpDetailActivity

class HelpDetailPresenter : RxPresenter<HelpDetailActivity>() {

}
