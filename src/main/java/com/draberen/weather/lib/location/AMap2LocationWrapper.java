/*
 * Wraps the AMap location client behind LocationWrapper. The constructor builds a client set for a
 * single high-accuracy fix with address lookup, active Wi-Fi scanning and mock locations allowed.
 * requestOnce starts that client, and its callback sends each result to the listener stored by
 * setLocationListener. A fix with error code 0 goes to both onLocationChanged and
 * onAMapLocationChanged; any other code goes to onRequestFailed. destroy hands off to the client's
 * onDestroy.
 */
package com.draberen.weather.lib.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class AMap2LocationWrapper extends LocationWrapper {
    //声明AMapLocationClient类对象
    protected AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    protected AMapLocationClientOption mLocationOption = null;

    public AMap2LocationWrapper(Context context) {
        super(context);
        // Runs after super(context) has set the inherited context field, which the client
        // constructor reads; called earlier, it would pass a null context.
        initAMapLocation();
    }

    @Override
    public void setLocationListener(RequestLocationListener listener) {
        locationListener = listener;
    }

    @Override
    public void requestOnce() {
        // Because once-location is on, each call yields a single result callback rather than
        // continuous updates.
        mLocationClient.startLocation();
    }

    @Override
    public void destroy() {
        mLocationClient.onDestroy();
    }

    private void initAMapLocation() {
        //初始化AMapLocationClient
        mLocationClient = new AMapLocationClient(context);
        // The listener field is read when each result arrives, so a listener set after this
        // registration still receives results.
        mLocationClient.setLocationListener(new AMapLocationListener() {
            public void onLocationChanged(AMapLocation amapLocation) {
                log(amapLocation);
                // With no listener, a result is only passed to log and then dropped.
                if (locationListener!=null){
                    if (amapLocation.getErrorCode() == 0){
                        // AMapLocation is a Location subtype, so the same object also satisfies
                        // the platform LocationListener callback.
                        locationListener.onLocationChanged(amapLocation);
                        locationListener.onAMapLocationChanged(amapLocation);
                    }else{
                        locationListener.onRequestFailed(amapLocation.getErrorCode());
                    }
                }
            }
        });

        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(true);
        //设置是否主动扫描WiFi
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置
        mLocationOption.setMockEnable(true);

        mLocationClient.setLocationOption(mLocationOption);

    }

    void log(AMapLocation amap){
        String logString ="alti, longitude: " + amap.getLatitude() + "," + amap.getLongitude();
        logString += ", error code: " + amap.getErrorCode() +", error msg: " + amap.getErrorInfo();
    }
}
