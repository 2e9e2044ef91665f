package com.lansatra.simbox.business.update.contants

/**
 * simbox服务器请求api
 */
object UpdateServerUrls {

    /**
     * 检查Simbox升级
     */
    const val VERSION_CHECK: String = "/VersionCheck"

    /**
     * 检查版本信息
     */
    const val VERSION_DESCRIBE: String = "/VersionDescribe"

}
