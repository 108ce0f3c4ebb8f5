/*
 * Shows one location passed in the launch bundle on an AMap view with a pin marker, and hands
 * navigation off to external map apps. initData fills latitude, longitude, poi and title from the
 * bundle. initView then centres the camera and places the marker on those values, and doBusiness
 * wires click handlers that build navigation URIs from the same fields. A LocationSource installed
 * in initView lazily creates the shared mlocationClient for a one-shot fix of the user's own
 * position, and clear() stops and releases it on pause, destroy or deactivation. The MapView
 * lifecycle calls are forwarded from the matching activity callbacks.
 */
package com.prirevio.chat.chat

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Toast
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.util.BottomDialog
import kotlinx.android.synthetic.main.activity_map.*

class MapActivity : BaseActivity() {
    private var poi = ""
    internal var title = ""
    // Stays 0.0 until initData runs, so a null bundle puts the camera and marker at LatLng(0.0,
    // 0.0).
    internal var latitude:Double = 0.toDouble()
    internal var longitude:Double = 0.toDouble()
    // Created only inside LocationSource.activate and set back to null by clear(), so it is null
    // whenever no location request is in progress.
    private var mlocationClient: AMapLocationClient? = null

    override fun bindLayout(): Int {
        return R.layout.activity_map
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
        // Releasing the client on every pause means nothing keeps locating while the screen is
        // hidden; a later activate builds a new client.
        clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
        clear()
    }

