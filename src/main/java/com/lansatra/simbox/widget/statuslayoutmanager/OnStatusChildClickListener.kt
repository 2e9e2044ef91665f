package com.lansatra.simbox.widget.statuslayoutmanager

import android.view.View

/**
 * Clicks on the buttons of the layouts that StatusLayoutManager shows in place of the content.
 */
interface OnStatusChildClickListener {
    /**
     * Only the empty layout's button calls this in StatusLayoutManager.
     */
    fun onEmptyChildClick(view: View)

    fun onErrorChildClick(view: View)

    fun onCustomerChildClick(view: View)
}
