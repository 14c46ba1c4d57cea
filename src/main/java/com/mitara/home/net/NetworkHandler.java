/*
 * Runs the launcher's background network work on one dedicated worker thread: refreshing app icons
 * from an icon server, and requesting downloads for embedded apps and themes. Callers build a Task
 * from an Action and a parameter list and pass it to postTask, and the worker handler runs each
 * task in posting order through the matching handle method. An icon refresh fans out into one
 * DL_ICON task per item, followed by one FETCH_ICON_END task. Each DL_ICON tries an md5-checked
 * icon from the icon server, falls back to a package icon service, and stores the bytes per
 * launchable activity through DatabaseUpdater. The static BE_INTERRUPTED flag is shared by these
 * handlers on the worker thread and decides whether the end task records a sync time. Download
 * tasks get a checksum and an address for the package and pass them to DownloadSupervisor,
 * reporting failure through cell state, a toast or a broadcast.
 */
package com.mitara.home.net;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Xml;
import android.widget.Toast;

import com.mitara.home.Launcher;
import com.mitara.home.R;
import com.mitara.home.apps.EmbeddedApp;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.actions.DownloadReceiver;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.DatabaseHandler;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.data.handler.ItemDB;
import com.mitara.launcher.data.redirectIcon.RedirectIconDB;
import com.mitara.launcher.data.redirectIcon.RedirectIconInfo;
import com.mitara.launcher.view.DownloadView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NetworkHandler {
    static final LOG log = LOG.getInstance(NetworkHandler.class);
    /**
     * Single background thread for every task. It is started in the static block, which must stay
     * textually before mWorker because HandlerThread.getLooper returns null for a thread that has
     * not started.
     */
    private static final HandlerThread sWorkerThread = new HandlerThread("NetworkHandler");
    /**
     * Cleared when a FETCH_ICON batch begins and set by any DL_ICON that finds icon download
     * disabled. FETCH_ICON_END reads it afterwards to decide whether to record the sync time. All
     * three run on sWorkerThread, so no other thread touches it here.
     */
    private static boolean BE_INTERRUPTED = false;
    /**
     * Appended to the embedded app's display name to form the downloaded file name, so an app
     * named "Notes" is saved as "Notes.apk".
     */
    public static final String DOWNLOAD_URL_SUFFIX = ".apk";
    private static final String URL_GET_CATEGORY_BY_PKG = "http://api-app.vendor.example/api/v1_4/getcidbypkg/";
    private static final String URL_GET_ALL_CATEGORY = "http://icon.vendor.example/cate_logo.json";
    private static final String DRAWABLE_NAME_FOR_GET_THIRD_PART_SYS_ICON = "icon_provided_by_smartisan";
    /**
     * Packages whose icon path key gets the device manufacturer as a prefix, but only when
     * Constants.MANUFACTURER is also in MANUFACTURERS; lookups use List.contains, so a repeated
     * entry has no extra effect.
     */
    private static final List<String> THIRD_PART_SYS_APPS = new ArrayList<String>();
    /**
     * Matched against Constants.MANUFACTURER with exact, case-sensitive string equality, so only
     * these lowercase spellings qualify.
     */
    private static final List<String> MANUFACTURERS = new ArrayList<String>();

    /**
     * Default icon server base. iconServer returns it when no override setting exists; paths are
     * appended directly, so any base must end with a slash.
     */
    private static final String URL_PREFIX = "http://icon.vendor.example/";
    /** Setting (launcher_settings) that points the icon server at another address. */
    public static final String KEY_ICON_SERVER_URL = "icon_server_url";
    /** Setting (launcher_settings) that points the package icon service at another address. */
    public static final String KEY_PACKAGE_ICON_URL = "package_icon_url";
    /**
     * Path segments under the icon server: "drawable" serves the PNG bytes and "info" serves the
     * XML that describes them.
     */
    private static final String URL_TYPE_DRAWABLE = "drawable";
    private static final String URL_TYPE_INFO = "info";
    /**
     * Work kinds the worker understands; handleMessage maps each one to its handle method, and the
     * expected params layout is described at each handler.
     */
    public enum Action{
        FETCH_ICON,
        DL_ICON,
        FETCH_ICON_END,
        GET_APP_DL_INFO,
        GET_THEME_DL_INFO,
    }
    /**
     * Unit of work passed to postTask: an Action plus a raw, untyped parameter list whose element
     * order each handler assumes.
     */
    public static class Task {
        public Action act;
        /**
         * Elements are cast by position in each handler, so a caller must add them in exactly the
         * order that handler reads them.
         */
        public List params;
    }
    static {
        // Starting the thread here, before mWorker is initialised, lets mWorker bind to a live
        // looper.
        sWorkerThread.start();
        THIRD_PART_SYS_APPS.add("com.android.alarmclock");
        THIRD_PART_SYS_APPS.add("com.android.deskclock");
        THIRD_PART_SYS_APPS.add("com.android.mms");
        THIRD_PART_SYS_APPS.add("com.android.providers.downloads.ui");
        THIRD_PART_SYS_APPS.add("com.android.email");
        THIRD_PART_SYS_APPS.add("com.android.settings");
        THIRD_PART_SYS_APPS.add("com.android.calendar");
        THIRD_PART_SYS_APPS.add("com.android.soundrecorder");
        THIRD_PART_SYS_APPS.add("com.android.browser");
        THIRD_PART_SYS_APPS.add("com.android.contacts");
        THIRD_PART_SYS_APPS.add("com.android.dialer");
        THIRD_PART_SYS_APPS.add("com.android.calculator2");
        THIRD_PART_SYS_APPS.add("com.android.soundrecorder");
        THIRD_PART_SYS_APPS.add("com.android.camera");
        THIRD_PART_SYS_APPS.add("com.android.thememanager");
        MANUFACTURERS.add("sony");
        MANUFACTURERS.add("htc");
        MANUFACTURERS.add("meizu");
        MANUFACTURERS.add("xiaomi");
        MANUFACTURERS.add("samsung");
        MANUFACTURERS.add("motorola");
        MANUFACTURERS.add("lge");
        MANUFACTURERS.add("letv");
        MANUFACTURERS.add("oppo");
        MANUFACTURERS.add("huawei");
        MANUFACTURERS.add("bbk");
    }
    /**
     * Runs on sWorkerThread, so tasks execute one at a time in the order they were posted. Every
     * handler is called with a null bulks argument.
     */
    private static final Handler mWorker = new Handler(sWorkerThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Every message this handler receives comes from postTask, so obj is always a Task.
            Task task = (Task) msg.obj;
            List params = task.params;
            String actName = task.act.name();
            log.error("A140", "### handle task " + actName);
            switch (task.act) {
            case FETCH_ICON_END:
                handleFETCH_ICON_END(null, params);
                break;
            case FETCH_ICON:
                handleFETCH_ICON(null, params);
                break;
            case DL_ICON:
                handleDL_ICON(null, params);
                break;
            case GET_APP_DL_INFO:
                handleGET_APP_DL_INFO(null, params);
                break;
            case GET_THEME_DL_INFO:
                handleGET_THEME_DL_INFO(null, params);
                break;
            default:
                // do nothing;
            }
        }
    };

    /**
     * Queues a task on the worker thread and returns at once. A null task is logged and dropped.
     */
    public static void postTask(Task task) {
        if(null == task) {
            log.error("DEBUG", "postTask return by task is null");
            return;
        }
        // The message's what value is always 0; dispatch depends only on task.act.
        Message msg = mWorker.obtainMessage(0, task);
        mWorker.sendMessage(msg);
        log.error("A140", "postTask [" + task.act.name() + "]");
    }

    /**
     * Expects params[0] as a map from key to ItemInfo and params[1] as a map with the same keys to
     * RedirectIconInfo; a key missing from the second map yields a null info. Posts one DL_ICON
     * per key and then FETCH_ICON_END. The worker queue is FIFO and this method itself runs on the
     * worker, so the end task runs only after every DL_ICON from this batch. For example, three
     * items queue DL_ICON, DL_ICON, DL_ICON, then FETCH_ICON_END.
     */
    @ActionType(name = "FETCH_ICON")
    private static void handleFETCH_ICON(List<ContentValues> bulks, List params) {
        if(null == params) {
            log.error("DEBUG", "FETCH_ICON return by params is null");
            return;
        }
        // Reset at the start of each batch so that a disabled download in an earlier batch does
        // not block this batch's sync time.
        BE_INTERRUPTED = false;
        @SuppressWarnings("unchecked")
        Map<String, ItemInfo> itemMap = (Map<String, ItemInfo>) params.get(0);
        @SuppressWarnings("unchecked")
        Map<String, RedirectIconInfo> iconMap = (Map<String, RedirectIconInfo>) params.get(1);
        // Copies the keys so iteration does not depend on the caller's map staying unchanged while
        // tasks are posted.
        List<String> packageCompenet = new ArrayList<String>(itemMap.keySet());
        // start DL_ICON task for packageCompenet
        int total = packageCompenet.size();
        int current = 0;
        for(String key:packageCompenet) {
            ItemInfo item = itemMap.get(key);
            RedirectIconInfo info = iconMap.get(key);
            current++;
            log.error("A140", "DL_ICON begin for " + item.id());
            log.error("A140", "DL_ICON task current [" +current+ "]" + ", total [" +total+ "]");
            Task task = new Task();
            task.act = Action.DL_ICON;
            List taskParams = new ArrayList();
            taskParams.add(item);
            taskParams.add(info);
            task.params = taskParams;
            // Only queued here; the download itself runs later on the same worker thread, after
            // this method returns.
            postTask(task);
        }
        // start FETCH_ICON_END task
        Task task = new Task();
        // No params are set; the end handler does not read any.
        task.act = Action.FETCH_ICON_END;
        postTask(task);
    }


    /**
     * Expects params[0] as the ItemInfo and params[1] as its RedirectIconInfo, which may be null.
     * Returns early when the download switch is off (also marking the batch interrupted), when
     * params are empty, or when Utils.isHalfAlphaIcon reports the item's package. Otherwise
     * fetchIcon does all network and storage work synchronously on this thread.
     */
    @ActionType(name = "DL_ICON")
    private static void handleDL_ICON(List<ContentValues> bulks, List params) {
        // Sets the batch flag so FETCH_ICON_END skips recording last_icon_sync_time and the next
        // refresh is not treated as up to date.
        if(!Constants.ENABLE_DOWNLOAD_ICON) {
            log.error("DEBUG", "handleDL_ICON return by ENABLE_DOWNLOAD_ICON is false");
            BE_INTERRUPTED = true;
            return;
        }
        if(null == params || params.size() == 0) {
            log.error("DEBUG", "DL_ICON params is empty !");
            return;
        }
        ItemInfo item = (ItemInfo) params.get(0);
        RedirectIconInfo info = (RedirectIconInfo) params.get(1);
        log.error("A140", "DL_ICON begin for " + item.id());
        String packageName = item.packageName;
        // A null package name is not skipped here; fetchIcon and its fallback check it again
        // before using it.
        if(null != packageName && Utils.isHalfAlphaIcon(packageName)) {
           return;
        }
        // A false result only means that neither source produced stored icon data; the info URL is
        // then logged for that package.
        boolean ret = fetchIcon(item, info);
        if (!ret) {
            log.error("A140", getInfoUrl(item.packageName, item.iconDrawableName).toString());
        }
        log.error("A140", "DL_ICON end [" + ret + "]" + item.id());
    }

    /**
     * Always clears the running flag and broadcasts the refresh request with fetch_done set to
     * true. The sync time is stored only when no DL_ICON in the batch found download disabled; a
     * failed icon fetch does not count as an interruption.
     */
    @ActionType(name = "FETCH_ICON_END")
    private static void handleFETCH_ICON_END(List<ContentValues> bulks, List params) {
        // Cleared before anything else, so a new refresh can start even if the steps below throw.
        DatabaseHandler.FETCH_ICON_RUNNING = false;
        if (!BE_INTERRUPTED) {
            long time = System.currentTimeMillis();
            LauncherSettings.updateSetting("last_icon_sync_time", time);
        }
        // Receivers of this action are told to reload the icon list, which now reflects whatever
        // DL_ICON stored through DatabaseUpdater.
        Intent intent = new Intent("com.mitara.home.ACTION_REQUEST_REFRESH_ICON_LIST");
        intent.putExtra("fetch_done", true);
        LauncherApplication.getInstance().sendBroadcast(intent);
    }
    
    /**
     * Expects params[0] as an EmbeddedApp; a missing or wrong element is caught and the task does
     * nothing. The app's cells are marked DOWNLOADING, the server is asked for its md5 and URL,
     * and DownloadSupervisor is asked to download. On either failure a toast names the app and the
     * cells go back to NEED_DOWNLOAD.
     */
    @ActionType(name = "GET_APP_DL_INFO")
    private static void handleGET_APP_DL_INFO(List<ContentValues> bulks, List params) {
        EmbeddedApp app = null;
        try {
            app = (EmbeddedApp) params.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(null != app) {
            final LauncherApplication app2 = LauncherApplication.getInstance();
            // Starts at 2 and becomes 2 | 1 = 3 only when a network is up, Wi-Fi is not, and
            // cellular download is enabled; with Wi-Fi up it stays 2.
            int networkFlag = 2;
            boolean isWifiOk = NetStatusUtil.isWifiConnected();
            boolean isNetworkConnected = NetStatusUtil.isNetworkConnected();
            if (isNetworkConnected && !isWifiOk && NetStatusUtil.isEnableCellularDownload()) {
               networkFlag = networkFlag | 1;
            }
            final String priName = app.pkg();
            // Set before the server round trip so the cells reflect the request while the lookup
            // runs; the branches below then confirm or undo it.
            Utils.updateDownloadCellsState(priName, DownloadView.DownloadState.DOWNLOADING);
            // download real thing
            final String name = app.name(app2);
            // A usable result has exactly two elements: index 0 is taken as the md5 and index 1 as
            // the download URL. A null result or any other length counts as failure.
            String dataFromServerApp[] = Utils.appDownloadInfos(app.appPrivateName, 1);
            if(dataFromServerApp != null && dataFromServerApp.length == 2) {
                String md5 = dataFromServerApp[0];
                String downloadUrl = dataFromServerApp[1];
                // For example, a display name of "Notes" gives the file name "Notes.apk".
                String appName = name + DOWNLOAD_URL_SUFFIX;
                long downloadId = DownloadSupervisor.requestDownload(1, app.taskName(), 
                        appName, downloadUrl, networkFlag, md5);
                // A non-positive id is treated as a refused request, so the cells return to
                // NEED_DOWNLOAD and the user sees the failure toast.
                if(downloadId <= 0) {
                    final Context context = Launcher.getInstance();
                    String str = context.getString(R.string.download_embedded_app_failed);
                    str = String.format(str, name);
                    Toast toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
                    toast.show();
                    Utils.updateDownloadCellsState(priName, DownloadView.DownloadState.NEED_DOWNLOAD);
                }else {
                    Utils.updateDownloadCellsState(priName, DownloadView.DownloadState.DOWNLOADING);
                }
            } else {
                // Same user-facing failure as a refused download, and it is also reached when the
                // server answer is missing or malformed.
                final Context context = Launcher.getInstance();
                String str = context.getString(R.string.download_embedded_app_failed);
                str = String.format(str, name);
                Toast toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
                toast.show();
                log.error("DEBUG", "appDownloadInfos return data is err");
                Utils.updateDownloadCellsState(priName, DownloadView.DownloadState.NEED_DOWNLOAD);
            }
        }
    }
    
    /**
     * Expects params[0] as the theme id and params[1] as the package used for the server lookup. A
     * bad element is swallowed and leaves the remaining values null. A blank theme id ends the
     * task silently; lookup or request failure is broadcast as THEME_DOWNLOAD_FAILED with the
     * theme id. A successful request sends nothing further from here.
     */
    @ActionType(name = "GET_THEME_DL_INFO")
    private static void handleGET_THEME_DL_INFO(List<ContentValues> bulks, List params) {
        // Both stay null if reading params throws, for example when the list holds only one
        // element, since the catch is empty.
        String themeId = null;
        String pkg = null;
        try {
            themeId = (String) params.get(0);
            pkg = (String) params.get(1);
        } catch (Exception e) {
        }
        // trim() means an id of only spaces, such as "  ", is rejected like null.
        if(null == themeId || themeId.trim().length() == 0) {
            log.error("DEBUG", "handleGET_THEME_DL_INFO return by themeId is null");
            return;
        }
        String name = themeId + ".apk";
        // Same two-element contract as the app case: md5 at index 0, URL at index 1.
        String dataFromServerApp[] = Utils.appDownloadInfos(pkg, 2);
        if(dataFromServerApp == null || dataFromServerApp.length != 2) {
            log.error("DEBUG", "handleGET_THEME_DL_INFO return by downloadInfos is error");
            DownloadReceiver.noticeTheme("com.mitara.home.THEME_DOWNLOAD_FAILED", themeId);
            return;
        }
        // Starts at 2 and is replaced by 1, not combined with it, when Wi-Fi is down, a network is
        // up and cellular download is enabled.
        int networkFlag = 2;
        boolean isWifiOk = NetStatusUtil.isWifiConnected();
        if (!isWifiOk && NetStatusUtil.isNetworkConnected() && NetStatusUtil.isEnableCellularDownload()) {
           networkFlag = 1;
        }
        String md5 = dataFromServerApp[0];
        String downloadUrl = dataFromServerApp[1];
        // The theme id doubles as the task name, and the file name is the id plus ".apk".
        long downloadId = DownloadSupervisor.requestDownload(2, 
                themeId, name, downloadUrl, networkFlag, md5);
        log.error("DEBUG", "MSG_REQUEST_DOWNLOAD_THEME id "+ downloadId);
        // Only failure is reported here; completion is left to whatever DownloadSupervisor and
        // DownloadReceiver do.
        if(downloadId <= 0) {
            log.error("DEBUG", "handleGET_THEME_DL_INFO download theme ["+themeId+"]" + " failed, by url ["+downloadUrl+"]");
            DownloadReceiver.noticeTheme("com.mitara.home.THEME_DOWNLOAD_FAILED", themeId);
        }
    }


    /**
     * Builds the PNG address on the icon server. The path key held in md5 is the package name, or
     * MANUFACTURER_package for a listed system package on a listed manufacturer. With manufacturer
     * "htc" and "com.android.mms" the result is iconServer() + "drawable/htc_com.android.mms/" +
     * the fixed drawable name + ".png". Returns null if the string is not a valid URL.
     */
    private static URL getIconUrl(String packageName, String drawableName) {
        String md5 = packageName;
        if (packageName != null) {
            // Both lists must match; an unlisted manufacturer or package leaves the plain package
            // name as the key.
            if (Constants.MANUFACTURER != null && THIRD_PART_SYS_APPS.contains(packageName)
                    && MANUFACTURERS.contains(Constants.MANUFACTURER)) {
                md5 = Constants.MANUFACTURER + "_" + packageName;
            }
        }
        // The drawableName argument is replaced by the fixed constant, so every item's URL ends in
        // the same file name.
        drawableName = DRAWABLE_NAME_FOR_GET_THIRD_PART_SYS_ICON;
        URL url = null;
        try {
            // iconServer() is read on every call, so a changed setting takes effect on the next
            // request without a restart.
            String urlStr = iconServer() + URL_TYPE_DRAWABLE + "/" + md5 + "/" + drawableName + ".png";
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Reads the base address from the settings preferences, falling back to URL_PREFIX when
     * KEY_ICON_SERVER_URL is unset.
     */
    private static String iconServer() {
        return LauncherApplication.getInstance().getSharedPreferences(Utils.SETTINGS_PREFS, Context.MODE_PRIVATE)
                .getString(KEY_ICON_SERVER_URL, URL_PREFIX);
    }

    /**
     * Same key rules as getIconUrl, but points at the "info" XML for the package instead of the
     * PNG. Also called from handleDL_ICON to log the address after a failed fetch.
     */
    public static URL getInfoUrl(String packageName, String drawableName) {
        String md5 = packageName;
        if(packageName != null) {
            if(Constants.MANUFACTURER != null && THIRD_PART_SYS_APPS.contains(packageName) && MANUFACTURERS.contains(Constants.MANUFACTURER)) {
                md5 = Constants.MANUFACTURER + "_" + packageName;
            }
        }
        drawableName = DRAWABLE_NAME_FOR_GET_THIRD_PART_SYS_ICON;
        URL url = null;
        try {
            String urlStr = iconServer()+URL_TYPE_INFO+"/"+md5+"/"+drawableName+".xml";
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }
    
    /**
     * Primary route: read the info XML for the item, download the PNG, and store it only when the
     * MD5 of the bytes equals the md5 in the XML. Any missing piece along the way (no drawable
     * name, no XML, no md5 tag, empty data, checksum mismatch) falls through to
     * fetchIconByPackage. The return value comes from whichever route ran last.
     */
    private static boolean fetchIcon(ItemInfo item, RedirectIconInfo info) {
        if (null == item) {
            log.error("DEBUG", "fetchIcon return by item is null");
            return false;
        }
        // An item without a drawable name skips the icon server entirely and goes straight to the
        // package icon service.
        String drawableName = item.iconDrawableName;
        if (drawableName != null) {
            // get redirectIconInfo from server
            RedirectIconInfo iconFromServer = NetUtils.getInfoFromServer(item);
            if (iconFromServer != null) {
                String md5FromServer = iconFromServer.md5;
                if (md5FromServer != null) {
                    // Downloaded separately from the XML; the two are tied together only by the
                    // checksum comparison below.
                    byte[] data = NetUtils.getIconDataFromServer(item);
                    if (data != null && data.length != 0) {
                        String calcedMd5 = NetUtils.getMd5(data);
                        if(calcedMd5 != null) {
                            // getMd5 yields lowercase hex, so the server md5 must also be
                            // lowercase hex of the exact PNG bytes for a match.
                            if(calcedMd5.equals(md5FromServer)) {
                                // now we have correct data for item, save it in
                                // to database.
                                return saveIconForPackageActivities(item, iconFromServer, data);
                            } else {
                                log.error("A140", "md5 is not match, fallback to package icon");
                            }
                        }
                    }
                }
            }
        }
        // Also reached when saveIconForPackageActivities is not called because of a mismatch; a
        // successful save returns above.
        return fetchIconByPackage(item);
    }
    
    /**
     * Fallback route: asks the package icon service for an icon address, downloads it, and stores
     * it with the MD5 computed from the bytes themselves. No lastUpdateTime is set on this path.
     * Returns false on any null or empty step.
     */
    private static boolean fetchIconByPackage(ItemInfo item) {
        boolean ret = false;
        if(item != null) {
            String packageName = item.packageName;
            if(packageName != null) {
                // Null covers both a service failure and a response with no usable logo field.
                String urlStr = NetUtils.getPackageIconUrl(packageName);
                if(urlStr != null) {
                    byte[] data = NetUtils.getBytesFromUrl(urlStr);
                    if(data != null && data.length != 0) {
                        String md5 = NetUtils.getMd5(data);
                        if(md5 != null) {
                            // Built locally because this route has no info XML; only the package
                            // and the computed md5 are filled in.
                            RedirectIconInfo iconFromServer = new RedirectIconInfo();
                            iconFromServer.packageName = packageName;
                            iconFromServer.md5 = md5;
                            ret = saveIconForPackageActivities(item, iconFromServer, data);
                        }
                    }
                }
            }
        }
        return ret;
    }
    
    
    /**
     * Maps "package;component" to the id of the first stored item with that component, for the
     * given package. Later items with the same component are ignored, and items without a
     * component name are skipped. A null package name gives an empty map.
     */
    private static Map getOwnerIdMap(String packageName) {
        HashMap<String, Long> map = new HashMap<String, Long>();
        if(packageName != null) {
            // escape quotes so the package name stays a literal in the where clause
            String where = "packageName='" + packageName.replace("'", "''") + "'";
            // Items are looked up by package only; the component part of the key comes from each
            // item.
            List<ItemInfo> items = ItemDB.listItem(where);
            if(items != null) {
                for(ItemInfo item:items) {
                    if(item != null) {
                        if(item.componentName != null) {
                            // Same key format that saveIconForPackageActivities builds from each
                            // ResolveInfo, so the lookups line up.
                            String key = packageName + ";" + item.componentName;
                            if(!map.containsKey(key)) {
                                map.put(key, item.id);
                            }
                        }
                    }
                }
            }
        }
        return map;
    }
    
    /**
     * Wraps one record in a list and passes it to DatabaseUpdater with EVENT_SAVE_ICON; null is
     * ignored.
     */
    private static void saveFetchedIcon(RedirectIconInfo iconFromServer) {
        if(iconFromServer != null) {
            ArrayList dataList = new ArrayList();
            dataList.add(iconFromServer);
            DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_SAVE_ICON, null, dataList);
        }
    }
    
    /**
     * Stores the icon once for every launchable activity of the item's package, not only the
     * item's own component. Returns true if at least one record was written or re-saved. For each
     * activity the owner id comes from getOwnerIdMap, else from the saved record, else -1. A saved
     * record with the same md5 and owner id is not rebuilt: it is re-saved only when it uses the
     * improved icon and holds icon data, and then the loop moves on.
     */
    private static boolean saveIconForPackageActivities(ItemInfo item, RedirectIconInfo iconFromServer, byte[] data) {
        boolean ret = false;
        if(item != null && iconFromServer != null && data != null && data.length != 0) {
            String packageName = item.packageName;
            if(packageName != null) {
                // get compent list for specified package.
                String md5 = iconFromServer.md5;
                // On the primary route md5 is the server's value; on the fallback it was computed
                // already, so this only fills in for a caller that passed none.
                if(md5 == null) {
                    md5 = NetUtils.getMd5(data);
                    if(md5 == null) {
                        return ret;
                    }
                }
                Context context = LauncherApplication.getInstance().getApplicationContext();
                // A package with no resolvable activities stores nothing and returns false.
                List<ResolveInfo> list = Utils.findActivitiesForPackage(context, packageName);
                if(list != null && list.size() != 0) {
                    // Built once per call, before the loop, so each activity needs one map lookup
                    // instead of a database query.
                    Map map = getOwnerIdMap(packageName);
                    for(ResolveInfo info:list) {
                        if(info != null) {
                            ActivityInfo activityInfo = info.activityInfo;
                            if(activityInfo != null) {
                                String compentName = activityInfo.name;
                                if(compentName != null) {
                                    String key = packageName + ";" + compentName;
                                    // The map is raw, so the value is cast back to the Long that
                                    // getOwnerIdMap stored.
                                    Long ownerIdObj = (Long)map.get(key);
                                    long ownerId = -1;
                                    if(ownerIdObj != null) {
                                        ownerId = ownerIdObj.longValue();
                                    }
                                    
                                    // check with database
                                    RedirectIconInfo savedInfo = RedirectIconDB.getRedirectIconInfo(packageName, compentName);
                                    // A saved owner id is used only when no current item owns the
                                    // component, so an existing link is kept after the item is
                                    // gone.
                                    if(savedInfo != null) {
                                        if(ownerId < 0) {
                                            ownerId = savedInfo.ownerId;
                                        }
                                    }
                                    
                                    if(savedInfo != null) {
                                        // record is in db.
                                        String savedMd5 = savedInfo.md5;
                                        // For example, with server md5 "ab12..." equal to the
                                        // saved md5 and ownerId 7 in both, nothing new is built.
                                        // If the md5 changed or the owner moved, a fresh record
                                        // replaces it below.
                                        if(savedMd5 != null && savedMd5.equals(md5) && savedInfo.ownerId == ownerId) {
                                            // A record that does not use the improved icon, or has
                                            // no data, is skipped without counting toward the
                                            // return value.
                                            if(savedInfo.useImprovedAppIcon) {
                                                // current saved icon data.
                                                byte[] curData = savedInfo.iconData;
                                                if(curData != null && curData.length != 0) {
                                                    saveFetchedIcon(savedInfo);
                                                    ret = true;
                                                }
                                            }
                                            // Skips building a new record for this activity
                                            // whether or not it was re-saved above.
                                            continue;
                                        }
                                    }
                                    // 1, server data is new( or current saved icon data is null)
                                    // 2, new item in folder
                                    // 3, new item on desktop.
                                    RedirectIconInfo newInfo = new RedirectIconInfo();
                                    // May be -1 when neither the item table nor the saved record
                                    // knows an owner.
                                    newInfo.ownerId = ownerId;
                                    newInfo.packageName = packageName;
                                    newInfo.componentName = compentName;
                                    newInfo.drawableName = item.iconDrawableName;
                                    newInfo.md5 = md5;
                                    // Null on the fallback route, because fetchIconByPackage sets
                                    // only package and md5.
                                    newInfo.lastUpdateTime = iconFromServer.lastUpdateTime;
                                    newInfo.iconData = data;
                                    /*
                                     * (1)savedInfo == null
                                     *   a) ownerId >= 0, means the item exists in the database,
                                     *      So we should set useImprovedAppIcon be true.
                                     *   b) otherwise useImprovedAppIcon is false.
                                     * (2)savedInfo != null, we will use the old useImprovedAppIcon
                                     *   and the icon picked in the icon settings
                                     */
                                    if(savedInfo != null) {
                                        newInfo.useImprovedAppIcon = savedInfo.useImprovedAppIcon;
                                        newInfo.drawableName = savedInfo.drawableName;
                                    } else {
                                        if(ownerId >= 0) {
                                            newInfo.useImprovedAppIcon = true;
                                        } else {
                                            newInfo.useImprovedAppIcon = false;
                                        }
                                    }
                                    // Each record goes through DatabaseUpdater one at a time, once
                                    // per activity.
                                    saveFetchedIcon(newInfo);
                                    ret = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }
    
    /**
     * Networking and parsing helpers used only by the icon routes above. Every method reports
     * failure by returning null instead of throwing.
     */
    private static final class NetUtils {
        /**
         * Lookup table for bytesToString; index n gives the lowercase hex digit for the value n.
         */
        private static final char[] sHexDigits = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
            };

        /**
         * Opens a GET with 2-second connect and read timeouts and returns the response body
         * stream, or null on a null URL or any exception. The caller owns the stream and must
         * close it.
         */
        public static InputStream getInputStreamByUrl(URL url) {
            InputStream inputStream = null;
            HttpURLConnection conn;
            if(null == url) {
                log.error("DEBUG", "getInputStreamByUrl url is null !");
                return null;
            }
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(2000);
                conn.setReadTimeout(2000);
                conn.setDoInput(true);
                conn.connect();
                inputStream = conn.getInputStream();
            } catch (Exception e) {
                // HttpURLConnection throws FileNotFoundException for a missing resource, which is
                // expected for packages the server has no icon for, so only other errors print a
                // stack trace.
                if(!(e instanceof FileNotFoundException)){
                    e.printStackTrace();
                }
            }
            return inputStream;
        }
        
        private static final String TAG_PACKAGE = "package";
        private static final String TAG_MD5 = "md5";
        private static final String TAG_LAST_UPDATE_TIME = "last_update_time";

        /**
         * Drains the stream into a byte array and closes it. Returns null for a null stream or a
         * read error, after trying to close the stream.
         */
        private static byte[] readAllBytes(InputStream inputStream) {
            if (inputStream == null) {
                return null;
            }
            byte[] dataBytes = null;
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buff = new byte[4096];
                int readLen = 0;
                // read returns -1 at end of stream; a 0 cannot occur with a non-empty buffer, so >
                // 0 ends the loop only at the end.
                while ((readLen = inputStream.read(buff)) > 0) {
                    outputStream.write(buff, 0, readLen);
                }
                inputStream.close();
                dataBytes = outputStream.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
                // Close errors are ignored because the method is already returning null.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e2) {
                        // ignore
                    }
                }
            }
            return dataBytes;
        }
        /**
         * Fetches the info XML for the item and parses it; null means the fetch failed or
         * parseData rejected the bytes.
         */
        public static RedirectIconInfo getInfoFromServer(ItemInfo item) {
            RedirectIconInfo iconFromServer = null;
            byte[] data = getIconInfoFromServer(item);
            if (null == data) {
                log.error("DEBUG", "getIconInfoFromServer return null, by can't get data from server");
            } else {
                iconFromServer = parseData(data);
            }
            return iconFromServer;
        }
        
        /**
         * Downloads the PNG bytes from the getIconUrl address. Returns null for a null item, no
         * connection or a read error; an empty response yields an empty array, which fetchIcon
         * rejects.
         */
        private static byte[] getIconDataFromServer(ItemInfo item) {
            byte[] data = null;
            if (null != item) {
                String packageName = item.packageName;
                String drawableName = item.iconDrawableName;
                // drawableName is passed along but getIconUrl uses its fixed name instead.
                URL url = NetworkHandler.getIconUrl(packageName, drawableName);
                InputStream inputStream = getInputStreamByUrl(url);
                if (inputStream != null) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    try {
                        byte[] buff = new byte[4096];
                        int len = 0;
                        while ((len = inputStream.read(buff)) > 0) {
                            outputStream.write(buff, 0, len);
                        }
                        inputStream.close();
                        data = outputStream.toByteArray();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return data;
        }
        
        /**
         * Reads the info XML bytes; item must be non-null because its fields are read at once,
         * which fetchIcon already guarantees.
         */
        private static byte[] getIconInfoFromServer(ItemInfo item) {
            String packageName = item.packageName;
            String drawableName = item.iconDrawableName;
            URL url = NetworkHandler.getInfoUrl(packageName, drawableName);
            byte[] data = null;
            InputStream inputStream = getInputStreamByUrl(url);
            if (inputStream != null) {
                ByteArrayOutputStream outputStream = null;
                try {
                    outputStream = new ByteArrayOutputStream();
                    byte[] buff = new byte[1024];
                    int len = 0;
                    while ((len = inputStream.read(buff)) > 0) {
                        log.error("A140", "getIconInfoFromServer read byte count --> " + len);
                        outputStream.write(buff, 0, len);
                    }
                    inputStream.close();
                    data = outputStream.toByteArray();
                    // Decodes with the platform default charset only for logging; parseData
                    // reparses the raw bytes itself.
                    log.error("A140", "return data ==> " + new String(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return data;
        }
        
        /**
         * Reads an XML document such as
         * <info><package>p</package><md5>x</md5><last_update_time>t</last_update_time></info> into
         * a RedirectIconInfo. Text is kept only inside the three known tags, and tags that are
         * absent leave their fields null. Empty input or any parse or read error returns null.
         */
        private static RedirectIconInfo parseData(byte[] data) {
            RedirectIconInfo iconInfo = null;
            if(data != null && data.length != 0) {

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                    data);
            InputStreamReader inputStreamReader = new InputStreamReader(
                    byteArrayInputStream);
            XmlPullParser xmlPullParser = Xml.newPullParser();
            // Created before parsing so partially filled fields could be returned; the error check
            // below discards it instead.
            iconInfo = new RedirectIconInfo();
            Exception e = null;

                try {
                    xmlPullParser.setInput(inputStreamReader);
                    int eventCode = xmlPullParser.getEventType();
                    String tag = null;
                    while (eventCode != XmlPullParser.END_DOCUMENT) {
                        if (eventCode == XmlPullParser.START_DOCUMENT) {
                        } else if (eventCode == XmlPullParser.START_TAG) {
                            String name = xmlPullParser.getName();
                            // only known tags replace the current tag
                            if (name.equals(TAG_PACKAGE) || name.equals(TAG_MD5) || name.equals(TAG_LAST_UPDATE_TIME)) {
                                tag = name;
                            }
                        } else if (eventCode == XmlPullParser.END_TAG) {
                            // Any closing tag clears the current tag, so whitespace text between
                            // elements is never stored.
                            tag = null;
                        } else if (eventCode == XmlPullParser.TEXT) {
                            // Text outside the three known tags is ignored; an unknown start tag
                            // nested inside a known one keeps the known tag active.
                            if (null != tag) {
                                String text = xmlPullParser.getText();
                                if (tag.equals(TAG_PACKAGE)) {
                                    iconInfo.packageName = text;
                                } else if (tag.equals(TAG_MD5)) {
                                    iconInfo.md5 = text;
                                } else if(tag.equals(TAG_LAST_UPDATE_TIME)) {
                                    iconInfo.lastUpdateTime = text;
                                }
                            }
                        }
                        eventCode = xmlPullParser.next();
                    }
                    inputStreamReader.close();
                    byteArrayInputStream.close();
                } catch (XmlPullParserException e1) {
                    e = e1;
                } catch (IOException e2) {
                    e = e2;
                } catch (Exception e3) {
                    e = e3;
                }
                // Any of the three caught kinds discards the partly filled object, so callers
                // never see a half-parsed result.
                if(e != null) {
                    log.error("DEBUG", "RedirectIconInfo parseData error, " + e.getMessage());
                    iconInfo = null;
                }
            } else {
                log.error("A140", "parseData by data is empty");
            }
            return iconInfo;
        }


        /**
         * Returns the MD5 of buff as 32 lowercase hex characters, or null for null input or a
         * digest error. An empty array still hashes normally.
         */
        public static String getMd5(byte[] buff) {
            String md5 = null;
            if (buff != null) {
                try {
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    digest.update(buff);
                    md5 = bytesToString(digest.digest());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return md5;
        }

        /**
         * Writes each byte as two lowercase hex digits, high nibble first, so the output is twice
         * the input length.
         */
        public static String bytesToString(byte[] bytes) {
            char str[] = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                byte b = bytes[i];
                // The byte is widened to int with sign extension, and the & 0xf mask keeps only
                // the wanted nibble. For b = -85 (0xAB) the int is 0xFFFFFFAB; >>> 4 then & 0xf
                // gives 0xa, and b & 0xf gives 0xb, so the output is "ab".
                str[i * 2] = sHexDigits[(b >>> 4) & 0xf];
                str[i * 2 + 1] = sHexDigits[b & 0xf];
            }
            return new String(str);
        }
        
        /**
         * Parses the string as a URL and downloads the whole body; a malformed URL, failed
         * connection or read error yields null.
         */
        public static byte[] getBytesFromUrl(String urlStr) {
            if(urlStr == null) {
                return null;
            }
            byte[] result = null;
            URL url;
            try {
                url = new URL(urlStr);
                InputStream inputStream = getInputStreamByUrl(url);
                if(inputStream != null){
                    result = readAllBytes(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * POSTs a JSON array with one {"package": name} object to the package icon service, whose
         * address comes from KEY_PACKAGE_ICON_URL or a built-in default. It reads body.app_icon,
         * an object whose values are arrays of objects, and returns the first non-empty "logo"
         * string. A non-200 reply, a missing field or any exception returns null.
         */
        public static String getPackageIconUrl(String pkgName) {
            if(pkgName == null) {
                return null;
            }
            // request body: [{"package":"<package name>"}]
            try {
                // Read on each call, so a changed setting applies to the next lookup.
                final String path = LauncherApplication.getInstance().getSharedPreferences(Utils.SETTINGS_PREFS,
                        Context.MODE_PRIVATE).getString(KEY_PACKAGE_ICON_URL, "http://setting.vendor.example/app/icon");
                int nTimeOut = 2000;

                // For package "com.example.app" the body sent is [{"package":"com.example.app"}].
                JSONArray req = new JSONArray();

                JSONObject pkgReq = new JSONObject();
                pkgReq.put("package", pkgName);

                req.put(pkgReq);

                HttpURLConnection connection;
                URL requestUrl = new URL(path);
                connection = (HttpURLConnection) requestUrl.openConnection();
                connection.setConnectTimeout(nTimeOut);
                connection.setReadTimeout(nTimeOut);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type", "application/json");
                // The reply may then come back gzip-compressed; it is unwrapped below when the
                // Content-Encoding header says so.
                connection.setRequestProperty("Accept-Encoding", "gzip");

                // write post data
                OutputStream os = connection.getOutputStream();
                os.write(req.toString().getBytes());
                os.flush();
                os.close();

                // read response, first header
                String contentEncoding = null;
                // Reading the response code completes the request; any status other than 200 gives
                // up without reading the body.
                int responseCode = connection.getResponseCode();
                if (responseCode == 200) {
                    contentEncoding = connection.getContentEncoding();
                } else {
                    return null;
                }

                // read response, then body
                InputStream is = connection.getInputStream();
                if (null != is) {
                    // Compared without regard to case, so "GZIP" is also unwrapped; any other
                    // encoding is read as is.
                    if (null != contentEncoding && "gzip".equalsIgnoreCase(contentEncoding)) {
                        is = new GZIPInputStream(is);
                    }
                    byte[] data = readAllBytes(is);
                    if (data != null) {
                        String json = new String(data);
                        JSONObject response = new JSONObject(json);
                          
                        // org.json getJSONObject throws when "body" is missing or not an object,
                        // which the outer catch turns into null.
                        JSONObject up = response.getJSONObject("body");
                        if (up != null) {
                            Object appIconObj = up.get("app_icon");
                            if (appIconObj instanceof JSONObject) {
                                JSONObject jNewIcon = (JSONObject) appIconObj;
                                Iterator<String> keys = jNewIcon.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    // Every value under app_icon must be an array; a non-array
                                    // value throws and ends the whole lookup with null.
                                    JSONArray array = jNewIcon.getJSONArray(key);
                                    if (array != null) {
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject obj = (JSONObject) array.opt(i);
                                            if (obj != null) {
                                                // getString throws if an entry has no "logo", which
                                                // ends the lookup with null instead of moving on to
                                                // the next entry.
                                                String logo = obj.getString("logo");
                                                if (logo != null && logo.length() > 0) {
                                                    return logo;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached when no entry carried a non-empty logo or the body could not be read.
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
