/*
 * Stand-in for the Baidu map SDK's POI search result: one page of places, or for an
 * AMBIGUOUS_KEYWORD error the cities where the keyword was found.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {
    private final List<PoiInfo> pois;
    private final List<CityInfo> suggestCities;
    private final int totalPoiNum;
    private final int currentPageNum;
    private final int pageCapacity;

    public PoiResult(ERRORNO error, List<PoiInfo> pois, List<CityInfo> suggestCities,
            int totalPoiNum, int currentPageNum, int pageCapacity) {
        super(error);
        this.pois = pois != null ? pois : new ArrayList<PoiInfo>();
        this.suggestCities = suggestCities != null ? suggestCities : new ArrayList<CityInfo>();
        this.totalPoiNum = totalPoiNum;
        this.currentPageNum = currentPageNum;
        this.pageCapacity = pageCapacity;
    }

    /** The places of this page; empty unless NO_ERROR. */
    public List<PoiInfo> getAllPoi() {
        return pois;
    }

    /** Cities holding matches; filled for AMBIGUOUS_KEYWORD. */
    public List<CityInfo> getSuggestCityList() {
        return suggestCities;
    }

    public int getTotalPoiNum() {
        return totalPoiNum;
    }

    public int getCurrentPageNum() {
        return currentPageNum;
    }

    public int getCurrentPageCapacity() {
        return pageCapacity;
    }

    public int getTotalPageNum() {
        return (totalPoiNum + pageCapacity - 1) / pageCapacity;
    }
}
