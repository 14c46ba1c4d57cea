/*
 * Stand-in for the location SDK's com.amap.api.location.AMapLocationClientOption: the options
 * the weather lib sets (mode, address, one fix, Wi-Fi scan, mock locations).
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    AMapLocationMode mMode = AMapLocationMode.Hight_Accuracy;
    boolean mNeedAddress = true;
    boolean mOnceLocation = false;
    boolean mWifiActiveScan = true;
    boolean mMockEnable = false;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        mMode = mode;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        mNeedAddress = need;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        mOnceLocation = once;
        return this;
    }

    public void setWifiActiveScan(boolean scan) {
        mWifiActiveScan = scan;
    }

    public void setMockEnable(boolean enable) {
        mMockEnable = enable;
    }
}
