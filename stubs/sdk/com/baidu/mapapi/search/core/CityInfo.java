/*
 * Stand-in for the Baidu map SDK's "found in this city" entry of an ambiguous POI search.
 */
package com.baidu.mapapi.search.core;

public class CityInfo {
    public String city;
    /** How many places matched there. */
    public int num;

    public CityInfo(String city, int num) {
        this.city = city;
        this.num = num;
    }
}
