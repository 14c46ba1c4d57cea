/*
 * Stores tracker event batches and uploads them from one background thread. saveOrGetData queues a
 * job that may first append a batch to the stored array and then tries an upload, while
 * executeTask queues an upload alone. Each upload reads the stored records, splits them by their
 * wifi_only flag against the current network, posts the sendable ones in one request and writes
 * back the rest. Every read-modify-write of the stored array runs on the single executor, so jobs
 * run in submission order and never interleave. Agent must already hold a context, or a call does
 * nothing.
 */
package com.draberen.trackerlib.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.draberen.trackerlib.Agent;
import com.draberen.trackerlib.TransportEntity;
import com.draberen.trackerlib.utils.LogUtils;
import com.draberen.trackerlib.utils.SharePreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the event batches in the tracker's preferences file ("com.mitara.realtrack", key
 * "events": a JSON array of {"data":event, "wifi_only", "upload_time"}) and posts them as a JSON
 * array of events to the server named by the setting "upload_url" in the same file. With no
 * server set the events stay stored. All work runs on one worker thread.
 */
public class UploadTask {
    public static final String KEY_UPLOAD_URL = "upload_url";
    private static final String KEY_EVENTS = "events";
    private static final int TIMEOUT_MS = 10000;

    /**
     * Created lazily by getInstance; the synchronized method keeps two threads from each creating
     * an instance.
     */
    private static UploadTask sInstance;
    /**
     * A single thread runs every job, which is why save and upload can load, change and store the
     * array without any lock.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private UploadTask() {
    }

    public synchronized static UploadTask getInstance() {
        if (sInstance == null) {
            sInstance = new UploadTask();
        }
        return sInstance;
    }

    /** Uploads what is stored. */
    public void executeTask() {
        // Type 1 with no entities skips the save branch, so the job only uploads.
        saveOrGetData(1, null);
    }

    /** Type 0 stores the batch first; then what is stored is uploaded. */
    public void saveOrGetData(final int type, final TransportEntity[] entities) {
        // Read on the caller's thread; with no context yet the batch is dropped rather than
        // stored.
        final Context context = Agent.getInstance().getContext();
        if (context == null) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any type other than 0, or a null array, skips saving but still attempts the
                    // upload.
                    if (type == 0 && entities != null) {
                        save(context, entities);
                    }
                    upload(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private JSONArray load(Context context) {
        String stored = SharePreferenceManager.getInstance().getString(KEY_EVENTS, null, context);
        try {
            // Empty or unparseable stored text gives an empty array, so a damaged value is
            // overwritten by the next store instead of failing every job.
            return TextUtils.isEmpty(stored) ? new JSONArray() : new JSONArray(stored);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private void store(Context context, JSONArray records) {
        SharePreferenceManager.getInstance().putString(KEY_EVENTS, records.toString(), null, context);
    }

    private void save(Context context, TransportEntity[] entities) throws Exception {
        JSONArray records = load(context);
        for (TransportEntity entity : entities) {
            JSONObject data = entity.getJsonObject();
            // An entity without JSON data is skipped; the others are appended after the existing
            // records, so stored order is arrival order.
            if (data == null) {
                continue;
            }
            JSONObject record = new JSONObject();
            record.put("data", data);
            record.put("wifi_only", entity.getmIsWifiOnly());
            record.put("upload_time", entity.getUploadTime());
            records.put(record);
        }
        store(context, records);
    }

    private void upload(Context context) throws Exception {
        String url = SharePreferenceManager.getInstance().getString(KEY_UPLOAD_URL, null, context);
        JSONArray records = load(context);
        // With nothing stored there is no request and no write.
        if (TextUtils.isEmpty(url) || records.length() == 0) {
            return;
        }
        boolean wifi = isWifi(context);
        JSONArray sent = new JSONArray();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            // optBoolean gives false for a missing flag, so such records go out on any network.
            // Example: on mobile data, one wifi_only record and one plain record give one sent and
            // one kept.
            if (record.optBoolean("wifi_only") && !wifi) {
                kept.put(record);
            } else {
                sent.put(record);
            }
        }
        // When every record waits for Wi-Fi, the job returns without rewriting the stored array.
        if (sent.length() == 0) {
            return;
        }
        JSONArray body = new JSONArray();
        for (int i = 0; i < sent.length(); i++) {
            // Only each record's "data" object goes into the body; the wrapper fields stay local.
            body.put(sent.getJSONObject(i).getJSONObject("data"));
        }
        boolean ok = post(url, body.toString());
        LogUtils.d("upload " + sent.length() + " events: " + ok);
        if (!ok) {
            for (int i = 0; i < sent.length(); i++) {
                JSONObject record = sent.getJSONObject(i);
                // On failure each sent record's upload_time goes up by one (0 becomes 1) and it is
                // kept after the wifi-only records, to be tried again on the next upload.
                record.put("upload_time", record.optInt("upload_time") + 1);
                kept.put(record);
            }
        }
        // Events stored meanwhile come from this same thread, so nothing is lost here.
        store(context, kept);
    }

    private boolean post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Any 2xx status counts as delivered; other statuses and exceptions return false, so
            // the records are kept.
            return code >= 200 && code < 300;
        } catch (Exception e) {
            LogUtils.d("upload failed " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only a connected active Wi-Fi network counts; a missing service or no active network
        // counts as not Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
