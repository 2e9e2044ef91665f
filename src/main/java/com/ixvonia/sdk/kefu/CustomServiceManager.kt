/*
 * Logs a visitor into the ChatClient help-desk service and opens the customer-service chat screen,
 * reporting the outcome through a caller-supplied callback. initOption must run first, because it
 * stores the options that later login and screen-opening steps read. openCustomService starts a
 * chain: it logs out if the user changed, then doLogin, then loginEase, registering through
 * createAccount if login returns code 204, and finally goStartView. The current activity, callback
 * and last user are held in shared state. Each outcome reaches CallBack.onFinish on the UI thread.
 */
package com.ixvonia.sdk.kefu

import android.app.Activity
import android.app.Application
import android.util.Log
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.callback.Callback
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.easeui.util.UserUtil
import com.hyphenate.helpdesk.model.ContentFactory
import com.ixvonia.sdk.R
import com.ixvonia.sdk.common.utils.MD5Util
import com.ixvonia.sdk.kefu.ui.CSChatActivity
import java.lang.ref.WeakReference

object CustomServiceManager {
    private val TAG = javaClass.name
    private const val PREFIX_PWD = "pwd_"
    const val CODE_SUCCESS = 0
    const val ERROR_NETWORK_ERROR = 2
    const val ERROR_USER_ALREADY_EXIST = 203
    const val ERROR_USER_AUTHENTICATION_FAILED = 202
    const val ERROR_USER_ILLEGAL_ARGUMENT = 205
    /**
     * Set by initOption and read by doLogin for the login prefix and by goStartView for the
     * service number.
     */
    var options: CustomServiceOptions? = null
    /**
     * Compared with each new username to decide whether a logout is needed, and reused as the
     * visitor name and nickname in the chat screen.
     */
    private var lastLoginUser: String? = null
    /**
     * Weak, so every onFinish is delivered only while this activity is still alive. If it has been
     * collected, the result is dropped silently.
     */
    private var mActivity: WeakReference<Activity>? = null
    /**
     * Each openCustomService call replaces the previous callback, so only the latest caller hears
     * results.
     */
    private var mCallBack: CallBack? = null
    /**
     * @param application Application 上下文
     */
    fun initOption(application: Application, csOptions: CustomServiceOptions) {
        options = csOptions
        CustomServiceManager.options = options
        //初始化
        val options = ChatClient.Options()
        options.appkey = csOptions.appKey
        options.setTenantId(csOptions.tenantId)
        //IM初始化
        if (!ChatClient.getInstance().init(application, options)) {
            return
        }
        val uiProvider = UIProvider.getInstance()
        // Received messages show the agent's nickname and avatar, while the user's own messages
        // show the avatar resource from the options.
        uiProvider.setUserProfileProvider { context, message, imageView, textView ->
            if (message.direct() == Message.Direct.RECEIVE) {
                UserUtil.setAgentNickAndAvatar(context, message, imageView, textView)
            } else {
                imageView?.setImageResource(csOptions.chat_user_avater)
            }
        }
        uiProvider.init(application)
    }

    /**
     * @param activity Activity
     * @param username String
     * @param callBack CallBack
     */
    fun openCustomService(activity: Activity, username: String, callBack: CallBack?) {
        mActivity = WeakReference(activity)
        mCallBack = callBack
        mCallBack?.onStart()
        //跳转客服时，如果发现用户换了，需要设置推出后，再从新登录
        if (username != lastLoginUser) {
            lastLoginUser = username
            if (ChatClient.getInstance().isLoggedInBefore) {
                logout(object : Callback {
                    override fun onSuccess() {
                        doLogin(mActivity?.get(), lastLoginUser)
                    }

                    override fun onError(code: Int, error: String) {
                        // A network error ends the flow with that code. Any other logout error
                        // still goes on to log in.
                        if (code == ERROR_NETWORK_ERROR) {
                            mActivity?.get()?.runOnUiThread {
                                mCallBack?.onFinish(code)
                            }
                        } else {
                            doLogin(activity, lastLoginUser)
                        }
                    }

                    override fun onProgress(progress: Int, status: String) {}
                })
                return
            }
        }
        doLogin(activity, username)
    }

