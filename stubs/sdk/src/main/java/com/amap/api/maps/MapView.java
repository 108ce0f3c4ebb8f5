// Stand-in for the AMap 3D map (the real SDK is a network service; no tiles, no network): a FrameLayout that
// shows a text notice with the camera target, the markers and the reported own location in place
// of a map.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {
    private final TextView notice;
    private final AMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        notice = new TextView(context);
        notice.setGravity(Gravity.CENTER);
        addView(notice, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        map = new AMap(this);
        refresh();
    }

    public AMap getMap() {
        return map;
    }

    /**
     * This body is empty and the map works without it, whereas the AMap MapView must get onCreate
     * before its map draws.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }

    void refresh() {
        notice.setText("Map not available\n" + map.describe());
    }
}
