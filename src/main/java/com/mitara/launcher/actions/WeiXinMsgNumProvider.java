/*
 * Serves as a content provider under the "com.android.badge" authority, where only the `call`
 * entry point does real work. A "setAppBadgeCount" call unpacks a count and an optional list of
 * shortcut ids from the extras bundle. `setAppBadgeCount` then puts the calling package and the
 * count in an Intent and hands it to `LauncherModel.handleOnNewMessage`. Query, insert, delete and
 * update only log when debug is on, then return null or 0. `getType` maps the two registered URI
 * shapes to directory and item MIME types.
 */
package com.mitara.launcher.actions;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherModel;

import java.util.ArrayList;

public class WeiXinMsgNumProvider extends ContentProvider
{
    private static final LOG log = LOG.getInstance(WeiXinMsgNumProvider.class);

    /**
     * The authority for the badge provider
     */
    public static final String AUTHORITY = "com.android.badge";

    /**
     * Match codes returned by the matcher: one for the whole badge collection, one for a single
     * numbered row.
     */
    private static final int ALL_ROWS = 1;
    private static final int SINGLE_ROW = 2;
    private static final UriMatcher matcher;

    static {
        // NO_MATCH makes unregistered URIs match -1, which reaches the default branch in
        // `getType`.
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, "badge", ALL_ROWS);
        // "#" matches one numeric path segment, so "badge/7" gives SINGLE_ROW while "badge/abc"
        // matches nothing.
        matcher.addURI(AUTHORITY, "badge/#", SINGLE_ROW);
    }

    @Override
    public boolean onCreate()
    {
    	if(LOG.ENABLE_DEBUG) {
    		log.error("DEBUG", "onCreate !!!");
    	}
        return(false);
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection,
            String[] selectionArgs, String sortOrder)
    {
    	if(LOG.ENABLE_DEBUG) {
    		log.error("DEBUG", "query !!!");
    	}
        return(null);
    }

    @Override
    public String getType(Uri url)
    {
        // Any URI other than the two registered shapes throws rather than returning null.
        int match = matcher.match(url);
        switch (match) {
        case ALL_ROWS:
            return "vnd.android.cursor.dir/vnd.tencent.badge";
        case SINGLE_ROW:
            return "vnd.android.cursor.item/vnd.tencent.badge";
        default:
            throw new IllegalArgumentException("Unknown URI: " + url);
        }
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues)
    {
    	if(LOG.ENABLE_DEBUG) {
    		log.error("DEBUG", "insert !!!");
    	}
        return(null);
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs)
    {
    	if(LOG.ENABLE_DEBUG) {
    		log.error("DEBUG", "delete !!!");
    	}
        return(0);
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs)
    {
    	if(LOG.ENABLE_DEBUG) {
    		log.error("DEBUG", "update !!!");
    	}
        return(0);
    }
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The caller's own extras are returned on success. A false result from `setAppBadgeCount`
        // turns the reply into null. A caught exception leaves the reply as extras, which is null
        // when extras was null.
        Bundle retBundle = extras;
        if (method != null && method.equals("setAppBadgeCount")) {
            try {
                // A missing "app_badge_count" key reads as 0, which counts as a valid count below.
                int badgeCount = extras.getInt("app_badge_count");
                ArrayList<String> shortcutCustomIds = extras.getStringArrayList("app_shortcut_custom_id");
                boolean ret = setAppBadgeCount(badgeCount, shortcutCustomIds);
                if (!ret) {
                    retBundle = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any other method name falls through to the platform's default `call` handling.
            retBundle = super.call(method, arg, extras);
        }
        return retBundle;
    }

    /**
     * Returns false only for a negative count, with nothing forwarded. Any count of 0 or more
     * returns true, whether or not it was forwarded. The count is forwarded only when the id list
     * is null or holds exactly one null entry. For example, ids ["a"] or ["a","b"] return true but
     * send nothing.
     */
    public boolean setAppBadgeCount(int badgeCount, ArrayList<String> shortcutCustomIds) {
        if (badgeCount >= 0) {
            boolean gotcha = false;
            if (shortcutCustomIds == null) {
                gotcha = true;
            } else {
                if (shortcutCustomIds.size() == 1) {
                    String id = shortcutCustomIds.get(0);
                    if (id == null) {
                        gotcha = true;
                    }
                }

                if (LOG.ENABLE_DEBUG) {
                    StringBuffer ids = new StringBuffer();
                    if (shortcutCustomIds != null && shortcutCustomIds.size() > 0) {
                        for (String id : shortcutCustomIds) {
                            ids.append("id [" + id + "], ");
                        }
                    }
                    log.error("DEBUG", "badgeCount [" + badgeCount + "], " + ids.toString());
                }
            }

            if (gotcha) {
                // The package making this provider call names whose badge count is updated.
                String pkg = getCallingPackage();
                Intent intent = new Intent();
                intent.putExtra("extra_packagename", pkg);
                intent.putExtra("extra_message_count", badgeCount);

                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG", "handleOnNewMessage pkg [" + pkg + "], count [" + badgeCount + "]");
                }

                LauncherModel.handleOnNewMessage(intent);
            }
            return true;
        }
        return false;
    }
}
