/*
 * Stand-in for the Baidu map SDK's map controller. There is no renderer here: it keeps the
 * overlays, the map status, the map type, the own-location layer and the app's listeners. Taps
 * cannot reach a base map, so a test fires the app's listeners with performMapClick,
 * performMapPoiClick and performMarkerClick.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NONE = 3;

    /** Taps on the base map: a blank spot, or one of the map's own POIs. */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    // Tiananmen at city zoom until the app moves the map.
    private MapStatus status = new MapStatus(new LatLng(39.915119, 116.403963), 12f);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        changed();
    }

    public int getMapType() {
        return mapType;
    }

    /** Adds the overlay described by the options and returns it (a Marker for MarkerOptions). */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        changed();
        return overlay;
    }

    /** Removes every overlay; the own-location layer stays. */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        changed();
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
        changed();
    }

    /** The overlays now on the map, oldest first. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
    }

    /** The markers now on the map, oldest first. */
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update != null) {
            status = update.applyTo(status);
            changed();
        }
    }

    /** Same as setMapStatus: the stand-in has nothing to animate. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return mapClickListener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return markerClickListener;
    }

    /** Test hook: a tap on a blank spot of the map. */
    public void performMapClick(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /** Test hook: a tap on one of the base map's POIs; returns the listener's answer. */
    public boolean performMapPoiClick(MapPoi poi) {
        return mapClickListener != null && mapClickListener.onMapPoiClick(poi);
    }

    /** Test hook: a tap on a marker; returns the listener's answer. */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        changed();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Spelled as the SDK the app was written against spells it. */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public MyLocationConfiguration getMyLocationConfiguration() {
        return myLocationConfiguration;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        changed();
    }

    public MyLocationData getMyLocationData() {
        return myLocationData;
    }

    private void changed() {
        if (view != null) {
            view.postInvalidate();
        }
    }
}
