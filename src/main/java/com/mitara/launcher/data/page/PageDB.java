/*
 * Stores the launcher's page list in "table_pageinfos". listPage reads rows ordered by pageIndex,
 * skips filler rows whose pageIndex is -1, and can cap the result. rewritePageTable replaces the
 * whole table: kept pages get ids 1..n, filler rows fill the ids up to 40, and pages beyond
 * maxPageCount get ids from 41 upward. unpack builds PageInfo objects from a JSON "table_data"
 * array, and dump logs every row by id when debug logging is on.
 */
package com.mitara.launcher.data.page;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.DatabaseProvider;
import com.mitara.launcher.data.PageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageDB {
    private static final LOG log = LOG.getInstance(PageDB.class);

    /**
     * This is the projection listPage reads; each name must match a column of table_pageinfos, or
     * getColumnIndex returns -1.
     */
    public static final String[] PAGE_INFO_COLUMNS = {
        "_id",
        "pageIndex",
        "pageTitle",
        "status"
        };

    public static List<PageInfo> listPage() {
        // A cap of -1 means no limit.
        return listPage(-1);
    }

    public static List<PageInfo> listPage(int maxPageCount) {
        List<PageInfo> pageList = new ArrayList<PageInfo>();
        DatabaseProvider provider = DatabaseProvider.getInstance();

        Cursor c = provider.query("table_pageinfos", PAGE_INFO_COLUMNS,
                null, null, "pageIndex ASC");

        if (c == null) {
            // null here means no cursor was available, which is distinct from an empty list
            // meaning the table had no real pages.
            return null;
        }

        int Xid = c.getColumnIndex("_id");
        int Xpageindex = c.getColumnIndex("pageIndex");
        int Xtitle = c.getColumnIndex("pageTitle");
        int Xstatus = c.getColumnIndex("status");
        try{
            if (c.moveToFirst()) {
                do {
                    int pageindex = c.getInt(Xpageindex);
                    // pageIndex -1 marks the filler rows that rewritePageTable pads with, so they
                    // never reach the caller.
                    if(pageindex != -1) {
                        PageInfo pinfo = new PageInfo();
                        pinfo.id = c.getInt(Xid);
                        pinfo.pageIndex = pageindex;
                        pinfo.status = c.getInt(Xstatus);
                        pinfo.setPageName(c.getString(Xtitle));
                        pageList.add(pinfo);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // Any read error discards the partial list and returns null.
            pageList = null;
                e.printStackTrace();
        } finally {
            c.close();
        }

        // Example: with 7 pages and maxPageCount 5, the five lowest pageIndex rows are kept.
        // subList returns a view backed by pageList.
        if(pageList != null && maxPageCount != -1 && pageList.size() > maxPageCount) {
            pageList = pageList.subList(0, maxPageCount);
        }

        return pageList;
    }

    /**
     * Runs the DELETE and every insert directly on the writable database, without a transaction.
     * The caller's ContentValues objects are changed in place, because their "_id" is overwritten.
     * maxPageCount must not be negative for the subList calls to succeed.
     */
    public static void rewritePageTable(List<ContentValues> pageInfoValueList,int maxPageCount){
        if(LOG.ENABLE_DEBUG) {log.error("A140","rewritePageTable begin !");}

        int sz = pageInfoValueList.size();
        List<ContentValues> subList = pageInfoValueList;
        List<ContentValues> cutList = null;

        // Example: 12 pages with maxPageCount 10 gives subList indexes 0..9 and cutList indexes
        // 10..11.
        if(sz > maxPageCount) {
            subList = pageInfoValueList.subList(0, maxPageCount);
            cutList = pageInfoValueList.subList(maxPageCount, sz);
        }

        sz = subList.size();
        for(int i = 0; i < sz; i++){
            ContentValues cv = subList.get(i);
            cv.put("_id",i+1);
        }

        final List<ContentValues> ftSubList = subList;
        final List<ContentValues> ftCutList = cutList;
        DatabaseProvider provider = DatabaseProvider.getInstance();
        final SQLiteDatabase db = provider.getWritableDatabase();

        int len = ftSubList.size();
        // Clears every row, including the fillers and overflow pages from an earlier rewrite,
        // before the table is rebuilt.
        db.execSQL("DELETE FROM table_pageinfos");

        for (int i = 0; i < len; i++) {
            ContentValues cv = ftSubList.get(i);
            cv.put("_id", i + 1);
            db.insert("table_pageinfos", null, cv);
        }

        // pad the table with empty page rows up to 40 entries
        int gap = 40 - len;
        // Example: with 10 kept pages, gap is 30, so filler ids 11..40 are inserted with pageIndex
        // -1 and an empty title.
        if (gap > 0) {
            for (int i = 0; i < gap; i++) {
                ContentValues cv = new ContentValues();
                cv.put("_id",len + i + 1);
                cv.put("pageIndex",-1);
                cv.put("status",0);
                cv.put("pageTitle","");
                db.insert("table_pageinfos", null, cv);
            }
        }


        if (ftCutList != null) {
            sz = ftCutList.size();
            for (int i = 0; i < sz; i++) {
                ContentValues cv = ftCutList.get(i);
                // Overflow pages are placed after the 40 slots; in the 12-versus-10 example, the
                // cut pages get ids 41 and 42.
                cv.put("_id", i + 40 + 1);
                db.insert("table_pageinfos", null, cv);
            }
        }
    }
    public static void dump(){
        // Output is produced only when LOG.ENABLE_DEBUG is set, though the cursor is still read
        // and closed either way.
        if(LOG.ENABLE_DEBUG) {log.error("dump page table begin ###################################################");}
        DatabaseProvider provider = DatabaseProvider.getInstance();

        Cursor c = provider.query("table_pageinfos", null,
                null, null, "_id ASC");

        if (c != null) {
            if (c.moveToFirst()) {
                int Xid = c.getColumnIndex("_id");
                int Xpageindex = c.getColumnIndex("pageIndex");
                int Xstatus = c.getColumnIndex("status");
                int Xtitle = c.getColumnIndex("pageTitle");
                do {
                    long id = c.getLong(Xid);
                    int pageIndex = c.getInt(Xpageindex);
                    int status = c.getInt(Xstatus);
                    String title = c.getString(Xtitle);
                    if(LOG.ENABLE_DEBUG) {log.error("pid ["+pageIndex+"], id ["+id+"], " +
                            "status ["+status+"], name ["+title+"]");}
                } while (c.moveToNext());
            }
            c.close();
        }
        if(LOG.ENABLE_DEBUG) {log.error("dump page table done  ###################################################");}
    }

    /**
     * A null object returns null. A parse error leaves the list holding the entries read before
     * the failure, because the list is created first. The PageInfo id is not set here; only
     * pageIndex, status and title come from the JSON.
     */
    public static List<PageInfo> unpack(JSONObject jonpage){
        List<PageInfo> list = null;
        if(jonpage != null){
            try {
                list = new ArrayList<>();

                JSONArray arr = jonpage.getJSONArray("table_data");
                int length = arr.length();

                for (int i = 0; i < length; i++) {
                    JSONObject jb = arr.getJSONObject(i);
                    int pageIndex = jb.getInt("pageIndex");
                    int status = jb.getInt("status");
                    String title = jb.getString("pageTitle");
                    PageInfo info = new PageInfo();
                    info.pageIndex = pageIndex;
                    info.status = status;
                    info.setPageName(title);
                    list.add(info);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return list;
    }
}
