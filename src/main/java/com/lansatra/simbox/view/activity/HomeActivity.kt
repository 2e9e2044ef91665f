package com.lansatra.simbox.view.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.adapter.MainHomePagerFragmentAdapter
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.business.update.bean.VersionRes
import com.lansatra.simbox.events.DialingHistoryEvent
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.events.MessageHistoryEvent
import com.lansatra.simbox.events.OnContactSearch
import com.lansatra.simbox.events.OnDialingHistorySearch
import com.lansatra.simbox.events.OnMessageHistorySearch
import com.lansatra.simbox.presenter.HomePresenter
import com.lansatra.simbox.qrcode.zxing.activity.CaptureActivity
import com.lansatra.simbox.services.BadgerService
import com.lansatra.simbox.state.EditorState
import com.lansatra.simbox.state.NoCardsState
import com.lansatra.simbox.state.OffLineState
import com.lansatra.simbox.state.SearchState
import com.lansatra.simbox.state.StateManager
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.PermissionManager
import com.lansatra.simbox.util.PhoneRomUtil
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.util.readyGo
import com.lansatra.simbox.view.custom.IndexButtonView
import com.lansatra.simbox.view.custom.SearchView
import com.lansatra.simbox.view.dialog.SubscriptionDialogUtil
import com.lansatra.simbox.view.dialog.UpdateDialogUtil
import com.lansatra.simbox.view.fragment.DialingHistoryFragment
import com.lansatra.simbox.view.fragment.MessageHistoryFragment
import com.lansatra.simbox.view.fragment.SimContactFragment
import com.lansatra.simbox.view.fragment.contact.PageChange
import com.gyf.barlibrary.ImmersionBar
import kotlinx.android.synthetic.main.activity_home.*

import java.util.Calendar

/**
 * Home screen with four tabs. Indices 0 to 3 are dialing history, contacts, message history and
 * personal. lastPosition holds the current index, and the toolbar, search and select-all handlers
 * all route on it.
 */
class HomeActivity : MainHomePagerActivity<HomeActivity, HomePresenter>() {

    var indexViews: MutableList<IndexButtonView>? = null


    lateinit var adapter: MainHomePagerFragmentAdapter

    private lateinit var dataChangeReceiver: DataChangeReceiver

    override fun tellMeLayout() = R.layout.activity_home

    var initialPhoneNum:String? = null

