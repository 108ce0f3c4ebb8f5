// Stand-in for the AMap location SDK (the real SDK is a network service; no GPS, no network): startLocation
// reports, on the main thread, the location the run set with setLocation, or a fix with error code
// 12 (no location) while none is set. It reports one fix per startLocation, as the once option the
// app sets asks.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static Double latitude;
    private static Double longitude;
    private static String poiName;
    private static String address;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    /** Sets the location every client reports from now on; null for either value clears it. */
    public static synchronized void setLocation(Double latitude, Double longitude, String poiName, String address) {
        AMapLocationClient.latitude = latitude;
        AMapLocationClient.longitude = longitude;
        AMapLocationClient.poiName = poiName;
        AMapLocationClient.address = address;
    }

    private static synchronized AMapLocation current() {
        AMapLocation location = new AMapLocation("stand-in");
        if (latitude == null || longitude == null) {
            location.setErrorCode(12);
        } else {
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setPoiName(poiName);
            location.setAddress(address);
        }
        return location;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) this.listener = null;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    /**
     * The option is never read, so each call gives one fix even when onceLocation is false, where
     * the AMap SDK keeps reporting a fix at every interval.
     */
    public void startLocation() {
        if (started) return;
        started = true;
        handler.post(this::report);
    }

    private void report() {
        if (!started) return;
        started = false;
        AMapLocationListener l = listener;
        if (l != null) l.onLocationChanged(current());
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
