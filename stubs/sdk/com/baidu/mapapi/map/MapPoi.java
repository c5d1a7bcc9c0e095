/*
 * Stand-in for the Baidu map SDK's tapped map POI. There is no rendered base map to tap, so a
 * test builds one and hands it to BaiduMap.performMapPoiClick.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {
    private final String name;
    private final LatLng position;

    public MapPoi(String name, LatLng position) {
        this.name = name;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public LatLng getPosition() {
        return position;
    }
}
