/*
 * Stand-in for the Baidu map SDK's camera state: the centre point and the zoom level (3 to 21).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
    public final LatLng target;
    public final float zoom;

    public MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = Math.max(3f, Math.min(21f, zoom));
    }

    @Override
    public String toString() {
        return "target: " + target + ", zoom: " + zoom;
    }
}
