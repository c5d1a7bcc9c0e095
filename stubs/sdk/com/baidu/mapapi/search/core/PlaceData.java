/*
 * Part of the Baidu map SDK stand-in, not of the SDK itself: the small list of places that the
 * stand-in's POI search, suggestion search, reverse geocoder and location client answer from,
 * in three cities (北京市, 上海市, 广州市). Coordinates are approximate.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class PlaceData {

    /** One place of the list. */
    public static final class Place {
        public final String uid;
        public final String name;
        public final String province;
        public final String city;
        public final String district;
        public final String street;
        public final double latitude;
        public final double longitude;

        Place(String province, String city, String row) {
            String[] f = row.split("\\|");
            this.province = province;
            this.city = city;
            this.name = f[0];
            this.district = f[1];
            this.street = f[2];
            this.latitude = Double.parseDouble(f[3]);
            this.longitude = Double.parseDouble(f[4]);
            // Stable 24-hex id derived from the place's text (String.hashCode is fixed by spec).
            this.uid = String.format(Locale.US, "%08x%08x%08x", name.hashCode(), street.hashCode(), (city + name).hashCode());
        }

        /** District and street, e.g. "东城区东长安街". */
        public String getAddress() {
            return district + street;
        }

        /** Province (when it differs from the city), city, district and street. */
        public String getFullAddress() {
            return (province.equals(city) ? "" : province) + city + district + street;
        }

        public LatLng getLocation() {
            return new LatLng(latitude, longitude);
        }

        public PoiInfo toPoiInfo() {
            PoiInfo info = new PoiInfo();
            info.name = name;
            info.uid = uid;
            info.address = getAddress();
            info.city = city;
            info.location = getLocation();
            return info;
        }
    }

    private static final String[] BEIJING = {
        "天安门|东城区|东长安街|39.915119|116.403963",
        "故宫博物院|东城区|景山前街4号|39.924091|116.403414",
        "王府井百货大楼|东城区|王府井大街255号|39.920350|116.417490",
        "南锣鼓巷|东城区|南锣鼓巷|39.942180|116.410130",
        "北京站|东城区|毛家湾胡同甲13号|39.909750|116.434500",
        "西单大悦城|西城区|西单北大街131号|39.917600|116.380200",
        "北京南站|丰台区|永外大街车站路12号|39.871340|116.385130",
        "北京西站|丰台区|莲花池东路118号|39.902280|116.328030",
        "三里屯太古里|朝阳区|三里屯路19号|39.939420|116.461440",
        "国贸商城|朝阳区|建国门外大街1号|39.915340|116.466520",
        "798艺术区|朝阳区|酒仙桥路4号|39.990060|116.502170",
        "国家体育场(鸟巢)|朝阳区|国家体育场南路1号|39.999220|116.403000",
        "颐和园|海淀区|新建宫门路19号|40.006330|116.281100",
        "北京大学|海淀区|颐和园路5号|39.998870|116.316470",
        "中关村广场|海淀区|中关村大街|39.989480|116.322060",
        "北京首都国际机场|顺义区|首都机场路|40.085440|116.610280",
    };

    private static final String[] SHANGHAI = {
        "外滩|黄浦区|中山东一路|31.240120|121.497130",
        "南京路步行街|黄浦区|南京东路|31.241050|121.481460",
        "人民广场|黄浦区|人民大道120号|31.237800|121.482070",
        "豫园|黄浦区|福佑路168号|31.233390|121.499280",
        "新天地|黄浦区|太仓路181弄|31.225450|121.482100",
        "田子坊|黄浦区|泰康路210弄|31.214700|121.474360",
        "东方明珠广播电视塔|浦东新区|世纪大道1号|31.245320|121.506330",
        "陆家嘴中心绿地|浦东新区|陆家嘴环路|31.243420|121.508270",
        "上海浦东国际机场|浦东新区|启航路900号|31.151220|121.809710",
        "上海火车站|静安区|秣陵路303号|31.255030|121.462690",
        "静安寺|静安区|南京西路1686号|31.229550|121.453160",
        "徐家汇美罗城|徐汇区|肇嘉浜路1111号|31.198620|121.444680",
        "上海虹桥站|闵行区|申贵路1500号|31.200410|121.327170",
        "复旦大学|杨浦区|邯郸路220号|31.304260|121.509440",
    };

    private static final String[] GUANGZHOU = {
        "广州塔|海珠区|阅江西路222号|23.112280|113.331170",
        "中山大学|海珠区|新港西路135号|23.102510|113.305560",
        "花城广场|天河区|珠江新城花城大道|23.125180|113.330100",
        "天河城|天河区|天河路208号|23.138860|113.331640",
        "北京路步行街|越秀区|北京路|23.128700|113.276530",
        "越秀公园|越秀区|解放北路988号|23.146270|113.273870",
        "广州火车站|越秀区|环市西路159号|23.154220|113.264810",
        "上下九步行街|荔湾区|上下九路|23.122210|113.255100",
        "沙面|荔湾区|沙面大街|23.112520|113.249590",
        "陈家祠|荔湾区|中山七路恩龙里34号|23.131570|113.252780",
        "广州南站|番禺区|石壁街道南站北路|22.994690|113.276340",
        "白云山|白云区|广园中路801号|23.185560|113.306920",
        "广州白云国际机场|白云区|机场路|23.397810|113.315030",
    };

    private static final List<Place> PLACES;

    static {
        List<Place> places = new ArrayList<Place>();
        for (String row : BEIJING) {
            places.add(new Place("北京市", "北京市", row));
        }
        for (String row : SHANGHAI) {
            places.add(new Place("上海市", "上海市", row));
        }
        for (String row : GUANGZHOU) {
            places.add(new Place("广东省", "广州市", row));
        }
        PLACES = Collections.unmodifiableList(places);
    }

    private PlaceData() {
    }

    public static List<Place> all() {
        return PLACES;
    }

    public static Place byUid(String uid) {
        for (Place place : PLACES) {
            if (place.uid.equals(uid)) {
                return place;
            }
        }
        return null;
    }

    /** True when the city names match, with or without the trailing "市"; null or "" matches all. */
    public static boolean inCity(Place place, String city) {
        return city == null || city.trim().isEmpty() || cityKey(place.city).equals(cityKey(city));
    }

    /** Places whose name or address contains the keyword, in the city (null or "": any city). */
    public static List<Place> find(String city, String keyword) {
        List<Place> found = new ArrayList<Place>();
        if (keyword == null || keyword.trim().isEmpty()) {
            return found;
        }
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        for (Place place : PLACES) {
            if (inCity(place, city) && (place.name.toLowerCase(Locale.ROOT).contains(key)
                    || place.getAddress().toLowerCase(Locale.ROOT).contains(key))) {
                found.add(place);
            }
        }
        return found;
    }

    /** The place nearest to the point. */
    public static Place nearest(double latitude, double longitude) {
        return byDistance(latitude, longitude).get(0);
    }

    /** All places, nearest to the point first. */
    public static List<Place> byDistance(final double latitude, final double longitude) {
        List<Place> sorted = new ArrayList<Place>(PLACES);
        Collections.sort(sorted, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(latitude, longitude, a.latitude, a.longitude),
                        distance(latitude, longitude, b.latitude, b.longitude));
            }
        });
        return sorted;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String cityKey(String city) {
        String key = city.trim();
        return key.endsWith("市") ? key.substring(0, key.length() - 1) : key;
    }
}
