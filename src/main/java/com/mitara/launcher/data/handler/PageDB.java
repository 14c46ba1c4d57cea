/*
 * Stores launcher pages in one table whose row _id is always pageIndex + 1, so a page is addressed
 * by its index without a lookup. Rows with _id 1 to PAGE_DATA_AREA_SIZE form a fixed data area.
 * rewritePageTable rebuilds it completely, filling unused slots with blank rows whose pageIndex is
 * -1 and placing pages past pageCount above the area. refreshPageTable and updatePagesDataByIndex
 * then update rows in place, and refreshPageTable blanks the rows past the new page count.
 * listPage reads back every row except blanks, and dump and pack both build on it.
 */
package com.mitara.launcher.data.handler;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.DatabaseProvider;
import com.mitara.launcher.data.PageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageDB extends TableOperator {
    private static final LOG log = LOG.getInstance(PageDB.class);

    private static final String TABLE_PAGE = "table_pageinfos";

    /**
     * Projection used by listPage, and the columns every page row carries.
     */
    public static final String[] PAGE_INFO_COLUMNS = new String[] {
            "_id",
            "pageIndex",
            "pageTitle",
            "status"
    };

    private static final String PAGE_DEFAULT_SORT_ORDER = "pageIndex"
            + " ASC";

    /**
     * Number of rows reserved from _id 1 upward; rewritePageTable fills any that hold no page with
     * blanks.
     */
    public static final int PAGE_DATA_AREA_SIZE = 1000;

    public static int bulkInsert(List<ContentValues> cvList) {
        return bulkInsert(TABLE_PAGE, cvList);
    }

    /**
     * Applies a complete new page set, where the ContentValues for pageIndex i goes to row _id i +
     * 1. Rows past the count are reset to blank, which hides them from listPage. An empty or null
     * list does nothing. Any failed write is logged, the table is dumped and
     * IllegalArgumentException is thrown after the task finishes.
     */
    public static void refreshPageTable(List<ContentValues> cvList) {
        if (cvList == null || cvList.size() == 0) {
            return;
        }
        int length = cvList.size();
        int[] pages = new int[length];
        final Map<Integer, ContentValues> cvGroup = new HashMap<Integer, ContentValues>();

        for (int i = 0; i < length; i++) {
            ContentValues cv = cvList.get(i);
            // getAsInteger returns an Integer, so a missing pageIndex fails on unboxing with a
            // NullPointerException.
            int pageIndex = cv.getAsInteger("pageIndex");
            pages[i] = pageIndex;
            cvGroup.put(pageIndex, cv);
        }
        // After sorting, the indices must be exactly 0..n-1. For example, {2,0,1} sorts to {0,1,2}
        // and passes, {0,2} fails at position 1, and the duplicate {0,0} also fails at position 1,
        // so every slot i below has exactly one entry.
        Arrays.sort(pages);
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != i) {
                throw new IllegalArgumentException("page index error ! " + pages);
            }
        }
        final int recordSize = length;

        DatabaseProvider provider = DatabaseProvider.getInstance();
        SQLiteDatabase db = provider.getWritableDatabase();
        boolean error = new DatabaseProvider.TransactionTask(db) {
            @Override
            public void run() {
                result.b = false;
                for(int i = 0; i < recordSize; i++) {
                    ContentValues cv = cvGroup.get(i);
                    int id = i + 1;
                    String sql = "_id" + "=" + id;
                    // Rows inside the data area are expected to exist already from
                    // rewritePageTable, so only update is tried and zero rows updated counts as an
                    // error.
                    if (id <= PAGE_DATA_AREA_SIZE) { // shall not insert to page_data_area
                        int updated = db.update(TABLE_PAGE, cv, sql, null);
                        // The loop goes on after a failure so that every bad index gets logged
                        // before the caller throws.
                        if (updated <= 0) { // mark the error, keep updating the other pages
                            result.b = true;
                            log.error("update page table error, by index [" + i + "], " + cv);
                        }
                    } else {
                        // Beyond the data area a row may or may not exist, so an existing one is
                        // updated and a missing one is inserted.
                        int updated = db.update(TABLE_PAGE, cv, sql, null);
                        if (updated <= 0 && db.insert(TABLE_PAGE, null, cv) == -1) {
                            result.b = true;
                            log.error("insert page table error, by index [" + i + "], " + cv);
                        }
                    }
                }

                // Marks every row after the last page as pending delete (pageIndex -1), so pages
                // dropped by this refresh no longer show up in listPage. Example: a refresh with 3
                // pages blanks _id 4 and above.
                ContentValues cv = new ContentValues();
                cv.put("pageIndex", -1);
                cv.put("status", 0);
                cv.put("pageTitle", "");
                db.update(TABLE_PAGE, cv, "_id" + ">" + recordSize, null);
            }
        }.execute().b;
        cvGroup.clear();
        if (error) {
            log.error("error dump page table begin !!!");
            dump();
            throw new IllegalArgumentException("refreshPageTable error");
        }
    }

    /**
     * Updates each given page in its row _id = pageIndex + 1 and throws IllegalArgumentException
     * if any of those rows is not found. Unlike refreshPageTable, it does not check the indices or
     * touch other rows.
     */
    public static boolean updatePagesDataByIndex(List<ContentValues> cvList) {
        DatabaseProvider provider = DatabaseProvider.getInstance();
        SQLiteDatabase db = provider.getWritableDatabase();
        boolean status = new DatabaseProvider.TransactionTask(db) {

            @Override
            public void run() {
                result.b = false;
                for (ContentValues value : cvList) {
                    int pageIndex = value.getAsInteger("pageIndex");
                    String selection = "_id" + "=" + (pageIndex + 1);
                    int update_count = db.update(TABLE_PAGE, value, selection, null);

                    if (update_count <= 0) {
                        log.error("updatePagesDataByIndex error by page index : "
                                + pageIndex
                                + ", cv : "
                                + value);
                        result.b = true;
                    }
                }
            }
        }.execute().b;

        if (status) {
            throw new IllegalArgumentException("updatePagesDataByIndex error");
        }
        return false;
    }

    public static List<PageInfo> listPage() {
        return listPage(-1);
    }

    public static List<PageInfo> listPage(String selection, String ordering) {
        return listPage(selection, ordering, -1);
    }

    public static List<PageInfo> listPage(int limit) {
        return listPage(null, null, limit);
    }

    /**
     * Lists pages matching selection in the given order. A null selection defaults to pageIndex >
     * -1 and a null ordering to pageIndex ascending. A limit of -1 means no limit. Any exception
     * while reading produces an empty list rather than a partial one.
     */
    public static List<PageInfo> listPage(String selection, String ordering, int limit) {
        List<PageInfo> pageList = new ArrayList<PageInfo>();
        String sortOrder;
        if (ordering == null) {
            sortOrder = PAGE_DEFAULT_SORT_ORDER;
        } else {
            sortOrder = ordering;
        }

        if (selection == null) {
            selection = "pageIndex" + " > " + -1; // filter all pending delete records.
        }

        Cursor c = null;
        try {
            // query returns null if the database query throws, and the following getColumnIndex
            // call then throws too. The catch below turns that case into an empty list.
            c = query(TABLE_PAGE, selection, PAGE_INFO_COLUMNS, sortOrder);
            final int columnId = c.getColumnIndex("_id");
            final int columnPageIndex = c.getColumnIndex("pageIndex");
            final int columnTitle = c.getColumnIndex("pageTitle");
            final int columnState = c.getColumnIndex("status");
            if (c.moveToFirst()) {
                do {
                    int pageIndex = -1;
                    pageIndex = c.getInt(columnPageIndex);
                    // The row is checked again because a caller-supplied selection may still match
                    // blank rows.
                    if (pageIndex != -1) { // pending delete, do not load it.
                        PageInfo pinfo = new PageInfo();
                        pinfo.id = c.getInt(columnId);
                        pinfo.pageIndex = pageIndex;
                        pinfo.status = c.getInt(columnState);
                        pinfo.setPageName(c.getString(columnTitle));

                        pageList.add(pinfo);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            pageList.clear();
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (limit != -1 && pageList.size() > limit) {
            // subList returns a view over the first limit pages in sort order.
            pageList = pageList.subList(0, limit);
        }
        return pageList;
    }


    /**
     * Rebuilds the whole table inside one task. The first pageCount entries take _id 1..n. The
     * rest of the data area is filled with blank rows, and entries past pageCount go from _id
     * PAGE_DATA_AREA_SIZE + 1 upward. Example: 5 entries with pageCount 3 give pages at _id 1 to
     * 3, blanks at 4 to 1000, and the last two pages at 1001 and 1002.
     */
    public static void rewritePageTable(List<ContentValues> cvList, final int pageCount) {

        if (LOG.ENABLE_DEBUG) {
            log.error("A140", "rewritePageTable begin !");
        }
        DatabaseProvider provider = DatabaseProvider.getInstance();
        SQLiteDatabase db = provider.getWritableDatabase();

        new DatabaseProvider.TransactionTask(db) {
            @Override
            public void run() {
                List<ContentValues> effectiveArea;
                List<ContentValues> extraPageList = null; // out of pageCount range.

                int size = cvList.size();

                if (size > pageCount) {
                    effectiveArea = cvList.subList(0, pageCount);
                    extraPageList = cvList.subList(pageCount, size);
                } else {
                    effectiveArea = cvList;
                }

                // rewrite all pages' id.
                size = effectiveArea.size();
                for (int id = 0; id < size; id++) {
                    ContentValues cv = effectiveArea.get(id);
                    // This writes _id into the caller's own ContentValues objects, so the callers
                    // see the new ids afterwards.
                    cv.put("_id", id + 1);
                }

                List<ContentValues> effectiveAreaF = effectiveArea;

                List<ContentValues> extraPageListF = extraPageList;

                int length = effectiveAreaF.size();
                String sql = "DELETE FROM " + TABLE_PAGE;

                // Every existing row is removed first, so the inserts below can reuse any _id.
                db.execSQL(sql);

                // first time: insert pages to page_table ( max page count is pageCount or
                // less ).
                for (int i = 0; i < length; i++) {
                    ContentValues cv = effectiveAreaF.get(i);
                    cv.put("_id", i + 1);
                    db.insert(TABLE_PAGE, null, cv);
                }

                // second time: insert blank page to page_table
                int emptyPageCount = PAGE_DATA_AREA_SIZE - length;
                for (int i = 0; i < emptyPageCount; i++) {
                    ContentValues cv = new ContentValues();
                    cv.put("_id", length + i + 1);
                    cv.put("pageIndex", -1);
                    cv.put("status", 0);
                    cv.put("pageTitle", "");
                    db.insert(TABLE_PAGE, null, cv);
                }

                // third time: out of range pages.
                if (extraPageListF != null) {
                    int s = extraPageListF.size();
                    for (int i = 0; i < s; i++) {
                        ContentValues cv = extraPageListF.get(i);
                        cv.put("_id", i + PAGE_DATA_AREA_SIZE + 1);
                        db.insert(TABLE_PAGE, null, cv);
                    }
                }

            }
        }.execute();
    }

    /**
     * Counts every row, blank rows included. Returns -1 when the query yields no cursor or
     * counting throws.
     */
    public static int getRealPageRecoredCount() {
        int count = -1;
        Cursor cursor = query(TABLE_PAGE, null, null, null);
        if ( cursor != null ) {
            try {
                count = cursor.getCount();
            } catch (Exception e) {
                return count;
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Logs every listed page only when debug logging is enabled. refreshPageTable calls it after a
     * failure.
     */
    public static void dump() {
        if (LOG.ENABLE_DEBUG) {
            log.error("dump page table begin ###################################################");
            List<PageInfo> pageList = listPage();
            int size = pageList.size();
            for (int i = 0; i < size; i++) {
                PageInfo pageInfo = pageList.get(i);
                int id = pageInfo.id;
                int pid = pageInfo.pageIndex;
                int status = pageInfo.status;
                String name = pageInfo.getPageName();
                log.error("pid [" + pid + "]" +", id [" + id + "], status [" + status + "], name ["
                        + name
                        + "]");
            }
            log.error("dump page table done  ###################################################");
        }
    }

    /**
     * Serializes the listed pages under "table_data", without _id. Returns null when a JSON error
     * occurs; a failed listing packs as an empty list.
     */
    public static JSONObject pack(){
        JSONObject jonpage = null;
        List<PageInfo> list = listPage();
        if (list != null) {
            try {
                JSONArray arr = new JSONArray();
                for (PageInfo info : list) {
                    JSONObject jb = new JSONObject();
                    jb.put("pageIndex", info.pageIndex);
                    jb.put("status", info.status);
                    jb.put("pageTitle", info.getPageName());
                    arr.put(jb);
                }

                jonpage = new JSONObject();
                jonpage.put("table_data", arr);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jonpage;
    }
}
