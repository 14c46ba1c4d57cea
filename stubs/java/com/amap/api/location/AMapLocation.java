/*
 * Stand-in for the location SDK's com.amap.api.location.AMapLocation (not on Maven Central):
 * a Location with an error code/text and the address parts the weather lib reads.
 */
package com.amap.api.location;

import android.location.Location;

/**
 * Holds only the error and the province, city and district, unlike the SDK class, which also
 * carries the full address, city code and other fields.
 */
public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION = 6;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private int mErrorCode = LOCATION_SUCCESS;
    private String mErrorInfo = "success";
    private String mProvince;
    private String mCity;
    private String mDistrict;

    public AMapLocation(Location l) {
        super(l);
    }

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int code) {
        mErrorCode = code;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    public void setErrorInfo(String info) {
        mErrorInfo = info;
    }

    public String getProvince() {
        return mProvince;
    }

    public void setProvince(String province) {
        mProvince = province;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public void setDistrict(String district) {
        mDistrict = district;
    }
}
