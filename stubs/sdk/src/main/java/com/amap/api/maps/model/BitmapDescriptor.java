// Stand-in for the AMap 3D map (the real SDK is a network service): a marker icon, here only its resource id.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
