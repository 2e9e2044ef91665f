package com.lansatra.simbox.widget

import android.content.Context

/**
 * The item picker sheet under the name OperContactActivity uses for its phone-type list.
 */
class SimBottomSheetDialog(context: Context, list: List<String>, listener: OnItemClickListener?) :
    ListBottomSheetDialog(context, list, listener) {

    /**
     * Adds no methods, so an implementation also serves as the base listener type.
     */
    interface OnItemClickListener : ListBottomSheetDialog.OnItemClickListener
}
