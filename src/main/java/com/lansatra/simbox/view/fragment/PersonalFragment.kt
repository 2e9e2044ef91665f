/*
 * Builds the personal screen. It shows the user's name as a formatted phone number or a masked
 * email, an avatar image, and a device list with a header and footer that are inflated once.
 * initView wires every control, builds the list before the adapter, and finally asks the presenter
 * for the avatar. Public methods let callers switch between the empty layout and the list, show or
 * hide a loading dialog, and set the avatar. Tapping a device row opens the firmware update screen
 * when its update_status is "1", and the device details screen otherwise.
 */
package com.lansatra.simbox.view.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.adapter.DeviceListAdapter
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.imagepicker.BitmapTools
import com.lansatra.simbox.mvp.BaseMvpFragment
import com.lansatra.simbox.presenter.FeedbackPresenter
import com.lansatra.simbox.presenter.PersonalPresenter
import com.lansatra.simbox.util.DialogUtil
import com.lansatra.simbox.util.PrivacyStringUtil
import com.lansatra.simbox.util.filterNull
import com.lansatra.simbox.util.formatNumber
import com.lansatra.simbox.util.readyGo
import com.lansatra.simbox.view.activity.DeviceDetailsActivity
import com.lansatra.simbox.view.activity.FeedbackActivity
import com.lansatra.simbox.view.activity.FirmwareUpdateActivity
import com.lansatra.simbox.view.activity.HomeActivity
import com.lansatra.simbox.view.activity.PermissionOperationGuideActivity
import com.lansatra.simbox.view.activity.PersonalInfoActivity
import com.lansatra.simbox.view.activity.UserServiceActivity
import com.lansatra.simbox.view.custom.EmptyView

class PersonalFragment : BaseMvpFragment<PersonalFragment, PersonalPresenter>() {


