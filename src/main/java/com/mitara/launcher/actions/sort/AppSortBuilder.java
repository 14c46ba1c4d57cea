/*
 * Rebuilds the launcher's page layout for one of several sort modes and returns the new page order
 * with each item's page and cell rewritten. sort() loads the stored pages from PageDB, and a
 * KeepUserPageFilter decides which existing pages stay where they are. Items on those pages are
 * held aside; the rest are split, and one build* method, chosen by sort type, appends generated
 * pages to a shared page list and page-to-items map. The builders order apps by icon hue groups,
 * by install time, by launch counts read through reflection over the platform usage-stats service,
 * or by categories fetched with a content provider call. sort() then puts kept pages back at their
 * old indexes, fills the other slots with generated or empty pages, appends any overflow, and
 * renumbers everything.
 */
package com.mitara.launcher.actions.sort;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.actions.sort.color.IconColor;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.PageInfo;
import com.mitara.launcher.data.SystemPreInstallApps;
import com.mitara.launcher.data.handler.PageDB;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateless helper: every method is static and works only on the maps and lists passed between
 * them during one sort() call.
 */
public class AppSortBuilder {
    private static final LOG log = LOG.getInstance(AppSortBuilder.class);

    /**
     * Values for sortByType in sort(). Only the four SORT_BY_* sort kinds select a builder; the
     * revert and confirm values fall through the switch.
     */
    public static final int SORT_BY_REVERT = 100;
    public static final int SORT_BY_CONFIRM = 101;
    public static final int SORT_BY_INSTALL_TIME = 2;
    public static final int SORT_BY_COLOR = 1;
    public static final int SORT_BY_USAGE_FREQUENCY = 3;
    public static final int SORT_BY_CATEGORY = 4;

    /**
     * These match the interval values of UsageStatsManager. Only the yearly one is used, passed to
     * queryUsageStats.
     */
    public static final int INTERVAL_DAILY = 0;
    public static final int INTERVAL_WEEKLY = 1;
    public static final int INTERVAL_MONTHLY = 2;
    public static final int INTERVAL_YEARLY = 3;
    public static final int INTERVAL_BEST = 4;

    /**
     * A generated page holding this many items or fewer is topped up by the next hue of the same
     * color group instead of being left short.
     */
    private static final int COLOR_MERGE_FLAG = 4;

    private static final String UsageStatsManagerClassName = "android.app.usage.UsageStatsManager";
    private static final String UsageStatsClassName = "android.app.usage.UsageStats";

    /**
     * Hidden interfaces reached by reflection to read usage stats below API level 21.
     */
    private static final String IUsageStatsClassName = "com.android.internal.app.IUsageStats";
    private static final String IUsageStatsStubClassName = "com.android.internal.app.IUsageStats$Stub";

    private static final String PkgUsageStatsClassName = "com.android.internal.os.PkgUsageStats";

