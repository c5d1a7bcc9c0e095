/*
 * Stand-in for the Baidu map SDK's in-city POI search request (chained setters).
 */
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
    private String city;
    private String keyword;
    private int pageNum;
    private int pageCapacity = 10;

    public PoiCitySearchOption city(String city) {
        this.city = city;
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    /** Zero-based page index. */
    public PoiCitySearchOption pageNum(int pageNum) {
        this.pageNum = Math.max(0, pageNum);
        return this;
    }

    public PoiCitySearchOption pageCapacity(int pageCapacity) {
        this.pageCapacity = Math.max(1, pageCapacity);
        return this;
    }

    public String getCity() {
        return city;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPageCapacity() {
        return pageCapacity;
    }
}
