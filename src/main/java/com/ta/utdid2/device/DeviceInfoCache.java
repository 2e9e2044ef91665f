/*
 * Builds a device record from a Context and keeps it in a static cache, stamping it with an
 * Adler-32 checksum over its fields. getDeviceInfo is the entry point: it holds the class monitor
 * while createDeviceInfo takes its own separate lock.
 */
package com.ta.utdid2.device;

import android.content.Context;

import com.ta.utdid2.a.a.f;

import java.util.zip.Adler32;

public class DeviceInfoCache {
    private static a deviceInfo;
    static final Object lock;

    static {
        lock = new Object();
    }

    /**
     * Joins the five values with no separator, runs Adler-32 over the platform-default bytes of
     * that string and returns the 32-bit result; a null argument gives 0.
     */
    static long calculateChecksum(a deviceInfo) {
        if (deviceInfo != null) {
            String route = String.format("%s%s%s%s%s", new Object[]{deviceInfo.getUtdid(), deviceInfo.getDeviceId(), Long.valueOf(deviceInfo.a()), deviceInfo.getImsi(), deviceInfo.getImei()});
            if (!f.isEmpty(route)) {
                Adler32 adler = new Adler32();
                adler.reset();
                adler.update(route.getBytes());
                return adler.getValue();
            }
        }
        return 0;
    }

    private static a createDeviceInfo(Context context) {
        if (context != null) {
            synchronized (lock) {
                String deviceId = c.a(context).getValue();
                if (!f.isEmpty(deviceId)) {
                    // Only one trailing newline is removed.
                    if (deviceId.endsWith("\n")) {
                        deviceId = deviceId.substring(0, deviceId.length() - 1);
                    }
                    a di = new a();
                    long now = System.currentTimeMillis();
                    String imei = com.ta.utdid2.a.a.d.getImei(context);
                    String imsi = com.ta.utdid2.a.a.d.getImsi(context);
                    di.b(imei);
                    di.setImei(imei);
                    di.b(now);
                    di.setImsi(imsi);
                    di.c(deviceId);
                    // Done last so that the checksum covers every value set above.
                    di.a(calculateChecksum(di));
                    return di;
                }
            }
        }
        return null;
    }

    public static synchronized a getDeviceInfo(Context context) {
        if (deviceInfo != null) {
            return deviceInfo;
        } else if (context != null) {
            // A null result is stored too, so a later call with a Context tries again.
            deviceInfo = createDeviceInfo(context);
            return deviceInfo;
        }
        return null;
    }
}
