/*
 * Forwards a named method call, with an optional string argument and Bundle extras, to the content
 * provider at EXPAND_SERVICE_URI and returns the Bundle it replies with.
 */
package com.mitara.launcher.actions;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class CallExpandService {
    public final static String EXPAND_SERVICE_URI = "content://com.mitara.expandservice.launcher";

    public final static String METHOD_SYNC_WEATHER_DATA = "sync_weather_data";

    public static Bundle callRemoteMethod(Context context, String method) {
        return callRemoteMethod(context, method, null, null);
    }

    public static Bundle callRemoteMethod(Context context, String method, String arg, Bundle extras) {
        Bundle result = null;
        try {
            Uri uri = Uri.parse(EXPAND_SERVICE_URI);
            result = context.getContentResolver().call(uri, method, arg, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