    override fun initView(savedInstanceState: Bundle?) {
        // Paired with the log at the end of initView, which prints the elapsed milliseconds.
        var tmr =System.currentTimeMillis()
        super.initView(savedInstanceState)

        initialPhoneNum = intent.getStringExtra("TEL_PHONE_INTENT")

        StatusBarUtil.setHomeNavigationColor(this)
        Timber.d("进入主界面的时候打印一下用户信息:" + DataTransfer.getUserInfo())
        initToolBar()
        initViewPager()

        val dialingBtn: IndexButtonView = findViewById(R.id.dialingHistory)
        val contactBtn: IndexButtonView = findViewById(R.id.contacts)
        val messageBtn: IndexButtonView = findViewById(R.id.messageHistory)
        val mineBtn: IndexButtonView = findViewById(R.id.personal)

        indexViews = mutableListOf(dialingBtn, contactBtn, messageBtn, mineBtn)

        (findViewById(R.id.dialingHistory) as IndexButtonView).setClick(View.OnClickListener {
            // Passing false jumps to the page without a scroll animation.
            if (null != mainViewPager) {
                mainViewPager.setCurrentItem(0, false)
            }
        })

        (findViewById(R.id.contacts) as IndexButtonView).setClick(View.OnClickListener {
            if (null != mainViewPager) {
                mainViewPager.setCurrentItem(1, false)
            }
        })

        (findViewById(R.id.messageHistory) as IndexButtonView).setClick(View.OnClickListener {
            if (null != mainViewPager) {
                mainViewPager.setCurrentItem(2, false)
            }
        })

        (findViewById(R.id.personal) as IndexButtonView).setClick(View.OnClickListener {
            if (null != mainViewPager) {
                mainViewPager.setCurrentItem(3, false)
            }
        })

        restoreData(savedInstanceState)

        (findViewById(R.id.tvMsgDel) as TextView).setOnClickListener {
            // Relies on index 2 of the adapter being MessageHistoryFragment. tvDialingDel likewise
            // relies on index 0 being DialingHistoryFragment.
            val fragment = adapter.getFragments()[2] as MessageHistoryFragment
            fragment.deleteMessage()
        }
        (findViewById(R.id.tvStick) as TextView).setOnClickListener {
            ToastUtils.showShort(R.string.The_function_is_not_yet_open)
        }
        (findViewById(R.id.tvAddBlank) as TextView).setOnClickListener {
            ToastUtils.showShort(R.string.The_function_is_not_yet_open)
        }

        (findViewById(R.id.tvDialingDel) as TextView).setOnClickListener {
            val fragment = adapter.getFragments()[0] as DialingHistoryFragment
            fragment.deleteDialing()
        }

        processIntent(intent)
        dataChangeReceiver = DataChangeReceiver()
        val intentFilter = IntentFilter(Intent.ACTION_TIME_TICK)
        registerReceiver(dataChangeReceiver, intentFilter)

        // Delayed by 1000 ms. The activity may be finishing by then, so it is checked before the
        // audio permission is requested.
        mainViewPager.postDelayed({
            if (mActivity != null && !mActivity.isFinishing) {
                requestAudio()
            }
        }, 1000)

        StateManager.init(this)

        setBadger()
        refreshData()

        // The query runs only when both the device and SIM lists are empty. If either one has
        // entries, nothing is fetched.
        if (DataTransfer.getDevices().isEmpty() && DataTransfer.getSims().isEmpty()) {
            DataTransfer.queryDevicesAndSims()
        }
        Timber.e("mgg:time->"+(System.currentTimeMillis()-tmr))
    }

    /**
     * Tabs 1 to 3 call updateReadPhone before recording the position; the dialing tab does not.
     */
    private fun processDialingHistory() {
        lastPosition = 0
        StateManager.changePosition(this)
    }

    private fun processContacts() {
        mPresenter?.updateReadPhone()
        lastPosition = 1
        StateManager.changePosition(this)
    }

    private fun processMessageHistory() {
        mPresenter?.updateReadPhone()
        lastPosition = 2
        StateManager.changePosition(this)
    }

    private fun processPersonal() {
        mPresenter?.updateReadPhone()
        lastPosition = 3
        StateManager.changePosition(this)
    }

    /**
     * The given button is reset with true and every other button with no argument, so exactly one
     * appears selected. A null list does nothing.
     */
    fun resetIndexViewWithout(indexView: IndexButtonView) {
        if (indexViews != null) {
            for (button: IndexButtonView in indexViews!!) {
                if (indexView != button)
                    button.reset()
                else
                    indexView.reset(true)
            }
        }
    }

    private fun setBadger() {
        val intent = Intent(SimboxApp.getInstance(), BadgerService::class.java)
        startService(intent)
    }

