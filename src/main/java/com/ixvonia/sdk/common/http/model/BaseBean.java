/*
 * A plain holder with a getter and setter for each of three text fields; BaseResponse extends it,
 * and through BaseResponse every answer class here shares these fields.
 */
package com.ixvonia.sdk.common.http.model;

/**
 * The envelope of every BSS answer: its serial number, result code and description.
 */
public class BaseBean {
    private String streamNo;
    private String resultCode;
    private String resultDesc;

    public String getStreamNo() {
        return streamNo;
    }

    public void setStreamNo(String streamNo) {
        this.streamNo = streamNo;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }
}
