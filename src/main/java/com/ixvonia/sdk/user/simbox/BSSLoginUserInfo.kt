/*
 * Mutable holder for a logged-in user's identity, access token, organisation, virtual operator and
 * payment details. Every string starts empty and changImeiFlag starts false, so a new instance
 * reads as "not filled" until a caller sets the fields one by one.
 */
package com.ixvonia.sdk.user.simbox

class BSSLoginUserInfo {
    var userId: String = ""         // 用户ID
    var accessToken: String = ""    // 令牌
    var firstname: String = ""      // 姓名
    var lastname: String = ""       // 姓名
    var userCode: String = ""       // 账号
    var changImeiFlag: Boolean = false  // 是否需要校验改机标识
    var registerCountry: String = ""        // 注册IP所在国家
    var enterpriseRemark: String = ""       // 开户是否需要填写企业名称
    var currencyType: String = ""           // 币种
    var orgCode: String = ""        // 机构代码
    var orgName: String = ""        // 机构名称
    /**
     * Kept separately from orgCode and orgName; nothing here ties the three together.
     */
    var orgId: String = ""
    var mvnoCode: String = ""       // 虚拟运营商符号
    var mvnoName: String = ""       // 虚拟运营商名称
    var mvnoId: String = ""
    var payType: String = ""

    /**
     * Builds a one-line dump of every field except mvnoId. changImeiFlag is quoted like the
     * strings, so false prints as 'false'.
     */
    override fun toString(): String {
        return "BSSLoginUserInfo(userId='$userId', accessToken='$accessToken', firstname='$firstname', lastname='$lastname', userCode='$userCode', changImeiFlag='$changImeiFlag', registerCountry='$registerCountry', enterpriseRemark='$enterpriseRemark', currencyType='$currencyType', orgCode='$orgCode', orgName='$orgName', orgId='$orgId', mvnoCode='$mvnoCode', mvnoName='$mvnoName', payType='$payType')"
    }
}
