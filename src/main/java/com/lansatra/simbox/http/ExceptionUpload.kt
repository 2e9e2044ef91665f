/*
 * Reports registration, call, SMS and backend errors to a remote error-log endpoint as a
 * fire-and-forget request. Each public entry point turns its inputs into a parameter map and
 * passes it to the private exceptionUpload, which wraps the code, description, params and URL into
 * a JSON string and builds a body with user, device and server fields. SIP registration failures
 * share state: errorList in memory and per-user SharedPreferences keys (userCode + "sipErrorCode",
 * "message", "url", "time"). The first failure since the last clearError is uploaded with status
 * 1, and a later sipRegisterTimeExceptionUpload reports the recovery with status 0.
 */
package com.lansatra.simbox.http

import android.Manifest
import android.util.Log

import com.alibaba.fastjson.JSON
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.util.DeviceUtil
import com.lansatra.simbox.util.PermissionManager
import com.lansatra.simbox.util.RequestLooper
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.Timber
import com.google.gson.Gson

import org.json.JSONArray

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object ExceptionUpload {

	/**
	 * Parses the JSON params string with Gson into a map and uploads it tagged "bssVisitError". If
	 * the string is empty or fails to parse, the empty map is kept and the upload still goes
	 * ahead.
	 */
	fun bssExceptionUpload(errorCode: String?, message: String?, params: String?, url: String?) {
		var errorParamsMap = mutableMapOf<String, Any?>()
		kotlin.runCatching {
			if (!params.isNullOrEmpty()) {
				errorParamsMap = Gson().fromJson(params, errorParamsMap::class.java)
			}
		}.onFailure {
			it.printStackTrace()
		}
		exceptionUpload(errorCode,message,errorParamsMap,url,"bssVisitError")
	}

	/**
	 * Same flow as bssExceptionUpload, but tagged "getSipError".
	 */
	fun getSipExceptionUpload(errorCode: String?, message: String?, params: String?, url: String?) {
		var errorParamsMap = mutableMapOf<String, Any?>()
		kotlin.runCatching {
			if (!params.isNullOrEmpty()) {
				errorParamsMap = Gson().fromJson(params, errorParamsMap::class.java)
			}
		}.onFailure {
			it.printStackTrace()
		}
		exceptionUpload(errorCode,message,errorParamsMap,url,"getSipError")
	}

	fun sipRegisterExceptionUpload(errorCode: String?, message: String?, url: String?) {
		addErrorMessage(errorCode,message,url)
		// errorList grows by one on every failure, so only the first failure after clearError gets
		// past this check. For example, on the third failure the size is 3 and the method returns
		// after only recording it.
		if(errorList.size != 1) return  //上传一次注册失败的记录

		// Writes to preferences only when no error code is stored yet, so the details of the first
		// failure in an outage survive until the recovery report clears them.
		saveSipRegisterErrorTime(errorCode,message,url)  //记录注册失败的时间
		var errorParamsMap = mutableMapOf<String, Any?>()
		errorParamsMap["devsn"] = DeviceUtil.getIMEI(SimboxApp.getInstance())
		errorParamsMap["sip"] = DataTransfer.getUserInfo().sipCode
		errorParamsMap["url"] = url
		exceptionUpload(errorCode,message,errorParamsMap,url,"SipErrorCode")
	}

	//注册失败的数据
	var errorList = mutableListOf<Map<String,Any?>>()
	/**
	 * Appends one failure record to errorList. sipRegisterExceptionUpload uses the list size to
	 * decide whether to upload, and clearError empties it.
	 */
	fun addErrorMessage(errorCode: String?, message: String?, url: String?) {
		val errorParamsMap = HashMap<String, Any?>()
		errorParamsMap["devsn"] = DeviceUtil.getIMEI(SimboxApp.getInstance())
		errorParamsMap["sip"] = DataTransfer.getUserInfo().sipCode
		errorParamsMap["url"] = url
		errorParamsMap["errorCode"] = errorCode
		errorParamsMap["message"] = message
		errorList.add(errorParamsMap)
	}

	//注册超时，不做处理
	fun registerTimeOut(status: Int = 1) {
	}

	//注册失败后恢复的时间
	fun sipRegisterTimeExceptionUpload(url: String?) {
		registerTimeOut(0)
		// Emptying errorList here means the next registration failure counts as the first again
		// and is uploaded.
		clearError()

		val sipErrorCode = SharedPreferencesUtils.getString(SimboxApp.getInstance(), DataTransfer.getUserInfo().userCode + "sipErrorCode", "")
		// An empty stored code means no failure has been recorded since the last recovery report,
		// so there is nothing to report.
		if(sipErrorCode.isNullOrEmpty()) return  //如果上一次是注册成功的，就不上传
		var errorParamsMap = mutableMapOf<String, Any?>()
		errorParamsMap["devsn"] = DeviceUtil.getIMEI(SimboxApp.getInstance())
		errorParamsMap["sip"] = DataTransfer.getUserInfo().sipCode
		errorParamsMap["url"] = url
		errorParamsMap["successTime"] = DeviceUtil.getCurrentTime()
		val errorCode = SharedPreferencesUtils.getString(SimboxApp.getInstance(), DataTransfer.getUserInfo().userCode + "sipErrorCode", "")
		val message = SharedPreferencesUtils.getString(SimboxApp.getInstance(), DataTransfer.getUserInfo().userCode + "message", "")
		val lastErrorUrl = SharedPreferencesUtils.getString(SimboxApp.getInstance(), DataTransfer.getUserInfo().userCode + "url", "")
		val lastErrorTime = SharedPreferencesUtils.getString(SimboxApp.getInstance(), DataTransfer.getUserInfo().userCode + "time", "")
		errorParamsMap["lastErrorUrl"] = lastErrorUrl
		errorParamsMap["lastErrorTime"] = lastErrorTime
		kotlin.runCatching {
			// Duration is the current millis minus the stored failure time. If the stored value
			// does not parse as a Long, the exception is swallowed and "duration" is left out of
			// the params.
			val l = lastErrorTime.toLong()
			errorParamsMap["duration"] = (System.currentTimeMillis() - l)
		}
		// Clearing the stored code stops a second recovery report for the same failure and lets
		// saveSipRegisterErrorTime record the next failure afresh.
		SharedPreferencesUtils.putString(SimboxApp.getInstance(), DataTransfer.getUserInfo().userCode + "sipErrorCode", "")
		// status = 0 marks this upload as a recovery, where the failure paths use the default of
		// 1.
		exceptionUpload(errorCode,message,errorParamsMap,url,"SipErrorCode",status = 0)
	}

	//清除数据
	fun clearError(){
		// Empties errorList, which resets the first-failure check in sipRegisterExceptionUpload.
		errorList.clear()
		RequestLooper.stopUploadRegisterError()
	}

	/**
	 * Stores the failure's code, message, URL and current time under keys prefixed with the user's
	 * userCode. It writes only if no code is already stored.
	 */
	private fun saveSipRegisterErrorTime(errorCode: String?, message: String?, errorUrl: String?) {
		val sipErrorCode = SharedPreferencesUtils.getString(SimboxApp.getInstance(), DataTransfer.getUserInfo().userCode + "sipErrorCode", "")
		if(sipErrorCode.isNullOrEmpty()){
			SharedPreferencesUtils.putString(SimboxApp.getInstance(), DataTransfer.getUserInfo().userCode + "sipErrorCode", errorCode)
			SharedPreferencesUtils.putString(SimboxApp.getInstance(), DataTransfer.getUserInfo().userCode + "message", message)
			SharedPreferencesUtils.putString(SimboxApp.getInstance(), DataTransfer.getUserInfo().userCode + "url", errorUrl)
			SharedPreferencesUtils.putString(SimboxApp.getInstance(), DataTransfer.getUserInfo().userCode + "time", DeviceUtil.getCurrentTime())
		}
	}

	/**
	 * Reads the current dial number and token from preferences and uploads the call state as the
	 * error code, tagged "CallException".
	 */
	fun callExceptionUpload(callState: Int, desc: String?, startTime: String?, url:String?) {
		val currentDialNum = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "CURRENT_DIAL_NUM")
		val currentDialToken = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "CURRENT_DIAL_TOKEN")
		Log.e("number", "startTime:$startTime   number:$currentDialNum   url:$url")

		var errorParamsMap = mutableMapOf<String, Any?>()
		errorParamsMap["number"] = currentDialNum
		errorParamsMap["token"] = currentDialToken
		errorParamsMap["url"] = url

		// errorUrl is passed as "" so the JSON detail gets no "url" entry. The call URL goes in as
		// sipIp instead and overrides the login domain:port as the reported server address.
		exceptionUpload(callState.toString(),desc,errorParamsMap,"","CallException",url)
	}

	fun messageSendExceptionUpload(errorCode: String?, message: String?, number: String?, token: String?, imsi: String?, content: String?) {
		// Builds "domain:port" from the login preferences. It is sent both as a param and as
		// sipIp, which then becomes fsAddress.
		val serverIps = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "login_domain") + ":" + SharedPreferencesUtils.getString(SimboxApp.getInstance(), "login_port")
		var errorParamsMap = mutableMapOf<String, Any?>()
		errorParamsMap["number"] = number
		errorParamsMap["token"] = token
		errorParamsMap["imsi"] = imsi
		errorParamsMap["content"] = content
		errorParamsMap["url"] = serverIps

		exceptionUpload(errorCode,message,errorParamsMap,"","MmsSendError",serverIps)
	}

	/**
	 * Returns without sending anything when errorCode is null or empty. Otherwise it serialises a
	 * one-element list holding the error detail into faultDetails, builds the body and enqueues
	 * the request.
	 */
	private fun exceptionUpload(errorCode: String?, errorDesc: String?, errorParams: Map<String, Any?>, errorUrl: String?,uploadType: String?,sipIp : String? = "",status: Int = 1) {
		val orgId = DataTransfer.getUserInfo().orgId
		val mvnoId = DataTransfer.getUserInfo().mvnoId

		if(errorCode.isNullOrEmpty()) return

		val mutableListOf = mutableListOf<Any>()
		val child = mutableMapOf<String, Any?>() //底层调接口错误信息
		child["errorCode "] = errorCode
		val errorData = mutableMapOf<String, Any?>() //服务端返回错误信息
		errorData["resultCode"] = errorCode
		errorData["resultDesc"] = errorDesc
		child["errorData"] = errorData
		child["params"] = errorParams //请求参数
		if (!errorUrl.isNullOrEmpty()) {
			child["url"] = errorUrl //接口地址
		}
		mutableListOf.add(child)

		var faultDetails = ""
		kotlin.runCatching {
			// If fastjson throws, faultDetails stays "" and the request is still sent with the
			// body only.
			faultDetails = JSON.toJSONString(mutableListOf)
		}.onFailure {
			it.printStackTrace()
		}

		val body = mutableMapOf<String, Any?>()
		kotlin.runCatching {
			// Everything in this block is optional. Any exception here is swallowed, and the body
			// then lacks fsAddress or fsIpAddress while the fields after the block are still set.
			val fsString = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "login_sips")
			val fsAddress = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "login_domain","")
			val fsPort = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "login_port","")
			var fsIjkAddress = "" //当前连接的fs地址
			var fsIpAddress = "" //当前连接的fs内网地址
			if (!fsAddress.isNullOrEmpty() && !fsPort.isNullOrEmpty()) {
				fsIjkAddress = "$fsAddress:$fsPort"
			}
			// A non-empty sipIp takes precedence over the login domain:port.
			if(!sipIp.isNullOrEmpty()) fsIjkAddress = sipIp
			val jsonArray = JSONArray(fsString) //所有的fs地址
			if (!fsIjkAddress.isNullOrEmpty() && jsonArray.length() > 0) {
				body["fsAddress"] = fsIjkAddress //当前连接的fs地址
				for (i in 0 until jsonArray.length()) {
					val jsonObject = jsonArray.getJSONObject(i)
					// Each login_sips entry is matched as publicip + ":" + port. For example,
					// fsIjkAddress "pub:5060" matches {publicip:"pub", port:5060,
					// privateip:"priv"}, which gives fsIpAddress "priv:5060". A missing publicip
					// or port key throws and ends the search.
					if (fsIjkAddress == jsonObject["publicip"].toString() + ":" + jsonObject["port"]) {
						fsIpAddress = jsonObject.optString("privateip") + ":" + jsonObject["port"]
						body["fsIpAddress"] = fsIpAddress
						break
					}
				}
			}
		}
		body["groupType"] = "app"
		body["loginCustomerId"] = DataTransfer.getUserInfo().userId
		body["loguclLogKey"] = uploadType
		body["mvnoId"] = mvnoId
		body["orgId"] = orgId
		body["phoneAddress"] = ""
		body["userAccount"] = DataTransfer.getUserInfo().userCode
		// Phone logins prefix the country code. For example, countryCode "86" and userCode "123"
		// give userAccount "86123".
		if ("PHONE" == DataTransfer.getUserInfo().loginType) { //邮箱登录就不做修改
			body["userAccount"] = DataTransfer.getUserInfo().countryCode + DataTransfer.getUserInfo().userCode
		}
		// The IMEI is read only when READ_PHONE_STATE is granted. Otherwise the stored deviceId is
		// sent in its place.
		if(PermissionManager.checkPermissions(Manifest.permission.READ_PHONE_STATE)){
			val imei = DeviceUtil.getIMEI(SimboxApp.getInstance())
			body["userImei"] = imei
		}else {
			body["userImei"] = DataTransfer.getUserInfo().deviceId
		}
		body["userSipAccount"] = DataTransfer.getUserInfo().sipCode
		body["appPlatform"] = "ANDROID"
		body["appVersion"] = SimboxApp.getInstance().version
		body["status"] = status
		// The request runs asynchronously. Both callbacks only log the outcome, so a failed upload
		// is neither retried nor queued.
		val call = HttpUtil.api.exceptionUpload(HttpUrl.exceptionUploadUrl,faultDetails, body)
		call.enqueue(object : Callback<Any> {
			override fun onResponse(
				call: Call<Any>?,
				result: Response<Any>?
			) {
				Timber.d("LocalResponse POST url=" + call?.request()?.url() + " onResponse=" + result?.body())
			}

			override fun onFailure(call: Call<Any>?, t: Throwable?) {
				Timber.d("LocalResponse POST url=" + call?.request()?.url() + " onResponse=" + t?.message)
			}
		})
	}

	/**
	 * Mirrors exceptionUpload, except that errorParams is a raw string. It is therefore embedded
	 * in the detail JSON as a string value rather than as a nested object.
	 */
	private fun uploadExceptionU(
		errorCode: String?,
		errorDesc: String?,
		errorParams: String?,
		errorUrl: String?,
		uploadType: String?,
		sipIp : String? = "",
		status: Int = 1
	) {
		val orgId = DataTransfer.getUserInfo().orgId
		val mvnoId = DataTransfer.getUserInfo().mvnoId

		if(errorCode.isNullOrEmpty()) return

		val mutableListOf = mutableListOf<Any>()
		val child = mutableMapOf<String, Any?>() //底层调接口错误信息
		child["errorCode "] = errorCode
		val errorData = mutableMapOf<String, Any?>() //服务端返回错误信息
		errorData["resultCode"] = errorCode
		errorData["resultDesc"] = errorDesc
		child["errorData"] = errorData
		child["params"] = errorParams //请求参数
		if (!errorUrl.isNullOrEmpty()) {
			child["url"] = errorUrl //接口地址
		}
		mutableListOf.add(child)

		var faultDetails = ""
		kotlin.runCatching {
			faultDetails = JSON.toJSONString(mutableListOf)
		}.onFailure {
			it.printStackTrace()
		}

		val body = mutableMapOf<String, Any?>()
		kotlin.runCatching {
			val fsString = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "login_sips")
			val fsAddress = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "login_domain","")
			val fsPort = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "login_port","")
			var fsIjkAddress = "" //当前连接的fs地址
			var fsIpAddress = "" //当前连接的fs内网地址
			if (!fsAddress.isNullOrEmpty() && !fsPort.isNullOrEmpty()) {
				fsIjkAddress = "$fsAddress:$fsPort"
			}
			if(!sipIp.isNullOrEmpty()) fsIjkAddress = sipIp
			val jsonArray = JSONArray(fsString) //所有的fs地址
			if (!fsIjkAddress.isNullOrEmpty() && jsonArray.length() > 0) {
				body["fsAddress"] = fsIjkAddress //当前连接的fs地址
				for (i in 0 until jsonArray.length()) {
					val jsonObject = jsonArray.getJSONObject(i)
					if (fsIjkAddress == jsonObject["publicip"].toString() + ":" + jsonObject["port"]) {
						fsIpAddress = jsonObject.optString("privateip") + ":" + jsonObject["port"]
						body["fsIpAddress"] = fsIpAddress
						break
					}
				}
			}
		}
		body["groupType"] = "app"
		body["loginCustomerId"] = DataTransfer.getUserInfo().userId
		body["loguclLogKey"] = uploadType
		body["mvnoId"] = mvnoId
		body["orgId"] = orgId
		body["phoneAddress"] = ""
		body["userAccount"] = DataTransfer.getUserInfo().userCode
		if ("PHONE" == DataTransfer.getUserInfo().loginType) { //邮箱登录就不做修改
			body["userAccount"] = DataTransfer.getUserInfo().countryCode + DataTransfer.getUserInfo().userCode
		}
		if(PermissionManager.checkPermissions(Manifest.permission.READ_PHONE_STATE)){
			val imei = DeviceUtil.getIMEI(SimboxApp.getInstance())
			body["userImei"] = imei
		}else {
			body["userImei"] = DataTransfer.getUserInfo().deviceId
		}
		body["userSipAccount"] = DataTransfer.getUserInfo().sipCode
		body["appPlatform"] = "ANDROID"
		body["appVersion"] = SimboxApp.getInstance().version
		body["status"] = status
		val call = HttpUtil.api.exceptionUpload(HttpUrl.exceptionUploadUrl,faultDetails, body)
		call.enqueue(object : Callback<Any> {
			override fun onResponse(
				call: Call<Any>?,
				result: Response<Any>?
			) {
				Timber.d("LocalResponse POST url=" + call?.request()?.url() + " onResponse=" + result?.body())
			}

			override fun onFailure(call: Call<Any>?, t: Throwable?) {
				Timber.d("LocalResponse POST url=" + call?.request()?.url() + " onResponse=" + t?.message)
			}
		})
	}

	//是否需要上报通话错误码
	fun needUploadException(resultCode: String?) : Boolean{
		// Returns false for the listed codes, which are normal call outcomes or account and switch
		// conditions. Any other code, including null, returns true.
		when(resultCode){
			"3" ,  //LANSATRA_RINGING_TIME_OUT 呼叫等待超时
			"1" ,  //LANSATRA_BE_HUNG_UP 对端挂断
			"03210129" , //LANSATRA_TOKEN_PROCESSING电话核心IVR忙
			"01131025" , //LANSATRA_BALANCE_INSUFFICIENT_ERROR余额不足
			"01020262" , //LANSATRA_SWITCHING_LOCK交换机屏蔽该客户
			"01020204" , //LANSATRA_SWITCHING_TIME_OUT 交换机未响应
			"01020202" , //LANSATRA_BUSINESS_STATUS_STOP客户状态停机
			"01080112" , //LANSATRA_REFUSED_ACCEPT对端拒绝接听
			"01020146" , //LANSATRA_NO_ANSWER对端无人接听
			"01020108" -> { //LANSATRA_BUSY 该号码占线
				return false
			}
		}
		return true
	}
}
