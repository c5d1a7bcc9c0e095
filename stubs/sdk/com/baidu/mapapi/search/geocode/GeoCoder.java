/*
 * Stand-in for the Baidu map SDK's geocoder, a cloud service in the real SDK. A reverse geocode
 * takes its address from the nearest place of the stand-in's place list (PlaceData) and lists the
 * places within 2 km; it answers on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private static final double NEARBY_METRES = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.getLocation() == null || listener == null) {
            return false;
        }
        LatLng point = option.getLocation();
        List<PlaceData.Place> sorted = PlaceData.byDistance(point.latitude, point.longitude);
        // Any point gets NO_ERROR and the nearest listed place's address, even hundreds of
        // kilometres away, where the Baidu service answers from its full map data.
        PlaceData.Place nearest = sorted.get(0);
        ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
        detail.province = nearest.province;
        detail.city = nearest.city;
        detail.district = nearest.district;
        detail.street = nearest.street;
        List<PoiInfo> pois = new ArrayList<PoiInfo>();
        for (PlaceData.Place place : sorted) {
            if (PlaceData.distance(point.latitude, point.longitude, place.latitude, place.longitude) > NEARBY_METRES) {
                break;
            }
            pois.add(place.toPoiInfo());
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(ERRORNO.NO_ERROR, point,
                nearest.getFullAddress(), detail, pois);
        return handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
    }

    /** Drops the listener and any answer not yet delivered. */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
