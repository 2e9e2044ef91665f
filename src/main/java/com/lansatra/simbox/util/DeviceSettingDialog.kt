package com.lansatra.simbox.util

import android.app.Activity
import android.app.Dialog
import com.lansatra.simbox.R

/**
 * The dialog of a box's settings on its details screen.
 */
class DeviceSettingDialog(activity: Activity) : Dialog(activity, R.style.Dialog)
