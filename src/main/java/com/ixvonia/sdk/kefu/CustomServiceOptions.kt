package com.ixvonia.sdk.kefu

//用于配置自定义客服的数据
class CustomServiceOptions {
    //头像
    var chat_user_avater: Int = 0
    //评价的图标
    var evaluate_tip_icon: Int = 0
    //评价的文字
    var evaluate_tip_eval: String = ""
    //环信的key
    var appKey: String = ""
    //租户id
    var tenantId: String = "0"
    //客服IM号
    var service_number: String = "0"
    // 环信APP下注册的账号的前缀
    var app_login_prefix: String = ""
}
