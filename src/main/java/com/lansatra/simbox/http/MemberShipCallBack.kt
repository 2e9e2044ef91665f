/*
 * Relays membership query results: each success or error runs the base ApiCallBack handling first,
 * then goes unchanged to the wrapped callback if one was given.
 */
package com.lansatra.simbox.http

import com.lansatra.simbox.business.subscription.bean.response.QueryMemberShipVo

class MemberShipCallBack(val callback: ApiCallBack<List<QueryMemberShipVo>>?) : ApiCallBack<List<QueryMemberShipVo>>() {
    override fun onSuccess(t: Result<List<QueryMemberShipVo>>?) {
        super.onSuccess(t)
        callback?.onSuccess(t);
    }

    override fun onError(t: Result<List<QueryMemberShipVo>>?) {
        super.onError(t)
        callback?.onError(t);
    }
}
