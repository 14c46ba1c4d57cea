/*
 * Stand-in for the location SDK's com.amap.api.location.AMapLocationClientOption: the options
 * the weather lib sets; address and one fix change what the client does.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    boolean mNeedAddress = true;
    boolean mOnceLocation = false;

    /** High accuracy is the only mode: network fixes first, else GPS. */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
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

    /** LocationManager has no such switch; the system scans as it sees fit. */
    public void setWifiActiveScan(boolean scan) {
    }

    /** The caller allows mock fixes, and LocationManager delivers them as they come. */
    public void setMockEnable(boolean enable) {
    }
}
