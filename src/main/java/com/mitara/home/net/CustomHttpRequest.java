package com.mitara.home.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * A GET request built in steps: get(url), then headers, then ok() sends it and tells whether the
 * server answered 200. Nothing is sent before ok(), so only ok() throws.
 */
public class CustomHttpRequest {
    private final String mUrl;
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    private boolean mUncompress;

    private CustomHttpRequest(String url) {
        mUrl = url;
    }

    public static CustomHttpRequest get(String url) {
        return new CustomHttpRequest(url);
    }

    public CustomHttpRequest accept(String type) {
        mHeaders.put("Accept", type);
        return this;
    }

    public CustomHttpRequest acceptGzipEncoding() {
        mHeaders.put("Accept-Encoding", "gzip");
        return this;
    }

    /**
     * With true, a gzip-encoded answer is unpacked while it is read.
     */
    public CustomHttpRequest uncompress(boolean uncompress) {
        mUncompress = uncompress;
        return this;
    }

    /**
     * Sends the request, reads the answer to its end and returns whether the status was 200.
     */
    public boolean ok() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            connection.setRequestMethod("GET");
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                if (mUncompress && "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                }
                byte[] buffer = new byte[4096];
                while (in.read(buffer) != -1) {
                }
                in.close();
            }
            return code == HttpURLConnection.HTTP_OK;
        } finally {
            connection.disconnect();
        }
    }
}
