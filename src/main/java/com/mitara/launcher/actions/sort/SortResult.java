/*
 * Holds the outcome of a sort as an ordered page list plus a map from each page to its items, and
 * writes each item's position into it when constructed. After construction, every item's pageIndex
 * and cellIndex match its place in those collections. cloneData and clear work on the same
 * collection objects rather than on copies.
 */
package com.mitara.launcher.actions.sort;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.PageInfo;

import java.util.List;
import java.util.Map;

public class SortResult{

    private static final boolean DBG = true;
    private static final LOG log = LOG.getInstance(SortResult.class);

    /**
     * The order of this list sets each item's pageIndex. Every page here needs an entry in
     * itemDataMap, because formatIndex calls size() on the list it looks up.
     */
    private List<PageInfo> pageOrder = null;
    private Map<PageInfo, List<ItemInfo>> itemDataMap = null;

    private SortResult() {
    }

    public SortResult(List<PageInfo> pageOrderList, Map<PageInfo, List<ItemInfo>> itemDataMap){
        this.pageOrder = pageOrderList;
        this.itemDataMap = itemDataMap;
        // Indexes are written before the null and empty checks. formatIndex returns early on null,
        // so the log lines below are the only reaction to missing data.
        formatIndex();
        if (this.pageOrder == null || this.pageOrder.size() == 0){
            log.error("SortResult pageOrder is null");
        }
        if (this.itemDataMap == null || this.itemDataMap.size() == 0){
            log.error("SortResult itemDataMap is null");
        }
    }

    private void setCloneData(List<PageInfo> pageOrderList, Map<PageInfo, List<ItemInfo>> itemDataMap) {
        this.pageOrder = pageOrderList;
        this.itemDataMap = itemDataMap;
    }

    /**
     * The copy holds the same list and map objects, so clear() or edits made through either
     * instance are seen by both.
     */
    public SortResult cloneData() {
        SortResult sr = new SortResult();
        sr.setCloneData(this.pageOrder, itemDataMap);
        return sr;
    }

    /**
     * Example: pages [A, B], with B mapped to [x, y], give x pageIndex 1 and cellIndex 0, and give
     * y pageIndex 1 and cellIndex 1.
     */
    private void formatIndex(){
        if (this.pageOrder == null || this.itemDataMap == null){
            return;
        }
        int pageCount = this.pageOrder.size();
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex ++){
            PageInfo pageInfo = this.pageOrder.get(pageIndex);
            List<ItemInfo> itemList = this.itemDataMap.get(pageInfo);
            int itemCount = itemList.size();
            for (int cellIndex = 0; cellIndex < itemCount; cellIndex ++){
                ItemInfo item = itemList.get(cellIndex);
                item.pageIndex = pageIndex;
                item.cellIndex = cellIndex;
            }
        }
    }

    public List<PageInfo> getPageOrder(){
        return pageOrder;
    }

    public Map<PageInfo, List<ItemInfo>> getDataMap(){
        return itemDataMap;
    }

    public void clear(){
        if (pageOrder != null) pageOrder.clear();
        if (itemDataMap != null) itemDataMap.clear();
    }

    public void debug(){
        if (this.pageOrder == null || this.itemDataMap == null){
            return;
        }
        int pageCount = this.pageOrder.size();
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex ++){
            PageInfo pageInfo = this.pageOrder.get(pageIndex);
            log.error("SortResult page " + pageInfo.toString());
            List<ItemInfo> itemList = this.itemDataMap.get(pageInfo);
            int itemCount = itemList.size();
            for (int cellIndex = 0; cellIndex < itemCount; cellIndex ++){
                ItemInfo item = itemList.get(cellIndex);
                log.error("SortResult item " + item.toSimpleInfo());
            }
        }
    }
}
