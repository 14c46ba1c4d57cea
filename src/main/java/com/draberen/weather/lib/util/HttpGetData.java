/*
 * Fetches a URL's body as UTF-8 text, trying up to three times before giving up.
 */
package com.draberen.weather.lib.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET returning the body text; null when every try fails.
 */
public class HttpGetData {
    private static final int RETRY_TIMES = 3;
    private static final int TIMEOUT_MS = 10000;

    public String executeHttpGetWithRetry(String url) {
        String data = null;
        if (!TextUtils.isEmpty(url)) {
            // The loop stops at the first non-null body; an empty URL returns null with no
            // request. Example: two failures then a success make three tries.
            for (int i = 0; i < RETRY_TIMES && data == null; i++) {
                data = executeHttpGet(url);
            }
        }
        return data;
    }

    private String executeHttpGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 returns null and counts as a failed try.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // The whole body is buffered in memory and decoded as UTF-8 whatever charset the
            // server names.
            return out.toString("UTF-8");
        } catch (Exception e) {
            // An exception is logged with its URL and counts as a failed try.
            DebugLog.log("HttpGetData", "get " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
