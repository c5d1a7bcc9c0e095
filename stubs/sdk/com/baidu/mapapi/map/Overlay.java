/*
 * Stand-in for the Baidu map SDK's overlay: something BaiduMap keeps until it is removed or the
 * map is cleared.
 */
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap map;

    Overlay() {
    }

    /** Takes this overlay off its map. */
    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }

    public boolean isRemoved() {
        return map == null;
    }
}
