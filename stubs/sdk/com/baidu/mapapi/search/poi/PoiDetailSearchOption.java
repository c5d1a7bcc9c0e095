/*
 * Stand-in for the Baidu map SDK's POI detail request (by uid).
 */
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchOption {
    private String uid;

    public PoiDetailSearchOption poiUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getPoiUid() {
        return uid;
    }
}
