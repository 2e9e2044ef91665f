/*
 * Binds PermissionDescriptionActivity to RxPresenter without adding behavior of its own.
 */
package com.lansatra.simbox.presenter

import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.view.activity.PermissionDescriptionActivity

class PermissionDescriptionPresenter : RxPresenter<PermissionDescriptionActivity>()