    override fun initView(savedInstanceState: Bundle?) {
        // initListView must run before initDeviceListAdapter, because header and footer views are
        // added before the adapter is set. It also hides the list until showDataView is called.
        initListView()
        initDeviceListAdapter()
        requireView().findViewById<ImageView>(
            R.id.imgHead
        ).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    activity?.readyGo(
                        Intent(
                            activity,
                            PersonalInfoActivity::class.java
                        )
                    )
                }

            })
        requireView().findViewById<RelativeLayout>(R.id.llGuide).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The flag is cleared before the guide screen opens. The footer's guide entry does
                // the same.
                DataTransfer.isFirstOpen = false
                activity?.readyGo(
                    Intent(
                        activity,
                        PermissionOperationGuideActivity::class.java
                    )
                )
            }
        })
        requireView().findViewById<EmptyView>(R.id.emptyView).bindDevice(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (parentActivity as HomeActivity?)?.requestCameraToBindDevice()
            }
        })
        // Only the exact login type "PHONE" is formatted with country code and number. Every other
        // value, including null, is masked as an email.
        when (DataTransfer.getUserInfo().loginType) {
            "PHONE" ->  requireView().findViewById<TextView>(R.id.tvName).text = formatNumber(DataTransfer.getUserInfo().countryCode,DataTransfer.getUserInfo().userCode)
            else ->
                requireView().findViewById<TextView>(R.id.tvName).text = PrivacyStringUtil.getPrivacyEmail(DataTransfer.getUserInfo().userCode)
        }
        requireView().findViewById<LinearLayout>(R.id.llMyService)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    activity?.readyGo(Intent(activity, UserServiceActivity::class.java))
                }
            })
        // 版本号不含“-”时隐藏反馈入口
        val version = SimboxApp.getInstance().version
        // The feedback entry stays visible only for versions containing a hyphen. For example,
        // "1.2.0" hides it and "1.2.0-beta" keeps it. The click listener below is attached in both
        // cases, but a GONE view receives no clicks.
        if (!version.contains("-")) {
            requireView().findViewById<TextView>(R.id.problem_feedback1).visibility = View.GONE
        }

        //反馈
        requireView().findViewById<TextView>(R.id.problem_feedback1).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.readyGo(
                    Intent().apply {
                        setClass(activity, FeedbackActivity::class.java)
                        putExtra(FeedbackPresenter.FEEDBACK_TYPE, FeedbackPresenter.FEEDBACK_TYPE_TEST)
                    })
            }
        })

        // The presenter is nullable, so no avatar request is made when it is absent. The request
        // comes last, after imgHead already has its listener.
        mPresenter?.getHeader()
    }

    fun showEmptyView() {
        requireView().findViewById<ScrollView>(R.id.emptyLayout).visibility = View.VISIBLE
        requireView().findViewById<ListView>(R.id.listView).visibility = View.GONE
    }

    fun showDataView() {
        requireView().findViewById<ScrollView>(R.id.emptyLayout).visibility = View.GONE
        requireView().findViewById<ListView>(R.id.listView).visibility = View.VISIBLE
    }

    /**
     * Starts with the empty layout visible and the list gone. It adds exactly one header and one
     * footer, which the item click handler relies on when it maps positions.
     */
    private fun initListView() {
        showEmptyView()
        val headView = layoutInflater.inflate(R.layout.dev_tip, null)
        requireView().findViewById<ListView>(R.id.listView).addHeaderView(headView)


        val footView = layoutInflater.inflate(R.layout.dev_footview, null)
        footView.findViewById<RelativeLayout>(R.id.bindDevice).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                (parentActivity as HomeActivity?)?.requestCameraToBindDevice()
            }

        })

        footView.findViewById<LinearLayout>(R.id.llGuide1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                DataTransfer.isFirstOpen = false
                activity?.readyGo(
                    Intent(
                        activity,
                        PermissionOperationGuideActivity::class.java
                    )
                )
            }

        })

        // The footer is added here, before initDeviceListAdapter assigns the adapter.
        requireView().findViewById<ListView>(R.id.listView).addFooterView(footView)
        // 版本号不含“-”时隐藏反馈入口
        val version = SimboxApp.getInstance().version
        // Applies the same hyphen rule as the feedback entry in initView, this time to the
        // footer's own feedback view.
        if (!version.contains("-")) {
            footView.findViewById<TextView>(R.id.problem_feedback).visibility = View.GONE
        }

        //反馈
        footView.findViewById<TextView>(R.id.problem_feedback).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.readyGo(
                    Intent().apply {
                        setClass(activity, FeedbackActivity::class.java)
                        putExtra(FeedbackPresenter.FEEDBACK_TYPE, FeedbackPresenter.FEEDBACK_TYPE_TEST)
                    })
            }
        })

        // Holds the footer's badge view so it can be reached after setup.
        vFootViewBadge = footView.findViewById<View>(R.id.vFootViewBadge)


    }

    var vFootViewBadge: View? = null

    /**
     * Assigned only in initDeviceListAdapter. Reading it before initView runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: DeviceListAdapter

    private fun initDeviceListAdapter() {
        // Throws if mContext is null. The adapter starts with an empty list.
        adapter = DeviceListAdapter(mContext!!, ArrayList())
        requireView().findViewById<ListView>(R.id.listView).adapter = adapter
        requireView().findViewById<ListView>(R.id.listView).onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Position 0 is the header and position count + 1 is the footer. For example,
                    // with 3 devices, positions 1 to 3 are device rows and position 4 is the
                    // footer.
                    if (position == 0 || position == adapter.count + 1) {
                        return
                    }
                    // Subtracts the header count, which is 1, so tapping position 2 reads adapter
                    // item 1. Each item is expected to be a Map.
                    val map =
                        adapter.getItem(position - requireView().findViewById<ListView>(R.id.listView).headerViewsCount) as Map<*, *>
                    // A string template turns a missing key into the text "null" before filterNull
                    // is applied. The imei extras below skip filterNull, so a missing imei is
                    // passed as "null".
                    val updateState = "${map["update_status"]}".filterNull()
                    // Only the exact string "1" leads to the firmware update screen.
                    if (updateState == "1") {
                        activity?.readyGo(Intent(activity, FirmwareUpdateActivity::class.java).apply {
                            putExtra("imei", "${map["imei"]}")
                            putExtra("version", "${map["version"]}".filterNull())
                            putExtra("newVersion", "${map["new_version"]}".filterNull())
                            putExtra("updateState", updateState)
                            putExtra("update_time", "${map["update_time"]}".filterNull())
                            putExtra(FirmwareUpdateActivity.TYPE, FirmwareUpdateActivity.TYPE_FROM_PERSONAL)
                        })
                    } else {
                        activity?.readyGo(Intent(activity, DeviceDetailsActivity::class.java).apply {
                            putExtra("imei", "${map["imei"]}")
                            putExtra("deviceName", "${map["deviceName"]}".filterNull())
                            putExtra("updateStatus", "${map["update_status"]}".filterNull())
                            putExtra("newVersion", "${map["new_version"]}".filterNull())
                            putExtra("version", "${map["version"]}".filterNull())
                            putExtra("connectStatus", "${map["deviceSipState"]}".filterNull())
                        })
                    }
                }
            }
    }

    private var loadingDialog: Dialog? = null

    /**
     * The first call only creates the dialog through DialogUtil and does not call show. Later
     * calls reuse the stored dialog and show it.
     */
    fun showLoading() {
        if (loadingDialog != null) {
            loadingDialog?.show()
            return
        }
        loadingDialog = DialogUtil.createLoadingDialog(mContext, "", true, true)
    }

    /**
     * Does nothing if showLoading has never created a dialog.
     */
    fun hideLoading() {
        loadingDialog?.dismiss()
    }


    /**
     * The bitmap passes through BitmapTools.toRound before it is set on imgHead, so the view must
     * already exist.
     */
    fun setHeader(bitmap: Bitmap) {
        requireView().findViewById<ImageView>(R.id.imgHead).setImageBitmap(BitmapTools.toRound(bitmap))
    }

    /**
     * False tells the base fragment not to add a toolbar.
     */
    override fun needToolBar(): Boolean {
        return false
    }

    override fun tellMeLayout(): Int {
        return R.layout.fragment_personal
    }

    override fun getPresenterClass(): Class<PersonalPresenter> {
        return PersonalPresenter::class.java
    }
}
