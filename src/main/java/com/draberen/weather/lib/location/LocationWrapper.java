package com.draberen.weather.lib.location;

import android.content.Context;

/**
 * Base location source: the setter stores the listener, while requestOnce and destroy do nothing
 * until a subclass overrides them and uses the stored listener and context.
 */
public class LocationWrapper {

    protected RequestLocationListener locationListener = null;

    protected LocationWrapper() {
    }

    protected Context context;

    protected LocationWrapper(Context context) {
        this.context = context;
    }

    public void setLocationListener(RequestLocationListener listener) {
        locationListener = listener;
    };

    public void requestOnce() {
    };

    public void destroy() {
    };

}
