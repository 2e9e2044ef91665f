/*
 * Carries one balance record: name, type and account, three amounts that default to 0.0, currency,
 * status, and three Long times that default to 0.
 */
package com.lansatra.simbox.business.payment.bean.response

class BalanceInfo {
	/**
	 * 余额类型（账户，包月，流量）
	 */
	var balanceName: String? = null
	var balanceType: String? = null
	var accountId: String? = null
	var balance = 0.0
	var secondBalance = 0.0
	var thirdBalance = 0.0
	var currencyType: String? = null
	var effectTime: Long = 0
	var createTime: Long = 0
	var expireTime: Long = 0
	var status: String? = null

	/**
	 * Lists every field in declaration order, so a logged instance shows all of its values.
	 */
	override fun toString(): String {
		return "BalanceInfo(balanceName=$balanceName, balanceType=$balanceType, accountId=$accountId, balance=$balance, secondBalance=$secondBalance, thirdBalance=$thirdBalance, currencyType=$currencyType, effectTime=$effectTime, createTime=$createTime, expireTime=$expireTime, status=$status)"
	}
}
