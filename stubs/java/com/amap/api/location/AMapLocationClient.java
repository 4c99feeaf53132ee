// Stand-in for AMap's com.amap.api.location.AMapLocationClient (not served by any registry).
// Each startLocation() gives one result on the main thread, taken from Android's LocationManager
// (the newest last known GPS or network position); without one the result carries an error code.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(lastKnown());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Posts one lookup per call; AMap's own client, left at its default options, keeps reporting
     * at an interval until stopLocation().
     */
    public void startLocation() {
        handler.post(locate);
    }

    private AMapLocation lastKnown() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return error(12, "缺少定位权限", e.getMessage());
        }
        if (best == null) {
            return error(13, "定位失败，当前没有可用的位置", "GPS和网络均无最近位置");
        }
        return new AMapLocation(best);
    }

    private static AMapLocation error(int code, String info, String detail) {
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(code);
        location.setErrorInfo(info);
        location.setLocationDetail(detail);
        return location;
    }
}
