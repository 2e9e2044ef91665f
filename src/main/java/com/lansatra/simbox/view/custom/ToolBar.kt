/*
 * Builds a toolbar from one inflated layout that holds three bars (an action bar, a search bar and
 * an edit bar) and switches which of them is visible. showActionBar, showSearchView and
 * showEditView each set currentView and the state enum, then showCurrentView hides the bar shown
 * last and reveals the new one. Most other methods forward to one of the three child bars. In the
 * constructor the search and edit bars get wrapper callbacks that first return to the action bar
 * and then call the listeners a caller registered here, which are dropped on detach.
 */
package com.lansatra.simbox.view.custom

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lansatra.simbox.R
import kotlinx.android.synthetic.main.tool_bar.view.*

class ToolBar : FrameLayout {
    // Matches the bar chosen by the last show method: NORMAL for the action bar, SEARCHING for
    // search, EDITORS for edit.
    enum class State {
        NORMAL, SEARCHING, EDITORS
    }

    // Set only by the three show methods here; assigning it from outside changes no visibility.
    var state = State.NORMAL
    // currentView is the bar asked for, lastView the bar made visible by the last switch; both
    // start as mActionBar, so showing the action bar first changes nothing.
    private var currentView: View? = null
    private var lastView: View?=null
    val mContext: Context get() = context
    // Held here rather than given to the child bars, because the constructor's wrappers on those
    // bars read these fields on each click or search event.
    private var onLeftEditListener:OnClickListener?=null
    private var onSearchListener: SearchView.OnSearchListener?=null
    constructor(context: Context):this(context,null)
    constructor(context: Context, attrs: AttributeSet?):this(context,attrs,0)
    constructor(mContext: Context, attrs: AttributeSet?, defStyleAttr:Int) : super(mContext, attrs, defStyleAttr) {
        this.mContext = mContext
        LayoutInflater.from(this.mContext).inflate(R.layout.tool_bar, this, true)
        mActionBar.hiddenDivider()
        searchView.hiddenDivider()
        editView.hiddenDivider()
        currentView = mActionBar
        lastView=mActionBar
        // Text changes pass straight through; hiddenSearch switches back to the action bar before
        // the caller's listener runs, so that listener already sees state NORMAL.
        searchView.setOnSearchListener(object : SearchView.OnSearchListener {
            override fun afterTextChanged(s: Editable?) {
                onSearchListener?.afterTextChanged(s)
            }

            override fun hiddenSearch() {
                showActionBar()
                onSearchListener?.hiddenSearch()
            }

        })
        // The edit bar's left button is wired once here; showLeftEditTitle later only changes its
        // image and swaps onLeftEditListener, so the switch back to the action bar always runs
        // first.
        editView.showLeftEditTitle(0,object :OnClickListener{
            override fun onClick(v: View?) {
                showActionBar()
                onLeftEditListener?.onClick(v)
            }

        })
    }
    // Releases the bar references and caller listeners so the toolbar keeps none of them once it
    // leaves the window.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lastView=null
        currentView=null
        onSearchListener=null
        onLeftEditListener=null
    }
    // Looked up in the action bar on every access, not cached.
    val rightImageTwo
        get() = mActionBar.findViewById<ImageView>(R.id.rightImageTwo)
    val rightImageOne
        get() = mActionBar.findViewById<ImageView>(R.id.rightImageOne)

    // hides the previously shown bar and shows the current one
    private fun showCurrentView() {
        // Compared by reference, so asking for the bar already shown, e.g. calling showEditView
        // twice, changes no visibility.
        if (lastView != currentView){
            lastView?.visibility = View.GONE
            currentView?.visibility = View.VISIBLE
            lastView = currentView
        }
    }

    fun showActionBar() {
        // Only when leaving search is its text cleared and the soft keyboard hidden; leaving the
        // edit bar skips both.
        if(currentView==searchView){
            searchView.clearTextWithNoWatcher()
            searchView.hideSoftInput()
        }
        currentView = mActionBar
        showCurrentView()
        state = State.NORMAL
    }

    fun showSearchView() {
        // Clears the text before showing, so each search starts from an empty field.
        searchView.clearTextWithNoWatcher()
        currentView = searchView
        showCurrentView()
        searchView.showSoftInput()
        state = State.SEARCHING
    }

    fun showEditView(){
        currentView=editView
        showCurrentView()
        state = State.EDITORS
    }

    fun setEditTitle(resId:Int){
        editView.setEditTitle(resId)
    }

    fun setEditTitle(text:String){
        editView.setEditTitle(text)
    }

    fun setRightEditTitle(resId:Int){
        editView.setRightEditTitle(resId)
    }

    fun setRightEditTitle(text: String){
        editView.setRightEditTitle(text)
    }

    // setLeftEditTitle gets the image only; the click goes through the constructor's wrapper,
    // which reads onLeftEditListener.
    fun showLeftEditTitle(@DrawableRes resId:Int = 0, onClickListener: OnClickListener?=null){
        editView.setLeftEditTitle(resId)
        onLeftEditListener = onClickListener
    }
    fun showLeftEditTitle(onClickListener: OnClickListener?=null){
        showLeftEditTitle(0, onClickListener)
    }
    // Unlike the left side, the click listener goes straight to the edit bar with no switch back
    // to the action bar.
    fun showRightEditTitle(@DrawableRes resId:Int=0, onClickListener: OnClickListener?=null){
        editView.showRightEditTitle(resId,onClickListener)
    }
    fun showRightEditTitle(onClickListener: OnClickListener?=null){
        showRightEditTitle(0, onClickListener)
    }
    fun setOnSearchListener(onSearchListener: SearchView.OnSearchListener?){
        this.onSearchListener = onSearchListener
    }

    fun hideSoftInput() {
        searchView.hideSoftInput()
    }

    fun showSoftInput() {
        searchView.showSoftInput()
    }

    fun clearTextWithNoWatcher() {
        searchView.clearTextWithNoWatcher()
    }

    fun showLeftImage(@DrawableRes resImgId: Int = 0, onClickListener: OnClickListener) {
        mActionBar.showLeftImage(resImgId, onClickListener)
    }

    fun showRightImageOne(@DrawableRes resImgId: Int = 0, onClickListener: OnClickListener) {
        mActionBar.showRightImageOne(resImgId, onClickListener)
    }

    fun showRightImageTwo(@DrawableRes resImgId: Int = 0, onClickListener: OnClickListener) {
        mActionBar.showRightImageTwo(resImgId, onClickListener)
    }

    fun onTitleClick(onClickListener: OnClickListener) {
        mActionBar.onTitleClick(onClickListener)
    }

    // A zero id picks the default search icon, e.g. showSearchImageOne(listener) passes 0, which
    // becomes R.mipmap.search. A click switches to the search bar before calling the caller's
    // listener, so that listener sees state SEARCHING.
    fun showSearchImageOne(@DrawableRes resImgId: Int = 0, onClickListener: OnClickListener) {
        var id = resImgId
        if (id == 0) {
            id = R.mipmap.search
        }
        mActionBar.showRightImageOne(id, object : OnClickListener {
            override fun onClick(v: View?) {
                showSearchView()
                onClickListener.onClick(v)
            }
        })
    }

    fun showSearchImageOne(onClickListener: OnClickListener) {
        showSearchImageOne(0, onClickListener)
    }

    // Same as showSearchImageOne but for the second right image slot, with the same zero-id
    // default and click order.
    fun showSearchImageTwo(@DrawableRes resImgId: Int = 0, onClickListener: OnClickListener) {
        var id = resImgId
        if (id == 0) {
            id = R.mipmap.search
        }
        mActionBar.showRightImageTwo(id, object : OnClickListener {
            override fun onClick(v: View?) {
                showSearchView()
                onClickListener.onClick(v)
            }
        })
    }

    fun showSearchImageTwo(onClickListener: OnClickListener) {
        showSearchImageTwo(0, onClickListener)
    }

    fun setTitle(@StringRes resId: Int) {
        mActionBar.setTitle(resId)
    }

    fun setTitle(text: String) {
        mActionBar.setTitle(text)
    }

    fun showLeftTitle(@StringRes resId: Int, onClickListener: OnClickListener? = null) {
        mActionBar.showLeftTitle(resId, onClickListener)
    }

    fun hidenLeftTitle() {
        mActionBar.hidenLeftTitle()
    }

    // Fetched from the action bar on each read, like rightImageOne and rightImageTwo.
    val leftTile
        get() = mActionBar.findViewById<TextView>(R.id.leftTitle)


    fun showRightTitle(@StringRes resId: Int, onClickListener: OnClickListener? = null) {
        mActionBar.showRightTitle(resId, onClickListener)
    }

    fun showLeftCheck(@DrawableRes resId: Int, onCheckedChangeListener: CompoundButton.OnCheckedChangeListener) {
        mActionBar.showLeftCheck(resId, onCheckedChangeListener)
    }

    fun showConnecting() {
        mActionBar.showConnecting()
    }

    fun hideConnecting() {
        mActionBar.hideConnecting()
    }

    // Hides the toolbar's own divider as well as the one in each of the three bars.
    fun hiddenDivider() {
        findViewById<View>(R.id.toolbarDivider).visibility = View.GONE
        mActionBar.hiddenDivider()
        searchView.hiddenDivider()
        editView.hiddenDivider()
    }

    val tabStrip
        get() = mActionBar.getTabStrip()

    // Paints both the inflated root and this frame itself with the same color.
    fun setBackGround(color: Int) {
        toolBarRoot.setBackgroundColor(color)
        this.setBackgroundColor(color)
    }

    fun hideLeftImage() {
        mActionBar.hideLeftImage()
    }

    fun showLeftImage() {
        mActionBar.showLeftImage()
    }

    // Applies the flag to each of the three bars but not to the toolbar frame.
    fun fitsSystemWindows(flag: Boolean) {
        mActionBar.fitsSystemWindows = flag
        searchView.fitsSystemWindows = flag
        editView.fitsSystemWindows = flag
    }
}
