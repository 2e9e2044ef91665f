/*
 * Response bean that adds a PageDataString payload to BaseResponse; toString reads streamNo,
 * resultCode and resultDesc through inherited getters and labels its output BaseResponseData.
 */
package com.ixvonia.sdk.common.basebean;

public class BaseResponsePackageData extends BaseResponse {
    private PageDataString data;

    public PageDataString getData() {
        return data;
    }

    public void setData(PageDataString data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BaseResponseData{" +
                "streamNo='" + getStreamNo()+ '\'' +
                ", resultCode='" + getResultCode() + '\'' +
                ", resultDesc='" + getResultDesc() + '\'' +
                ", data=" + data +
                '}';
    }
}
