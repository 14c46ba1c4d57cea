/*
 * Opens an HTTP GET stream with a fixed User-Agent and a JSON Accept header, and wraps it in a
 * loop of up to three attempts that returns the first stream obtained.
 */
package com.draberen.updater;

import android.text.TextUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class HttpGetData {
    
    private static final int RETRY_TIMES = 3;

    /**
     * A null or empty url returns null with no attempt; three failures also return null.
     */
    public InputStream executeHttpGetWithRetry(String url) {
        InputStream inputStream = null;
        if (!TextUtils.isEmpty(url)) {
            for (int i = 0; i < RETRY_TIMES; i++) {
                inputStream = executeHttpGet(url);
                if (null != inputStream) {
                    break;
                }
            }
        }
        return inputStream;
    }

    public InputStream executeHttpGet(String url) {
        InputStream inputStream = null;
        try {
            URL Url = new URL(url);
            URLConnection conn = Url.openConnection();
            conn.setRequestProperty("User-Agent", "SmartisanLauncherMaintained");
            conn.setRequestProperty("Accept", "application/vnd.github+json");
            inputStream = conn.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return inputStream;
    }
}
