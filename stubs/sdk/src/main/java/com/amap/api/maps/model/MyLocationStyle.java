// Stand-in for the AMap 3D map (the real SDK is a network service): how the own location is drawn, kept only.
package com.amap.api.maps.model;

public class MyLocationStyle {
    private int radiusFillColor;
    private int strokeColor;
    private int myLocationType;

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }
}
