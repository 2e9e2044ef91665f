/*
 * Builder collects the empty layout's text, image, click-view visibility and listener, and build()
 * hands it to the manager, which reads those values when the empty layout is first inflated and
 * reads the listener at each click. Each show call goes through replaceLayout, which keeps the one
 * layout on screen in currentLayout. A status layout is inserted at the content view's index, the
 * previous status layout is removed, and the content is set GONE or VISIBLE. The loading and empty
 * layouts are inflated lazily on first use and then reused.
 */
package com.lansatra.simbox.widget.statuslayoutmanager

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lansatra.simbox.R

/**
 * Shows a loading or an empty layout in the place of a content view inside its parent, and puts
 * the content back with showSuccessLayout().
 */
class StatusLayoutManager private constructor(builder: Builder) {
    private val contentLayout = builder.contentLayout
    private val inflater = LayoutInflater.from(contentLayout.context)
    /**
     * Starting at contentLayout makes a first showSuccessLayout() do nothing.
     */
    private var currentLayout = contentLayout

    private val loadingLayout: View by lazy {
        // Inflated with a null root, so replaceLayout gives it the content view's layout params
        // when it is added.
        inflater.inflate(R.layout.layout_status_layout_manager_loading, null)
    }

    private val emptyLayout: View by lazy {
        val layout = inflater.inflate(R.layout.layout_status_layout_manager_empty, null)
        // An id of 0 keeps the image and text from the layout file.
        if (builder.emptyImgId != 0) layout.findViewById<ImageView>(R.id.statusEmptyImg)?.setImageResource(builder.emptyImgId)
        if (builder.emptyTextId != 0) layout.findViewById<TextView>(R.id.statusEmptyContent)?.setText(builder.emptyTextId)
        // The layout must contain statusEmptyClick, or the first showEmptyLayout() throws a
        // NullPointerException.
        val clickView = layout.findViewById<View>(R.id.statusEmptyClick)!!
        clickView.visibility = if (builder.emptyClickViewVisible) View.VISIBLE else View.GONE
        // builder.listener is read at click time, so with no listener set a click does nothing.
        clickView.setOnClickListener { builder.listener?.onEmptyChildClick(it) }
        layout
    }

    fun showLoadingLayout() = replaceLayout(loadingLayout)

    fun showEmptyLayout() = replaceLayout(emptyLayout)

    fun showSuccessLayout() = replaceLayout(contentLayout)

    /**
     * The content view stays in its parent, where its screen still finds it by id, hidden while a
     * status layout stands before it.
     */
    private fun replaceLayout(layout: View) {
        if (layout === currentLayout) return
        // Until the content view has a parent nothing changes, and currentLayout keeps its value,
        // so a later call tries again.
        val parent = contentLayout.parent as? ViewGroup ?: return
        if (currentLayout !== contentLayout) parent.removeView(currentLayout)
        // Inserting at the content's index pushes the content one place on. For example, content
        // at index 2 puts the status layout at 2 and the content at 3.
        if (layout !== contentLayout) parent.addView(layout, parent.indexOfChild(contentLayout), contentLayout.layoutParams)
        contentLayout.visibility = if (layout === contentLayout) View.VISIBLE else View.GONE
        currentLayout = layout
    }

    class Builder(internal val contentLayout: View) {
        internal var emptyTextId = 0
        internal var emptyImgId = 0
        internal var emptyClickViewVisible = true
        internal var listener: OnStatusChildClickListener? = null

        fun setDefaultEmptyText(@StringRes textId: Int) = apply { emptyTextId = textId }

        fun setDefaultEmptyImg(@DrawableRes imgId: Int) = apply { emptyImgId = imgId }

        fun setDefaultEmptyClickViewVisible(visible: Boolean) = apply { emptyClickViewVisible = visible }

        fun setOnStatusChildClickListener(listener: OnStatusChildClickListener) = apply { this.listener = listener }

        fun build() = StatusLayoutManager(this)
    }
}
