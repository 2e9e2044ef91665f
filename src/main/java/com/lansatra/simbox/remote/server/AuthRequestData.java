/*
 * Carries two strings, a device IMEI and a MAC address, as a plain bean with one getter and one
 * setter for each.
 */
package com.lansatra.simbox.remote.server;

/**
 *
 * 客户端认证时，请求数据对象
 *
 */
public class AuthRequestData {

    private String deviceImei;
    private String mac;

    public String getDeviceImei() {
        return deviceImei;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
