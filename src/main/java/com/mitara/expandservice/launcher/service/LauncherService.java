/*
 * Runs launcher background tasks that keep a per-package app category table in CategoryDB up to
 * date: it seeds the table from bundled JSON assets and the installed packages, and fills in
 * unknown categories from a remote lookup. Callers use send, which packs the task, a context and
 * an optional argument list into a Message for one Handler bound to a single started
 * HandlerThread. Tasks therefore run one at a time, in the order queued, off the caller's thread.
 * Each handled task holds a partial wake lock while it runs and logs its elapsed time.
 */
package com.mitara.expandservice.launcher.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;

import com.mitara.expandservice.launcher.data.AppCategoryInfo;
import com.mitara.expandservice.launcher.data.CategoryDB;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.data.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LauncherService extends IntentService {
    private static final String THREAD_NAME = "LauncherService";
    private static final LOG log = com.mitara.launcher.LOG.getInstance(LauncherService.class);
    /**
     * Single worker thread shared by every task. The static block below starts it before handler
     * is created, because HandlerThread.getLooper returns null for a thread that has not started.
     */
    private final static HandlerThread sWorkerThread = new HandlerThread(THREAD_NAME);
    static {
        sWorkerThread.start();
    }
    /**
     * The package name is appended directly to this base or to its preference override, so with
     * this default the package name becomes the last path segment.
     */
    private static final String CATEGORY_SYNC_URI = "http://api.launcher-vendor.example/api/v1_4/getcidbypkg/";
    /** Setting (preferences file "expandservice") that points the category sync at another server. */
    public static final String PREFS = "expandservice";
    /**
     * Read on every lookup in syncCategoryFromServer. A stored value replaces the default base,
     * and the package name is still appended to it unchanged.
     */
    public static final String KEY_CATEGORY_SYNC_URI = "category_sync_uri";
    private static final String PREDEFINED_CATEGORY_NAME_JSON = "category_name_list_json.json";
    /**
     * Asset holding one JSON object whose keys are package names and whose values are category
     * ids.
     */
    private static final String PREDEFINED_CATEGORY_DATA_JSON = "apps_category.json";

    /**
     * Category id stored for installed packages that the bundled asset does not cover.
     * handle_SYNC_APP_CATEGORY_FOR_ALL selects exactly these rows to look up again, and a row
     * keeps this value until a lookup returns an id.
     */
    public static final String LOST_SYNC_TYPE = "-1000";

    public enum Task{
        INIT_CATEGORY_DATA,
        INIT_CATEGORY_PREDEFINED_DATA,
        SYNC_APP_CATEGORY_BY_PACKAGE,
        SYNC_APP_CATEGORY_FOR_ALL,
        INSTALL_SHORTCUT,
        UNINSTALL_SHORTCUT
    }

    public static void send(Context context , Task type) {
        sendMsg(type, context, null);
    }

    public static void send(Context context, Task type, List message) {
        sendMsg(type, context, message);
    }

    /**
     * Builds the three-element list [task, context, argument list] that handleMessage unpacks by
     * position. A null context is replaced with the application instance so the wake lock and
     * asset reads still have one. Returns at once; the work runs later on the worker thread.
     */
    private static void sendMsg(Task type, Context context, List message) {
        Message msg = handler.obtainMessage();
        context = (context == null ? LauncherApplication.getInstance() : context);
        List params = new ArrayList();
        params.add(type);
        params.add(context);
        params.add(message);
        msg.obj = params;
        handler.sendMessage(msg);
    }

    public LauncherService() {
        super(THREAD_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    /**
     * Handles queued messages serially on sWorkerThread. A task queued from inside another task,
     * such as the predefined-data follow-up, runs only after the current one returns.
     */
    public static final Handler handler = new Handler(sWorkerThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(msg != null) {
                List params = (List) msg.obj;
                Task action = null;
                Context context = null;
                List message = null;
                // If the payload is malformed, action stays null and the message is dropped. If
                // the task unpacks but the context does not, the failure comes later at
                // getSystemService and is caught there.
                try {
                    action = (Task) params.get(0);
                    context = (Context) params.get(1);
                    message = (List) params.get(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(action != null) {
                    boolean timeCalculate = true;
                    long time1 = System.currentTimeMillis();
                    PowerManager.WakeLock wakeLock = null;
                    try {
                        android.os.Process.myUid();
                        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        // The partial wake lock keeps the CPU running while the task works. The
                        // finally block releases it whether handleAction returns or throws.
                        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NewLauncher");
                        wakeLock.acquire();
                        handleAction(action, context, message);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        if(wakeLock != null) wakeLock.release();
                    }
                    // Elapsed time covers lock acquisition and the task together, and is logged at
                    // error level for every message that has a task.
                    long time2 = System.currentTimeMillis();
                    if(timeCalculate) log.error("ACTION [" + action.name() + "] spend time [" + (time2 - time1) + "] ms");
                }
            }
        }
    };

    private static void handleAction(Task action, Context context, List message) {
        if(action != null) {
            switch (action) {
                case INIT_CATEGORY_DATA:
                    handle_INIT_CATEGORY_DATA(context, message);
                    break;
                case INIT_CATEGORY_PREDEFINED_DATA:
                    handle_INIT_CATEGORY_PREDEFINED_DATA(context, message);
                    break;
                case SYNC_APP_CATEGORY_BY_PACKAGE:
                    handle_SYNC_APP_CATEGORY_BY_PACKAGE(context, message);
                    break;
                case SYNC_APP_CATEGORY_FOR_ALL:
                    handle_SYNC_APP_CATEGORY_FOR_ALL(context, message);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Seeds the tables in order: category names from the names asset, then one row per installed
     * package, then the full predefined map queued as a separate task. If the names asset is
     * missing or empty, nothing is written. If only the data asset is missing, the names are
     * already stored.
     */
    private static void handle_INIT_CATEGORY_DATA(Context context, List message) {
        log.error("step 1");
        long time1 = System.currentTimeMillis();
        byte bytes[] = Utils.readAssetsResource(context, PREDEFINED_CATEGORY_NAME_JSON);
        if(bytes != null && bytes.length != 0) {
            List<CategoryDB.CategoryInfo> infos = CategoryDB.parseCategoryNames(bytes);
            if(infos.size() > 0) {
                CategoryDB.updateCategoryNames(infos);
            }
            long time2 = System.currentTimeMillis();
            log.error("step 2 [" + (time2 - time1) + "]");
            bytes = Utils.readAssetsResource(context, PREDEFINED_CATEGORY_DATA_JSON);
            if(bytes != null && bytes.length != 0) {
                long time3 = System.currentTimeMillis();
                log.error("step 3 [" + (time3 - time2) + "]");
                Map<String, String> appsCategoryDatas = new HashMap<String, String>();

                try {
                    // Parse errors are caught. Entries copied before the failure stay in the map,
                    // and the method continues with a partial or empty map.
                    JSONObject jsonObj = new JSONObject(new String(bytes));
                    Iterator<String> iterator = jsonObj.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = jsonObj.getString(key);
                        appsCategoryDatas.put(key, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long time4 = System.currentTimeMillis();
                log.error("step 4 [" + (time4 - time3) + "]");

                //init installed apps
                List<String> pkgs = Utils.listInstalledPackage(context);
                String pkg;
                String typeId;
                int length = pkgs.size();
                for(int i = 0; i < length; i++) {
                    pkg = pkgs.get(i);
                    typeId = appsCategoryDatas.get(pkg);
                    if(typeId == null) {
                        typeId = LOST_SYNC_TYPE;
                    }
                    ContentValues cv = new ContentValues();
                    cv.put("pkg", pkg);
                    cv.put("category_id", typeId);
                    cv.put("sync_time", 0);
                    CategoryDB.updateAppCategory(cv);
                }
                long time5 = System.currentTimeMillis();
                log.error("step 5 [" + (time5 - time4) + "]");

                //init predefined apps
                List<ContentValues> cvs = new ArrayList<>();
                List<String> keys = new ArrayList<String>(appsCategoryDatas.keySet());
                for(String key : keys) {
                    String value = appsCategoryDatas.get(key);
                    if(key != null && value != null) {
                        ContentValues cv = new ContentValues();
                        cv.put("pkg", key);
                        cv.put("category_id", value);
                        cvs.add(cv);
                    }
                }
                appsCategoryDatas.clear();
                // The list is wrapped as element 0 because handle_INIT_CATEGORY_PREDEFINED_DATA
                // reads it with message.get(0). The task is queued behind this one and runs after
                // it returns.
                List params = new ArrayList();
                params.add(cvs);
                send(context, Task.INIT_CATEGORY_PREDEFINED_DATA, params);
                long time6 = System.currentTimeMillis();
                log.error("step 6 [" + (time6 - time5) + "]");
            }else {
                log.error("handle_INIT_CATEGORY_DATA return by open PREDEFINED_CATEGORY_DATA_JSON failed");
            }
        }else {
            log.error("handle_INIT_CATEGORY_DATA return by open PREDEFINED_CATEGORY_NAME_JSON failed");
        }
    }

    /**
     * Takes the ContentValues list at message index 0. A missing, null or wrongly typed argument
     * becomes an empty list, and the method returns without touching the database. After the
     * insert it clears the list, so the caller's own list ends up empty.
     */
    private static void handle_INIT_CATEGORY_PREDEFINED_DATA(Context context, List message) {
        List<ContentValues> cvs = null;
        try {
            cvs = (List<ContentValues>) message.get(0);
        }catch (Exception e) {
            e.printStackTrace();
        }
        if(cvs == null) {
            cvs = new ArrayList<>();
        }
        int size = cvs.size();
        if(size == 0) {
            return;
        }
        log.error("handle_INIT_CATEGORY_PREDEFINED_DATA size [" + size + "]");
        CategoryDB.initPredefinedCategoryData(cvs);
        cvs.clear();
    }

    /**
     * Returns true only when a network connection exists and Wi-Fi is connected. Any other
     * connection makes both sync paths skip their lookups.
     */
    private static boolean verifyEnv(Context context) {
        boolean rs = false;
        boolean isNetOk = com.mitara.launcher.data.Utils.isNetworkConnected(context);
        if(!isNetOk) {
            log.error("DEBUG", "verifyEnv return, net is closed");
            return rs;
        }
        boolean isWifiOk = com.mitara.launcher.data.Utils.isWifiConnected();
        if(!isWifiOk) {
            log.error("DEBUG", "verifyEnv return, wifi is closed");
            return rs;
        }

        rs = true;
        return rs;
    }

    /**
     * Returns the category id for one package. It returns null when the package is null, verifyEnv
     * fails, the request returns no bytes, the reply is not JSON, or there is no body object
     * holding an id. getString turns a numeric id into text, so 12 becomes "12".
     */
    private static String syncCategoryFromServer(String pkg, Context context) {
        String rs = null;
        if(pkg == null || !verifyEnv(context)) {
            return rs;
        }
        String uri = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_CATEGORY_SYNC_URI, CATEGORY_SYNC_URI) + pkg;
        byte[] response = com.mitara.launcher.data.Utils.httpRequest(uri);

        if(response != null) {
            try {
                JSONObject jsObj = new JSONObject(new String(response));
                if(jsObj.has("body")) {
                    JSONObject typeJsObj = jsObj.getJSONObject("body");
                    if(typeJsObj != null && typeJsObj.has("id")) {
                        rs = typeJsObj.getString("id");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rs;
    }

    /**
     * Looks up the package named at message index 0 and stores the returned id with the current
     * time as sync_time. When the lookup yields null, the existing row is left as it is.
     */
    private static void handle_SYNC_APP_CATEGORY_BY_PACKAGE(Context context, List message) {
        String pkg = null;
        try {
            pkg = (String) message.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(pkg == null) {
            return;
        }

        String typeId = syncCategoryFromServer(pkg, context);
        if(typeId != null) {
            log.error("handle_SYNC_APP_CATEGORY_BY_PACKAGE [" + pkg + "] [" + typeId + "]");
            ContentValues cv = new ContentValues();
            cv.put("pkg", pkg);
            cv.put("category_id", typeId);
            cv.put("sync_time", System.currentTimeMillis());
            CategoryDB.updateAppCategory(cv);
        }
    }

    /**
     * Checks the environment once before listing rows. syncCategoryFromServer repeats the check
     * per package, so if the connection drops mid-loop, the remaining lookups return null.
     */
    private static void handle_SYNC_APP_CATEGORY_FOR_ALL(Context context, List message) {
        if(!verifyEnv(context)) {
            log.error("handle_SYNC_APP_CATEGORY_FOR_ALL return by env err");
            return;
        }
        String where = "category_id='" + LOST_SYNC_TYPE + "'";
        List<AppCategoryInfo> infos = CategoryDB.listAppCategory(where);
        if(infos == null || infos.size() == 0) {
            return;
        }
        // Lookups run one after another on the worker thread. Rows whose lookup fails keep the
        // LOST_SYNC_TYPE value and are selected again on the next run.
        for(AppCategoryInfo info : infos) {
            if(info != null) {
                String pkg = info.packageName;
                String typeId = syncCategoryFromServer(pkg, context);
                if(typeId != null) {
                    ContentValues cv = new ContentValues();
                    cv.put("pkg", pkg);
                    cv.put("category_id", typeId);
                    cv.put("sync_time", System.currentTimeMillis());
                    CategoryDB.updateAppCategory(cv);
                }
            }
        }
    }

    private static long HOUR = 3600*1000l;
    private static long DAY = HOUR*24l;
    private static long WEEK = DAY*7l;
    private static long lastChangTime = 0l;

    /**
     * Encodes the bitmap as PNG, which is lossless, so the quality argument 100 has no effect. The
     * bitmap is recycled before returning, so the caller must not draw or reuse it afterwards.
     * Null input returns null.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        if(bm == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        bm.recycle();
        byte[] bytes = baos.toByteArray();
        return bytes;
    }
}
