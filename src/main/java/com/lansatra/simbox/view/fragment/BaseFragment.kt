/*
 * Base for fragments that place a subclass layout inside a shared frame holding a toolbar and a
 * ViewStub, run the subclass hooks in a fixed order and load data lazily. onViewCreated hides the
 * toolbar when needToolBar is false, inflates tellMeLayout into the stub, calls initViewBefore and
 * then initView, marks the view prepared and tries the lazy fetch, and setUserVisibleHint tries it
 * again whenever the page becomes visible. lazyFetchData runs at most once per view lifetime,
 * because onDestroyView clears both guard flags. The fragment also keeps editing and searching
 * flags that resetState clears by type while syncing StateManager, and it creates a VaryViewHelper
 * on first request whose retry click calls onRetry.
 */
package com.lansatra.simbox.view.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import com.lansatra.simbox.R
import com.lansatra.simbox.state.EditorState
import com.lansatra.simbox.state.SearchState
import com.lansatra.simbox.state.StateManager
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.getSystemUiHeightForPx
import com.lansatra.simbox.util.statusview.VaryViewHelper
import com.lansatra.simbox.view.activity.HomeActivity
import com.lansatra.simbox.view.custom.ToolBar

abstract class BaseFragment : Fragment() {

    /**
     * True once lazyFetchData has run for the current view; it is reset in onDestroyView so a
     * recreated view fetches again.
     */
    private var hasFetchData = false
    /**
     * True only from the end of onViewCreated until onDestroyView.
     */
    private var isViewPrepared = false
    var viewHelper: VaryViewHelper? = null
    var rootView: View? = null
    var mContext: Context? = null
    @JvmField
    var isDialPanelSearching: Boolean = false
    @JvmField
    var isEditor: Boolean = false
    @JvmField
    var isEditorPrePare: Boolean = false
    @JvmField
    var isSearching: Boolean = false
    // Subclasses and presenters also write these flags as editor / editorPrePare and through setters.
    var editor: Boolean get() = isEditor
        /**
         * The setter is renamed on the JVM so it does not clash with setEditor below, which has
         * the same signature.
         */
        @JvmName("updateEditor") set(value) { isEditor = value }
    var editorPrePare: Boolean get() = isEditorPrePare
        @JvmName("updateEditorPrePare") set(value) { isEditorPrePare = value }
    fun setEditor(value: Boolean) { isEditor = value }
    fun setEditorPrePare(value: Boolean) { isEditorPrePare = value }
    fun setSearching(value: Boolean) { isSearching = value }
    fun setDialPanelSearching(value: Boolean) { isDialPanelSearching = value }
    var title: String = ""
    /**
     * The getter is renamed for the same reason, so getCardState below can exist; the value stays
     * -1 until notifyCardState is called.
     */
    @get:JvmName("cardStateValue")
    var cardState: Int? = -1
    fun getCardState() = cardState

    /**
     * Returning 0 leaves the stub uninflated, so only the base frame shows.
     */
    abstract fun tellMeLayout(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    protected open fun initEvent() {}

    open fun initViewBefore(savedInstanceState: Bundle?) {}

    /**
     * Always the base class name, whatever the subclass; the log call in onAttach adds the
     * subclass through javaClass.
     */
    fun getName(): String {
        return BaseFragment::class.java.name
    }


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        Timber.d(javaClass.name, "${getName()}------>onAttach")
        if (context != null) {
            this.mContext = context
        } else {
            // Falls back to the hosting activity when no context is passed.
            this.mContext = activity
        }
    }

