// Stand-in for the AMap location SDK (the real SDK is a network service): receives the fixes of a client.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
