/*
 * Presenter for the personal info screen: it shows the account identifier, shows and replaces the
 * user's avatar, requests SMS verification codes through the SDK, and logs out. The avatar path is
 * shared state between getHeader and saveHeader: both use "JPEG_HEADER_" plus the user code in the
 * app's external pictures directory. A newly picked image goes from getBitmapByUri to the screen,
 * then to saveHeader. A successful save posts a "SET_USER_HEADER" event so other presenters reload
 * the avatar. Rx chains and SDK calls are passed to addSubscribe, which ties their lifetime to the
 * presenter.
 */
package com.lansatra.simbox.presenter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.lansatra.simbox.R
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.imagepicker.BitmapTools
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.PrivacyStringUtil
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.util.formatNumber
import com.lansatra.simbox.view.activity.PersonalInfoActivity
import com.lansatra.simbox.weex.module.WXCacheModule
import com.lansatra.simbox.weex.module.WXOperationModule
import com.tbruyelle.rxpermissions2.RxPermissions
import com.ixvonia.sdk.UKSDKManager
import com.ixvonia.sdk.common.base.BSSResult
import com.ixvonia.sdk.common.bean.SmsVerCodeRequest
import com.ixvonia.sdk.common.callback.UKCallBack
import com.ixvonia.sdk.user.simbox.VerCodeInfo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

class PersonalInfoPresenter : RxPresenter<PersonalInfoActivity>() {
    /**
     * Stays null until onCreate runs.
     */
    var mRxPermissions: RxPermissions? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! means the view must already be attached when onCreate runs, or this throws.
        mRxPermissions = view!!.let { RxPermissions(it) }

    }

    fun getAccount() {
        // Only the "PHONE" login type shows a formatted country code plus number; every other
        // value, including null, is treated as an email and shown in its privacy-masked form.
        when (DataTransfer.getUserInfo().loginType) {
            "PHONE" -> {
                view?.findViewById<TextView>(R.id.tvAccount)?.text =
                    DataTransfer.getUserInfo().countryCode.formatNumber(DataTransfer.getUserInfo().userCode)
            }
            else -> {
                view?.findViewById<TextView>(R.id.tvAccount)?.text =
                    PrivacyStringUtil.getPrivacyEmail(DataTransfer.getUserInfo().userCode)
            }
        }

    }

    /**
     * Shows the saved avatar, or the default one when none has been saved.
     */
    fun getHeader() {
        // The name must match the one used in saveHeader; for example, user code "123" gives
        // "JPEG_HEADER_123.jpg".
        val subscription = Observable.just("JPEG_HEADER_" + DataTransfer.getUserInfo().userCode + ".jpg")
                .map {
                    val file = File(view?.mContext?.getExternalFilesDir(Environment.DIRECTORY_PICTURES), it)
                    // With no saved file, the bundled default avatar is decoded instead.
                    if (!file.exists()) {
                        BitmapFactory.decodeResource(view?.mContext?.resources, R.mipmap.avatar)
                    } else {
                        // decodeFile returns null for an unreadable file, so the default avatar is
                        // used in that case as well.
                        android.graphics.BitmapFactory.decodeFile(file.absolutePath)
                                ?: BitmapFactory.decodeResource(view?.mContext?.resources, R.mipmap.avatar)
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view?.findViewById<ImageView>(R.id.imgHead)?.setImageBitmap(BitmapTools.toRound(it))
                })
        addSubscribe(subscription)
    }

    fun getBitmapByUri(uri: Uri) {
        // The image is loaded at its original size, and the default avatar is shown while it loads
        // and if it fails.
        Glide.with(view).load(uri)
                .asBitmap()
                .placeholder(R.mipmap.avatar)
                .error(R.mipmap.avatar)
                .into(object : SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                        // Only a bitmap that actually loaded is displayed and written to disk.
                        if (resource != null) {
                            view?.findViewById<ImageView>(R.id.imgHead)?.setImageBitmap(BitmapTools.toRound(resource))
                            saveHeader(resource)
                        }
                    }
                })
    }

    private fun saveHeader(bitmap: Bitmap) {
        // The file write runs on the io scheduler, and its Boolean result is handled on the main
        // thread.
        val subscription = Observable.just(bitmap)
                .map {
                    BitmapTools.writeBitmap2File(view?.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "JPEG_HEADER_" + DataTransfer.getUserInfo().userCode + ".jpg",
                        it)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it == true) {
                        ToastUtils.showShort(R.string.personal_info_save_header_success)
                        // PersonalPresenter listens for this key and reloads its own avatar.
                        EventBusUtil.post(FireGlobalEvent("SET_USER_HEADER"))
                    } else if (it == false) {
                        ToastUtils.showShort(R.string.personal_info_save_header_failed)
                    }
                })
        addSubscribe(subscription)
    }

    fun getSmsVerificationCode(nationNum: String, businessType: String, phone: String) {
        // The loading indicator is hidden again in onCompleted.
        view?.showLoading(false, false)
        val request = nationNum.let { SmsVerCodeRequest(it, businessType, phone) }
        addSubscribe(UKSDKManager.userManager.sbUserManager.getSmsVerCode(request, object : UKCallBack<BSSResult<VerCodeInfo>>() {
            override fun onCompleted() {
                super.onCompleted()
                view?.hideLoading()
            }

            override fun onError(code: String, message: String) {
                super.onError(code, message)
                // When the SDK reports this exact code, the view's getVerCodeOverTimes handler
                // runs instead of a plain error message.
                if ("01020202" == code) {
                    view?.getVerCodeOverTimes()
                } else {
                    view?.showError(message)
                }
            }

            override fun onSuccess(data: BSSResult<VerCodeInfo>) {
                super.onSuccess(data)
                // The success text is shown through showError, and then toSmsVer is called.
                view?.showError(view?.getString(R.string.msg_send_success)!!)
                view?.toSmsVer()
            }
        }))
    }

    fun logout() {
        // LOGIN_STATUS is set to "false" in the cache before the logout operation runs.
        WXCacheModule().setObject("false", "LOGIN_STATUS")
        WXOperationModule().logout(view)
    }
}
