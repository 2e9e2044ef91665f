/*
 * Copies text to the system clipboard as a plain-text clip, replacing the current primary clip,
 * and can confirm the copy with a short toast. Empty text returns early without touching the
 * clipboard or showing anything.
 */
package com.lansatra.simbox.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import com.lansatra.simbox.R

/**
 * Clipboard(剪切板) Utils
 */
object ClipboardUtils {
    private val TAG = "ClipboardUtils"

    /**
     * 复制文本到剪切板
     *
     * @param text 文本
     */
    fun copyText(context: Context, label: String?, text: CharSequence, showToast: Boolean) {
        if (TextUtils.isEmpty(text)) {
            return
        }
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A null label is passed as an empty string.
        val clip = ClipData.newPlainText(label ?: "", text)
        clipboard.primaryClip = clip
        if (showToast) {
            ToastUtils.showShort(context.getString(R.string.copy_clipe_ok))
        }
    }


}
