/*
 * Formats an AMapLocation as display text. Success gives the province; failure gives a multi-line
 * report with the error code, error info and location detail.
 */
package com.talmetro.ljlife.util;

import com.amap.api.location.AMapLocation;

public class MapUtil {
    public static final int MSG_LOCATION_START = 0;
    public static final int MSG_LOCATION_FINISH = 1;
    public static final int MSG_LOCATION_STOP = 2;

    public static synchronized String getLocationStr(AMapLocation location) {
        // A null location gives null, not an empty string.
        if (null == location) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        //errCode等于0代表定位成功，其他的为定位失败
        if (location.getErrorCode() == 0) {
            sb.append(location.getProvince());
        } else {
            //定位失败
            sb.append("定位失败" + "\n");
            sb.append("错误码:" + location.getErrorCode() + "\n");
            sb.append("错误信息:" + location.getErrorInfo() + "\n");
            sb.append("错误描述:" + location.getLocationDetail() + "\n");
        }
        return sb.toString();
    }
}
