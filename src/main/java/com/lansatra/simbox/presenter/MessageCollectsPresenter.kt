package com.lansatra.simbox.presenter

import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.view.activity.MeaasgeCollectsActivity

/**
 * Ties MeaasgeCollectsActivity to RxPresenter and adds no behavior.
 */
class MessageCollectsPresenter : RxPresenter<MeaasgeCollectsActivity>() {

}
