/*
 * Asks the location client for a single high-accuracy fix, shows the place name and address, and
 * moves the map there with a marker. The send button waits for that fix, takes a map screenshot
 * and returns it with the coordinates and names to the chat. There, BaseChatActivity turns the
 * extras into a location message. The MapView lifecycle is driven here from onCreate to onDestroy,
 * and the location client is stopped and released in onDestroy as well.
 */
package com.prirevio.chat.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.util.FileUtils

/**
 * Location picker opened for result 20027: it takes one location fix, shows it on the map and
 * returns latitude, longitude, poi (the address), title (the place name) and content (the map
 * snapshot in Base64) for a location message.
 */
class LocActivity : BaseActivity() {
    private var mlocationClient: AMapLocationClient? = null
    private var location: AMapLocation? = null

    override fun bindLayout(): Int {
        return R.layout.activity_loc
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        // The MapView gets the activity's saved state through its own onCreate before the map is
        // used.
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        // Nothing is returned until a fix has arrived.
        findViewById<TextView>(R.id.tvSend).setOnClickListener {
            val l = location ?: return@setOnClickListener
            // The screenshot arrives in a callback, so the result is set and the screen finishes
            // only once the bitmap is ready.
            findViewById<MapView>(R.id.mapView).map.getMapScreenShot { bitmap ->
                setResult(
                    Activity.RESULT_OK, Intent()
                        .putExtra("latitude", l.latitude)
                        .putExtra("longitude", l.longitude)
                        .putExtra("poi", l.address)
                        .putExtra("title", l.poiName)
                        .putExtra("content", FileUtils.bitmapToBase64(bitmap))
                )
                finish()
            }
        }
    }

    override fun doBusiness() {
        mlocationClient = AMapLocationClient(this)
        // Fixes with a non-zero error code are dropped.
        mlocationClient?.setLocationListener(AMapLocationListener { l ->
            if (l.errorCode == 0) {
                location = l
                findViewById<TextView>(R.id.tvTitle).text = l.poiName
                findViewById<TextView>(R.id.tvContent).text = l.address
                val map = findViewById<MapView>(R.id.mapView).map
                val place = LatLng(l.latitude, l.longitude)
                // Moves the camera straight to the fix at zoom level 16, without animation.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 16f))
                // Each accepted fix adds another marker; with a one-time request, that is normally
                // just one.
                map.addMarker(MarkerOptions().position(place).title(l.poiName).snippet(l.address))
            }
        })
        val option = AMapLocationClientOption()
        // Only one fix is requested, and later taps on send reuse the stored location.
        option.isOnceLocation = true
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mlocationClient?.setLocationOption(option)
        mlocationClient?.startLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The map view is destroyed first, then the client is stopped and released; nulling the
        // field keeps later safe calls from reaching the released client.
        findViewById<MapView>(R.id.mapView).onDestroy()
        mlocationClient?.stopLocation()
        mlocationClient?.onDestroy()
        mlocationClient = null
    }
}
