/*
 * Answers system search-suggestion queries for launcher items. A suggestion query takes its
 * keyword from the first selection argument, finds the pages whose title contains that keyword,
 * and emits one row for each item on those pages. A shortcut-refresh query takes an item id from
 * the last URI segment and rebuilds the row for that single item. Both paths group items under
 * their page, then createCursor turns that map into six-column rows, resolving each item's
 * activity through the package manager to get an icon URI and, when needed, a fresh label. Insert,
 * update and delete change nothing.
 */
package com.mitara.launcher.data;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.CancellationSignal;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.data.handler.ItemDB;
import com.mitara.launcher.data.handler.PageDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchProvider extends ContentProvider {
    public static final String AUTHORITY = "com.mitara.launcher.data.SearchProvider";
    private static final LOG log = LOG.getInstance(SearchProvider.class);
    /**
     * Maps the query and shortcut paths, each with or without one trailing segment, to codes 1 and
     * 2; any other URI matches as -1.
     */
    private static final UriMatcher sUriMatcher;
    
    /**
     * Column order must match the row array built in createCursor: title, icon, page name, an
     * unfilled second icon, intent data URI and item id.
     */
    private static final String[] SUGGESTION_COLUMNS;
    /**
     * The switches and addURI calls use the literals 1 and 2 directly, so these values must stay
     * equal to them.
     */
    private static final int SEARCH_SUGGEST = 1;
    private static final int SHORTCUT_REFRESH = 2;
    /**
     * Only ever set to true, in localQuery. While it is true, createCursor shows labels loaded
     * from the package manager instead of stored titles.
     */
    private boolean languageChanged = false;
    
    static {
        sUriMatcher = new UriMatcher(-1);
        sUriMatcher.addURI(AUTHORITY, "search_suggest_query", 1);
        // The "*" form matches one extra path segment, such as the query text that the search
        // framework appends.
        sUriMatcher.addURI(AUTHORITY, "search_suggest_query/*", 1);
        sUriMatcher.addURI(AUTHORITY, "search_suggest_shortcut", 2);
        // For a shortcut refresh, shortcutRefresh parses the trailing segment as an item _id.
        sUriMatcher.addURI(AUTHORITY, "search_suggest_shortcut/*", 2);
        SUGGESTION_COLUMNS = new String[] {
            "suggest_text_1",
            "suggest_icon_1",
            "suggest_text_2",
            "suggest_icon_2",
            "suggest_intent_data",
            "suggest_shortcut_id"
        };
    }

    @Override
    public boolean onCreate() {
        // No setup is done here; the launcher singletons are read on each query instead.
        return true;
    }

    @Override
    public Cursor query(final Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, sortOrder and the cancellation signal are ignored, because the column set is
        // fixed by SUGGESTION_COLUMNS.
        return localQuery(uri, selection, selectionArgs);
    }

    @Override
    public Cursor query(final Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        return localQuery(uri, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        String devStr;
        // A URI that matches neither path throws instead of returning a null type.
        switch (sUriMatcher.match(uri)) {
            case 1:
                devStr = SearchManager.SUGGEST_MIME_TYPE;
                break;
            case 2:
                devStr = SearchManager.SHORTCUT_MIME_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri");
        }
        return devStr;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider is read-only, so inserts are dropped and return null.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Returns null when the launcher is not ready, when no keyword is supplied, or when the URI is
     * unknown. Otherwise it dispatches to the suggestion or shortcut builder, which may also
     * return null when nothing matches.
     */
    private MatrixCursor localQuery(final Uri uri, String selection, String[] selectionArgs) {
        // Queries are served only while a Launcher instance exists and its ENABLE_RECEIVER flag is
        // set.
        boolean launcherIsOk = Launcher.getInstance() != null && Launcher.getInstance().ENABLE_RECEIVER;

        if (!launcherIsOk) {
            log.error("DEBUG", "localQuery return null by launcherIsOk == false");
            return null;
        }
        LauncherApplication app = LauncherApplication.getInstance();
        String oldLanguage = LauncherPreferences.getLanguage(app);
        String newLanguage = app.getResources().getConfiguration().locale.getDisplayName();
        // Both names must be present and differ, for example a stored "English (United States)"
        // against a current "French (France)", before refreshed labels are used.
        if (oldLanguage != null && newLanguage != null && !(oldLanguage.equals(newLanguage))) {
            languageChanged = true;
        }
        MatrixCursor cursor = null;
        int suggest = sUriMatcher.match(uri);
        // Database and package-manager calls run under this process's identity rather than the
        // caller's. The finally block restores the caller's identity even after an exception.
        final long token = Binder.clearCallingIdentity();
        try {
            String column = null;
            switch (suggest) {
                case 1:
                    log.error("DEBUG", "localQuery uri => " + uri.toString());
                    log.error("DEBUG", "localQuery selection => " + selection);
                    if (selectionArgs != null && selectionArgs.length > 0) {
                        for (String argument : selectionArgs) {
                            log.error("DEBUG", "localQuery arg => " + argument);
                        }
                    }
                    if (uri == null) {
                        log.error("DEBUG", "localQuery return null by uri is null");
                    }
                    String keywords = null;
                    // The keyword comes only from selectionArgs[0], not from the URI path. With no
                    // arguments the query returns null.
                    if (selectionArgs != null && selectionArgs.length > 0) {
                        keywords = selectionArgs[0];
                    }
                    if (keywords != null) {
                        log.error("DEBUG", "localQuery keywords => " + keywords);
                        log.error("DEBUG", "localQuery match = " + suggest + ", keywords = " + keywords);
                        cursor = searchSuggestion(keywords);
                    } else {
                        log.error("DEBUG", "localQuery return null by keywords is null");
                        return null;
                    }
                    break;
                case 2:
                    cursor = shortcutRefresh(column , uri);
                    break;
                default:
                    log.error("DEBUG", "query Unknown URI " + uri);
                    return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Binder.restoreCallingIdentity(token);
        }
        return cursor;
    }
    
    /**
     * A blank or whitespace-only query, or one that matches no page, yields null rather than an
     * empty cursor.
     */
    private MatrixCursor searchSuggestion(String query) {
        List<PageInfo> list = null;
        MatrixCursor cursor = null;
        if (query != null && query.trim().length() != 0) {
            list = searchPageTile(query);
            if (list != null && list.size() != 0) {
                cursor = getItemByPageIndex(list);
            }
        }
        return cursor;
    }
    
    private MatrixCursor shortcutRefresh(String query, Uri uri) {
        MatrixCursor cursor = null;
        String idStr = uri.getLastPathSegment();
        log.error("DEBUG", "shortcutRefresh idStr " + idStr );
        // If the segment is not a number, id stays -1 and the lookup below runs with "_id=-1".
        int id = -1;
        try {
            id = Integer.parseInt(idStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<PageInfo, List<ItemInfo>> dataMap = new HashMap<PageInfo, List<ItemInfo>>();
        String selection = "_id=" + id;
        List<ItemInfo> items = ItemDB.listItem(selection, null);
        // Only the first matching item and then the first page with its pageIndex are used, so the
        // map holds at most one page with one item.
        if (items != null && items.size() > 0) {
            ItemInfo item = items.get(0);
            if (item != null) {
                int pageIndex = item.pageIndex;
                selection = "pageIndex=" + pageIndex;
                List<PageInfo> pages = PageDB.listPage(selection, null);
                if (pages != null && pages.size() > 0) {
                    PageInfo page = pages.get(0);
                    if (page != null) {
                        List<ItemInfo> list = new ArrayList<ItemInfo>();
                        list.add(item);
                        dataMap.put(page, list);
                    }
                }
            }
        }
        // An empty map makes createCursor return null.
        cursor = createCursor(dataMap);
        return cursor;
    }
    
    /**
     * Finds pages whose pageTitle contains the keyword and whose status is 0. The result is a new
     * list, empty rather than null when nothing matches.
     */
    private List<PageInfo> searchPageTile(String keyWords) {
        List<PageInfo> result = new ArrayList<PageInfo>();

        String selection = createSearchSelection("pageTitle", keyWords);
        selection += " AND status=0";
        log.error("DEBUG", "searchPageTile selection [" + selection + "]");
        List<PageInfo> list = PageDB.listPage(selection, null);
        if (list != null && list.size() > 0) {
            for (PageInfo page : list) {
                result.add(page);
            }
        }
        return result;
    }
    
    /**
     * Pages with indexes 1 and 4 give the selection "pageIndex=1 OR pageIndex=4". Items come back
     * ordered by pageIndex, then cellIndex.
     */
    private MatrixCursor getItemByPageIndex(List<PageInfo> pageList) {
        MatrixCursor cursor = null;
        if (pageList != null && pageList.size() != 0) {
            int count = pageList.size();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < count; i++) {
                PageInfo page = pageList.get(i);
                int pageIndex = page.pageIndex;
                String pageIndexStr = "pageIndex=" + pageIndex;
                buffer.append(pageIndexStr);
                if (i != count - 1) {
                    buffer.append(" OR ");
                }
            }
            String selection = buffer.toString();
            String orderBy = "pageIndex, cellIndex";
            List<ItemInfo> items = ItemDB.listItem(selection, orderBy);
            // Keyed by pageIndex, so if two pages share an index the later one wins and receives
            // all of those items.
            Map<Integer, PageInfo> pageMap = new HashMap<Integer, PageInfo>();
            for (PageInfo page : pageList) {
                pageMap.put(page.pageIndex, page);
            }
            Map<PageInfo, List<ItemInfo>> dataMap = new HashMap<PageInfo, List<ItemInfo>>();
            for (ItemInfo item : items) {
                int pageIndex = item.pageIndex;
                PageInfo page = pageMap.get(pageIndex);
                if (page != null) {
                    // Groups items under their page in the order ItemDB returned them. The put
                    // only matters the first time a page's list is created.
                    List<ItemInfo> list = dataMap.get(page);
                    if (list == null) {
                        list = new ArrayList<ItemInfo>();
                    }
                    list.add(item);
                    dataMap.put(page, list);
                }
            }
            cursor = createCursor(dataMap);
        }
        return cursor;
    }
    
    /**
     * Returns null for a null or empty map. Otherwise it adds one row for each item under pages
     * whose status is not 2.
     */
    private MatrixCursor createCursor(Map<PageInfo, List<ItemInfo>> dataMap) {
        MatrixCursor cursor = null;
        if (dataMap == null || dataMap.size() == 0) {
            return null;
        }
        String[] cloums = SUGGESTION_COLUMNS;
        cursor = new MatrixCursor(cloums);
        PackageManager pm = LauncherApplication.getInstance().getPackageManager();
        // Pages are visited in HashMap order, so page groups have no fixed order, although items
        // within a page keep their list order.
        List<PageInfo> pageTitleList = new ArrayList<PageInfo>(dataMap.keySet());
        for (PageInfo page : pageTitleList) {
            // The shortcut path does no status filtering of its own, so pages with status 2 are
            // excluded here.
            if (page == null || page.status == 2) {
                continue;
            }
            List<ItemInfo> list = dataMap.get(page);
            if (list == null || list.size() == 0) {
                continue;
            }
            String page2 = page.getPageName();
            for (ItemInfo item : list) {
                String pkgName = item.packageName;
                String clsName = item.componentName;
                ResolveInfo resolveInfo = getResolveInfo(pkgName, clsName);
                String appTitle = item.title;
                // The stored title is kept unless the language flag is set and the item's activity
                // was found.
                if (languageChanged && resolveInfo != null) {
                    appTitle = resolveInfo.loadLabel(pm).toString();
                }
                Uri intentUri = getUri(pkgName, clsName);
                String iconUri = getIconUri(resolveInfo);
                Object[] objs = {appTitle, iconUri, page2, null, intentUri, item.id};
                cursor.addRow(objs);
            }
       }
            
       return cursor;
    }
    
    /**
     * Builds a substring LIKE clause that uses '/' as the escape character. For example, "50%_x"
     * becomes "(pageTitle like '%50/%/_x%' ESCAPE '/')".
     */
    private String createSearchSelection(String tableCol, String value) {
        String searchSelection = null;
        boolean needEscape = false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '_' || c == '%' || c == '[' || c == ']' || c == '^'
                    || c == '\'' || c == '/') {
                needEscape = true;
                break;
            }
        }

        if (needEscape) {
            // Slashes must be doubled first, or the slashes added by the later replacements would
            // be doubled as well.
            value = value.replace("/", "//");
            value = value.replace("_", "/_");
            value = value.replace("%", "/%");
            value = value.replace("[", "/[");
            value = value.replace("]", "/]");
            value = value.replace("^", "/^");
            // The quote is doubled so that it stays inside the SQL string literal instead of
            // escaping through the '/' rule.
            value = value.replace("'", "''");
            searchSelection = "(" + tableCol + " like '%" + value + "%' ESCAPE '/')";
        } else {
            searchSelection = "(" + tableCol + " like '%" + value + "%' ESCAPE '/')";
        }
        return searchSelection;
    }
    
    /**
     * An item whose activity could not be resolved gets a null icon column.
     */
    private String getIconUri(ResolveInfo resolveInfo) {
        String iconUri = null;
        if (resolveInfo != null) {
            iconUri = getActivityIconUri(resolveInfo.activityInfo);
        }
        return iconUri;
    }
    
    /**
     * Picks, from the activities Utils lists for the package, the first one whose class name
     * equals clsName. Returns null if the package yields none.
     */
    private ResolveInfo getResolveInfo(String pkgName, String clsName) {
        ResolveInfo resolveInfo = null;
        LauncherApplication app = LauncherApplication.getInstance();
        List<ResolveInfo> list = Utils.findActivitiesForPackage(app, pkgName);
        if (list != null && list.size() != 0) {
            for (ResolveInfo info : list) {
                if (info != null && info.activityInfo.name.equals(clsName)) {
                    resolveInfo = info;
                    break;
                }
            }
        }
        return resolveInfo;
    }

    private String getActivityIconUri(ActivityInfo actInfo) {
        String uri = null;
        // getIconResource falls back to the application icon when the activity declares none. A
        // result of 0 means there is no icon, which gives a null URI.
        int resId = actInfo.getIconResource();
        if (resId != 0) {
            Uri iconUri = getResourceUri(actInfo.applicationInfo, resId);
            if (iconUri != null) {
                uri = iconUri.toString();
            }
            
        }
        return uri;
    }
    
    private Uri getResourceUri(ApplicationInfo appInfo, int resid) {
        Uri uri = null;
        try {
            PackageManager pm = LauncherApplication.getInstance().getPackageManager();
            // Loads the owning app's resources. If the package or resource is missing, the
            // exception is caught and the method returns null.
            Resources res = pm.getResourcesForApplication(appInfo);
            uri = getResourceUri(res, appInfo.packageName, resid);
        } catch (PackageManager.NameNotFoundException e) {
            // fall through
        } catch (Resources.NotFoundException e) {
            // fall through
        }
        return uri;
    }
    
    /**
     * Splits a resource id into its package, type and entry names so that it can be addressed by
     * name instead of by numeric id.
     */
    private static Uri getResourceUri(Resources res, String appName, int resId)
            throws android.content.res.Resources.NotFoundException {
        String pkgName = res.getResourcePackageName(resId);
        String type = res.getResourceTypeName(resId);
        String entryName = res.getResourceEntryName(resId);
        return makeResourceUri(appName, pkgName, type, entryName);
    }
    
    private static Uri makeResourceUri(String packageName, String resPackageUri, String type,
            String name) throws android.content.res.Resources.NotFoundException {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE);
        uriBuilder.encodedAuthority(packageName);
         uriBuilder.appendEncodedPath(type);
           if (!packageName.equals(resPackageUri)) {
               uriBuilder.appendEncodedPath(
                   resPackageUri + ":" + name);
        } else {
            uriBuilder.appendEncodedPath(name);
        }
        return uriBuilder.build();
    }
    
    private Uri getUri(String pkgName, String actName) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(ContentResolver.SCHEME_CONTENT);
        uriBuilder.encodedAuthority(AUTHORITY);
        uriBuilder.appendEncodedPath(pkgName);
        uriBuilder.appendEncodedPath(actName);
        return uriBuilder.build();
    }

}
