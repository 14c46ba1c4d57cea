/*
 * Factory that always returns a new AMap-backed LocationWrapper for the given context.
 */
package com.draberen.weather.lib.location;

import android.content.Context;

public class LocationDirector {
    public static LocationWrapper build(Context context) {
        LocationWrapper baiDuMapLocationWrapper = new AMap2LocationWrapper(context);
        return baiDuMapLocationWrapper;
    }

}
