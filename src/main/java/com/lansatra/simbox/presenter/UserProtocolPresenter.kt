package com.lansatra.simbox.presenter

import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.business.bssapp.utils.DownloadPolicyUtil
import com.lansatra.simbox.business.bssapp.utils.PolicyCallBack
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.view.activity.UserProtocolActivity

import java.io.File
import java.util.Locale

class UserProtocolPresenter : RxPresenter<UserProtocolActivity>() {
    fun showPolicy() {
        // 英文统一使用us_policy.html
        val locale = Locale.getDefault()
        var policyUrl = ""
        // Examples: zh-CN gives cn_policy.html; zh-TW or zh-HK gives tw_policy.html; en-US or
        // fr-FR gives us_policy.html.
        when (locale.language) {
            "zh" ->
                //中文需要判断是繁体中文还是简体中文，区分使用不同文件
                when (locale.country) {
                    "CN" -> {
                        //简体中文显示cn_policy.html
                        val filename = "cn_policy.html"
                        val file = File(SimboxApp.getInstance().applicationContext.filesDir, filename)
                        Timber.d("File(policyUrl).exists(): ${file.exists()}")
                        // The URL is built and the data view shown only when the file exists on
                        // disk; otherwise the error layout replaces the content.
                        if (file.exists()) {
                            policyUrl = "file://${SimboxApp.getInstance().filesDir}/$filename"
                            Timber.d("policyUrl:", policyUrl)
                            getView()?.showPolicy(policyUrl)
                            getView()?.showDataView()
                        } else {
                            getView()?.showErrorLayout()
                        }
                    }
                    else -> {
                        val filename = "tw_policy.html"
                        //非简体中文都认为是繁体中文，统一显示tw_policy.html
                        val file = File(SimboxApp.getInstance().applicationContext.filesDir, filename)
                        Timber.d("File(policyUrl).exists(): ${file.exists()}")
                        // Same check as the simplified Chinese branch, applied to the traditional
                        // file.
                        if (file.exists()) {
                            policyUrl = "file://${SimboxApp.getInstance().filesDir}/$filename"
                            Timber.d("policyUrl:", policyUrl)
                            getView()?.showPolicy(policyUrl)
                            getView()?.showDataView()
                        } else {
                            getView()?.showErrorLayout()
                        }
                    }
                }
            else -> {

                //非中文，统一显示us_policy.html
                val filename = "us_policy.html"
                val file = File(SimboxApp.getInstance().applicationContext.filesDir, filename)
                Timber.d("File(policyUrl).exists(): ${file.exists()}")
                // Same check again for the English file, which covers every non-Chinese language.
                if (file.exists()) {
                    policyUrl = "file://${SimboxApp.getInstance().filesDir}/$filename"
                    Timber.d("policyUrl:", policyUrl)
                    getView()?.showPolicy(policyUrl)
                    getView()?.showDataView()
                } else {
                    getView()?.showErrorLayout()
                }
            }
        }
    }

    fun getData() {
        getView()?.showLoading()
        DownloadPolicyUtil.downloadPolicy(object : PolicyCallBack {
            override fun onSuccess() {
                getView()?.hideLoading()
                showPolicy()
            }

            // On failure, neither showPolicy nor the error layout is called, so a file from an
            // earlier download is not shown here.
            override fun onFail() {
                getView()?.hideLoading()
            }

        })
    }
}
