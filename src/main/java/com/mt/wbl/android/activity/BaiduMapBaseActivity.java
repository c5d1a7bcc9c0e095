/*
 * Shows a plain Baidu map with one marker at fixed coordinates and a toggle that switches between
 * satellite and normal map types. The MapView is looked up by id, and the pause, resume and
 * destroy steps are forwarded to it.
 */
package com.mt.wbl.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.mt.wbl.android.R;

public class BaiduMapBaseActivity extends Activity{

    private static final String TAG = BaiduMapBaseActivity.class.getSimpleName();

    private MapView mapView;
    BaiduMap baiduMap;
    ToggleButton mapTypeToggle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wbl_baidumap);
        mapView = (MapView) findViewById(R.id.bmapView);
        // 初始化地图
        baiduMap = mapView.getMap();
        mapTypeToggle = (ToggleButton) findViewById(R.id.map_type_toggle);
        // Checked selects the satellite map, unchecked the normal map; the map keeps its current
        // type until the toggle first changes.
        mapTypeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                } else {
                    baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                }
            }
        });

        // The marker's coordinates are fixed in code and do not come from the Intent or from a
        // location fix.
        LatLng position = new LatLng(39.963175, 116.400244);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
        MarkerOptions options = new MarkerOptions().position(position).icon(bitmap);
        baiduMap.addOverlay(options);
    }

    /**
     * The MapView has no lifecycle of its own, so each of these overrides forwards the activity's
     * state change to it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
