package com.brarevan.htclib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Static facts about the device, read from android.os.Build and the network services.
 */
public class DeviceInfomation {

    public static String getDeviceAbi() {
        return Build.CPU_ABI;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceHardware() {
        return Build.HARDWARE;
    }

    /**
     * One line naming the device and its Android release, e.g. "Google Pixel (oriole), Android 15".
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.HARDWARE + "), Android "
                + Build.VERSION.RELEASE;
    }

    /**
     * @return true when the active network is connected
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * @return the Wi-Fi interface (wlan0) with its addresses, or "" where there is none
     */
    public static String getWifiInfo() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            return wlan == null ? "" : wlan.toString();
        } catch (SocketException e) {
            return "";
        }
    }
}
