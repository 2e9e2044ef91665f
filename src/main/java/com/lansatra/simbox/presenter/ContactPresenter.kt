/*
 * Presenter for the contact activity that adds nothing beyond the RxPresenter base.
 */
package com.lansatra.simbox.presenter

import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.view.activity.ContactActivity

class ContactPresenter :
    RxPresenter<ContactActivity>()
