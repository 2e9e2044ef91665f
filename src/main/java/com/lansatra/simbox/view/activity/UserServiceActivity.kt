/*
 * Shows the user's devices and the service state of each in a list, and switches between the list,
 * an empty layout and an error layout. initView builds an empty adapter, and showDataView later
 * fills it. The three show methods each make one of the three views visible and hide the other
 * two. Only the error state gives the request view an action, which asks the presenter to query
 * device services again. Each row opens SimboxServiceActivity for its device.
 */
package com.lansatra.simbox.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableStringBuilder
import android.view.View

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.adapter.commonadapter.BaseAdapterHelper
import com.lansatra.simbox.adapter.commonadapter.CommonRecyclerAdapter
import com.lansatra.simbox.business.subscription.bean.DeviceGoodsVo
import com.lansatra.simbox.business.subscription.util.UserSubscriptionUtil
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.UserServicePresenter
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.view.custom.ToolBar
import kotlinx.android.synthetic.main.activity_user_service.*

class UserServiceActivity : BaseMvpActivity<UserServiceActivity, UserServicePresenter>() {

    // Gives the base MVP activity the presenter type that mPresenter is made from.
    override fun getPresenterClass(): Class<UserServicePresenter> {
        return UserServicePresenter::class.java
    }


    override fun initView(savedInstanceState: Bundle?) {

        StatusBarUtil.StatusBarLightMode(this)
        mToolBar.showLeftImage(R.mipmap.back, View.OnClickListener { onBackPressed() })
        mToolBar.setTitle(R.string.my_service)
        // The list starts empty, so no rows appear until showDataView supplies data.
        adapter = UserSrviceAdapter(this, ArrayList<DeviceGoodsVo>())
        val layoutManager = LinearLayoutManager(this)
        rvSimBox.layoutManager = layoutManager
        rvSimBox.setHasFixedSize(true)
        rvSimBox.adapter = adapter

    }


    /**
     * 显示错误布局
     */
    fun showErrorLayout() {
        rvSimBox.visibility = View.GONE
        layoutEmpty.visibility = View.GONE
        layoutError.visibility = View.VISIBLE
        // Retry reuses the presenter's query, so a failed load can be repeated from this screen.
        request.setOnClickListener(View.OnClickListener {
            mPresenter?.queryLocalDeviceServices()
        })
    }

    fun showEmptyLayout() {
        rvSimBox.visibility = View.GONE
        layoutEmpty.visibility = View.VISIBLE
        layoutError.visibility = View.GONE
        // An empty listener replaces the retry one, so taps on request do nothing outside the
        // error state.
        request.setOnClickListener(View.OnClickListener {
        })
    }

    fun showDataView(param: MutableList<DeviceGoodsVo>) {
        rvSimBox.visibility = View.VISIBLE
        layoutEmpty.visibility = View.GONE
        layoutError.visibility = View.GONE
        // If initView has not run, adapter is null and this data is dropped without error.
        adapter?.replaceAll(param)
        request.setOnClickListener(View.OnClickListener {
        })
    }

    var adapter: UserSrviceAdapter? = null

    // Layout id that the base class inflates before initView runs.
    override fun tellMeLayout(): Int {
        return R.layout.activity_user_service
    }

    class UserSrviceAdapter(context: Context, layoutResId: Int, data: MutableList<DeviceGoodsVo>) : CommonRecyclerAdapter<DeviceGoodsVo>(context, layoutResId, data) {

        var context: Context? = null

        /**
         * Only this constructor sets context. An adapter made through the primary constructor
         * keeps it null, so row clicks would not start anything.
         */
        constructor(context: Context, data: MutableList<DeviceGoodsVo>) : this(context, R.layout.activity_user_service_item, data) {
            this.context = context
        }

        override fun onUpdate(helper: BaseAdapterHelper?, item: DeviceGoodsVo, position: Int) {
            Timber.d(item.toString())
            // Falls back to the raw IMEI when no device name is known for it.
            val deviceName = UserSubscriptionUtil.getDeviceName(item.imei)?:item.imei
            Timber.d("onUpdate_deviceName=" + deviceName)

            val goods = item.goods
            // One builder is shared by every branch below. The clear calls reset it before fixed
            // text is appended.
            val sb = SpannableStringBuilder.valueOf("")
            var validityTextSpannableStringBuilder: SpannableStringBuilder? = null
            // Activated goods take priority, then not-activated services, and no goods at all
            // counts as not bought. For example, goods with only non-activated entries show
            // not_activated_goods.
            if (goods!=null && !goods.isEmpty()){
                val activatedGoods = UserSubscriptionUtil.getActivatedGoods(goods)
                if (activatedGoods!=null){
                    //服务有效期
                    val validTime = SimboxApp.getInstance().getString(R.string.current_goods_valid_time, "")
                    //有效期文本
                    validityTextSpannableStringBuilder = UserSubscriptionUtil.getSpanner(validTime, sb, activatedGoods)
                }else{
                    // Goods with neither activated goods nor any non-activated services also fall
                    // through to not_buy.
                    val notActivatedServices = UserSubscriptionUtil.getNotActivatedServices(goods)
                    if (notActivatedServices != null && notActivatedServices.size != 0) {
                        sb.clear()
                        validityTextSpannableStringBuilder = sb.append(SimboxApp.getInstance().getString(R.string.not_activated_goods))
                    }else{
                        sb.clear()
                        validityTextSpannableStringBuilder = sb.append(SimboxApp.getInstance().getString(R.string.not_buy))
                    }
                }
            }else{
                sb.clear()
                validityTextSpannableStringBuilder = sb.append(SimboxApp.getInstance().getString(R.string.not_buy))
            }

            helper?.setText(R.id.tvSimBox, deviceName)
            helper?.setText(R.id.tvValidTime, validityTextSpannableStringBuilder)
            helper?.setOnClickListener(R.id.root, View.OnClickListener {
                val intent = Intent(context, SimboxServiceActivity::class.java)
                // If imei is null, the string concatenation passes the text "null" as the extra.
                intent.putExtra("imei", item.imei + "")
                intent.putExtra("from", "UserServiceActivity")
                context?.startActivity(intent)
            })
        }
    }
}
