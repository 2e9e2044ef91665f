/*
 * Defines the row model for a "device" table that the xUtils database layer reads and writes
 * through the @Column annotations on its fields. Each device is keyed by its IMEI string, and
 * every other column is a plain value that callers set and read through the getters and setters.
 * All columns are Strings except hotStatus, which is an int. The class implements Serializable, so
 * a loaded row can be handed on whole through Java serialization.
 */
package com.lansatra.simbox.entity;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "device")
public class DeviceEntity implements Serializable {

    /**
     * status, connectStatus and wifiStatus are all free-form Strings. Nothing in this class checks
     * their values, so whatever text a caller stores is saved and returned unchanged.
     */
    @Column(name = "status")
    String status;
    @Column(name = "country")
    String country;
    @Column(name = "city")
    String city;
    //手机类型
    @Column(name = "tmlType")
    String tmlType;
    @Column(name = "signal")
    String signal;
    //电池
    @Column(name = "battery")
    String battery;
    //    连接状态
    @Column(name = "connectStatus")
    String connectStatus;

    //    设备类型
    @Column(name = "deviceType")
    String deviceType;
    //  wifi 名称
    @Column(name = "wifiName")
    String wifiName;
    @Column(name = "deviceName")
    String deviceName;
    @Column(name = "location")
    String location;
    @Column(name = "userCode")
    String userCode;
    //    省
    @Column(name = "province")
    String province;
    //    wifi 状态
    @Column(name = "wifiStatus")
    String wifiStatus;
    //    热点名称
    @Column(name = "hotName")
    String hotName;

    /**
     * hotStatus is the only primitive column. An unset instance reads 0 here, while every String
     * column reads null.
     */
    @Column(name = "hotStatus")
    int hotStatus;
    //设备网络
    @Column(name = "devNet")
    String devNet;

    //    设备IMEI
    @Column(name = "imei", isId = true)
    String imei;

    /**
     * The imei column is declared with isId but without autoGen, so the library does not generate
     * this key. It must be set through setImei before the row is saved, and two entities with the
     * same imei address the same row.
     */
    public String getImei() {
        return imei;
    }

    /**
     * Changing the IMEI changes which row a later save or update targets, rather than renaming the
     * existing row.
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getWifiStatus() {
        return wifiStatus;
    }

    public void setWifiStatus(String wifiStatus) {
        this.wifiStatus = wifiStatus;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSignal() {
        return signal;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(String connectStatus) {
        this.connectStatus = connectStatus;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getTmlType() {
        return tmlType;
    }

    public void setTmlType(String tmlType) {
        this.tmlType = tmlType;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getHotName() {
        return hotName;
    }

    public void setHotName(String hotName) {
        this.hotName = hotName;
    }

    public int getHotStatus() {
        return hotStatus;
    }

    public void setHotStatus(int hotStatus) {
        this.hotStatus = hotStatus;
    }

    public String getDevNet() {
        return devNet;
    }

    public void setDevNet(String devNet) {
        this.devNet = devNet;
    }
}
