package com.lansatra.simbox.presenter.permissionguide

import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.view.activity.PermissionOperationGuideActivity

/**
 *引导开启的操作指南
 */
class PermissionOperationGuidePresenter : RxPresenter<PermissionOperationGuideActivity>() {
}
