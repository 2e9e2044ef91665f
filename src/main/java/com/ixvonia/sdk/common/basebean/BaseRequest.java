/*
 * Request base bean whose stream number is rebuilt on every getStreamNo call from the Client
 * config's stream-number prefix plus StreamNoUtil.getStreamNo(); the field set by setStreamNo is
 * only printed by toString.
 */
package com.ixvonia.sdk.common.basebean;

import com.ixvonia.sdk.business_app.Client;
import com.ixvonia.sdk.common.utils.StreamNoUtil;

public class BaseRequest {
    private String streamNo;

    public String getStreamNo() {
        return Client.getInstance().getConfig().getStreamNoPrefix()+ StreamNoUtil.getStreamNo();
    }

    public void setStreamNo(String streamNo) {
        this.streamNo = streamNo;
    }

    @Override
    public String toString() {
        return "BaseRequest{" +
                "streamNo='" + streamNo + '\'' +
                '}';
    }
}
