/*
 * Stand-in for the Baidu map SDK's marker image handle. It keeps only the drawable resource id.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable id given to BitmapDescriptorFactory.fromResource; 0 is the default marker. */
    public int getResourceId() {
        return resourceId;
    }
}
