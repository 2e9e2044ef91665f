/*
 * Static Android helpers, built on the SDK's DeviceUtil, that read Wi-Fi addresses, start the
 * camera, hide the keyboard, classify the current network by MAC prefix, strip phone prefixes and
 * report locale and build details. The camera path runs takeCamera, then createImageFile, which
 * builds the name with generateFileName and writes its path into the shared static photoPath. The
 * network checks chain from isLansaTraWifiAndGetIP to isLansaTraWifi to isG1POrG1S_Wifi, each
 * reading the MAC through WifiUtil.
 */
package com.lansatra.simbox.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lansatra.simbox.SimboxApp;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceUtil extends com.ixvonia.sdk.common.utils.DeviceUtil {

    public static String getlocalip(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The address is packed with the first octet in the low byte, so each octet is taken from
        // the bottom up; for example 0x0101A8C0 gives 192.168.1.1. Zero means no address and
        // yields null.
        int ipAddress = wifiInfo.getIpAddress();
        if (ipAddress == 0) {
            return null;
        }
        return ((ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "." + ((ipAddress >> 16) & 0xff) + "." + (ipAddress >> 24 & 0xff));
    }

    public static String getGateWay(Context context) {
        // Returned unchanged when the context is null, or when the Wi-Fi manager or its DHCP info
        // is unavailable.
        String ipAddress = "192.168.169.1";
        if (context != null) {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = (manager == null ? null : manager.getDhcpInfo());
            if (dhcpInfo != null) {
                ipAddress = FormatIP(dhcpInfo.gateway);
            }
        }

        return ipAddress;
    }

    private static String FormatIP(int _int) {

        return Formatter.formatIpAddress(_int);
    }

    /**
     * Set by createImageFile each time a capture file is made and overwritten by the next one, so
     * callers should read it after the camera result returns and before another capture starts.
     */
    public static String photoPath;

    public static void takeCamera(Activity activity, int requestCode) {
        //调用系统相机拍照
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles image capture.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = createImageFile();

            // The camera is started only with a file to write to; if none could be created, or no
            // app takes pictures, nothing starts.
            if (photoFile != null) {
                Uri uri = UriUtils.file2Uri(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                activity.startActivityForResult(takePictureIntent, requestCode);
            }
        }
    }

    /**
     * Returns null if the file cannot be created, and photoPath then keeps its previous value.
     */
    private static File createImageFile() {
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        File image = null;
        try {
            // createTempFile inserts random characters between the prefix and ".jpg", so two
            // captures in the same second still get different names.
            image = File.createTempFile(
                    generateFileName(),  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            photoPath = image.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    private static String generateFileName() {
        // The pattern uses the default locale, so the digits follow that locale's formatting.
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        return imageFileName;
    }

    public static void closeKeyboard(Activity mActivity) {
        // peekDecorView returns null if the window's decor has not been created yet, and then
        // there is nothing to hide.
        View view = mActivity.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    public static boolean isLansaTraWifi(Context context) {
        String MAC = WifiUtil.tryGetMAC(context);
        // A null MAC returns false before isG1POrG1S_Wifi is reached, and that method looks the
        // MAC up again on its own.
        return (MAC != null && (MAC.startsWith("9c:41:7c") || isG1POrG1S_Wifi(context)));
    }

    public static boolean isG1POrG1S_Wifi(Context context) {
        String MAC = WifiUtil.tryGetMAC(context);
        return isG1POrG1S_Wifi(MAC);
    }

    /**
     * Only a lowercase, colon-separated MAC can match these prefixes; null gives false.
     */
    public static boolean isG1POrG1S_Wifi(String MAC) {
        boolean result = (MAC != null && (MAC.startsWith("e8:39:35")
                || MAC.startsWith("30:89:d3")
                || MAC.startsWith("c0:5e:35")
                || MAC.startsWith("00:00:39")));
        return result;
    }

    public static boolean isLansaTraWifiAndGetIP(Context context) {
        if (context == null) {
            return false;
        }
        if (isLansaTraWifi(context)) {
            String ip = WifiUtil.getGateWay2(context);

            if (!"0.0.0.0".equals(ip)) {
                return true;
            }
        }
        return false;
    }

    public static String hasContryCode(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            // "+852" does not start with "+86", so the two checks cannot overlap; for example
            // "+85212345678" becomes "12345678". Null or empty input is returned as is.
            if (phoneNumber.startsWith("+86")) {
                return phoneNumber.substring(3, phoneNumber.length());
            } else if (phoneNumber.startsWith("+852")) {
                return phoneNumber.substring(4, phoneNumber.length());
            }
        }
        return phoneNumber;
    }

    public static Locale[] getSystemLanguageList() {
        Locale[] locales = Locale.getAvailableLocales();
        return locales;
    }

    public static String getSystemLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }
    public static String getSystemLanguageCountry() {
        // Reads the country from the application's resource configuration rather than
        // Locale.getDefault, so it requires SimboxApp.getInstance() to return an instance.
        String country = SimboxApp.getInstance().getResources().getConfiguration().locale.getCountry();
        return country ;
    }
    public static String getSystemLanguageAll() {
        // The full locale string, such as "zh_CN", joins the language and country.
        String locale = Locale.getDefault().toString();
        return locale;
    }

    public static String getSystemModel() {
        return android.os.Build.MODEL;
    }

    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    public static String getPhoneDeviceInfo() {

        // Builds a fixed set of Build fields, one per line, each with a Chinese label.
        StringBuffer sb = new StringBuffer();
        sb.append("主板：" + android.os.Build.BOARD);
        sb.append("\n系统启动程序版本号：" + android.os.Build.BOOTLOADER);
        sb.append("\n系统定制商：" + android.os.Build.BRAND);
        sb.append("\ncpu指令集：" + android.os.Build.CPU_ABI);
        sb.append("\ncpu指令集2：" + android.os.Build.CPU_ABI2);
        sb.append("\n设置参数：" + android.os.Build.DEVICE);
        sb.append("\n显示屏参数：" + android.os.Build.DISPLAY);
        sb.append("\n无线电固件版本：" + android.os.Build.getRadioVersion());
        sb.append("\n硬件识别码：" + android.os.Build.FINGERPRINT);
        sb.append("\n硬件名称：" + android.os.Build.HARDWARE);
        sb.append("\nHOST:" + android.os.Build.HOST);
        sb.append("\n修订版本列表：" + android.os.Build.ID);
        sb.append("\n硬件制造商：" + android.os.Build.MANUFACTURER);
        sb.append("\n版本：" + android.os.Build.MODEL);
        sb.append("\n硬件序列号：" + android.os.Build.SERIAL);
        sb.append("\n手机制造商：" + android.os.Build.PRODUCT);
        sb.append("\n描述Build的标签：" + android.os.Build.TAGS);
        sb.append("\nTIME:" + android.os.Build.TIME);
        sb.append("\nbuilder类型：" + android.os.Build.TYPE);
        sb.append("\nUSER:" + android.os.Build.USER);
        return sb.toString();


    }

    public static String getPhoneDeviceInfoAll() {
        StringBuilder builder = new StringBuilder();
        try {
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    // get(null) reads static fields only. A NullPointerException from an instance
                    // field or a null value is not one of the two caught types, so it reaches the
                    // outer catch and the whole method returns "".
                    Object obj = field.get(null);
                    builder.append("\n" + field.getName() + ":" + obj.toString());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