    fun showToolBar(shouldShow: Boolean) {
        setScanScroll(shouldShow)
        mToolBar.visibility = if (shouldShow) View.VISIBLE else View.GONE
        if (shouldShow) {
            val baseView = findViewById(R.id.baseView) as LinearLayout
            mToolBar!!.visibility = View.VISIBLE
            StatusBarUtil.transparencyBar(this)
            baseView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue_text_color))
        } else {
            mToolBar!!.visibility = View.GONE
            StatusBarUtil.StatusBarLightModeWithColor(this, R.color.transparent)
            val baseView = findViewById(R.id.baseView) as LinearLayout
            baseView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.action_bar_color))
            // Dark status-bar text is applied per device and API level. API 22 uses ImmersionBar
            // with 0.2 alpha, and that case is also the one destroyed in onDestroy.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init()
            } else if (PhoneRomUtil.isNubioZ17Phone() && Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                ImmersionBar.with(this).statusBarDarkFont(true).init()
            } else if (PhoneRomUtil.isHTCU11Phone() && Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                val decorView = window.decorView
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
        // Runs after both branches and overrides their background. The personal tab always gets
        // blue; otherwise cardStatus 1 gets grey.
        if (lastPosition == 3) {
            (findViewById(R.id.baseView) as LinearLayout).setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue_text_color))
        } else if (cardStatus == 1) {
            (findViewById(R.id.baseView) as LinearLayout).setBackgroundColor(ContextCompat.getColor(mContext, R.color.action_bar_grey))
        }
    }


    fun setScanScroll(shouldScan: Boolean) {
        mainViewPager.setScanScroll(shouldScan)
    }

    private fun initToolBar() {
        mToolBar.setFitsSystemWindows(true)
        mToolBar!!.hiddenDivider()
        // On the personal tab this opens settings. Elsewhere it toggles cardStatus: 1 becomes 0,
        // and any other value becomes 1.
        mToolBar!!.showRightImageTwo(R.mipmap.card_status_change, View.OnClickListener {
            if (lastPosition == 3) {
                readyGo(HomeActivity@ this, Intent(HomeActivity@ this, SettingActivity::class.java))
            } else {
                if (cardStatus == 1) {
                    changeCardStatus(0)
                } else {
                    changeCardStatus(1)
                }
            }
        })
        mToolBar!!.showRightImageOne(R.mipmap.search_white, View.OnClickListener {
            // With no cards or offline, the search icon opens card settings instead of search,
            // except on the personal tab.
            if ((StateManager.getCurrentSate() is NoCardsState || StateManager.getCurrentSate() is OffLineState) && lastPosition != 3) {
                val intent = Intent(mActivity, PrimaryAndSecondaryCardSettingsActivity::class.java)
                startActivity(intent)
            } else {
                if (lastPosition == 0) {
                    (adapter.getFragments()[0] as DialingHistoryFragment).showSearch(true)
                } else if (lastPosition == 1) {
                    (adapter.getFragments()[1] as SimContactFragment).showSearch(true)
                } else if (lastPosition == 2) {
                    (adapter.getFragments()[2] as MessageHistoryFragment).showSearch(true)
                }
            }
        })

        // Each query goes to the event for the current tab; the personal tab gets none. Closing
        // search resets the state to normal and posts an empty query with the last flag set to
        // true.
        mToolBar!!.setOnSearchListener(object : SearchView.OnSearchListener {
            override fun afterTextChanged(s: Editable?) {
                if (lastPosition == 0) {
                    EventBusUtil.post(OnDialingHistorySearch(s.toString(), currentImsi, false))
                } else if (lastPosition == 1) {
                    EventBusUtil.post(OnContactSearch(s.toString(), currentImsi, false))
                } else if (lastPosition == 2) {
                    EventBusUtil.post(OnMessageHistorySearch(s.toString(), false))
                }
            }

            override fun hiddenSearch() {
                StateManager.switchState(StateManager.State.STATE_NORMAL)
                if (lastPosition == 0) {
                    EventBusUtil.post(OnDialingHistorySearch("", "", true))
                } else if (lastPosition == 1) {
                    EventBusUtil.post(OnContactSearch("", "", true))
                } else if (lastPosition == 2) {
                    EventBusUtil.post(OnMessageHistorySearch("", true))
                }
            }
        })



        mToolBar!!.showLeftEditTitle(R.string.cancel, View.OnClickListener {
            StateManager.editor2Normal(this@HomeActivity)
        })
        // The new checked value follows the button's current label. If it reads "select all", true
        // is posted; otherwise false. Only tabs 0 and 2 respond.
        mToolBar!!.showRightEditTitle(R.string.message_checked_all, View.OnClickListener {
            if (lastPosition == 0) {
                if (it is TextView && it.text == getString(R.string.message_checked_all)) {
                    EventBusUtil.post(DialingHistoryEvent(DialingHistoryEvent.Type.CHECKED, true, currentImsi))
                } else {
                    EventBusUtil.post(DialingHistoryEvent(DialingHistoryEvent.Type.CHECKED, false, currentImsi))
                }
            } else if (lastPosition == 2) {
                if (it is TextView && it.text == getString(R.string.message_checked_all)) {
                    EventBusUtil.post(MessageHistoryEvent(MessageHistoryEvent.Type.CHECKED, true, currentImsi))
                } else {
                    EventBusUtil.post(MessageHistoryEvent(MessageHistoryEvent.Type.CHECKED, false, currentImsi))
                }
            }

        })
    }

    private fun initViewPager() {
        adapter = MainHomePagerFragmentAdapter(supportFragmentManager)
        mainViewPager.setAdapter(adapter)
        // With four pages, a limit of 4 keeps every tab's fragment alive. The casts on
        // adapter.getFragments()[n] throughout rely on index n holding that tab's fragment type.
        mainViewPager.offscreenPageLimit = 4
        mainViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                EventBusUtil.post(PageChange())
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                EventBusUtil.post(PageChange())
            }

            // The keyboard is hidden first, so a search field on the old tab doesn't keep it open
            // after the switch.
            override fun onPageSelected(position: Int) {
                val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                EventBusUtil.post(PageChange())
                changePosition(position)
            }

        })
    }

    private fun changePosition(position: Int) {
        when (position) {
            0 -> processDialingHistory()
            1 -> processContacts()
            2 -> processMessageHistory()
            3 -> processPersonal()
        }
    }

    /**
     * On a fresh start the dialing tab is selected. On recreation, both positions are read back
     * and changePosition runs again so StateManager matches the restored tab.
     */
    private fun restoreData(bundle: Bundle?) {
        if (bundle == null) {
            (findViewById(R.id.dialingHistory) as IndexButtonView).performClick()
            return
        }
        curPagerPosition = bundle.getInt("curPagerPosition")
        lastPosition = bundle.getInt("lastPosition")
        changePosition(lastPosition)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(dataChangeReceiver)
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
            ImmersionBar.with(this).destroy()
    }

    /**
     * Back never finishes this activity. When processBack has nothing to undo, the whole task
     * moves to the background instead.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!processBack()) {
                moveTaskToBack(true)
            }
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Each back press undoes at most one thing, in this order: edit mode, search state, contact
     * search, then a pending call ("isCallEnd" false), which goes to the launcher. It returns
     * false only when nothing was undone.
     */
    private fun processBack(): Boolean {
        if (StateManager.getCurrentSate() is EditorState) {
            StateManager.editor2Normal(HomeActivity@this)
            return true
        } else if (StateManager.getCurrentSate() is SearchState) {
            StateManager.search2Normal(HomeActivity@this)
            return true
        } else if (hideContactSearch()) {
            return true
        } else if (!SharedPreferencesUtils.getBoolean(HomeActivity@this, "isCallEnd", true)) {
            val home = Intent()
            home.action = Intent.ACTION_MAIN
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)
            return true
        }

        return false
    }

    fun hideContactSearch(): Boolean {
        val fragment = adapter.getFragments()[1] as SimContactFragment
        if (fragment.isAdded && fragment.isVisible && fragment.isSearch) {
            fragment.showSearch(false)
            return true
        }
        return false
    }


    private fun processIntent(intent: Intent) {
        // A logout intent is handed to the presenter, and no tab or dial handling follows.
        if (intent.getBooleanExtra("logout", false)) {
            val type = intent.getStringExtra("type")
            mPresenter?.processLogout(type)
            return
        }

        val isHistory = intent.getBooleanExtra("GoToHistory", false)
        val isChat = intent.getBooleanExtra("GoToChat", false)
        val isMine = intent.getBooleanExtra("GoToPersonal", false)


        if (this.intent.getBooleanExtra("TYPE_REGISTER", false)) {
            readyGo(this, Intent(this, BeginAddDeviceActivity::class.java))
        } else if (isHistory) {
            (findViewById(R.id.dialingHistory) as IndexButtonView).performClick()
        } else if (isChat) {
            (findViewById(R.id.messageHistory) as IndexButtonView).performClick()
        } else if (isMine) {
            (findViewById(R.id.personal) as IndexButtonView).performClick()
        }
        // Runs after the tab flags, so a dial intent ends on the dialing tab even if GoToChat or
        // GoToPersonal was also set. The number is the scheme-specific part, so "tel:12345" puts
        // "12345" in the panel; a DIAL without one opens the empty panel. On a cold start the
        // dialing page has its views only after the pager's first layout, so the panel waits for it.
        if (isDialIntent(intent)) {
            (findViewById(R.id.dialingHistory) as IndexButtonView).performClick()
            mainViewPager.post {
                (adapter.getFragments()[0] as DialingHistoryFragment).showDialingPanel()
                intent.data?.let { (adapter.getFragments()[0] as DialingHistoryFragment).addPhoneNumToPanel(it.schemeSpecificPart) }
            }
        }

    }

    /**
     * 更新未读数
     */
    fun updateUnReadMmsCount(unRead: List<Map<String, String>>) {
        // The list is replaced, not merged, so the badge shows exactly unRead.size. For example, 3
        // unread entries give a badge of 3.
        unReadMms.clear()
        unReadMms.addAll(unRead)
        (findViewById(R.id.messageHistory) as IndexButtonView).updateMissCount(unReadMms.size)
        showTitleBadge()
    }

    /**
     * 更新未读数
     */
    fun updateUnReadDialCount(unRead: List<Map<String, String>>) {
        // Same replace-then-count rule as the message badge. An empty list sets the count to 0.
        unReadDial.clear()
        unReadDial.addAll(unRead)
        (findViewById(R.id.dialingHistory) as IndexButtonView).updateMissCount(unReadDial.size)
        showTitleBadge()
    }

    /**切换到短信页*/
    fun showMessage(): Boolean {
        return (findViewById(R.id.messageHistory) as IndexButtonView).performClick()
    }

    private fun requestAudio() {
        PermissionManager.requestAudio(this, null)
    }

    fun requestCameraToBindDevice() {
        PermissionManager.requestCamera(this, object : PermissionManager.PermissionCallBack {
            override fun successful() {
                startCapture()
            }

            override fun failed() {
                var desc = SimboxApp.getInstance().getString(R.string.permission_camera_permission_unavailable_content)
                PermissionManager.goToGrantedPermission(this@HomeActivity, "", desc, true, true)
            }

            override fun shouldShowRequestPermissionRationale() {
                var desc = SimboxApp.getInstance().getString(R.string.permission_camera_permission_unavailable_content)
                PermissionManager.goToGrantedPermission(this@HomeActivity, "", desc, true, true)
            }
        })
    }

    private fun startCapture() {
        startActivityForResult(Intent(this, CaptureActivity::class.java), 0x007b)
    }

    /**
     * cardStatus is saved along with the two positions, but restoreData reads back only
     * lastPosition and curPagerPosition.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.putInt("lastPosition", lastPosition)
        outState?.putInt("curPagerPosition", curPagerPosition)
        outState?.putInt("cardStatus", cardStatus)
    }


    fun showSubscriptionNotifyDialog(imei: String?, content: String) {
        val activity = mActivity
        if (activity != null && !activity.isFinishing)
            SubscriptionDialogUtil.createNotifyDialog(content, imei, activity)
        // The personal-tab badge is set to 1 even when the activity is finishing and no dialog was
        // shown.
        var md = (findViewById(R.id.personal) as IndexButtonView?)
        md?.updateMissCount(1)
    }

    override fun queryUnReadCount() {
        super.queryUnReadCount()
        mPresenter?.queryUnReadMsgCount()
        mPresenter?.queryUnReadDialCount()
    }

    override fun getPresenterClass(): Class<HomePresenter> = HomePresenter::class.java

    fun showUpdateDialog(forceUps: Boolean, versionRes: VersionRes) {
        var desc = versionRes.DESC
        // A null or empty DESC or VER becomes "", so the dialog never receives null. The update is
        // forced if either the caller or the server flag asks for it.
        if (desc.isNullOrEmpty()) {
            desc = ""
        }
        var title = versionRes.VER
        if (title.isNullOrEmpty()) {
            title = ""
        }
        val isForce = forceUps || versionRes.isForceUpdate

        UpdateDialogUtil.createUpdateDialog(this, title, desc, isForce, object : UpdateDialogUtil.UpdateDialogClickListener {
            override fun onRight() {
                mPresenter?.downloadAndInstall(versionRes)
            }

            // Declining only closes the dialog, with no other action.
            override fun onLeft() {}
        })
    }


    /**
     * ACTION_TIME_TICK arrives once a minute, so only the 00:00 tick reloads call and message
     * records. The receiver is registered in initView and unregistered in onDestroy.
     */
    inner class DataChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val calendar = Calendar.getInstance()
            val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
            val currentMinute = calendar.get(Calendar.MINUTE)
            // 跨天时刷新通话和短信记录
            if (currentHour == 0 && currentMinute == 0) {
                EventBusUtil.post(FireGlobalEvent("kNotifi_call_reload"))
                EventBusUtil.post(FireGlobalEvent("kNotifi_message_receive"))
            }
        }
    }

    /**
     * Unread dial counts are refreshed only while the dialing tab is current.
     */
    override fun onPageSelected(position: Int, sim: MutableMap<String, String>) {
        super.onPageSelected(position, sim)
        if (lastPosition == 0) {
            mPresenter?.queryUnReadDialCount()
        }
    }

    override fun onNewIntent(intent:Intent){
        super.onNewIntent(intent)
        // A new intent replaces the pending number and is processed exactly as at creation.
        initialPhoneNum = intent.getStringExtra("TEL_PHONE_INTENT")
        processIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // A non-empty number from the launching intent switches to the dialing tab on resume.
        // onPause blanks it, so later resumes don't switch again until a new intent sets it.
        if(initialPhoneNum != null && initialPhoneNum!!.isNotEmpty()){
           dialingHistory.performClick()
        }

    }

    override fun onPause() {
        super.onPause()
        initialPhoneNum =""
    }

    /**
     * Decides whether the intent should open the dialing panel. ACTION_DIAL always counts,
     * whatever the login state. ACTION_VIEW with a "tel" scheme and ACTION_CALL count only once
     * "login_success" is true. ACTION_SEND never counts. When not logged in, VIEW, CALL and SEND
     * launch SplashActivity and return false.
     */
    private fun isDialIntent(intent: Intent): Boolean {
        val action = intent.action
        if (Intent.ACTION_DIAL == action)
            return true
        if (Intent.ACTION_VIEW == action) {
            val sharedPreferencesUtils = SharedPreferencesUtils.getBoolean(this, "login_success", false)
            if (!sharedPreferencesUtils) {
                // Started from a worker thread with its own Looper. FLAG_ACTIVITY_NEW_TASK is set
                // because the start goes through mContext rather than this activity.
                object : Thread() {
                    override fun run() {
                        Looper.prepare()
                        val intent = Intent(mContext, SplashActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        mContext.startActivity(intent)
                        Looper.loop()
                    }
                }.start()
                return false
            }
            val data = intent.data
            if (data != null && "tel" == data.scheme)
                return true
        }
        if (Intent.ACTION_CALL == action) {
            val sharedPreferencesUtils = SharedPreferencesUtils.getBoolean(this, "login_success", false)
            if (sharedPreferencesUtils)
                return true
            object : Thread() {
                override fun run() {
                    Looper.prepare()
                    val intent = Intent(mContext, SplashActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    mContext.startActivity(intent)
                    Looper.loop()
                }
            }.start()
            return false
        }
        if(Intent.ACTION_SEND == action){
            val sharedPreferencesUtils = SharedPreferencesUtils.getBoolean(this, "login_success", false)
            if (!sharedPreferencesUtils) {
                object : Thread() {
                    override fun run() {
                        Looper.prepare()
                        val intent = Intent(mContext, SplashActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        mContext.startActivity(intent)
                        Looper.loop()
                    }
                }.start()
                return false
            }
            //已登录时暂无分享入口，只做提示
            ToastUtils.makeToastOnUILong("暂未提供分享的入口")
        }
        return false
    }
    }
