/*
 * Maintains a static list of package names, built by merging a built-in array with a JSON array of
 * names delivered by a data-sync provider. init loads the last saved JSON from ConfigDB and
 * rebuilds WHITE_ARR. Whenever a list exists, it then broadcasts a request for an immediate forced
 * sync of this task. When a sync intent names this task, updateWhiteList reads the md5 and data
 * blob from the sync content provider, saves them to ConfigDB, rebuilds WHITE_ARR and broadcasts a
 * feedback intent carrying the name and md5. In each merge the built-in entries come first, then
 * new entries in JSON order, with nulls and duplicates dropped.
 */
package com.mitara.launcher.actions;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.handler.ConfigDB;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NumFlagWhiteList {
    /**
     * The same string serves as the name extra in sync intents, the provider query argument and
     * the ConfigDB key.
     */
    public static final String TASK_NAME = "launcher_number_flag_white_list"; //格式:JSONArray[pkg1,pkg2,pkg3...]
    public static final boolean DISABLE_WHITE_LIST = true;
    private static final LOG log = LOG.getInstance(NumFlagWhiteList.class);
    /**
     * Stays null until a non-empty list has been parsed, so readers must allow for null.
     */
    public static String[] WHITE_ARR = null;
    private static final String WHITE_ARR_ORIGINAL[] = {
        "com.android.email", "com.android.vending", "com.youku.phone","com.tencent.mm","com.immomo.momo",
        "com.youdao.dict","com.xueqiu.android","com.sina.weibo","com.sand.airdroid","com.autonavi.minimap",
        "cn.dxy.android.aspirin","com.alensw.PicFolder","cn.wps.moffice_eng","com.estrongs.android.pop",
        "com.airbnb.android","com.buildcoo.beike","com.taobao.taobao","com.eg.android.AlipayGphone","com.jingdong.app.mall",
        "com.sdu.didi.psnger","com.tencent.mobileqq","com.qiyi.video","com.ubercab","com.tencent.qqmusic","com.dianping.v1",
        "com.sankuai.meituan","com.evernote","com.tencent.androidqqmail","com.qzone","com.netease.vopen","com.pplive.androidphone",
        "com.smzdm.client.android","com.suning.mobile.ebuy","com.renren.mobile.android","com.netease.mail","com.linkedin.android",
        "com.linkedin.chitu","com.taou.maimai","com.wiiun.maixin","mail139.launcher","cn.cj.pe","com.netease.mobimail",
        "com.netease.qiyemail","com.sina.mail","net.daum.android.solmail","com.tencent.qqlite","com.tencent.mobileqqi",
        "com.android.emailyh","com.corp21cn.mail189","com.sina.free.sm.pro","com.qiduo.mail","com.kingsoft.email",
        "com.huawei.dsm.mail","com.yahoolitemail","com.google.android.gm",
        "com.tencent.qqcalendar","com.tencent.pb","im.yixin","com.alibaba.mobileim","com.box.basic","com.douban.frodo",
        "com.itcalf.renhe","com.alibaba.android.babylon","com.yy.a.liveworld","com.corp21cn.cloudcontacts","com.pinterest",
        "com.nice.main","com.google.android.talk","com.xinge.xinge","com.duowan.mobile","jp.naver.line.android",
        "com.p1.mobile.putong","com.douban.shuo","com.tencent.WBlog","com.xiaomi.channel","com.blueorbit.Muzzik",
        "com.asiainfo.android","com.etalk","com.teambition.teambition","com.teambition.enterprise.android","cn.com.fetion",
        "com.aol.mobile.aim","com.baidu.tieba","com.facebook.orca","com.google.android.apps.blogger","com.google.android.apps.plus",
        "com.hootsuite.droid.full","com.instagram.android","com.joelapenna.foursquared","com.myspace.android","com.path",
        "com.pica.msn","com.skype.rover","com.tumblr","com.twitter.android","com.viber.voip","com.weico.sinaweibo",
        "com.whatsapp","com.yahoo.mobile.client.android.im","com.zhihu.android","co.vine.android","me.imid.fuubo","me.papa",
        "com.lbt.gms","com.alibaba.android.rimet","com.alibaba.android.rimet.fx","com.wemomo.bibi","com.tencent.weread"
    };

    /**
     * If no config is saved, or the saved JSON fails to parse or is empty, WHITE_ARR keeps its
     * previous value. If that value is still null, no sync request is sent.
     */
    public static void init(Context context) {
        byte[] data = ConfigDB.readConfig(TASK_NAME);
        if (data != null) {
            String[] arr = parseNumberFlagArr(data);
            if (arr != null && arr.length > 0) {
                List<String> pkgList = new ArrayList<String>();
                // Merge example: built-in [a, b] and JSON [b, c, null] give [a, b, c].
                for (String pkg : WHITE_ARR_ORIGINAL) {
                    if (pkg != null && !pkgList.contains(pkg)) {
                        pkgList.add(pkg);
                    }
                }
                for (String pkg : arr) {
                    if (pkg != null && !pkgList.contains(pkg)) {
                        pkgList.add(pkg);
                    }
                }
                WHITE_ARR = pkgList.toArray(new String[pkgList.size()]);
            }
        }
        // The forced flag and the task name go out together, asking the sync side to deliver this
        // list now.
        if (WHITE_ARR != null) {
            Intent sync = new Intent("com.mitara.sync.DATA_SYNC_IMMEDIATELY");
            sync.putExtra("name", TASK_NAME);
            sync.putExtra("force", true);
            context.sendBroadcast(sync);
        }
    }

    public static boolean isForbidden(String pkg) {
        return false;
    }

    /**
     * Only intents whose name extra equals TASK_NAME are acted on. Any exception thrown while
     * updating is caught and dropped here.
     */
    public static void handleIntent(Context context, Intent intent) {
        try {
            String name = intent.getStringExtra("name");
            if (name != null && TASK_NAME.equals(name)) {
                updateWhiteList(intent, context);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The intent must carry a name extra; a missing one makes name.equals throw, which
     * handleIntent catches.
     */
    public static void updateWhiteList(Intent intent, Context context) {
        byte[] data = null;
        String md5 = null;
        String name = intent.getStringExtra("name");
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.mitara.datasync/sync_datas");

        String selectArg[] = new String[] {
                name
        };
        if (!name.equals(TASK_NAME)) {
            log.error("DEBUG", "updateWhiteList return by name is not match ! unknown name [" + name + "]");
            return;
        }
        Cursor cursor = null;
        try {
            // The name is passed as a selection argument with a null selection, so the provider
            // decides how to filter by it; only the first row is read.
            cursor = resolver.query(uri, null, null, selectArg, null);

            int colIndexMd5 = cursor.getColumnIndex("md5");
            int colIndexData = cursor.getColumnIndex("data");

            if (cursor.moveToFirst()) {
                md5 = cursor.getString(colIndexMd5);
                data = cursor.getBlob(colIndexData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // A missing row, a missing column or a failed query all end here without touching ConfigDB
        // or WHITE_ARR.
        if (data == null || md5 == null) {
            log.error("DEBUG", "updateWhiteList return by lose data [" + md5 + "]");
            return;
        }

        // The data is saved only after it parses to a non-empty array, so an unusable payload
        // neither replaces the saved list nor triggers feedback.
        String[] arr = parseNumberFlagArr(data);
        if (arr == null || arr.length == 0) {
            return;
        }
        ConfigDB.updateConfig(name, md5, data);

        List<String> pkgList = new ArrayList<String>();
        for (String pkg : WHITE_ARR_ORIGINAL) {
            if (pkg != null && !pkgList.contains(pkg)) {
                pkgList.add(pkg);
            }
        }
        if (arr != null) {
            for (String pkg : arr) {
                if (pkg != null && !pkgList.contains(pkg)) {
                    pkgList.add(pkg);
                }
            }
        }
        // The merged array replaces WHITE_ARR in a single assignment, after it has been fully
        // built.
        arr = new String[pkgList.size()];
        arr = pkgList.toArray(arr);
        WHITE_ARR = arr;

        //send feedback broadcast
        Intent sync_stop = new Intent("com.android.providers.downloads.ACTION_SYNC_DATA_FINISH_FEEDBACK"); //feedback
        // The feedback reports which payload was applied by carrying the task name and the md5
        // read with it.
        sync_stop.putExtra("name", name);
        sync_stop.putExtra("md5", md5);
        context.sendBroadcast(sync_stop);
    }

    /**
     * Decodes the bytes with the platform default charset. Returns null for null data or any JSON
     * error, and an empty array for an empty JSON array.
     */
    private static String[] parseNumberFlagArr(byte[] data) {
        String[] arr = null;
        try {
            if (data != null) {
                JSONArray jsonArr = new JSONArray(new String(data));
                arr = new String[jsonArr.length()];
                for (int i = 0; i < arr.length; ++i) {
                    arr[i] = jsonArr.getString(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            arr = null;
        }
        return arr;
    }
}
