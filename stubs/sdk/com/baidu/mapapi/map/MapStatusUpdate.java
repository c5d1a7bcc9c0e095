/*
 * Stand-in for the Baidu map SDK's camera change: a new centre, a new zoom, or both.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    /** Null keeps the current centre. */
    final LatLng target;
    /** NaN keeps the current zoom. */
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus status) {
        return new MapStatus(target != null ? target : status.target, Float.isNaN(zoom) ? status.zoom : zoom);
    }
}
