/*
 * Stand-in for the Baidu map SDK's map view. There is no map renderer here: this is a plain
 * FrameLayout, usable in layout XML, that owns a BaiduMap and draws a flat sketch of it (a
 * background, the markers and the own-location dot around the map's centre).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean zoomControlsShown = true;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        // Only stored: no zoom buttons are ever drawn, unlike the Baidu MapView.
        zoomControlsShown = show;
    }

    public boolean isZoomControlsShown() {
        return zoomControlsShown;
    }

    /** Lifecycle hooks of the real renderer; nothing to do here. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(map.getMapType() == BaiduMap.MAP_TYPE_SATELLITE ? Color.rgb(70, 90, 60) : Color.rgb(240, 237, 229));
        float density = getResources().getDisplayMetrics().density;
        // Markers are red dots whatever their icon, and the own-location layer is a blue dot with
        // no accuracy circle or custom marker, unlike the Baidu map.
        for (Marker marker : map.getMarkers()) {
            float[] p = toScreen(marker.getPosition(), density);
            paint.setColor(Color.rgb(230, 60, 50));
            canvas.drawCircle(p[0], p[1] - 10 * density, 8 * density, paint);
        }
        MyLocationData data = map.getMyLocationData();
        if (map.isMyLocationEnabled() && data != null) {
            float[] p = toScreen(new LatLng(data.latitude, data.longitude), density);
            paint.setColor(Color.rgb(40, 120, 240));
            canvas.drawCircle(p[0], p[1], 6 * density, paint);
        }
    }

    /** Web Mercator projection around the map status' centre, 256 dp tiles. */
    private float[] toScreen(LatLng point, float density) {
        MapStatus status = map.getMapStatus();
        double world = 256 * density * Math.pow(2, status.zoom);
        double dx = (point.longitude - status.target.longitude) / 360 * world;
        double dy = (mercatorY(status.target.latitude) - mercatorY(point.latitude)) / (2 * Math.PI) * world;
        return new float[] {(float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 + dy)};
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
