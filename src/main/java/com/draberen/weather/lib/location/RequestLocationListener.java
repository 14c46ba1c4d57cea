package com.draberen.weather.lib.location;

import android.location.LocationListener;

import com.amap.api.location.AMapLocation;

/**
 * Adds to the platform LocationListener an AMap-specific success callback and a failure callback
 * that carries the error code.
 */
public interface RequestLocationListener extends LocationListener {
    void onAMapLocationChanged(AMapLocation location);


    /**
     * 定位失败
     *
     * @param code
     */
    public void onRequestFailed(int code);

}
