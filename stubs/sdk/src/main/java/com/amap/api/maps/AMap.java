// Stand-in for the AMap 3D map (the real SDK is a network service): the map object of a MapView. It keeps
// the camera target, markers and own location and shows them in the MapView's notice; enabling
// my-location activates the LocationSource, which reports locations back. A screenshot is what the
// MapView draws.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle;
    private LatLng cameraTarget;
    private float zoom;
    private Location myLocation;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        this.locationSource = source;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (locationSource == null) return;
        if (enabled) {
            locationSource.activate(location -> {
                myLocation = location;
                mapView.refresh();
            });
        } else {
            locationSource.deactivate();
        }
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) cameraTarget = update.target;
        zoom = update.zoom;
        mapView.refresh();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        mapView.refresh();
        return marker;
    }

    /**
     * The listener is called at once, before this method returns, while AMap hands the screenshot
     * over later, once the map has rendered.
     */
    public void getMapScreenShot(OnMapScreenShotListener listener) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(mapView.getWidth(), 1), Math.max(mapView.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        listener.onMapScreenShot(bitmap);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);
    }

    String describe() {
        StringBuilder sb = new StringBuilder();
        if (cameraTarget != null) {
            sb.append("centre ").append(cameraTarget.latitude).append(", ").append(cameraTarget.longitude)
                    .append(" zoom ").append(zoom).append('\n');
        }
        for (Marker m : markers) {
            sb.append("marker ").append(m.getTitle() == null ? "" : m.getTitle()).append(' ')
                    .append(m.getSnippet() == null ? "" : m.getSnippet()).append('\n');
        }
        if (myLocation != null) {
            sb.append("my location ").append(myLocation.getLatitude()).append(", ")
                    .append(myLocation.getLongitude());
        }
        return sb.toString().trim();
    }
}
