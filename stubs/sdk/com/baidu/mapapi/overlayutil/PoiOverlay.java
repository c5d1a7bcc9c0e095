/*
 * Stand-in for the Baidu map SDK's PoiOverlay helper (shipped to apps as sample source, not in the
 * SDK jar): shows the places of a PoiResult as markers on a BaiduMap. Set it as the map's marker
 * listener to get onPoiClick(index) for taps on its markers.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
    private final BaiduMap map;
    private PoiResult poiResult;
    /** The marker of each poi with a location; poiIndexes holds its index in getAllPoi(). */
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Integer> poiIndexes = new ArrayList<Integer>();

    public PoiOverlay(BaiduMap map) {
        this.map = map;
    }

    public void setData(PoiResult poiResult) {
        this.poiResult = poiResult;
    }

    public PoiResult getPoiResult() {
        return poiResult;
    }

    /** Replaces this overlay's markers with one per poi (resource id 0: the default marker). */
    public void addToMap() {
        removeFromMap();
        if (poiResult == null || poiResult.getAllPoi() == null) {
            return;
        }
        List<PoiInfo> pois = poiResult.getAllPoi();
        // Every poi with a location gets a default marker here; the Baidu sample stops at ten and
        // uses numbered marker images.
        for (int i = 0; i < pois.size(); i++) {
            if (pois.get(i).location == null) {
                continue;
            }
            markers.add((Marker) map.addOverlay(new MarkerOptions()
                    .position(pois.get(i).location).icon(BitmapDescriptorFactory.fromResource(0))));
            poiIndexes.add(i);
        }
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        poiIndexes.clear();
    }

    /** Centres the map on the markers and zooms so that they all fit. */
    public void zoomToSpan() {
        if (markers.isEmpty()) {
            return;
        }
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (Marker marker : markers) {
            LatLng p = marker.getPosition();
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        // The Baidu sample fits LatLngBounds to the view; here zoom comes from the degree span
        // alone, capped at 18, so a 0.09 degree span gives floor(log2 4000) = 11.
        double span = Math.max(maxLat - minLat, maxLng - minLng);
        // About 360 degrees over 2^zoom screen-widths; a single point gets street zoom.
        float zoom = span <= 0 ? 16f : (float) Math.floor(Math.log(360 / span) / Math.log(2));
        map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
                new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2), Math.min(zoom, 18f)));
    }

    /** Called with the poi's index in getPoiResult().getAllPoi(); true if handled. */
    public boolean onPoiClick(int index) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        int at = markers.indexOf(marker);
        return at >= 0 && onPoiClick(poiIndexes.get(at));
    }
}
