/*
 * Stand-in for the Baidu location SDK's client settings.
 */
package com.baidu.location;

public class LocationClientOption {
    private String coorType = "gcj02";
    private boolean needAddress;
    private boolean openGps;
    private int scanSpan;

    /** Kept and reported back in BDLocation.getCoorType; no conversion is done. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCoorType() {
        return coorType;
    }

    /** Whether fixes carry the address of the nearest known place. */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    /** Milliseconds between fixes while started; 0 gives one fix per start or request. */
    public void setScanSpan(int scanSpan) {
        // Only negatives become 0; the Baidu SDK treats any span under 1000 ms as a single fix.
        this.scanSpan = Math.max(0, scanSpan);
    }

    public int getScanSpan() {
        return scanSpan;
    }
}
