/*
 * Stand-in for the Baidu location SDK's client. The real one reads the device's sensors and a
 * cloud service; this one reads Android's last known location (LocationManager, GPS provider,
 * then network provider) and delivers it on the main thread: once on start(), then every scan
 * span while started, and once per requestLocation(). Address fields come from the nearest place
 * of the stand-in's place list. With no last known location nothing is delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceData;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private BDLocation lastLocation;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            deliver();
            // Any positive span repeats here; the Baidu SDK treats spans under 1000 ms as a single
            // fix.
            if (option.getScanSpan() > 0) {
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(scan);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for one extra fix; returns 0 when asked, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    deliver();
                }
            }
        });
        return 0;
    }

    /** The last fix delivered, or null. */
    public BDLocation getLastKnownLocation() {
        return lastLocation;
    }

    private void deliver() {
        BDLocation location = readFix();
        if (location == null) {
            return;
        }
        lastLocation = location;
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation readFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location fix = null;
        int type = BDLocation.TypeGpsLocation;
        try {
            fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                type = BDLocation.TypeNetWorkLocation;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
        if (fix == null) {
            return null;
        }
        BDLocation location = new BDLocation();
        location.setLatitude(fix.getLatitude());
        location.setLongitude(fix.getLongitude());
        location.setRadius(fix.hasAccuracy() ? fix.getAccuracy() : 0f);
        location.setLocType(type);
        // Only the label follows the option: the coordinates stay as Android reports them, while
        // the Baidu SDK converts fixes to the requested coordinate type.
        location.setCoorType(option.getCoorType());
        location.setTime(fix.getTime());
        if (option.isNeedAddress()) {
            PlaceData.Place place = PlaceData.nearest(fix.getLatitude(), fix.getLongitude());
            location.setAddrStr(place.getFullAddress());
            location.setProvince(place.province);
            location.setCity(place.city);
            location.setDistrict(place.district);
            location.setStreet(place.street);
        }
        return location;
    }
}