    /**
     * 获取未读消息数
     */
    val unReadMsgCount: Int
        get() = ChatClient.getInstance().chatManager().getUnreadMsgsCount()

    /**
     * 自动登录
     */
    internal fun doLogin(activity: Activity?, username: String?) {
        // A session that is still logged in skips credentials entirely and goes straight to the
        // chat screen.
        if (ChatClient.getInstance().isLoggedInBefore) {
            goStartView(activity)
        } else {
            val name =
                username ?: throw NullPointerException()
            val userName: String = name.replace(Regex("@"), "_").replace(Regex("\\."), "_")
            loginEase(activity, options?.app_login_prefix + userName, MD5Util.GetMD5Code(
                    PREFIX_PWD + userName))
        }
    }

    /**
     * 退出登录
     * @param callback 回调
     */
    fun logout(callback: Callback) {
        ChatClient.getInstance().logout(true, callback);
    }

    /**
     * 创建用户名
     * @param activity Activity
     * @param password String
     * @param prefixName String
     */
    internal fun createAccount(activity: Activity?, password: String, prefixName: String) {
        // prefixName is passed as the account name and password as the password, the reverse of
        // this method's parameter order.
        ChatClient.getInstance().createAccount(prefixName, password, object : Callback {
            override fun onSuccess() {
                loginEase(activity, prefixName, password) //注册成功自动登录
            }

            override fun onError(code: Int, error: String) {
                // An existing account with code 203 is treated like a successful registration and
                // proceeds to login.
                if (code == ERROR_USER_ALREADY_EXIST) {
                    loginEase(activity, prefixName, password) //账号已存在，直接登录
                } else {
                    mActivity?.get()?.runOnUiThread {
                        mCallBack?.onFinish(code)
                    }
                }
            }

            override fun onProgress(progress: Int, status: String) {}
        })
    }

    /**
     * 登录环信
     * @param activity Activity
     * @param username String
     * @param pwd String
     */
    internal fun loginEase(activity: Activity?, username: String, pwd: String) {
        ChatClient.getInstance().login(username, pwd, object : Callback {
            override fun onSuccess() {
                goStartView(activity)
            }

            override fun onError(code: Int, error: String) {
                Log.d(TAG, "loginEase onError: $error")
                when (code) {
                    // Code 204 triggers registration, which then calls loginEase again. Every
                    // other code ends the flow with onFinish.
                    204 ->
                        //先注册账号再登录
                        createAccount(activity, pwd, username)
                    else                             ->
                        mActivity?.get()?.runOnUiThread {
                            mCallBack?.onFinish(code)
                        }
                }
            }

            override fun onProgress(progress: Int, status: String) {}
        })
    }

    /**
     * 进入客服聊天界面
     * @param activity Activity
     */
    internal fun goStartView(activity: Activity?) {
        // Success is reported before the chat activity starts.
        mActivity?.get()?.runOnUiThread {
            mCallBack?.onFinish(CODE_SUCCESS)
        }
        val intent = IntentBuilder(activity)
                .setTargetClass(CSChatActivity::class.java)
                .setServiceIMNumber(options?.service_number)
                .setTitleName(activity?.getString(R.string.the_online_customer_service))
                .setVisitorInfo(ContentFactory.createVisitorInfo(null).name(lastLoginUser).nickName(lastLoginUser))
                .setShowUserNick(true)
                .build()
        // When activity is null the intent is built but no screen is opened.
        activity?.startActivity(intent)
    }

    /**
     * onStart is called synchronously in openCustomService. onFinish receives CODE_SUCCESS or the
     * library's error code.
     */
    interface CallBack {
        fun onStart()

        fun onFinish(code: Int)
    }
}
