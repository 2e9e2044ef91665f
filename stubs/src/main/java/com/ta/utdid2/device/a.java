// Stand-in for the UTDID SDK's device info holder (not served by any registry): the fields that
// DeviceInfoCache sets and reads; a() is the creation time, a(long) the checksum.
package com.ta.utdid2.device;

public class a {
    private String utdid;
    private String deviceId;
    private String imei;
    private String imsi;
    private long time;
    private long checksum;

    public String getUtdid() {
        return utdid;
    }

    public void c(String utdid) {
        this.utdid = utdid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void b(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public long a() {
        return time;
    }

    public void b(long time) {
        this.time = time;
    }

    public void a(long checksum) {
        this.checksum = checksum;
    }
}
