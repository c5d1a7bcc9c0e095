/*
 * Stand-in for the Baidu location SDK's fix callback (called on the main thread).
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
