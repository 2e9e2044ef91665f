/*
 * Presenter for NetworkUnconnectedActivity with no behaviour beyond the inherited RxPresenter.
 */
package com.lansatra.simbox.presenter

import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.view.activity.NetworkUnconnectedActivity

class NetworkUnconnectedPresenter : RxPresenter<NetworkUnconnectedActivity>() {
}
