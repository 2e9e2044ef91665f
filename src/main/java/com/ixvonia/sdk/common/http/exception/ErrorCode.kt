package com.ixvonia.sdk.common.http.exception

/**
 * The codes and messages reported for failures that carry no server code.
 */
enum class ErrorCode(val code: Int, val message: String) {
    /**
     * These are int codes, while server result codes arrive as strings in BaseBean.
     */
    ERROR_PARSER(1001, "parse error"),
    ERROR_NETWORK(1002, "network error")
}