    /**
     * Returns null when dataMap is null or empty; otherwise a SortResult whose page list order
     * equals the final page indexes. The ItemInfo and stored PageInfo objects passed in are
     * mutated: their pageIndex and cellIndex are rewritten here.
     */
    public static SortResult sort(int sortByType, Map<Long, ItemInfo> dataMap, int targetMode) {
        if(dataMap != null && dataMap.size() != 0){
            List<ItemInfo> dockItems = new ArrayList<ItemInfo>();
            List<ItemInfo> pageItems = new ArrayList<ItemInfo>();
            List<ItemInfo> systemItems = new ArrayList<ItemInfo>();

            Map<Integer, PageInfo> pageMap = loadPageDataFromDB();

            Map<Long, ItemInfo> needSortItemMap = new HashMap<Long, ItemInfo>();
            // Items on kept pages go into the returned map, grouped by their page; all others go
            // into needSortItemMap, which alone feeds the splitting and page building below.
            Map<PageInfo, List<ItemInfo>> keepUserDataMap = keepUserDataMap(sortByType, dataMap, pageMap, needSortItemMap);
            spliteData(systemItems, pageItems, dockItems, needSortItemMap);

            log.error("DEBUG", "dockItems [" + dockItems.size() + "], pageItems [" + pageItems.size() + "], systemItems [" + systemItems.size() + "]");

            // itemCountOnPage is the cell capacity that every generated page is cut to.
            int mode = getSingleMode(targetMode);
            int itemCountOnPage = Constants.getCellNumByMode(mode);
            List<PageInfo> appOrderListPageList = new ArrayList<PageInfo>();
            HashMap<PageInfo, List<ItemInfo>> appOrderListItemMap = new HashMap<PageInfo, List<ItemInfo>>();

            // Runs first, while appOrderListPageList is still empty, so system pages lead the
            // generated list.
            buildSystemAppsOrder(itemCountOnPage, systemItems, appOrderListPageList, appOrderListItemMap);
            if(pageItems.size() > 0) {
                // Any other sortByType, such as SORT_BY_REVERT or SORT_BY_CONFIRM, matches no case
                // and adds no pages for pageItems.
                switch (sortByType) {
                    case SORT_BY_COLOR:
                        buildThirdPartyAppsOrderByColor(itemCountOnPage, pageItems, appOrderListPageList, appOrderListItemMap);
                        break;
                    case SORT_BY_INSTALL_TIME:
                        buildThirdPartyAppsByInstallTime(itemCountOnPage, pageItems, appOrderListPageList, appOrderListItemMap);
                        break;
                    case SORT_BY_USAGE_FREQUENCY:
                        buildThirdPartyAppsByUsageFrequency(itemCountOnPage, pageItems, appOrderListPageList, appOrderListItemMap);
                        break;
                    case SORT_BY_CATEGORY:
                        buildThirdPartyAppsByCategory(itemCountOnPage, pageItems, appOrderListPageList, appOrderListItemMap);
                        break;
                }
            }

            // The first pageCount slots are filled one by one: targetMode 3 gives 9 slots,
            // anything else 4. Each slot takes the kept page with that old index, else the next
            // generated page, else a new empty PageInfo. Example with 4 slots, kept pages 0 and 2,
            // generated pages A, B, C: slots become kept0, A, kept2, B, and C is appended later.
            int pageCount = 4;
            if(3 == targetMode) {
                pageCount = 9;
            }

            // Kept pages are indexed by their old pageIndex so each slot below can look up the
            // page the user had there.
            List<PageInfo> keepPageList = new ArrayList<PageInfo>(keepUserDataMap.keySet());
            Map<Integer, PageInfo> keepPageMatchMap = new HashMap<Integer, PageInfo>();
            for(PageInfo info : keepPageList) {
                keepPageMatchMap.put(info.pageIndex, info);
            }
            List<PageInfo> finalOrder = new ArrayList<PageInfo>();
            HashMap<PageInfo, List<ItemInfo>> finalMap = new HashMap<PageInfo, List<ItemInfo>>();
            for(int i = 0; i < pageCount; i ++) {
                PageInfo info = keepPageMatchMap.get(i);
                if(info != null) {
                    // remove() takes the page out of keepUserDataMap, so afterwards it holds only
                    // kept pages whose old index is at or past pageCount.
                    List<ItemInfo> pageItemInfos = keepUserDataMap.remove(info);
                    finalOrder.add(info);
                    finalMap.put(info, pageItemInfos);
                } else {
                    if(appOrderListPageList.size() > 0) {
                        PageInfo pageInfo = appOrderListPageList.remove(0);
                        List<ItemInfo> items = appOrderListItemMap.get(pageInfo);
                        finalOrder.add(pageInfo);
                        finalMap.put(pageInfo, items);
                    } else {
                        PageInfo pageInfo = new PageInfo();
                        finalOrder.add(pageInfo);
                        finalMap.put(pageInfo, new ArrayList<ItemInfo>());
                    }
                }
            }

            // Kept pages beyond the slot count are appended in ascending old index, ahead of any
            // leftover generated pages.
            if(keepUserDataMap.size() > 0) {
                List<PageInfo> keepUserPageList = new ArrayList<PageInfo>(keepUserDataMap.keySet());
                Map<Integer, PageInfo> maps = new HashMap<Integer, PageInfo>();
                for(PageInfo info : keepUserPageList) {
                    maps.put(info.pageIndex, info);
                }
                List<Integer> pIndexList = new ArrayList<Integer>(maps.keySet());
                Collections.sort(pIndexList);
                for(int i = 0; i < pIndexList.size(); i ++) {
                    int pIndex = pIndexList.get(i);
                    PageInfo page = maps.get(pIndex);
                    List<ItemInfo> items = keepUserDataMap.get(page);
                    finalOrder.add(page);
                    finalMap.put(page, items);
                }
            }
            // Generated pages not used for empty slots follow the overflow kept pages, in
            // generation order.
            if(appOrderListPageList.size() > 0) {
                while(appOrderListPageList.size() > 0) {
                    PageInfo pageInfo = appOrderListPageList.remove(0);
                    List<ItemInfo> items = appOrderListItemMap.get(pageInfo);
                    finalOrder.add(pageInfo);
                    finalMap.put(pageInfo, items);
                }
            }
            // Renumbers pages by their position in finalOrder and items by their position in each
            // list, so gaps close: a kept page whose items sat in cells 0, 3 and 7 ends with cells
            // 0, 1 and 2.
            int finalOrderSize = finalOrder.size();
            for(int pIndex = 0; pIndex < finalOrderSize; pIndex ++) {
                PageInfo page = finalOrder.get(pIndex);
                page.pageIndex = pIndex;
                List<ItemInfo> items = finalMap.get(page);
                int itemCountSize = items.size();
                for(int index = 0; index < itemCountSize; index ++) {
                    ItemInfo item = items.get(index);
                    item.pageIndex = pIndex;
                    item.cellIndex = index;
                }
            }

            // Clearing these maps only drops their entries; the item lists stay reachable through
            // finalMap, which the result holds.
            keepUserDataMap.clear();
            appOrderListItemMap.clear();

            // Writes the final layout at error level under the DEBUG tag, one line per page and
            // one per item.
            log.error("DEBUG", "###### dump sort ######");
            for(PageInfo info : finalOrder) {
                log.error("DEBUG", "page index " + info.pageIndex + ", status " + info.status + ", name [" + info.getPageName() + "]");
                List<ItemInfo> items = finalMap.get(info);
                log.error("DEBUG", "item dump __________________");
                for(ItemInfo item : items) {
                    log.error("DEBUG", "[" + item.pageIndex + "], [" + item.cellIndex + "], title [" + item.title + "]");
                }
                log.error("DEBUG", "____________________________");
            }
            log.error("DEBUG", "#######################");
            return new SortResult(finalOrder, finalMap);
        }
        return null;
    }
    /**
     * Splits dataMap into items on pages the filter keeps, returned grouped by their stored
     * PageInfo, and all other items, written into remainder by id.
     */
    private static Map<PageInfo, List<ItemInfo>> keepUserDataMap(int sortByType, Map<Long, ItemInfo> dataMap, Map<Integer, PageInfo> pageMap,
            Map<Long, ItemInfo> remainder) {
        Map<PageInfo, List<ItemInfo>> keepUserPageData = new HashMap<PageInfo, List<ItemInfo>>();
        // compare and filter
        KeepUserPageFilter filterHelper = new KeepUserPageFilter(sortByType, dataMap, pageMap);
        List<Long> ids = new ArrayList<Long>(dataMap.keySet());
        for(Long id : ids) {
            ItemInfo item = dataMap.get(id);
            if(item != null) {
                if(filterHelper.isHit(item)) {
                    addToDataMap(item, pageMap, keepUserPageData);
                } else {
                    remainder.put(item.id, item);
                }
            }
        }
        
        List<PageInfo> keepUserPageList = new ArrayList<PageInfo>(keepUserPageData.keySet());
        Map<Integer, PageInfo> matchMap = new HashMap<Integer, PageInfo>();
        for(PageInfo info : keepUserPageList) {
            matchMap.put(info.pageIndex, info);
        }
        // Page 0 is always present in the returned map, as an empty default page when no kept item
        // lies on it, so sort() never puts a generated page into slot 0.
        if(!matchMap.containsKey(0)) {
            PageInfo defaultPage = new PageInfo();
            defaultPage.pageIndex = 0;
            keepUserPageData.put(defaultPage, new ArrayList<ItemInfo>());
        }
        for(PageInfo info : keepUserPageList) {
            matchMap.put(info.pageIndex, info);
        }
        // For each kept page, items are reduced to one per cellIndex, the first met in list order,
        // and re-sorted by cellIndex. The list object is refilled in place, and items sharing a
        // cell with an earlier one are left out of the result entirely.
        List<Integer> keyList = new ArrayList<Integer>(matchMap.keySet());
        int keyCount = keyList.size();
        for(int i = 0; i < keyCount; i ++) {
            PageInfo page = matchMap.get(keyList.get(i));
            List<ItemInfo> items = keepUserPageData.get(page);
            if(items != null && items.size() != 0) {
                Map<Integer, ItemInfo> map = new HashMap<Integer, ItemInfo>();
                for(ItemInfo item : items) {
                    int cellIndex = item.cellIndex;
                    if(!map.containsKey(cellIndex)) {
                        map.put(cellIndex, item);
                    }
                }
                List<Integer> keys = new ArrayList<Integer>(map.keySet());
                Collections.sort(keys);
                items.clear();
                for(Integer index : keys) {
                    ItemInfo item = map.get(index);
                    items.add(item);
                }
                keepUserPageData.put(page, items);
            }
        }

        log.error("DEBUG", "keepUserDataMap size => " + keepUserPageData.size());

        return keepUserPageData;
    }
    /**
     * Groups an item under the PageInfo loaded for its pageIndex, creating the list on first use.
     * Filter hits always have a pageIndex that is a pageMap key, so the map key here is a loaded
     * PageInfo.
     */
    private static void addToDataMap(ItemInfo item, Map<Integer, PageInfo> pageMap, Map<PageInfo, List<ItemInfo>> utilMap) {
        PageInfo objectKey = pageMap.get(item.pageIndex);
        List<ItemInfo> value = utilMap.get(objectKey);
        if(value == null) {
            value = new ArrayList<ItemInfo>();
        }
        value.add(item);
        utilMap.put(objectKey, value);
    }
    /**
     * Indexes the stored pages by pageIndex; when two rows share an index, the first one returned
     * by PageDB.listPage() wins.
     */
    private static Map<Integer, PageInfo> loadPageDataFromDB() {
        Map<Integer, PageInfo> pageMap = new HashMap<Integer, PageInfo>();
        List<PageInfo> pageInfos = PageDB.listPage();
        for(PageInfo info : pageInfos) {
            int index = info.pageIndex;
            if(!pageMap.containsKey(index)) {
                pageMap.put(index, info);
            }
        }
        return pageMap;
    }
    /**
     * Generated pages get status 0, which KeepUserPageFilter does not count as a reason to keep a
     * page, and an empty name unless the caller sets one.
     */
    private static PageInfo getDefaultPageInfo(int pageIndex) {
        PageInfo pinfo = new PageInfo();
        pinfo.pageIndex = pageIndex;
        pinfo.status = 0;
        pinfo.setPageName("");
        return pinfo;
    }
    /**
     * Puts dock items into dockItems, so they are never laid out on pages, and every other item
     * into pageItems or systemItems. Iteration follows HashMap key order, which becomes the input
     * order the builders see and the order stable sorts keep on ties.
     */
    private static void spliteData(List<ItemInfo> systemItems, List<ItemInfo> pageItems,
        List<ItemInfo> dockItems, Map<Long, ItemInfo> allData) {
        List<Long> dataId = new ArrayList<Long>(allData.keySet());
        // With this flag fixed at true the system branch is never taken, so systemItems stays
        // empty and system apps are sorted together with third-party ones.
        boolean isForThirdPartyAppSort = true;
        for (Long id : dataId) {
            ItemInfo item = allData.get(id);
            if (item.isDockItem()) {
                dockItems.add(item);
            } else if(item.isSystemApp && !isForThirdPartyAppSort) {
                systemItems.add(item);
            } else {
                pageItems.add(item);
            }
        }
    }
    /**
     * Orders system apps by the predefined dock list first, then by each predefined page in turn,
     * matching on item.id(). Apps absent from those lists follow in HashMap order. Pages are cut
     * in runs of itemCountOnPage; for example, 10 apps with 4 cells give pages of 4, 4 and 2.
     */
    private static void buildSystemAppsOrder(int itemCountOnPage, List<ItemInfo> systemItems,
            List<PageInfo> appOrderListPageList,
            HashMap<PageInfo, List<ItemInfo>> appOrderListItemMap) {
        if(systemItems.size() > 0) {
            List<String> appOrderList = new ArrayList<String>();
            SystemPreInstallApps.APP[] predefine_dock = SystemPreInstallApps.PREDEFINED_DOCK;
            for(SystemPreInstallApps.APP item : predefine_dock) {
                String id = item.getAppId();
                appOrderList.add(id);
            }
            SystemPreInstallApps.APP[][] appPages = SystemPreInstallApps.PREDEFINED_PAGES;
            for(SystemPreInstallApps.APP[] page : appPages) {
                for(SystemPreInstallApps.APP item : page) {
                    String id = item.getAppId();
                    appOrderList.add(id);
                }
            }
            List<ItemInfo> elements = new ArrayList<ItemInfo>();
            HashMap<String, ItemInfo> matchMap = new HashMap<String, ItemInfo>();
            for(ItemInfo item : systemItems) {
                matchMap.put(item.id(), item);
            }
            for(String appId : appOrderList) {
                // remove() means an app listed twice in the predefined tables is placed only once.
                // A matched item that is not a non-dock system app is dropped here instead of
                // being left for the tail.
                ItemInfo item = matchMap.remove(appId);
                if(item != null) {
                    if(item.isSystemApp && !item.isDockItem()) {
                        elements.add(item);
                    } // end if(item is system app)
                }
            } // end for 
            if(matchMap.size() > 0) {
                List<String> keys = new ArrayList<String>(matchMap.keySet());
                for(String key : keys) {
                    ItemInfo item = matchMap.get(key);
                    elements.add(item);
                }
            } // end if(still exists the unordered system apps)
            matchMap.clear();

            // split elements into pages
            int itemCount = elements.size();
            int expectePageCount = itemCount / itemCountOnPage;
            if(itemCount % itemCountOnPage != 0) {
                expectePageCount ++;
            }
            for(int i = 0; i < expectePageCount; i ++) {
                ArrayList<ItemInfo> pageList = new ArrayList<ItemInfo>();
                for(int j = 0; j < itemCountOnPage; j ++) {
                    int itemIndex = i * itemCountOnPage + j;
                    if(itemIndex >= elements.size()) {
                        break;
                    }
                    ItemInfo info = elements.get(itemIndex);
                    pageList.add(info);
                }
                // Page indexes start at 0 rather than at the list size, because sort() calls this
                // builder while the list is empty.
                PageInfo pageInfo = getDefaultPageInfo(i);
                appOrderListPageList.add(pageInfo);
                appOrderListItemMap.put(pageInfo, pageList);
            }

        }
        return; 
    }
    /**
     * Lays out pages hue by hue in COLOR_GROUP order, each hue's items sorted by
     * IconColor.colorComparator. Within a group, a short trailing page is topped up from the next
     * hue before any new pages are cut.
     */
    private static void buildThirdPartyAppsOrderByColor(int itemCountOnPage,
            List<ItemInfo> pageItems, List<PageInfo> appOrderListPageList,
            HashMap<PageInfo, List<ItemInfo>> appOrderListItemMap) {
        // splitByColor buckets items by hue. Each hue list is sorted and then emptied as its items
        // move into pages, so the lists in colorMap are consumed.
        Map<IconColor.HUE, List<ItemInfo>> colorMap = IconColor.splitByColor(pageItems);
        List<List<ItemInfo>> sortedList = new ArrayList<List<ItemInfo>>();
        // Null groups and null hues are skipped. hasItems is reset for each group, so a merge only
        // ever fills a page made by the same group.
        for(IconColor.HUE[] group : IconColor.COLOR_GROUP) {
            if(group == null) continue;
            boolean hasItems = false;
            for(int groupIndex = 0; groupIndex < group.length; groupIndex ++) {
                IconColor.HUE color = group[groupIndex];
                if(color == null) continue;
                List<ItemInfo> elements = colorMap.get(color);
                if(elements == null || elements.size() == 0) continue;
                Collections.sort(elements, IconColor.colorComparator);
                boolean needMerge = false;
                // The first hue of a group never merges. Example with 16 cells: one hue gives 19
                // items, so pages of 16 and 3; the next hue in that group has 20, and since 3 is
                // within COLOR_MERGE_FLAG, 13 of them fill the short page to 16 and the other 7
                // start a new page.
                if(groupIndex != 0 && hasItems && sortedList.size() > 0) {
                    List<ItemInfo> lastPageItems = sortedList.get(sortedList.size() - 1);
                    if(lastPageItems.size() <= COLOR_MERGE_FLAG) {
                        needMerge = true;
                    }
                }
                if(needMerge) {
                    // merge with last page
                    List<ItemInfo> lastPageItems = sortedList.get(sortedList.size() - 1);
                    int needFillItemCount = itemCountOnPage - lastPageItems.size();
                    for(int i = 0; i < needFillItemCount; i ++) {
                        if(elements.size() > 0) {
                            ItemInfo item = elements.remove(0);
                            lastPageItems.add(item);
                        }
                    }
                }
                int elementsCount = elements.size();
                // Ceiling division of what is left after any merge: 7 items with 16 cells give one
                // page, 32 give two.
                int needNewPageCount = elementsCount / itemCountOnPage;
                if(elementsCount % itemCountOnPage != 0) {
                    needNewPageCount ++;
                }
                for(int i = 0; i < needNewPageCount; i ++) {
                    List<ItemInfo> newPageItems = new ArrayList<ItemInfo>();
                    for(int j = 0; j < itemCountOnPage; j ++) {
                        if(elements.size() == 0) {
                            break;
                        }
                        ItemInfo item = elements.remove(0);
                        newPageItems.add(item);
                    }
                    if(newPageItems.size() > 0) {
                        sortedList.add(newPageItems);
                        hasItems = true;
                    }
                }
            }
        }

        // assign to pages
        int newPageIndex = appOrderListPageList.size();
        int count = sortedList.size();
        for(int i = 0; i < count; i ++) {
            List<ItemInfo> items = sortedList.get(i);
            PageInfo pinfo = getDefaultPageInfo(newPageIndex + i);
            appOrderListPageList.add(pinfo);
            appOrderListItemMap.put(pinfo, items);
        }

        return;
    }
    /**
     * Sorts items ascending by a per-package key, usually the first install time, and cuts them
     * into pages of itemCountOnPage.
     */
    private static void buildThirdPartyAppsByInstallTime(int itemCountOnPage, List<ItemInfo> pageItems,
            List<PageInfo> appOrderListPageList,
            HashMap<PageInfo, List<ItemInfo>> appOrderListItemMap) {
        PackageManager pm = LauncherApplication.getInstance().getPackageManager();
        // Flag 0 asks for every installed package with basic fields only; firstInstallTime is in
        // epoch milliseconds.
        List<PackageInfo> applicationInfoList = pm.getInstalledPackages(0);
        Map<String, Long> installTimeMap = new HashMap<String, Long>();
        for(PackageInfo info : applicationInfoList) {
            String name = info.packageName;
            long firstInstallTime = info.firstInstallTime;
            installTimeMap.put(name, firstInstallTime);
        }
        int itemCount = pageItems.size();
        int pageCount = itemCount / itemCountOnPage;
        if(itemCount % itemCountOnPage != 0) {
            pageCount ++;
        }
        List<String> systemAppOrderList = new ArrayList<String>();
        // SYSTEM_APPS is flattened into a package list without duplicates, so a package's position
        // is its first occurrence; null entries and null package names are skipped.
        if(SystemPreInstallApps.SYSTEM_APPS != null) {
            for(int i = 0; i < SystemPreInstallApps.SYSTEM_APPS.length; i ++) {
                if(SystemPreInstallApps.SYSTEM_APPS[i] != null) {
                    String pkg = SystemPreInstallApps.SYSTEM_APPS[i].pkg;
                    if(pkg != null) {
                        if(!systemAppOrderList.contains(pkg)) {
                            systemAppOrderList.add(pkg);
                        }
                    }
                }
            }
        }

        List<ComparatorObj> list = new ArrayList<ComparatorObj>();
        for(ItemInfo item : pageItems) {
            
            String pkg = item.packageName;
            Long lastModifyTime = installTimeMap.get(pkg);
            if(lastModifyTime == null) {
                lastModifyTime = 0L;
            }
            // Packages in SYSTEM_APPS get their list position (0, 1, 2, ...) instead of an install
            // time. These values are far below any epoch-millisecond timestamp, so such apps sort
            // first, in SYSTEM_APPS order. A package with no PackageInfo gets 0 and sorts among
            // them.
            if(systemAppOrderList.contains(pkg)) {
                int indexof = systemAppOrderList.indexOf(pkg);
                lastModifyTime = Long.valueOf(indexof);
            }
            ComparatorObj obj = new ComparatorObj();
            obj.itemInfo = item;
            obj.lastModifyTime = lastModifyTime;

            list.add(obj);
        }
        // Ascending order puts the oldest installs first. Collections.sort is stable, so equal
        // keys keep their pageItems order.
        Collections.sort(list, INSTALL_TIME_COMPARATOR);
        int pageIndex = appOrderListPageList.size();

        for(int i = 0; i < pageCount; i ++) {
            ArrayList<ItemInfo> pageList = new ArrayList<ItemInfo>();
            for(int j = 0; j < itemCountOnPage; j ++) {
                int itemIndex = i * itemCountOnPage + j;
                if(itemIndex >= itemCount) break;
                ItemInfo info = list.get(itemIndex).itemInfo;
                pageList.add(info);
            }
            PageInfo pageInfo = getDefaultPageInfo(pageIndex + i);
            appOrderListPageList.add(pageInfo);
            appOrderListItemMap.put(pageInfo, pageList);
        }

        return;
    }
    /**
     * Fills per-package launch counts and usage times from the hidden IUsageStats service, reached
     * through ServiceManager by reflection.
     */
    private static void getUsageStatusWithLowerApiLevel(
            HashMap<String, Integer> appLaunchCountMap, HashMap<String, Long> appUsageTimeMap) {
        try {
            Class<?> SM = Class.forName("android.os.ServiceManager");
            Method getService = SM.getMethod("getService", String.class);
            // getService is static, so Method.invoke ignores the instance passed; only the binder
            // returned for the "usagestats" service matters.
            Object temp = SM.newInstance();
            Object binder = getService.invoke(temp,"usagestats");
            Method asInterface = Class.forName(IUsageStatsStubClassName).getMethod("asInterface", IBinder.class);
            Object IUS = asInterface.invoke(null, binder);
            Method getAllPkgUsageStats = Class.forName(IUsageStatsClassName).getMethod("getAllPkgUsageStats");

            // Each PkgUsageStats entry is read through its public packageName, usageTime and
            // launchCount fields. If a package appears twice, the later entry overwrites the
            // earlier one.
            Object[] usageStatsArray = (Object[]) getAllPkgUsageStats.invoke(IUS);
            log.error("DEBUG", "usageStatsArr length ==> " + usageStatsArray.length);
            if (usageStatsArray != null && usageStatsArray.length > 0) {
                for (Object usageStats : usageStatsArray) {
                    Class use = usageStats.getClass();
                    Field field1 = use.getField("packageName");
                    Field field2 = use.getField("usageTime");
                    Field field3 = use.getField("launchCount");
                    String packageName = (String) field1.get(usageStats);
                    long usageTime = (Long) field2.get(usageStats);
                    int launchCount = (Integer) field3.get(usageStats);
                    appLaunchCountMap.put(packageName, launchCount);
                    appUsageTimeMap.put(packageName, usageTime);
                }
            }
        } catch (Exception e) {
            // Any failure along the reflective chain lands here and leaves both maps holding
            // whatever was added before it. The sort then treats missing packages as having zero
            // launches.
            e.printStackTrace();
        }
    }

