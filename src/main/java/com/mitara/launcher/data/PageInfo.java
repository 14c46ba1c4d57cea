/*
 * Holds one launcher page's row data and converts between a live Page, ContentValues and copies;
 * pages sort by ascending pageIndex.
 */
package com.mitara.launcher.data;

import android.content.ContentValues;

import com.mitara.launcher.view.Page;

public class PageInfo implements Comparable {

    public int id = -1;
    public int pageIndex;
    private String pageName = "";
    public String data1;
    public String data2;
    public String data3;
    public int status = 0;
    public int pageType = 0;
    public String containment;
    private Page mPage;

    public Page getPage(){
        return mPage;
    }

    public String getPageName() {
        // A null or single-space name reads as empty, and a stored single space is also cleared in
        // the field.
        if (pageName == null) {
            return "";
        }
        if (pageName.equals(" ")) {
            pageName = "";
        }
        return pageName;
    }

    public void setPageName(String pageName) {
        if (pageName == null || pageName.equals(" ")) {
            pageName = "";
        }
        this.pageName = pageName;
    }

    /**
     * A null page changes nothing, including the held Page reference.
     */
    public void generateInfo(Page page) {
        if (page != null) {
            mPage = page;
            pageIndex = page.pageIndex;
            status = page.getPageStatus();
            pageName = page.getTitleForDB();
        }
    }

    /**
     * Only index, title and status are written; id, data1 to data3, pageType and containment are
     * left out.
     */
    public ContentValues toContentValues() {

        ContentValues cv = new ContentValues();
        cv.put("pageIndex", pageIndex);
        cv.put("pageTitle", getPageName());
        cv.put("status", status);

        return cv;
    }

    @Override
    public int compareTo(Object page) {
        // The index difference gives ascending order, for example 2 against 5 returns -3. A null
        // argument returns -1, and a non-PageInfo argument throws ClassCastException.
        int factor = 1;
        if (page == null) {
            return -1;
        }
        PageInfo pi_new = (PageInfo) page;

        return (pageIndex - pi_new.pageIndex) * factor;
    }

    @Override
    public PageInfo clone() {
        // Copies index, name, status and containment only; the copy's id is -1, its Page is null,
        // and the data fields and pageType keep their defaults.
        PageInfo pi = new PageInfo();
        pi.pageIndex = pageIndex;
        pi.pageName = pageName;
        pi.status = status;
        pi.containment = containment;
        return pi;
    }

    @Override
    public String toString() {
        return "index [" + pageIndex + "]" + ", status [" + status + "], name[" + pageName + "]";
    }

}
