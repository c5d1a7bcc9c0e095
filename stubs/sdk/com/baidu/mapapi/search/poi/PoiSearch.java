/*
 * Stand-in for the Baidu map SDK's POI search, a cloud service in the real SDK. This one searches
 * the stand-in's place list (PlaceData) and answers on the main thread. A keyword with no match
 * in the given city but matches elsewhere gives AMBIGUOUS_KEYWORD with those cities.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null) {
            return false;
        }
        List<PlaceData.Place> found = PlaceData.find(option.getCity(), option.getKeyword());
        int capacity = option.getPageCapacity();
        final PoiResult result;
        if (!found.isEmpty()) {
            List<PoiInfo> page = new ArrayList<PoiInfo>();
            int from = option.getPageNum() * capacity;
            for (int i = from; i < found.size() && i < from + capacity; i++) {
                page.add(found.get(i).toPoiInfo());
            }
            ERRORNO error = page.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
            result = new PoiResult(error, page, null, found.size(), option.getPageNum(), capacity);
        } else {
            Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
            for (PlaceData.Place place : PlaceData.find(null, option.getKeyword())) {
                Integer n = counts.get(place.city);
                counts.put(place.city, n == null ? 1 : n + 1);
            }
            List<CityInfo> cities = new ArrayList<CityInfo>();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                cities.add(new CityInfo(e.getKey(), e.getValue()));
            }
            ERRORNO error = cities.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.AMBIGUOUS_KEYWORD;
            result = new PoiResult(error, null, cities, 0, option.getPageNum(), capacity);
        }
        return post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        if (option == null) {
            return false;
        }
        PlaceData.Place place = PlaceData.byUid(option.getPoiUid());
        final PoiDetailResult result = place == null
                ? new PoiDetailResult(ERRORNO.RESULT_NOT_FOUND, option.getPoiUid(), null, null, null)
                : new PoiDetailResult(ERRORNO.NO_ERROR, place.uid, place.name, place.getAddress(), place.getLocation());
        return post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiDetailResult(result);
                }
            }
        });
    }

    /** Drops the listener and any answer not yet delivered. */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private boolean post(Runnable delivery) {
        return listener != null && handler.post(delivery);
    }
}
