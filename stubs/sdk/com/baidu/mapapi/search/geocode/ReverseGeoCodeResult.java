/*
 * Stand-in for the Baidu map SDK's reverse geocoding result: the address of a point and the places
 * around it.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    /** The parts of the address. */
    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String street;
    }

    private final LatLng location;
    private final String address;
    private final AddressComponent addressDetail;
    private final List<PoiInfo> poiList;

    public ReverseGeoCodeResult(ERRORNO error, LatLng location, String address,
            AddressComponent addressDetail, List<PoiInfo> poiList) {
        super(error);
        this.location = location;
        this.address = address;
        this.addressDetail = addressDetail != null ? addressDetail : new AddressComponent();
        this.poiList = poiList != null ? poiList : new ArrayList<PoiInfo>();
    }

    /** The point that was asked about. */
    public LatLng getLocation() {
        return location;
    }

    /** Full address, e.g. "北京市东城区东长安街". */
    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    /** Places near the point, nearest first. */
    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