    // Repeatable: with mlocationClient already null both calls are skipped, so onPause, onDestroy
    // and deactivate can each run it in any order. stopLocation runs before onDestroy so the
    // request is halted before the client is torn down.
    fun clear() {
        if (null != mlocationClient) {
            mlocationClient?.stopLocation()
        }
        if (null != mlocationClient) {
            mlocationClient?.onDestroy()
        }
        mlocationClient = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    // Bundle.getDouble yields 0.0 for an absent key, so the elvis fallbacks on the doubles apply
    // only when the bundle itself is null; getString yields null for an absent key, so "" also
    // covers a missing poi or title.
    override fun initData(bundle: Bundle?) {
        // requestWindowFeature takes effect only if it is called before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        latitude = bundle?.getDouble("latitude") ?:0.0
        longitude = bundle?.getDouble("longitude") ?:0.0
        poi = bundle?.getString("poi") ?:""
        title = bundle?.getString("title") ?:""
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        // MapView must receive onCreate with the saved state before mapView.map is used, and every
        // step below uses it.
        mapView.onCreate(savedInstanceState)
        var uiSettings = mapView.map.uiSettings
        uiSettings.isZoomControlsEnabled = false
        // The map calls activate when my-location display turns on and deactivate when it stops;
        // each activation delivers at most one fix because isOnceLocation is set.
        mapView.map.setLocationSource(object : LocationSource {
            private var listener: AMapLocationListener? = null
            override fun activate(changedListener: LocationSource.OnLocationChangedListener) {
                if (mlocationClient == null) {
                    mlocationClient = AMapLocationClient(this@MapActivity)
                }
                // Only fixes with errorCode 0 are passed to the map; failed fixes are dropped with
                // no message, so the user's position simply does not appear.
                listener = AMapLocationListener { location ->
                    if (location.errorCode == 0) {
                        changedListener.onLocationChanged(location)
                    }
                }
                // The listener is kept in a field so that deactivate can unregister the same
                // instance.
                mlocationClient?.setLocationListener(listener)
                val option = AMapLocationClientOption()
                option.isOnceLocation = true
                option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                mlocationClient?.setLocationOption(option)
                mlocationClient?.startLocation()
            }

            override fun deactivate() {
                if (null != mlocationClient) {
                    mlocationClient?.unRegisterLocationListener(listener)
                }
                // clear() runs after unregistering, so the client is stopped and released and the
                // next activate starts from null.
                clear()
            }
        })
        uiSettings.isMyLocationButtonEnabled = true
        // Enabling my-location after setLocationSource makes the map draw the user's position from
        // the source above.
        mapView.map.isMyLocationEnabled = true

        mapView.map.setMyLocationStyle(MyLocationStyle()
                .radiusFillColor(Color.parseColor("#301B7FE5"))
                .strokeColor(Color.parseColor("#501B7FE5"))
                .myLocationType(5))
        // Camera and marker use the bundle's coordinates, not the user's fix; zoom level 16 is
        // applied in the same move.
        var lng = LatLng(latitude, longitude)
        mapView.map.moveCamera(CameraUpdateFactory.newLatLngZoom(lng, 16f))

        // anchor(0.5f, 0.5f) centres the pin image on the coordinate; title and snippet carry
        // title and poi into the marker's info window.
        mapView.map.addMarker(MarkerOptions().position(lng).draggable(false).snippet(poi).title(title).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.purple_pin)))
        name.text = title
        tvContent.text = poi
    }

    override fun doBusiness() {
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        // Opens a bottom menu; only ids passed to click get handlers. tvReport1 returns agentStr
        // as the activity_intent_single_data extra with RESULT_OK and then finishes.
        tvNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                BottomDialog(mContext!!).show(R.layout.dialog_bottom_more).click(intArrayOf(R.id.tvCancel, R.id.tvReport1, R.id.tvReport2)) { dialog, id ->
                    when (id) {
                        R.id.tvCancel -> dialog.dismiss()
                        R.id.tvReport1 -> {
                            setResult(Activity.RESULT_OK, Intent().putExtra("activity_intent_single_data",agentStr))
                            dialog.dismiss()
                            finish()
                        }
                        R.id.tvReport2 -> dialog.dismiss()
                        R.id.tvReport3 -> {
                            try {
                                var intent = Intent.getIntent("intent://map/direction?" + "destination=latlng:" + latitude + "," + longitude + "|name:" +title + // 终点
                                        "&mode=driving&" + "src=" + packageName + // 应用名
                                        "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end")
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                if (intent.resolveActivity(packageManager) != null) {
                                    startActivity(intent) // 启动调用
                                } else {
                                   Toast.makeText(mContext!!, "您尚未安装百度地图", Toast.LENGTH_LONG).show()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            dialog.dismiss()
                        }
                    }
                }
            }
        })
        // Each chooser entry is visible only when MapUtils finds its matching package installed,
        // and tvReport4 is visible only when none of the three is found.
        rl.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                BottomDialog(mContext!!).show(R.layout.dialog_bottom_map).also{
                    dialog->
                    dialog.findTxt(R.id.tvReport1)?.visibility = if (MapUtils.gaodeRunning(mContext!!))
                        View.VISIBLE else View.GONE
                    dialog.findTxt(R.id.tvReport2)?.visibility = if (MapUtils.tencentRunning(mContext!!))
                        View.VISIBLE else View.GONE
                    dialog.findTxt(R.id.tvReport3)?.visibility = if (MapUtils.baiduRunning(mContext!!))
                        View.VISIBLE else View.GONE
                    dialog.findTxt(R.id.tvReport4)?.visibility = if (!MapUtils.mapRunning(mContext!!))
                        View.VISIBLE else View.GONE

                }?.click(intArrayOf(R.id.tvCancel, R.id.tvReport1, R.id.tvReport2, R.id.tvReport3)) { dialog, id ->
                    when (id){
                        R.id.tvCancel -> dialog.dismiss()
                        R.id.tvReport1 -> {
                            try {
                                var intent =Intent()
                                intent.action=Intent.ACTION_VIEW
                                intent.addCategory(Intent.CATEGORY_DEFAULT)
                                // Builds the navigation URI from packageName, title and the bundle
                                // coordinates, e.g. latitude 31.2 and longitude 121.5 end the URI
                                // with &lat=31.2&lon=121.5&dev=1&style=2.
                                intent.data=Uri.parse("androidamap://navi?sourceApplication="+packageName+"&poiname="+title+"&lat="+latitude+"&lon="+longitude+"&dev=1&style=2")
                                // resolveActivity checks that some installed app handles the URI
                                // before starting it; otherwise a toast is shown instead. The
                                // surrounding catch covers any exception thrown while building or
                                // starting the intent.
                                if (intent.resolveActivity(packageManager) != null) {
                                    startActivity(intent) // 启动调用
                                } else {
                                    Toast.makeText(mContext!!, "您尚未安装高德地图", Toast.LENGTH_LONG).show()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // The dialog is dismissed whether or not the launch succeeded.
                            dialog.dismiss()
                        }
                        R.id.tvReport2 -> {
                            try {
                                var intent =Intent()
                                intent.action=Intent.ACTION_VIEW
                                intent.addCategory(Intent.CATEGORY_DEFAULT)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                // to carries this app's packageName and tocoord is
                                // latitude,longitude, e.g. tocoord=31.2,121.5.
                                var uri = Uri.parse("qqmap://map/routeplan?type=drive&to=" + packageName + "&tocoord=" + latitude + "," + longitude)
                                intent.data=uri
                                if (intent.resolveActivity(packageManager) != null) {
                                    startActivity(intent) // 启动调用

                                } else {
                                    Toast.makeText(mContext!!, "您尚未安装腾讯地图", Toast.LENGTH_LONG).show()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            dialog.dismiss()
                        }
                        R.id.tvReport3 -> {
                            try {
                                // Intent.getIntent parses the intent: URI, whose package part
                                // restricts it to one app; a malformed string throws
                                // URISyntaxException, which the catch below logs.
                                var intent = Intent.getIntent("intent://map/direction?" + "destination=latlng:" + latitude + "," + longitude + "|name:" +title + // 终点
                                        "&mode=driving&" + "src=" + packageName + // 应用名
                                        "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end")
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                if (intent.resolveActivity(packageManager) != null) {
                                    startActivity(intent) // 启动调用
                                } else {
                                    Toast.makeText(mContext!!, "您尚未安装百度地图", Toast.LENGTH_LONG).show()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            dialog.dismiss()
                        }
                    }
                }
            }
        })
    }

}
