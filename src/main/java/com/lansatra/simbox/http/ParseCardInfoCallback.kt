/*
 * Merges a freshly fetched SIM list with the cards already cached and writes the merged table back
 * to the "cardInfo" cache, then refreshes card names and the in-memory SIM list. Cached cards
 * absent from the new list are kept as pulled-out entries, while matched ones lend their order and
 * delete flag to the new entry. Newly seen cards may be flagged for an edit notice. Both
 * constructor lists are mutated, and simList gains the deleted cards.
 */
package com.lansatra.simbox.http

import android.util.Log
import com.alibaba.fastjson.JSON
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.databases.DatabaseSupportHelper
import com.lansatra.simbox.remote.common.SystemMessage
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.filterNull
import com.lansatra.simbox.weex.module.CallBack
import com.lansatra.simbox.weex.module.WXCacheModule

/**
 * 解析CardInfo接口数据回调
 */
class ParseCardInfoCallback(val simList: MutableList<MutableMap<String, String>>, val deletedSims: MutableList<MutableMap<String, String>>) :
    CallBack {
    override fun invoke(result: Any?) {
        // result holds the cached cards; old and new entries are matched by imsi only.
        val cards = result as MutableList<MutableMap<String, String>>
        for (oldCard in cards) {
            var isDel = true
            val imsi = oldCard["imsi"]
            val cardOrderBy = oldCard["cardOrderBy"]
            val isDelete = oldCard["isDelete"]
            for (newCard in simList) {
                val imsi1 = newCard["imsi"]
                if (imsi == imsi1) {
                    isDel = false
                    // Keeps the user's ordering and delete state for a card that is still present.
                    newCard["cardOrderBy"] = cardOrderBy.toString().filterNull()
                    newCard["isDelete"] = isDelete.toString().filterNull()
                    break
                }
            }
            // Example: cached A, B and fetched A, C put B here, and the merged list later ends A,
            // C, B.
            if (isDel) {
                oldCard["cardStatus"] = "1"
                oldCard["pullOut"] = "1"
                deletedSims.add(oldCard)
            }
        }
        // The flag is false only after a previous insert completed, so on the user's first sync no
        // card is treated as new.
        if (SharedPreferencesUtils.isContain(
                SimboxApp.getInstance(),
                DataTransfer.getUserInfo().userId + "FIRST_UPDATE_SIMINFO")
            && !SharedPreferencesUtils.getBoolean(
                SimboxApp.getInstance(),
                DataTransfer.getUserInfo().userId + "FIRST_UPDATE_SIMINFO",
                true
            )
        ) {
            for (newCard in simList) {
                var isNew = true
                val imsi1 = newCard["imsi"]
                for (oldCard in cards) {
                    if (imsi1 == oldCard["imsi"]) {
                        isNew = false
                        break
                    }
                }
                // The notify key is set once per imsi and never overwritten here.
                if (isNew && !SharedPreferencesUtils.isContain(
                        SimboxApp.getInstance(),
                        imsi1 + "NEED_SHOW_CARD_EDIT_NOTIFY"
                    )) {
                    SharedPreferencesUtils.putBoolean(
                        SimboxApp.getInstance(),
                        imsi1 + "NEED_SHOW_CARD_EDIT_NOTIFY", true
                    )
                }
            }
        }
        val tempSimList = ArrayList<String>()
        for (sim in simList) {
            sim["pullOut"] = "0"
            val csImei = sim["csImei"]
            // A card with no csImei is saved with cardStatus 1; an online one with a csImei is
            // forced to isDelete 0.
            if (csImei.isNullOrEmpty()) {
                sim["cardStatus"] = "1"
            } else {
                sim["cardStatus"] = "0"
                if (sim["onLine"] == "1") {
                    sim["isDelete"] = "0"
                }
            }
        }
        // Deleted cards are appended after this status pass, so they keep cardStatus 1 and pullOut
        // 1 and skip call forwarding below.
        simList.addAll(deletedSims)
        for (sim in simList) {
            val toJSONString = JSON.toJSONString(sim)
            tempSimList.add(toJSONString)
        }
        for (card in simList) {
            Log.e("info", "==setCallForwarding====cardInfo===item: $card")
            if (card["cardStatus"] == "0") {
                SystemMessage.getInstance().setCallForwarding(card["csImei"], card["imsi"], "", "", 0, 1, 3)
            }
        }
        Timber.d("重置卡表数据 ：  $tempSimList")
        WXCacheModule().insertArrayAsync(tempSimList.toTypedArray(), "cardInfo", object : CallBack {
            override fun invoke(result: Any?) {
                // Set only once the insert completes, which enables new-card notices on the next
                // sync.
                SharedPreferencesUtils.putBoolean(
                    SimboxApp.getInstance(),
                    DataTransfer.getUserInfo().userId + "FIRST_UPDATE_SIMINFO",
                    false
                )
                Log.e("info", "==insertArrayAsync====cardInfo===$tempSimList")

                DatabaseSupportHelper.getInstance(SimboxApp.getInstance())
                    .updateWhenNoCardName(this@ParseCardInfoCallback.simList)
                DataTransfer.querySims()
            }
        })
    }
}