    /**
     * onActivityCreated comes after onViewCreated, so initEvent runs once initView has set up the
     * views.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initEvent()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_base, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        if (!needToolBar()) {
            // fragment_base must contain the mToolBar and contentView ids used here.
            val toolBar: ToolBar = this.view!!.findViewById(R.id.mToolBar)
            toolBar.visibility = View.GONE
        }
        if (tellMeLayout() != 0) {
            val vs: ViewStub = this.view!!.findViewById(R.id.contentView)
            // The layout has to be set before inflate, because a ViewStub inflates only once and
            // replaces itself.
            vs.layoutResource = tellMeLayout()
            this.view!!.findViewById<ViewStub>(R.id.contentView).inflate()
        }
        initViewBefore(savedInstanceState)
        initView(savedInstanceState)
        // Set only after both init hooks, so a fetch never runs against views that have not been
        // built.
        isViewPrepared = true
        lazyFetchDataIfPrepared()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        hasFetchData = false
        isViewPrepared = false
    }


    /**
     * Inside a pager this can arrive before the view exists; the fetch is then skipped here and
     * picked up at the end of onViewCreated.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            lazyFetchDataIfPrepared()
        }
    }


    /**
     * The fetch needs the fragment to be visible, not yet loaded for this view, and have its view
     * ready; the order of calls does not matter.
     */
    private fun lazyFetchDataIfPrepared() {
        // 用户可见fragment && 没有加载过数据 && 视图已经准备完毕
        if (userVisibleHint && !hasFetchData && isViewPrepared) {
            hasFetchData = true
            lazyFetchData()
        }
    }

    /**
     * load data again
     */
    open fun onRetry() {

    }

    open fun needToolBar(): Boolean {
        return true
    }

    protected open fun lazyFetchData() {
    }

    fun fitsSystemWindowsWhitMargin(view: View?) {
        // The view must be non-null with margin layout params, or the cast throws, and mContext
        // must already be set by onAttach.
        val mlp: ViewGroup.MarginLayoutParams = view?.layoutParams as ViewGroup.MarginLayoutParams
        mlp.topMargin = mContext?.let { getSystemUiHeightForPx(it) }!!
    }

    /**
     * The default top padding is computed at each call and needs mContext; a null view is ignored.
     */
    fun fitsSystemWindowsWhitPadding(view: View?, paddingTop: Int = mContext?.let { getSystemUiHeightForPx(it) }!!) {
        if (view != null) {
            view.setPadding(view.paddingLeft, paddingTop, view.paddingRight, view.paddingBottom)
        }
    }

    @get:JvmName("varyViewHelperOrNull")
    val varyViewHelper: VaryViewHelper?
        get() = getVaryViewHelper()

    /**
     * Builds the helper on first request; later calls return the same instance.
     */
    fun getVaryViewHelper(): VaryViewHelper? {
        if (viewHelper == null) {
            synchronized(BaseFragment::class.java) {
                initViewHelper()
            }
        }
        return viewHelper
    }

    /**
     * init the [.viewHelper]
     */
    private fun initViewHelper() {
        if (viewHelper == null) {
            viewHelper = VaryViewHelper(mContext)
            // A retry tap in the helper's status views is routed to this fragment's onRetry.
            viewHelper?.setOnRetryClickListener(object : VaryViewHelper.OnRetryClickListener {
                override fun onRetryClick() {
                    onRetry()
                }
            })
        }
    }

    /**
     * Types 0 to 3 clear editor, search, editor-prepare and dial-panel flags in turn, and any
     * other value does nothing. For example, resetState(1) clears isSearching and, if the global
     * state is SearchState, returns to normal through the HomeActivity host.
     */
    open fun resetState(type: Int) {
        when (type) {
            0 -> {
                isEditor = false
                if (StateManager.currentSate is EditorState) {
                    StateManager.editor2Normal(getParentActivity<HomeActivity>())
                }
            }
            1 -> {
                isSearching = false
                if (StateManager.currentSate is SearchState) {
                    StateManager.search2Normal(getParentActivity<HomeActivity>())
                }
            }
            2 -> {
                isEditorPrePare = false
            }
            3 -> {
                isDialPanelSearching = false
            }
        }

    }

    /**
     * Subclasses can override this to react to a new card state; the base only stores it.
     */
    open fun notifyCardState(cardState: Int?) {
        this.cardState = cardState
    }

    @get:JvmName("parentActivityOrNull")
    val parentActivity: AppCompatActivity?
        get() = getParentActivity()

    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView")

    /**
     * Returns null when the fragment is detached or the activity is not an AppCompatActivity,
     * because the cast failure is caught. T itself is erased, so a wrong T shows only where the
     * caller uses the result.
     */
    fun <T : AppCompatActivity> getParentActivity(): T? {
        try {
            if (activity != null) {
                return activity as T
            }
        } catch (e: Exception) {

        }
        return null
    }


}
