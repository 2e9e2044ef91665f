/*
 * Presenter for the contact selection screen that adds nothing beyond what RxPresenter provides.
 */
package com.lansatra.simbox.presenter

import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.view.activity.SelectContactActivity

class SelectContactsPresenter : RxPresenter<SelectContactActivity>()
