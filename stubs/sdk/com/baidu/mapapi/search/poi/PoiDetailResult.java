/*
 * Stand-in for the Baidu map SDK's POI detail result.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Unlike the SDK result, this stub has no telephone or other detail fields.
 */
public class PoiDetailResult extends SearchResult {
    private final String uid;
    private final String name;
    private final String address;
    private final LatLng location;

    public PoiDetailResult(ERRORNO error, String uid, String name, String address, LatLng location) {
        super(error);
        this.uid = uid;
        this.name = name;
        this.address = address;
        this.location = location;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }
}
