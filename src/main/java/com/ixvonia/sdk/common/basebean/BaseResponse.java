package com.ixvonia.sdk.common.basebean;

import com.ixvonia.sdk.common.http.model.BaseBean;

/**
 * An answer of the app server: the common envelope, without payload.
 */
public class BaseResponse extends BaseBean {
}
