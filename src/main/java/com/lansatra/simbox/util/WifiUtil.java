/*
 * Static helpers that read Wi-Fi and connectivity details from Android system services, fetched
 * through the given Context on each call, and that open the system Wi-Fi settings screen. Wi-Fi
 * details come from WifiManager's connection and DHCP info, while connection checks use
 * ConnectivityManager's per-type NetworkInfo.
 */
package com.lansatra.simbox.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.format.Formatter;

public class WifiUtil {

    /**
     * formatIpAddress reads the int in little-endian order, so the low byte becomes the first
     * octet: 0x0101A8C0 gives 192.168.1.1.
     */
    private static  String FormatIP(int ipAddress) {
        return Formatter.formatIpAddress(ipAddress);
    }

    /**
     * WIFI名称
     */
    public static String getSSID(Context context) {
        // Null is returned when the Wi-Fi service or its connection info is unavailable.
        WifiManager wifiManager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (wifiInfo != null){
           return wifiInfo.getSSID();
        }
        return null;
    }

    /**
     * 路由器IP地址
     */
    public static String getGateWay2(Context context){
        // An empty string, not null, is returned when the context, the Wi-Fi service or the DHCP
        // info is missing.
        String gatewayIp = "";
        if(context == null) return gatewayIp;
        WifiManager wifiManager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
        DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
        if(dhcpInfo!=null){
             gatewayIp = FormatIP(dhcpInfo.gateway);
        }
        return gatewayIp;
    }


    /**
     * 路由器IP地址
     */
    public static String getGateWay(Context context){
        // Unlike getGateWay2, this fixed address is returned when the context, the Wi-Fi service
        // or the DHCP info is missing, so the result is never empty.
        String gatewayIp = "192.168.169.1";
        if(context == null) return gatewayIp;
        WifiManager  wifiManager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
        DhcpInfo  dhcpInfo = wifiManager == null?null:wifiManager.getDhcpInfo();
        if(dhcpInfo!=null){
            gatewayIp = FormatIP(dhcpInfo.gateway);
        }
        return gatewayIp;
    }

    /**
     * The BSSID is the MAC address of the connected access point, not of this device, and is null
     * when the context, the service or the connection info is missing.
     */
    public static String tryGetMAC(Context context){
        if (context == null) return null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null?null:wifiManager.getConnectionInfo();
        return wifiInfo == null?null:wifiInfo.getBSSID();
    }

    /**
     * Reads this device's own Wi-Fi MAC from the connection info, or null if the service or the
     * info is missing.
     */
    public static String getLocalMac(Context mContext) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null?null:wifiManager.getConnectionInfo();
        return wifiInfo == null?null:wifiInfo.getMacAddress();
    }


    /**
     * 检测网络是否连接
     */
    public static boolean isNetworkConnected(Context context){
        // Starts false, so a missing ConnectivityManager or any exception, such as one from a null
        // context, yields false.
        boolean isNetworkConnected = false;
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connManager!=null){
                @SuppressWarnings("deprecation")
                NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
                //  ConnectivityManager.TYPE_MOBILE表示无线网，即移动网络
                @SuppressWarnings("deprecation")
                NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
                // Either network type reporting CONNECTED is enough, and a null state just fails
                // its comparison: Wi-Fi DISCONNECTED with mobile CONNECTED gives true.
                isNetworkConnected = mobileState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNetworkConnected;
    }

    /**
     * 检测是否连接wifi
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkINfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only the Wi-Fi type is checked, so mobile data alone returns false.
        if (networkINfo != null && networkINfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * 获取网络连接状态
     * @param networkType      ConnectivityManager.TYPE_MOBILE表示无线网，即移动网络,ConnectivityManager.TYPE_WIFI
     */
    public static NetworkInfo.State getNetworkState(Context context,int networkType){
        // Stays null when the manager is missing, when the type has no NetworkInfo, or when the
        // lookup throws, so callers must handle null as well as the enum values.
        NetworkInfo.State state = null;
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connManager!=null){
                NetworkInfo networkInfo = connManager.getNetworkInfo(networkType);
                state = networkInfo != null ? networkInfo.getState() : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }
    /**
     * 跳转到WIFI设置界面
     */
    public static void redirectWifiSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // NEW_TASK lets this start from a non-Activity context, such as the application context,
        // where startActivity would otherwise throw.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
