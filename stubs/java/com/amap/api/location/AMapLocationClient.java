/*
 * Stand-in for the location SDK's com.amap.api.location.AMapLocationClient (needs a key and the
 * vendor's servers on a device): fixes come from Android's LocationManager (network provider,
 * else GPS when that one is off), the address from
 * Geocoder when asked. Results reach the listener on the main thread; a fix that can't be had
 * comes back as an AMapLocation with a non-zero error code.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private boolean mStarted;

    private final LocationListener mSystemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (mOption.mOnceLocation) {
                stopLocation();
            }
            deliverFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void startLocation() {
        String provider = chooseProvider();
        if (provider == null) {
            deliverError(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no location provider enabled");
            return;
        }
        try {
            mLocationManager.requestLocationUpdates(provider, 0, 0, mSystemListener, Looper.getMainLooper());
            mStarted = true;
        } catch (SecurityException e) {
            deliverError(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "location permission missing");
        } catch (Exception e) {
            deliverError(AMapLocation.ERROR_CODE_FAILURE_LOCATION, String.valueOf(e));
        }
    }

    /**
     * Private in this stub, unlike the SDK's public stopLocation, so updates stop only after a fix
     * under the one-fix option or through onDestroy.
     */
    private void stopLocation() {
        if (mStarted) {
            mLocationManager.removeUpdates(mSystemListener);
            mStarted = false;
        }
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private String chooseProvider() {
        if (mLocationManager == null) {
            return null;
        }
        for (String p : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            try {
                if (mLocationManager.isProviderEnabled(p)) {
                    return p;
                }
            } catch (Exception e) {
                // provider unknown on this device
            }
        }
        return null;
    }

    private void deliverFix(Location location) {
        final AMapLocation result = new AMapLocation(location);
        if (!mOption.mNeedAddress || !Geocoder.isPresent()) {
            deliver(result);
            return;
        }
        // Geocoder may use the network: resolve the address off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> list = new Geocoder(mContext, Locale.getDefault())
                            .getFromLocation(result.getLatitude(), result.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        Address a = list.get(0);
                        result.setProvince(a.getAdminArea());
                        result.setCity(a.getLocality());
                        result.setDistrict(a.getSubLocality());
                    }
                } catch (Exception e) {
                    // the fix still counts without an address
                }
                deliver(result);
            }
        }).start();
    }

    private void deliverError(int code, String info) {
        AMapLocation result = new AMapLocation("");
        result.setErrorCode(code);
        result.setErrorInfo(info);
        deliver(result);
    }

    private void deliver(final AMapLocation result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLocationChanged(result);
                }
            }
        });
    }
}
