/*
 * Turns launcher layout changes into database writes. updateDatabase handles EVENT_REFRESH itself:
 * on the GL thread it reads every page and dock cell from MainView, checks that page and cell
 * indexes are contiguous, and posts a page-table batch and then an item-table batch to
 * DatabaseHandler. Every other action is passed straight to DatabaseHandler.postData with a copy
 * of the caller's list. updateDatabaseByMode runs on the DB thread and rewrites stored rows when
 * the base mode switches to mode 1 or mode 4.
 */
package com.mitara.launcher.data;

import android.content.ContentValues;

import com.mitara.home.Launcher;
import com.mitara.home.Launcher.RUNNING_ENV;
import com.mitara.launcher.LOG;
import com.mitara.launcher.data.handler.ItemDB;
import com.mitara.launcher.data.handler.PageDB;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.FloatPageNode;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseUpdater {

    private static final LOG log = LOG.getInstance(DatabaseUpdater.class);

    /**
     * Only EVENT_REFRESH gets special handling in updateDatabase; every other value is forwarded
     * unchanged to DatabaseHandler.postData with its data and intent.
     */
    public enum Action {
        /** 全量更新整个桌面数据库[直接操作MainView获取当前数据快照] */
        EVENT_REFRESH,
        /** 更新item表数据 */
        EVENT_UPDATE_ITEM_TABLE,
        /** 更新item数据[外部传入数据] */
        EVENT_UPDATE_ITEM,
        /** 更新page数据[外部传入数据] */
        EVENT_UPDATE_PAGE,
        /** 更新icon数据[外部传入数据] */
        EVENT_UPDATE_ICON,
        /** 更新未读信息到app */
        EVENT_UPDATE_MESSAGE_COUNT,
        /** 插入app到数据库 */
        EVENT_INSERT_APP,
        /** 从数据库中删除app */
        EVENT_REMOVE_APP,
        /** 更新数据库中的app */
        EVENT_UPDATE_APP,
        /** 处理应用卸载的情况 */
        EVENT_HANDLE_UNINSTALL,
        /** 初始化数据库中数据 */
        EVENT_INIT_DATA,
        /** 刷新page table数据 */
        EVENT_REFRESH_PAGE_TABLE,
        /** 桌面备份 */
        EVENT_DATA_BACKUP,
        /** 移除app的NEW标示 */
        EVENT_REMOVE_NEW_FLAG_BY_INTENT,
        /** 重新加载icon */
        EVENT_RELOAD_ICONS,
        /** sort icon */
        EVENT_SORT_ICON,
        /** roll back */
        EVENT_ROLLBACK,
        /** remove multi apps */
        EVENT_REMOVE_MULTI_APPS,
        /** install shortcut */
        EVENT_INSTALL_SHORTCUT,
        /** uninstall shortcut */
        EVENT_UNINSTALL_SHORTCUT,
        /** save icon*/
        EVENT_SAVE_ICON,
        /** request for icon fetching */
        EVENT_REQUEST_FETCH_ICON,
    }

    /**
     * Returns null for a null action, so the debug log in updateDatabase prints "null" instead of
     * throwing.
     */
    public static String getActionName(Action action) {
        if (action != null) {
            return action.name();
        } else {
            return null;
        }
    }

    /**
     * Shorthand for an action with no data and no intent, such as EVENT_REFRESH, which builds its
     * own data.
     */
    public static synchronized void updateDatabase(Action action) {
        updateDatabase(action, null);
    }

    public static synchronized void updateDatabase(Action action, List<ContentValues> contentValues) {
        updateDatabase(action, contentValues, null);
    }

    /**
     * All three overloads are static synchronized on the class, so two threads never build or post
     * batches through here at the same time.
     */
    public static synchronized void updateDatabase(Action action, List<ContentValues> contentValues, ArrayList intent) {
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "updateDatabase [" + getActionName(action) + "] !");
        }
        if (action == Action.EVENT_REFRESH) {
            // The refresh reads live view objects, so it must run on the GL thread; verifyThread
            // is called before any view state is touched.
            Launcher.getInstance().verifyThread(RUNNING_ENV.GL);
            // Runs before either collector reads ItemInfo from the cells, so both batches come
            // from the same snapshot.
            MainView.getInstance().getPageView().updateCellInfo();

            List<ContentValues> pageData = new ArrayList<ContentValues>();
            collectAllPageDataValues(pageData);
            // The page batch is posted before the item batch is collected. If the item check later
            // throws, the page-table refresh has already been queued. The intent list travels only
            // with the item batch.
            DatabaseHandler.postData(DatabaseUpdater.Action.EVENT_REFRESH_PAGE_TABLE, pageData, null);

            List<ContentValues> itemData = new ArrayList<ContentValues>();
            collectAllItemDataValues(itemData);
            DatabaseHandler.postData(Action.EVENT_UPDATE_ITEM_TABLE, itemData, intent);

            Utils.sendInvisiblePageIntent();
        } else {
            // A null list stays null. A non-null list is copied into a new ArrayList, so later
            // changes to the caller's list do not alter the posted batch, though the ContentValues
            // objects are shared.
            List<ContentValues> data = null;
            if (contentValues != null) {
                data = new ArrayList<ContentValues>();
                data.addAll(contentValues);
            }
            DatabaseHandler.postData(action, data, intent);
        }
    }

    /**
     * Adds one _id/pageIndex/cellIndex row for each page and dock cell that has an ItemInfo, then
     * checks each group. Sorted cell indexes must be exactly 0..n-1, and n must not exceed that
     * group's limit. Any failure dumps the group to the log and throws IllegalArgumentException.
     * Rows added before the throw stay in the caller's list.
     */
    private static void collectAllItemDataValues(List<ContentValues> data) {
        Launcher.getInstance().verifyThread(RUNNING_ENV.GL);

        ArrayList<Page> pageList = MainView.getInstance().getPageView().getAllPages();
        int pageCount = pageList.size();
        boolean needVerify = true;
        for (int i = 0; i < pageCount; i++) {
            Page page = pageList.get(i);
            // Null or empty pages add no rows and skip the index check.
            if (page == null || page.isEmpty()) {
                continue;
            }
            ArrayList<Cell> cells = page.getAllPageCell();
            List<Integer> ids = new ArrayList<Integer>();
            for (Cell cell : cells) {
                if (cell != null) {
                    ItemInfo info = cell.getItemInfo();
                    if (info != null) {
                        ids.add(info.cellIndex);
                        ContentValues va = getContentValueFromItem(info);
                        data.add(va);
                    }
                }
            }
            if (needVerify) {
                int[] arr = new int[ids.size()];
                for (int j = 0; j < arr.length; j ++) {
                    arr[j] = ids.get(j);
                }

                // Example: indexes {2,0,1} sort to 0,1,2 and pass. {0,2} fails at j=1 because
                // arr[1] is 2. A duplicate such as {0,0} fails the same way.
                Arrays.sort(arr);
                boolean error = false;
                // The per-page limit is the cell count for SINGLE_PAGE_MODE, whatever mode the
                // pages are in.
                int maxCellCount = Constants.getCellNumByMode(Constants.SINGLE_PAGE_MODE);
                if (arr.length > maxCellCount) {
                    error = true;
                }
                for (int j = 0; j < arr.length; j ++) {
                    if (j != arr[j]) {
                        error = true;
                        break;
                    }
                }
                if (error) {
                    log.error("A140", "dump error page begin !");
                    for (Cell cell : cells) {
                        if (cell != null) {
                            ItemInfo info = cell.getItemInfo();
                            if (info != null) {
                                log.error("A140", info.toSimpleInfo());
                            }
                        }
                    }
                    log.error("A140", "dump error page end !");
                    throw new IllegalArgumentException("cell index error");
                }
            }
        }

        ArrayList<Cell> dcs = MainView.getInstance().getDockView().getAllCellsOnDock();
        for (Cell cell : dcs) {
            ItemInfo info = cell.getItemInfo();
            if (info != null) {
                ContentValues va = getContentValueFromItem(info);
                data.add(va);
            }
        }
        // Dock indexes are checked like page indexes: sorted, they must run 0..n-1, and n may not
        // exceed dock_app_count for SINGLE_PAGE_MODE.
        int[] arr = new int[dcs.size()];
        for (int i = 0; i < dcs.size(); i ++) {
            arr[i] = dcs.get(i).getItemInfo().cellIndex;
        }
        Arrays.sort(arr);
        boolean error = false;

        for(int i = 0; i < arr.length; i ++) {
            if (i != arr[i]) {
                error = true;
                break;
            }
        }

        if (arr.length > Constants.mode(Constants.SINGLE_PAGE_MODE).dock_app_count) {
            error = true;
            log.error("over max cell count in dock [" + arr.length + "], max [" +
                    Constants.mode(Constants.SINGLE_PAGE_MODE).dock_app_count + "]");
        }

        if (error) {
            log.error("A140", "dock cell index error dump begin");
            for (Cell c : dcs) {
                log.error("A140", c.getItemInfo().toSimpleInfo());
            }
            log.error("A140", "dock cell index error dump end");
            throw new IllegalArgumentException("dock cell index error !");
        }
    }

    /**
     * Builds one pageIndex/pageTitle/status row for each page that is not read-only. Their
     * indexes, sorted, must be 0..n-1; otherwise every page is logged and IllegalArgumentException
     * is thrown. For example, indexes {0,1,3} fail at i=2. With no writable pages the check is
     * skipped.
     */
    private static void collectAllPageDataValues(final List<ContentValues> data) {
        Launcher.getInstance().verifyThread(RUNNING_ENV.GL);
        ArrayList<Page> allPages = MainView.getInstance().getPageView().getAllPages();
        Page floatPage = null;
        FloatPageNode node = MainView.getInstance().getFloatPageNode();
        if (node != null) {
            floatPage = node.getCurrentFloatPage();
        }

        List<Integer> indexList = new ArrayList<Integer>();
        for (Page page : allPages) {
            if (!page.readOnlyPage) {
                int status = page.getPageStatus();
                // For the page the float node currently holds, the status comes from
                // node.getPageOriState() instead of the page's current status.
                if (floatPage != null && page == floatPage) {
                    status = node.getPageOriState();
                }
                indexList.add(page.pageIndex);
                String pageName = page.getTitleForDB();
                ContentValues cv = new ContentValues();
                cv.put("pageIndex", page.pageIndex);
                cv.put("pageTitle", pageName);
                cv.put("status", status);
                data.add(cv);
            }
        }

        if (indexList.size() > 0) {
            int[] indexArr = new int[indexList.size()];
            for (int i = 0; i < indexArr.length; i ++) {
                indexArr[i] = indexList.get(i);
            }
            Arrays.sort(indexArr);
            boolean err = false;
            for(int i = 0; i < indexArr.length; i ++) {
                if (indexArr[i] != i) {
                    err = true;
                    break;
                }
            }

            if (err) {
                log.error("DEBUG", "### DUMP PAGE LIST FOR ERROR ###");
                for (Page p : allPages) {
                    String info = "index [" + p.pageIndex + "], status ["
                            + p.getPageStatus() + "], title [" + p.getTitleForDB() + "]";
                    if (p.readOnlyPage) {
                        info = info + ", readOnly [" + p.readOnlyPage + "]";
                    }
                    log.error("DEBUG", info);
                }
                log.error("DEBUG", "################################");
                throw new IllegalArgumentException("page index error by " + Arrays.toString(indexArr));
            }
        }
    }

    /**
     * A null info gives null. Otherwise only the id and the two position columns are filled.
     */
    public static ContentValues getContentValueFromItem(ItemInfo info) {
        ContentValues values = null;
        if (info != null) {
            values = new ContentValues();
            values.put("_id", info.id);
            values.put("pageIndex", info.pageIndex);
            values.put("cellIndex", info.cellIndex);
        }
        return values;
    }

    /**
     * Must run on the DB thread. A multi mode on either side, or from equal to to, logs and
     * returns before anything is written. Only targets 1 and 4 change stored rows; any other
     * target only logs timing.
     */
    public static void updateDatabaseByMode(int from, int to) {
        Launcher.getInstance().verifyThread(RUNNING_ENV.DB);
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "updateDatabaseByMode From " + Constants.getModeName(from)
                    + ", To " + Constants.getModeName(to));
        }
        // modes 2, 3 and 5 are multi modes
        if (from == 2 || from == 3 || from == 5) {
            log.error("DEBUG", "mode from can't be multi mode !");
            return;
        }
        if (to == 2 || to == 3 || to == 5) {
            log.error("DEBUG", "mode to can't be multi mode !");
            return;
        }
        if (from == to) {
            log.error("DEBUG", "error updateDatabaseByMode from is same with to !!!");
            return;
        }
        if (LOG.ENABLE_DEBUG) {
            DatabaseHandler.dumpDatabase();
        }
        long beginTime = System.currentTimeMillis();
        // 1: PAGE_1_3X3_MODE
        if (to == 1) {
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG", "to Constants.PAGE_1_3X3_MODE begin !");
            }

            // dataMap finds each ItemInfo by id. index_map groups ids by stored pageIndex. The
            // query is sorted by pageIndex then cellIndex, so each list is in cell order.
            Map<Long, ItemInfo> dataMap = new HashMap<>();
            Map<Integer, ArrayList<Long>> index_map = new HashMap<>();
            List<ItemInfo> cursorItems = ItemDB.listItem(false, null, null,
                    "pageIndex ASC, cellIndex ASC");
            if (cursorItems != null) {
                int size = cursorItems.size();
                for (int i = 0; i < size; i++) {
                    ItemInfo info = cursorItems.get(i);
                    if (info != null) {
                        dataMap.put(info.id, info);
                        int pageIndex = info.pageIndex;
                        ArrayList<Long> list = index_map.get(pageIndex);
                        if (list == null) {
                            list = new ArrayList<Long>();
                        }
                        list.add(info.id);
                        index_map.put(pageIndex, list);
                    }
                }
            }

            // This check only logs pages holding more than 16 items; it never stops the rewrite.
            boolean verify = true;
            if (verify) {
                ArrayList<Integer> keyList = new ArrayList<Integer>(index_map.keySet());
                for (Integer index : keyList) {
                    List<Long> list = index_map.get(index);
                    if (list.size() > 16) {
                        String error = "updateDatabaseByMode error by cell over limited. page index ["
                                + index + "], cell count [" + list.size() + "]";
                        log.error("DEBUG", error);
                    }
                }
            }

            // page index -2: dock
            if (index_map.get(-2) == null) {
                // Guarantees a dock list, so the dock branch below always runs and index_map
                // always holds key -2.
                index_map.put(-2, new ArrayList<Long>());
            }

            List<PageInfo> pageData = PageDB.listPage();
            Map<Integer,PageInfo> pageInfoMap = new HashMap<>();
            for (PageInfo info : pageData) {
                pageInfoMap.put(info.pageIndex, info);
            }
            Map<Integer, List<Long>> newItemIndexMap = new HashMap<>();
            Map<Integer, PageInfo> newPageInfoMap = new HashMap<>();

            // -1 means no item has been split off the dock.
            long moveToPageItemId = -1;

            if (index_map.get(-2) != null) {
                ArrayList<Long> idList = index_map.get(-2);
                if (LOG.ENABLE_DEBUG) {
                    log.info("get dock cell list size ==> " + idList.size());
                }
                // A dock of 4 keeps ids 0..2 and moves the fourth to a page. A dock of 5 or more
                // throws after the maps are built. Nothing has been written yet, so the tables are
                // unchanged.
                if (idList.size() >= 4) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("split dock cell");
                    }
                    List<Long> dockIdList = idList.subList(0, 3);
                    moveToPageItemId = idList.get(3);
                    newItemIndexMap.put(-2, dockIdList);
                } else {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("don't need split dock cell");
                    }
                    ArrayList<Long> list = new ArrayList<Long>();
                    list.addAll(idList);
                    newItemIndexMap.put(-2, list);
                }
                if (idList.size() > 4) {
                    throw new IllegalArgumentException("dock cell count error");
                }
            }

            // Items stored with pageIndex -1 are only logged. The page loop starts at 0, so they
            // get no new values in the update.
            if (index_map.get(-1) != null && index_map.get(-1).size() > 0) {
                ArrayList<Long> list = index_map.get(-1);
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG : pageIndex == -1 error ! ############################");
                }
                for (Long id : list) {
                    ItemInfo info = dataMap.get(id);
                    if (info != null) {
                        if (LOG.ENABLE_DEBUG) {
                            log.error(info.toString());
                        }
                    }

                }
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG : ####################################################");
                }
            }

            // pageCount starts at -1, so the first page kept becomes index 0. maxPageIndex is at
            // least -2 because the dock key is always present. With only dock items, the loop
            // breaks on index 0.
            int index = 0;
            int pageCount = -1;
            int maxPageIndex = -1;
            for (Integer key : index_map.keySet()) {
                if (key > maxPageIndex) {
                    maxPageIndex = key;
                }
            }
            // Walks page indexes upward from 0 up to the highest index with items. Empty pages
            // get no new number.
            while (true) {
                // Old indexes with no items are skipped. Stored pages 0, 2 and 3, for example,
                // become 0, 1 and 2.
                ArrayList<Long> idList = index_map.get(index);
                if (idList != null) {
                    PageInfo pi = pageInfoMap.get(index);
                    // A page with items but no stored page row gets status 0 and an empty title.
                    if (pi == null) {
                        pi = new PageInfo();
                        pi.status = 0;
                        pi.setPageName("");
                    }

                    // put the item split off the dock onto the first visible page
                    if (moveToPageItemId != -1
                            && pi.status == 0) {
                        long id = moveToPageItemId;
                        // Inserted at position 0, so the moved dock item takes cellIndex 0 and the
                        // page's other items shift up by one.
                        idList.add(0, id);
                        moveToPageItemId = -1;
                    }

                    // A page with more than 9 ids becomes two consecutive pages with cloned status
                    // and title. The first takes ids 0..8 and the second takes all the rest.
                    // Example: with new page 0 already used, an old page of 12 items becomes page
                    // 1 with 9 items and page 2 with 3.
                    if (idList.size() > 9) {
                        pageCount ++;
                        newItemIndexMap.put(pageCount, new ArrayList<Long>(idList.subList(0, 9)));
                        PageInfo info1 = pi.clone();

                        info1.pageIndex = pageCount;
                        newPageInfoMap.put(info1.pageIndex, info1);

                        pageCount ++;
                        newItemIndexMap.put(pageCount, new ArrayList<Long>(idList.subList(9,
                                idList.size())));
                        PageInfo info2 = pi.clone();
                        info2.pageIndex = pageCount;
                        newPageInfoMap.put(info2.pageIndex, info2);
                    } else {
                        pageCount ++;
                        // Up to 9 ids: the existing list and PageInfo are reused, with only
                        // pageIndex renumbered.
                        newItemIndexMap.put(pageCount, idList);
                        pi.pageIndex = pageCount;
                        newPageInfoMap.put(pi.pageIndex, pi);
                    }
                } else if (index >= maxPageIndex) {
                    break;
                }
                index ++;
            }

            // No page reached with status 0 took the moved item, so a new status-0 page holding
            // only that item is added after the last page.
            if (moveToPageItemId != -1) {
                long id = moveToPageItemId;
                pageCount ++;
                if (LOG.ENABLE_DEBUG) {
                    log.info("all page is invisible status !!! create new page for it, index [" + pageCount + "]");
                }
                PageInfo pinfo = new PageInfo();
                pinfo.pageIndex = pageCount;
                pinfo.setPageName("");
                pinfo.status = 0;

                newPageInfoMap.put(pinfo.pageIndex, pinfo);

                List<Long> newIdList = new ArrayList<Long>();
                newIdList.add(id);
                newItemIndexMap.put(pinfo.pageIndex, newIdList);
            }

            List<ContentValues> itemInfoValues = new ArrayList<>();
            ArrayList<Integer> pIdList = new ArrayList<Integer>(newItemIndexMap.keySet());

            // Each id's new cellIndex is its position in its list, and its pageIndex is the list's
            // key, -2 for the dock. The cached ItemInfo objects in dataMap are updated along with
            // the rows.
            for(Integer pid : pIdList) {
                List<Long> itemIdList = newItemIndexMap.get(pid);
                for (int i = 0; i < itemIdList.size(); i++) {
                    ItemInfo info = dataMap.get(itemIdList.get(i));
                    if (info != null) {
                        info.cellIndex = i;
                        info.pageIndex = pid;

                        ContentValues cv = new ContentValues();
                        cv.put("_id", info.id);
                        cv.put("cellIndex", info.cellIndex);
                        cv.put("pageIndex", info.pageIndex);

                        itemInfoValues.add(cv);
                    } else {
                        if (LOG.ENABLE_DEBUG) {
                            log.error("DEBUG", "some error happened from updateDatabaseByMode, can't get itemInfo from LauncherModel.sItemInfoIdMap");
                        }
                    }
                }
            }

            ArrayList<ContentValues> pageValues = new ArrayList<>();
            // HashMap key order is not defined, so the page indexes are sorted to write page rows
            // in ascending order.
            ArrayList<Integer> keys = new ArrayList<Integer>(newPageInfoMap.keySet());
            int[] idArr = new int[keys.size()];
            for (int i = 0; i < keys.size(); i++) {
                idArr[i] = keys.get(i);
            }
            Arrays.sort(idArr);

            for (int i = 0; i < idArr.length; i++) {
                PageInfo pi = newPageInfoMap.get(idArr[i]);
                ContentValues cv = new ContentValues();
                cv.put("pageIndex", pi.pageIndex);
                cv.put("status", pi.status);
                cv.put("pageTitle", pi.getPageName());
                pageValues.add(cv);
            }

            // Item positions are written before the page table is rewritten, using the page limit
            // for mode 1.
            ItemDB.updateById(itemInfoValues);
            PageDB.rewritePageTable(pageValues, MainView.getMaxPageCount(1));
        }

        // 4: PAGE_1_4X4_MODE
        if (to == 4) {
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG", "change to PAGE_1_4X4_MODE, begin !");
            }
            // For mode 4, the stored page rows are written back unchanged with the mode-4 page
            // limit; item rows are not touched.
            List<PageInfo> pageData = PageDB.listPage();
            int size = pageData.size();
            List<ContentValues> values = new ArrayList<ContentValues>();
            for (int i = 0; i < size; i++) {
                PageInfo info = pageData.get(i);
                ContentValues cv = new ContentValues();
                cv.put("pageIndex", info.pageIndex);
                cv.put("status", info.status);
                cv.put("pageTitle", info.getPageName());
                values.add(cv);
            }
            PageDB.rewritePageTable(values, MainView.getMaxPageCount(4));
        }

        // Paired with beginTime, this gives the time spent on the rewrite. It is only logged in
        // debug builds.
        long endTime = System.currentTimeMillis();
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "=======================================================");
        }
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "| base mode change, from [" + Constants.getModeName(from) + "]");
        }
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "|                   to   [" + Constants.getModeName(to) + "]");
        }
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "| update database spend time [" + (endTime - beginTime) + " ms]");
        }
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "=======================================================");
        }
    }

}