    /**
     * Calls UsageStatsManager.queryUsageStats by reflection for the yearly interval from time 0 to
     * now and records only launch counts, read from the mLaunchCount field. appUsageTimeMap is not
     * filled on this path.
     */
    private static void getUsageStatusWithHigherApiLevel(
            HashMap<String, Integer> appLaunchCountMap, HashMap<String, Long> appUsageTimeMap) {
        try {
            Context context = LauncherApplication.getInstance();
            Object usageStatsManager = context.getSystemService("usagestats");
            Class<?> usageStatsManagerClz = usageStatsManager.getClass();
            Method queryUsageStats = usageStatsManagerClz.getDeclaredMethod("queryUsageStats", int.class, long.class, long.class);
            Object returnValue = queryUsageStats.invoke(usageStatsManager, INTERVAL_YEARLY, new Long(0L), System.currentTimeMillis());
            if(returnValue != null) {
                List returnList = (List) returnValue;
                for(Object s : returnList) {
                    if(s != null) {
                        // usageStats
                        Object usageStats = s;
                        Class<?> usageStatsClz = usageStats.getClass();
                        Method getPackageName = usageStatsClz.getDeclaredMethod("getPackageName");
                        String pkg = (String) getPackageName.invoke(usageStats);

                        Field mLaunchCount = usageStatsClz.getDeclaredField("mLaunchCount");
                        int launchCount = mLaunchCount.getInt(usageStats);

                        // When the query returns several entries for one package, the last one
                        // read overwrites the earlier counts.
                        appLaunchCountMap.put(pkg, launchCount);
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            // Only these four reflective exceptions are caught; a runtime exception, such as a
            // null service or a failed cast, propagates out of sort().
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs an item with its sort key: lastModifyTime for install-time order, launchCount for
     * frequency order.
     */
    static class ComparatorObj {
        public ItemInfo itemInfo;
        public long lastModifyTime;
        public int launchCount;
        public long usageTime;
    }
    private static void buildThirdPartyAppsByUsageFrequency(int itemCountOnPage,
            List<ItemInfo> pageItems, List<PageInfo> appOrderListPageList,
            HashMap<PageInfo, List<ItemInfo>> appOrderListItemMap) {
        final HashMap<String,Integer> appLaunchCountMap = new HashMap<String, Integer>();
        final HashMap<String,Long> appUsageTimeMap = new HashMap<String, Long>();

        log.error("A140", "Build.VERSION.SDK_INT ==> " + Build.VERSION.SDK_INT);
        // UsageStatsManager is public from API level 21; below that, the hidden service is used
        // instead.
        if(Build.VERSION.SDK_INT < 21) {
            getUsageStatusWithLowerApiLevel(appLaunchCountMap, appUsageTimeMap);
        } else {
            getUsageStatusWithHigherApiLevel(appLaunchCountMap, appUsageTimeMap);
        }

        int itemCount = pageItems.size();
        int pageCount = itemCount / itemCountOnPage;
        if(itemCount % itemCountOnPage != 0) {
            pageCount ++;
        }
        List<ComparatorObj> list = new ArrayList<ComparatorObj>();
        for(ItemInfo item : pageItems) {
            
            String pkg = item.packageName;
            Integer launchCount = appLaunchCountMap.get(pkg);
            if(launchCount == null) {
                launchCount = 0;
            }
            ComparatorObj obj = new ComparatorObj();
            obj.itemInfo = item;
            obj.launchCount = launchCount;

            list.add(obj);
        }
        // The most-launched apps come first. Apps with no recorded launches get 0, fall to the end
        // and keep their input order, since the sort is stable.
        Collections.sort(list, FREQUENCY_COMPARATOR);
        int pageIndex = appOrderListPageList.size();

        for(int i = 0; i < pageCount; i ++) {
            ArrayList<ItemInfo> pageList = new ArrayList<ItemInfo>();
            for(int j = 0; j < itemCountOnPage; j ++) {
                int itemIndex = i * itemCountOnPage + j;
                if(itemIndex >= itemCount) break;
                ItemInfo info = list.get(itemIndex).itemInfo;
                pageList.add(info);
            }
            PageInfo pageInfo = getDefaultPageInfo(pageIndex + i);
            appOrderListPageList.add(pageInfo);
            appOrderListItemMap.put(pageInfo, pageList);
        }

        return;
    }

    public static final Comparator<ComparatorObj> INSTALL_TIME_COMPARATOR = new Comparator<ComparatorObj>() {

        @Override
        public int compare(ComparatorObj object1, ComparatorObj object2) {
            // Returns only the sign of the long difference, so the result never has to be narrowed
            // to int.
            long delta = object1.lastModifyTime - object2.lastModifyTime;
            if(delta != 0) {
                return delta > 0 ? 1 : -1;
            }
            return 0;
        }
        

    };

    public static final Comparator<ComparatorObj> FREQUENCY_COMPARATOR = new Comparator<ComparatorObj>() {

        @Override
        public int compare(ComparatorObj object1, ComparatorObj object2) {
            // Descending by launchCount: a negative result puts object1 first when it has more
            // launches.
            return object2.launchCount - object1.launchCount;
        }
        

    };
    
    /**
     * Bundle keys in the category provider's reply. Every other key in that reply is a category
     * name that maps to its package list.
     */
    private static final String KEY_CATEGORY_OTHER = "category_other";
    private static final String KEY_DISPLAY_ORDER = "display_order";
    
    /**
     * Groups apps by category and orders the groups as the provider lists them, with unmatched
     * apps in the fallback category placed last. Each category gets its own named pages.
     */
    private static void buildThirdPartyAppsByCategory(int itemCountOnPage, List<ItemInfo> pageItems,
            List<PageInfo> appOrderListPageList,
            HashMap<PageInfo, List<ItemInfo>> appOrderListItemMap) {

        String categoryOther = null;
        ArrayList<String> categoryOrderList = null;
        Map<String, List<String>> categoryAppMap = new HashMap<String, List<String>>();
        Uri content_uri = Uri.parse("content://com.mitara.launcher.call_method");
        try {
            String call_method = "query_app_category";
            Launcher launcher = Launcher.getInstance();
            ContentResolver cr = launcher.getContentResolver();
            // ContentResolver.call returns a Bundle holding the fallback category name, the
            // ordered category names and one package list per category. Any exception, a null
            // bundle included, is printed and leaves categoryOrderList null.
            Bundle bundle = cr.call(content_uri, call_method, null, null);
            categoryOther = bundle.getString(KEY_CATEGORY_OTHER);
            categoryOrderList = bundle.getStringArrayList(KEY_DISPLAY_ORDER);
            if(categoryOrderList != null) {
                for(String category : categoryOrderList) {
                    ArrayList<String> category_packages = bundle.getStringArrayList(category);
                    categoryAppMap.put(category, category_packages);
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        // Without a display order no page can be built, and this exception propagates out of
        // sort().
        if(categoryOrderList == null) {
            throw new IllegalArgumentException("categoryOrderList is null");
        }
        
        for(String category : categoryOrderList) {
            log.error("category [" + category + "]");
            List<String> list = categoryAppMap.get(category);
            if(list != null) {
                for(String pkg : list) {
                    log.error("pkg [" + pkg + "]");
                }
            }
        }

        Map<String, List<ItemInfo>> categoryItemInfoMap = new HashMap<String, List<ItemInfo>>();
        Map<String, String> pkgCategoryMatchMap = new HashMap<String, String>();
        
        // pkgCategoryMatchMap
        {
            // Turns the category-to-packages map into a package-to-category map. A package listed
            // under several categories ends up with whichever category comes last in HashMap
            // iteration.
            List<String> keysList = new ArrayList<String>(categoryAppMap.keySet());
            for(String key : keysList) {
                if(key != null) {
                    List<String> value = categoryAppMap.get(key);
                    if(value != null) {
                        for(String pkg : value) {
                            if(pkg != null) {
                                pkgCategoryMatchMap.put(pkg, key);
                            }
                        }
                    }
                }
            }
        }
        
        {
            // categoryItemInfoMap
            int size = pageItems.size();
            for(int i = 0; i < size; i ++) {
                // Traversal pageItems, find match category
                ItemInfo item = pageItems.get(i);
                String pkg = item.packageName;
                String category = pkgCategoryMatchMap.get(pkg);
                // Packages absent from every list fall into categoryOther. If the bundle had no
                // such key this is null, which HashMap accepts as a key.
                if(category == null) {
                    category = categoryOther;
                }
                
                List<ItemInfo> itemList = categoryItemInfoMap.get(category);
                if(itemList == null) {
                    itemList = new ArrayList<ItemInfo>();
                } 
                itemList.add(item);
                categoryItemInfoMap.put(category, itemList);
            }
        }

        int newPageIndex = appOrderListPageList.size();
        {

            // Appending the fallback category when it is absent puts its apps after every listed
            // category; this list object comes from the bundle and is modified in place.
            if(!categoryOrderList.contains(categoryOther)) {
                categoryOrderList.add(categoryOther);
            }

            int pageIndexIncrease = 0;
            for(int i = 0; i < categoryOrderList.size(); i ++) {
                String category = categoryOrderList.get(i);
                List<ItemInfo> itemInfo = categoryItemInfoMap.get(category);
                // Categories with no matching item are skipped, so no empty pages are produced.
                if(itemInfo == null || itemInfo.size() == 0) {
                    continue;
                }

                {
                    // assign to page
                    int itemCount = itemInfo.size();
                    int expectePageCount = itemCount / itemCountOnPage;
                    if(itemCount % itemCountOnPage != 0) {
                        expectePageCount ++;
                    }
                    // Each category starts on a fresh page named after it. With 16 cells, 20 apps
                    // in one category give two pages of that name holding 16 and 4;
                    // pageIndexIncrease carries on across categories.
                    for(int page = 0; page < expectePageCount; page ++) {
                        ArrayList<ItemInfo> pageList = new ArrayList<ItemInfo>();
                        for(int j = 0; j < itemCountOnPage; j ++) {
                            int itemIndex = page * itemCountOnPage + j;
                            if(itemIndex >= itemInfo.size()) {
                                break;
                            }
                            ItemInfo info = itemInfo.get(itemIndex);
                            pageList.add(info);
                        }
                        PageInfo pageInfo = getDefaultPageInfo(newPageIndex + pageIndexIncrease);
                        pageIndexIncrease ++;
                        pageInfo.setPageName(category);
                        appOrderListPageList.add(pageInfo);
                        appOrderListItemMap.put(pageInfo, pageList);
                    }

                }
            }
        }
        
        return;
    }

    /**
     * Maps targetMode to the mode passed to Constants.getCellNumByMode: 5 becomes 4, and every
     * other value becomes 1.
     */
    private static int getSingleMode(int mode) {
        int newMode = 1;
        if(mode == 5) {
            newMode = 4;
        }
        return newMode;
    }
    /**
     * Decides which stored pages keep their items in place: the lowest-indexed stored page that
     * holds at least one item, plus every stored page with a non-zero status.
     */
    private static class KeepUserPageFilter {
        /**
         * Old page indexes whose items stay where they are.
         */
        private List<Integer> keepUserPageMap;
        public KeepUserPageFilter(int sortByType, Map<Long, ItemInfo> dataMap,
                Map<Integer, PageInfo> pageMap) {
            List<Integer> pageIndexs = new ArrayList<Integer>(pageMap.keySet());
            Map<Integer, PageInfo> keepUsePageInfo = new HashMap<Integer, PageInfo>();
            Map<Integer, Integer> itemCountOnPageMap = new HashMap<Integer, Integer>();
            List<Long> ids = new ArrayList<Long>(dataMap.keySet());
            // Counts items per old pageIndex across all of dataMap, dock items included.
            for(Long id : ids) {
                ItemInfo item = dataMap.get(id);
                if(item != null) {
                    int pindex = item.pageIndex;
                    Integer count = itemCountOnPageMap.get(pindex);
                    if(count == null) {
                        count = 0;
                    }
                    count = count + 1;
                    itemCountOnPageMap.put(pindex, count);
                }
            }
            // Walks the stored pages in ascending index and keeps only the first one that holds
            // items; count caps that search at one page. Item pages with no stored row are never
            // considered.
            Collections.sort(pageIndexs);
            // keep only the first non-empty page
            int count = 1;
            for(Integer pindex : pageIndexs) {
                if(keepUsePageInfo.size() >= count) {
                    break;
                }
                Integer value = itemCountOnPageMap.get(pindex);
                if(value == null) continue;
                int itemCount = value.intValue();
                if(itemCount != 0) {
                    PageInfo pinfo = pageMap.get(pindex);
                    keepUsePageInfo.put(pinfo.pageIndex, pinfo);
                }
            }

            // Every stored page with a non-zero status is kept as well, whether or not it holds
            // items. Example: stored pages 0, 1 and 2, items only on 1 and 2, page 2 with status
            // 1: pages 1 and 2 are kept.
            for(Integer pindex : pageIndexs) {
                PageInfo pinfo = pageMap.get(pindex);
                if(pinfo.status != 0) {
                    keepUsePageInfo.put(pinfo.pageIndex, pinfo);
                }
            }
            keepUserPageMap = new ArrayList<Integer>(keepUsePageInfo.keySet());
        }

        /**
         * True when the item's old page is in the kept set; null items are never hits.
         */
        public boolean isHit(ItemInfo item) {
            if(item == null) return false;
            int pindex = item.pageIndex;
            if(keepUserPageMap.contains(pindex)) {
                return true;
            }
            return false;
        }
    }
}
