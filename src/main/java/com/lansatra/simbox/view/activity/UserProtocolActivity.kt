/*
 * Shows a policy page in a WebView, with an error layout that offers a retry. initView finds the
 * views, configures the WebView and installs a client that hands mailto: links to an external
 * email app and loads every other link in the same view; it then asks the presenter to show the
 * policy, which arrives back through showPolicy(url). A loading indicator starts when a URL is
 * loaded and stops in onPageFinished, and the back key steps through WebView history before
 * closing the screen.
 */
package com.lansatra.simbox.view.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.UserProtocolPresenter
import com.lansatra.simbox.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_user_protocol.*

class UserProtocolActivity: BaseMvpActivity<UserProtocolActivity, UserProtocolPresenter>() {

    // Assigned only in initView, so these views are null before it runs; every use goes through a
    // safe call.
    var webview : WebView? = null
    private var layoutError: LinearLayout? = null
    private var request : TextView? = null
    private var activity: Activity? = null

    override fun getPresenterClass(): Class<UserProtocolPresenter> {
        return UserProtocolPresenter::class.java
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        mToolBar.showLeftImage(R.mipmap.back) { onBackPressed() }
        mToolBar.setTitle(getString(R.string.privacy_policy))

        webview = findViewById(R.id.mWebView)
        layoutError = findViewById(R.id.layoutError)
        request = findViewById(R.id.request)

        activity = this

        webview?.settings?.javaScriptEnabled = true
        // Single-column layout together with overview mode and a wide viewport fits the page to
        // the screen width.
        webview?.settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webview?.settings?.loadWithOverviewMode = true
        webview?.settings?.setSupportZoom(true)
        webview?.settings?.useWideViewPort = true
        webview?.settings?.builtInZoomControls = false
        webview?.webViewClient = object : WebViewClient(){
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning true in both branches means the WebView never handles the URL itself;
                // if no app can send email, the exception is swallowed and the tap does nothing.
                if (url.startsWith("mailto:")){
                    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                    return true
                }else{
                    // Other links load in this same WebView, keeping navigation inside the screen
                    // and adding to its back history.
                    view.loadUrl(url)
                    return true
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Fires for every finished page, so each link load clears the loading state.
                hideLoading()
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            }
        }

        mPresenter?.showPolicy()
    }

    fun showPolicy(url: String) {
        webview?.loadUrl(url)
        // Loading is shown after the load starts and hidden by onPageFinished in the client.
        showLoading()
    }

    fun showErrorLayout() {
        layoutError?.visibility = View.VISIBLE
        // The retry listener is re-set each time the error layout is shown and calls the
        // presenter's getData.
        request?.setOnClickListener{ mPresenter?.getData() }
        webview?.visibility = View.GONE
    }

    fun showDataView() {
        layoutError?.visibility = View.GONE
        webview?.visibility = View.VISIBLE
    }

    override fun tellMeLayout(): Int {
        return R.layout.activity_user_protocol
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the down event of the back key is handled and consumed; the toolbar arrow calls
        // onBackPressed directly and so skips this history check.
        if (event.action == KeyEvent.ACTION_DOWN){
            if (keyCode == KeyEvent.KEYCODE_BACK){
                if (webview?.canGoBack() == true){
                    webview?.goBack()
                }else{
                    finish()
                }
                return  true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
