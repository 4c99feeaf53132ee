/*
 * Collects device and network facts as strings and checks Bluetooth LE support. Most string
 * getters fall back to a fixed placeholder such as "devIMEI" or "devIp" when a value is missing,
 * blocked by a permission or unreadable. getDevID builds on getDevIMEI, combining it with
 * ANDROID_ID before hashing. The Bluetooth methods do not depend on the string getters:
 * hasBleFeature asks the package manager, while isBleEnabled and enableBle go through the
 * BluetoothManager system service.
 */
package com.app.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Enumeration;

public class DeviceUtil {


    /**
     * READ_PHONE_STATE is checked first because getDeviceId needs it. Without the grant, or when
     * the id comes back null or empty, the result is "devIMEI".
     */
    public static String getDevIMEI(Context context) {
        String devIMEI = "devIMEI";
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if(permissionCheck == PackageManager.PERMISSION_GRANTED){//已经获得该权限
            devIMEI = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if(TextUtils.isEmpty(devIMEI)){
                devIMEI = "devIMEI";
            }
        }
        return devIMEI;
    }

    /**
     * Reads the MAC from the current Wi-Fi connection info; a null or empty MAC becomes "devMac".
     */
    public static String getDevMac(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();// 拿到wifi管理器，根据此管理器拿到wifi连接信息
        String devMac = wifiInfo.getMacAddress();// 根据wifi连接信息得到MAC地址
        if(TextUtils.isEmpty(devMac)){
            devMac = "devMac";
        }
        return devMac;
    }

    /**
     * Reports Build.BRAND rather than Build.MANUFACTURER; an empty value falls back to
     * "devManuFacturer".
     */
    public static String getDevManuFacturer() {
        // 获得厂商信息 ---So we can get the Manufacturer information correctly
        String devManuFacturer = android.os.Build.BRAND;
        if(TextUtils.isEmpty(devManuFacturer)){
            devManuFacturer = "devManuFacturer";
        }
        return devManuFacturer;
    }

    public static String getDevModel() {
        // get Model
        String devModel = Build.MODEL;
        if(TextUtils.isEmpty(devModel)){
            devModel = "devModel";
        }
        return devModel;
    }

    public static String getDevIp() {
        // get IP
        String devIp = "devIp";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        devIp = inetAddress.getHostAddress().toString();
                        return devIp;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return devIp;
    }

    /**
     * Concatenates ANDROID_ID and the IMEI string and passes them to MD5Tool.toMd5. Without
     * READ_PHONE_STATE the input ends in the literal "devIMEI", so the ID then varies only with
     * ANDROID_ID. A null ANDROID_ID becomes the text "null" in the concatenation.
     */
    public static String getDevID(Context context) {
        String devIMEI = getDevIMEI(context);
        String android_id = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return MD5Tool.toMd5(android_id + devIMEI);
    }

    public static String getDevosversion() {
        // Android Version
        String devosversion = android.os.Build.VERSION.RELEASE;
        if(TextUtils.isEmpty(devosversion)){
            devosversion = "devosversion";
        }
        return devosversion;
    }

    /**
     * Maps the IMSI prefix to one of three operator names and keeps "其他" for any other prefix.
     */
    public static String getOperators(Context context) {
        String operator = "其他";
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if(permissionCheck == PackageManager.PERMISSION_GRANTED){//已经获得该权限
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String IMSI = tm.getSubscriberId();// 获取用户ID
            // This early return, like the missing-permission path, gives the raw "其他". A granted
            // IMSI with an unmatched prefix gives its percent-encoded form instead.
            if (IMSI == null || IMSI.equals("")) {
                return operator;
            }
            // An IMSI starting with 46002 takes this first branch, the same as one starting with
            // 46000.
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                operator = "中国移动";
            } else if (IMSI.startsWith("46001")) {
                operator = "中国联通";
            } else if (IMSI.startsWith("46003")) {
                operator = "中国电信";
            }
            try {
                // UTF-8 is a charset every Java platform must support, so the catch is not reached
                // in practice. The result is percent-encoded: "其他" becomes six %XX escapes,
                // because each of its two characters takes three UTF-8 bytes.
                operator = URLEncoder.encode(operator, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return operator;
    }

    /**
     * Returns "devNet" when no active network is connected and "WIFI" for Wi-Fi. For mobile it
     * returns a generation label or the raw subtype name, and for any other connection type it
     * keeps "devNet".
     */
    public static String getDevNet(Context context) {
        String devNet = "devNet";

        ConnectivityManager cManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return devNet;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            devNet = "WIFI";
            return devNet;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            String _strSubTypeName = info.getSubtypeName();
            int networkType = info.getSubtype();
            // Subtypes are grouped by fall-through cases: NETWORK_TYPE_HSPAP falls into the 3G
            // group, while NETWORK_TYPE_LTE alone maps to "4G".
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN: // api<8 : replace by
                    // 11
                    devNet = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B: // api<9 : replace by
                    // 14
                case TelephonyManager.NETWORK_TYPE_EHRPD: // api<11 : replace by
                    // 12
                case TelephonyManager.NETWORK_TYPE_HSPAP: // api<13 : replace by
                    // 15
                    devNet = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE: // api<11 : replace by
                    // 13
                    devNet = "4G"; // 4G
                    break;
                // An unlisted subtype returns its reported subtype name, except that the three
                // named standards are folded into "3G" by a case-insensitive match. For example,
                // "wcdma" gives "3G", and an unknown name is returned as it is.
                default:
                    // 中国移动 联通 电信 三种3G制式
                    if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                            || _strSubTypeName.equalsIgnoreCase("WCDMA")
                            || _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                        devNet = "3G";
                    } else {
                        devNet = _strSubTypeName;
                    }
                    break;
            }
        }
        return devNet;
    }

    /**
     * The annotation only silences the lint API-level warning. FEATURE_BLUETOOTH_LE and
     * BluetoothManager arrived in API 18, so these three methods assume that level or later.
     */
    @SuppressLint("NewApi")
    public static boolean hasBleFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
    @SuppressLint("NewApi")
    public static boolean isBleEnabled(Context context) {
        // False when the device has no adapter or the adapter is switched off.
        final BluetoothManager bleMgr = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bleAdapter = bleMgr.getAdapter();
        if (bleAdapter == null || !bleAdapter.isEnabled()) {
            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    public static void enableBle(Context context) {
        final BluetoothManager bleMgr = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bleAdapter = bleMgr.getAdapter();
        // Does nothing when there is no adapter. enable() starts turning the radio on
        // asynchronously, so isBleEnabled may still return false right after this call.
        if (bleAdapter != null) {
            bleAdapter.enable();
        }
    }



}
