package com.lansatra.simbox.permissions.floatwindow.permission

import android.content.Context

/**
 * A vendor's way to the floating-window permission on systems without the standard overlay page.
 */
abstract class BelowApi23CompatImpl {

    abstract fun isSupported(): Boolean

    /**
     * Opens the vendor page; true when one was opened.
     */
    abstract fun apply(context: Context?): Boolean
}
