// Stand-in for the AMap 3D map (the real SDK is a network service): a camera move, as CameraUpdateFactory
// makes it.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
