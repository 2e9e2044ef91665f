/*
 * Presenter for SimCardSettingActivity, adding nothing to RxPresenter's behavior.
 */
package com.lansatra.simbox.presenter

import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.view.activity.SimCardSettingActivity

class SimCardSettingPresenter : RxPresenter<SimCardSettingActivity>()
