/*
 * Runs an animated re-sort of the launcher's icons across its pages. On the GL thread, handleSort
 * and beginSortIcon clone the item map and pass it to DatabaseUpdater. handleEventSortIcon then
 * computes a SortResult with AppSortBuilder and posts a copy back. handleMsgSortAnimBegin waits
 * until both signals, type 1 with data and type 2, have arrived. It then calls updateSortView,
 * which pools the existing cells, adjusts the number of screens and starts building pages one per
 * Event through buildPage and buildNextPage. After the last page, handleMsgForSortAnimEnd(1) pairs
 * with a type-2 end signal to redisplay every cell and finish the animation.
 */
package com.mitara.launcher.actions.sort;

import android.content.ContentValues;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherModel;
import com.mitara.launcher.LauncherTracker;
import com.mitara.launcher.animations.IconSortAnimation;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.PageInfo;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.Page;
import com.mitara.launcher.view.PageView;
import com.mitara.launcher.view.PageWithRenderTarget;
import com.mitara.launcher.view.TitleView;
import com.mitara.smengine.Event;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderTarget;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandleIconSort {
    private static final LOG log = LOG.getInstance(HandleIconSort.class);

    /**
     * Single shared instance: createInstance throws if it is already set, and clear resets it to
     * null.
     */
    private static HandleIconSort myInstance = null;
    /**
     * Used as the sort data when actionType is 100, which skips the database round trip.
     */
    public volatile SortResult bakData = null;
    public int sortType = -1;
    private IconSortAnimation mIconSortAnimation = new IconSortAnimation();

    /**
     * Begin handshake: type 1 sets the DB flag and type 2 sets the GL flag, and updateSortView
     * runs only once both are true.
     */
    private boolean sortDBThreadReadyForBegin = false;
    private boolean sortGLThreadReadyForBegin = false;

    /**
     * End handshake: type 1 marks the page rebuild done and type 2 marks the first animation done.
     */
    private boolean sortFirstAnimDone = false;
    private boolean sortResetPageDataDone = false;
    private SortResult sortResult = null;

    public List<PageInfo> pageStatusList = new ArrayList<PageInfo>();
    public int actionType = -1;
    /**
     * Detached cells that have no ItemInfo; they are reused for empty slots or for non-active
     * items.
     */
    private List<Cell> emptyCells = null;
    /**
     * Detached cells keyed by item id; each entry is removed when buildPage reuses it.
     */
    private Map<Long, Cell> cellMap = null;
    /**
     * Pages keyed by their renumbered index, which buildPage uses to look up its target.
     */
    private Map<Integer, Page> cachedPageMap = null;
    private int buildPageIndex = -1;
    /**
     * Screen count times pages per screen; the build chain stops after index maxPageCountForSort -
     * 1.
     */
    private int maxPageCountForSort = -1;
    /**
     * First-screen pages that keep their cells and are skipped by buildPage.
     */
    private List<Integer> abandonBuildPageIndexes = new ArrayList<Integer>();

    public static HandleIconSort createInstance(int sortType) {
        if (myInstance != null) {
            throw new IllegalArgumentException("HandleIconSort instance err");
        }
        myInstance = new HandleIconSort(sortType);
        return myInstance;
    }
    
    public static HandleIconSort getInstance() {
        return myInstance;
    }
    
    public HandleIconSort(int type) {
        log.error("HandleIconSort created, type [" + type + "]");
        sortType = type;
    }

    /**
     * Called at the start of handleSort, so a stale handshake or a stale result from an earlier
     * run cannot trigger a rebuild.
     */
    public void init() {
        sortDBThreadReadyForBegin = false;
        sortGLThreadReadyForBegin = false;

        sortFirstAnimDone = false;
        sortResetPageDataDone = false;
        pageStatusList.clear();
        if(sortResult != null) {
            sortResult.clear();
        }
        sortResult = null;
    }

    /**
     * After this call getInstance returns null, so any queued Event that looks up the instance
     * would get null.
     */
    public void clear() {
        log.error("HandleIconSort clear !");
        sortType = -1;
        myInstance = null;
        cleanCachedIconSortData();
    }

    /**
     * Both flags are cleared before updateSortView runs, so a later pair of signals starts a fresh
     * rebuild. A type-1 call with null data leaves sortResult unchanged.
     */
    public void handleMsgSortAnimBegin(int type, SortResult data) {
        if (type == 1) {
            sortDBThreadReadyForBegin = true;
            if (data!=null) {
                sortResult = data;
                log.error("handleMsgSortAnimBegin set sortResult !");
            }
        }
        if (type == 2) {
            sortGLThreadReadyForBegin = true;
        }

        if (sortDBThreadReadyForBegin && sortGLThreadReadyForBegin) {
            sortDBThreadReadyForBegin = false;
            sortGLThreadReadyForBegin = false;
            updateSortView();
        }
    }

    public void handleMsgForSortAnimEnd(int type) {
        log.error("A140","MESSAGE_SORT_ANIM_END type = " + type);
        if (type == 1) {
            sortResetPageDataDone = true;
        }
        if (type == 2) {
            sortFirstAnimDone = true;
        }

        // Once both sides are done, every cell on every page is marked for display, and then the
        // finishing animation is prepared.
        if (sortResetPageDataDone && sortFirstAnimDone) {
            sortResetPageDataDone = false;
            sortFirstAnimDone = false;

            MainView mainView = MainView.getInstance();
            PageView pageView = mainView.getPageView();
            List<Page> pages = pageView.getPageList();
            for (Page page : pages) {
                log.error("DEBUG","set display for page index "+page.pageIndex);
                List<Cell> cells = page.getAllPageCell();
                for (Cell cell : cells) {
                    cell.setNeedDisplay();
                }
            }
            log.error("A140","prepareFinishIconSort !");
            prepareFinishIconSort();
        }
    }

    /**
     * Values 1 to 4 map to tracker event names. Any other value, such as 100, skips tracking but
     * still reaches beginSortIcon.
     */
    public void handleSort() {
        init();

        String eventType = null;
        if (actionType == 1) {
            eventType = "event_sort_by_color";
        } else if (actionType == 2) {
            eventType = "event_sort_by_time";
        } else if (actionType == 3) {
            eventType = "event_sort_by_usage";
        } else if (actionType == 4) {
            eventType = "event_sort_by_category";
        }
        
        if (eventType != null) {
            LauncherTracker.getInstance().onEventClickSort(eventType);
        }

        beginSortIcon();
    }

    public void prepareGenerateSpecialCubeForIconSort() {
        mIconSortAnimation.prepareGenerateSpecialCubeForIconSort();
    }

    public void prepareFinishIconSort() {
        mIconSortAnimation.prepareFinishIconSort();
    }
    /**
     * Must run on the GL thread. Cases 1 to 4 go through the database path, case 100 reuses
     * bakData directly, and any other value does nothing.
     */
    public void beginSortIcon() {
        Launcher.getInstance().verifyThread(Launcher.RUNNING_ENV.GL);

        MainView mainView = MainView.getInstance();
        mainView.getDockView();

        switch (actionType) {
            case 1:
            case 2:
            case 3:
            case 4:
                Map<Long, ItemInfo> dataMap = LauncherModel.cloneItemMapForIconSort();
                prepareGenerateSpecialCubeForIconSort();

                // The order sortType, mode, map is fixed, because handleEventSortIcon reads the
                // params back by index 0, 1 and 2.
                ArrayList params = new ArrayList();
                log.error("A140","sort type = " + sortType + ", mode = " + Constants.MULTI_PAGE_MODE);
                params.add(sortType);
                params.add(Constants.MULTI_PAGE_MODE);
                params.add(dataMap);
                DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_SORT_ICON, null, params);
                break;
            case 100:
                HandleIconSort sortAction = HandleIconSort.getInstance();
                // Supplies the type-1 signal at once with the backed-up data; updateSortView still
                // waits for the type-2 signal.
                sortAction.handleMsgSortAnimBegin(1, sortAction.bakData);
                prepareGenerateSpecialCubeForIconSort();
                break;
        }
    }

    /**
     * Parses the params by position. A failed cast or a missing element is caught and leaves its
     * value at -1 or null, which makes the method return early. For example, a two-element list
     * throws at get(2), so itemMap stays null and nothing is sorted.
     */
    public static void handleEventSortIcon(List<ContentValues> contentValueList, List params) {
        int sortType = -1;
        int multiMode = -1;

        Map<Long, ItemInfo> itemMap = null;
        try {
            sortType = (Integer) (params.get(0));
            multiMode = (Integer) (params.get(1));
            itemMap = (Map<Long, ItemInfo>) (params.get(2));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sortType == -1) {
            log.error("DEBUG","error sort type !");
            return;
        }
        if (multiMode == -1) {
            log.error("DEBUG","error multi mode !");
            return;
        }
        if (itemMap == null) {
            log.error("DEBUG","error itemMap is null !");
            return;
        }

        List<Long> ids = new ArrayList<Long>(itemMap.keySet());
        List<ItemInfo> dockItems = new ArrayList<ItemInfo>();
        for (Long id : ids) {
            ItemInfo item = itemMap.get(id);
            if (item != null && item.isDockItem()) {
                dockItems.add(item);
            }
        }

        // The sort runs here, and a copy made by cloneData is handed to the instance inside the
        // Event, which looks the instance up only when it runs.
        final SortResult sortResult = AppSortBuilder.sort(sortType, itemMap, multiMode);
        
        new Event(100) {
            @Override
            public void run() {
                HandleIconSort sortAction = HandleIconSort.getInstance();
                sortAction.handleMsgSortAnimBegin(1, sortResult.cloneData());
            }
        }.send(0.0f);

        log.error("A140","db data sort begin");
    }

    /**
     * Drops all page-build state. Pooled cells that were never reused are cleared (empty ones with
     * false, item ones with true) before their collections are released.
     */
    private void cleanCachedIconSortData() {
        abandonBuildPageIndexes.clear();
        buildPageIndex = -1;
        maxPageCountForSort = -1;
        if (emptyCells!=null) {
            for (Cell cell : emptyCells) {
                cell.clear(false);
            }
            emptyCells.clear();
            emptyCells = null;
        }

        if (cellMap != null) {
            List<Long> keys = new ArrayList<Long>(cellMap.keySet());
            for (Long key : keys) {
                Cell cell = cellMap.get(key);
                if (cell!=null) {
                    cell.clear(true);
                }
            }
            cellMap.clear();
            cellMap = null;
        }
        if (cachedPageMap!=null) {
            cachedPageMap.clear();
            cachedPageMap = null;
        }
    }

    /**
     * A positive id removes and returns that item's pooled cell, or null if it has none. An id of
     * zero or less takes the first empty cell. Both return null when the pool is null or empty.
     */
    private Cell getCachedCell(long id) {
        if (id > 0) {
            if (cellMap != null && cellMap.size() > 0) {
                return cellMap.remove(id);
            }
        } else {
            if (emptyCells != null && emptyCells.size() > 0) {
                return emptyCells.remove(0);
            }
        }
        return null;
    }

    public void updateSortView() {
        log.error("DEBUG","updateSortView begin !");
        // The page order is trimmed to the single-page-mode maximum, so surplus pages are never
        // built.
        int maxPageCount = MainView.getMaxPageCount(Constants.SINGLE_PAGE_MODE);
        List<PageInfo> pageOrder = sortResult.getPageOrder();
        if (pageOrder.size()>maxPageCount) {
            pageOrder = pageOrder.subList(0, maxPageCount);
        }

        cleanCachedIconSortData();
        emptyCells = new ArrayList<Cell>();
        cellMap = new HashMap<Long, Cell>();
        cachedPageMap = new HashMap<Integer, Page>();

        MainView mainView = MainView.getInstance();
        PageView pageView = mainView.getPageView();
        List<Page> pages = pageView.getPageList();

        // Pages per screen is the multi-mode cell count divided by the single-mode count. For
        // example, 36 and 9 give 4 pages per screen, so 10 sorted pages need 3 screens and
        // maxPageCountForSort becomes 12.
        int pageSize = pageOrder.size();
        int m = Constants.cellCount(Constants.MULTI_PAGE_MODE);
        int s = Constants.cellCount(Constants.SINGLE_PAGE_MODE);
        int pageCountInScreen = m / s;
        int screenCount = pageSize/pageCountInScreen;
        if (pageSize % pageCountInScreen!=0) {
            screenCount++;
        }
        maxPageCountForSort = screenCount * pageCountInScreen;

        // Adds empty screens until the screen count is reached; surplus screens are removed only
        // after their cells are pooled.
        int screenCountAlreadyExist = pages.size()/pageCountInScreen;
        if (screenCount > screenCountAlreadyExist) {
            int count = screenCount - screenCountAlreadyExist;
            for (int i=0; i< count; ++i) {
                pageView.createEmptyScreenByMode(Constants.MULTI_PAGE_MODE);
            }
        }

       if (actionType == 100) {
           log.error("updateSortView isRevert true");
       }

       pages = pageView.getPageList();
       for(int i=0;i< pages.size();++i) {
           Page page = pages.get(i);
           // A first-screen page that has a non-zero status, or is page 0, keeps its cells and is
           // abandoned. Every other page's cells are detached and pooled, by item id or as empty
           // cells.
           if (page.pageIndex < pageCountInScreen && (page.getPageStatus() != 0 || page.pageIndex==0)) {
               abandonBuildPageIndexes.add(page.pageIndex);
               log.error("DEBUG","abandon collect cell for invisible page at index ["+page.pageIndex+"]");
            } else {
               List<Cell> cells = page.getAllPageCell();
               if (cells!=null && cells.size()>0) {
                   for (Cell cell : cells) {
                       cell.removeFromParent();
                       if (cell.getActiveIconView()!=null && page.getPageStatus() == 0) {
                           cell.setShowCellIntoPageEditModeAnimationCover(false);
                       }
                       if (cell.getItemInfo() != null) {
                           cellMap.put(cell.getItemInfo().id, cell);
                       } else {
                           emptyCells.add(cell);
                       }
                   }
               }
           }
       }

        // Removes screens from the end. For example, with 5 existing screens and 3 needed, screens
        // 4 and then 3 are removed.
        if (screenCount < screenCountAlreadyExist) {
            for (int i = screenCountAlreadyExist; i > screenCount; i--) {
                pageView.removeScreen(i-1, false);
            }
        }

        // Renumbers the pages in list order. Pages beyond the first screen get their content
        // initialised and their status reset to 0 without the usual animation, and the eye state
        // is cleared where the status was 1.
        pages = pageView.getPageList();
        for(int i=0;i< pages.size();++i) {
            Page page = pages.get(i);
            page.pageIndex = i;
            if (i >= pageCountInScreen) {
                page.initPageContent();
                int status = page.getPageStatus();
                if (status != 0) {
                    page.setPageStatusWithAnim(0, false, false, true);
                }
                TitleView titleView = page.getTitleView();
                if (status==1) {
                    titleView.setEyeState(false,true);
                }
            }
            cachedPageMap.put(page.pageIndex, page);
        }

        // Only the first page is built here; each later page is chained through buildNextPage.
        buildPageIndex = 0;
        buildPage(buildPageIndex);
    }

    /**
     * Indexes past the end of the page order have no items, so that page is filled with empty
     * cells and gets an empty title. A missing page throws, and an abandoned page is skipped
     * without breaking the chain.
     */
    private void buildPage(int pageIndex) {
        log.error("DEBUG","buildPage ["+pageIndex+"]");
        PageInfo pageInfo = null;
        List<ItemInfo> items = null;
        if (pageIndex < sortResult.getPageOrder().size()) {
            pageInfo = sortResult.getPageOrder().get(pageIndex);
            items = sortResult.getDataMap().get(pageInfo);
        }

        Page page = cachedPageMap.get(pageIndex);

        if (page==null) {
            throw new IllegalArgumentException("can't find page by page index "+pageIndex+", total page count " +maxPageCountForSort);
        }

        if (abandonBuildPageIndexes.contains(pageIndex)) {
            log.error("DEBUG","buildPage abandonBuildPageIndexes "+pageIndex);
            buildNextPage(pageIndex);
        } else {
            int cellCount = Constants.cellCount(Constants.SINGLE_PAGE_MODE);
            PageWithRenderTarget pwrt = (PageWithRenderTarget) page;
            RenderTarget rt = pwrt.getPageRenderTargetForPageWithRT();
            String rtName = null;
            if (rt!=null) {
                rtName = rt.getName();
            }
            for (int i = 0; i < cellCount; i++) {
                Cell cell = null;
                int cIndex = i;
                boolean useCachedCell = false;
                final Vector2f row_col = Page.createRowAndColIndexFromIndex(cIndex);
                int row = (int)row_col.x;
                int col = (int)row_col.y;

                // A cell is picked in this order: the pooled cell for the item's id; a newly
                // created active-icon cell; or a pooled or new empty cell filled with the item's
                // info.
                if (items != null && items.size()>0 && i < items.size()) {
                    ItemInfo item = items.get(i);
                    long id = item.id;
                    int pIndex = item.pageIndex;

                    cell = getCachedCell(id);
                    if (cell == null) {
                        ItemInfo itemInfo = LauncherModel.getItemInfo(id);
                        if (itemInfo.isActiveIcon()) {
                            String name = itemInfo.packageName + "_fore";
                            cell = new Cell(name, false, -1, -1, 0, itemInfo, Constants.mode(Constants.SINGLE_PAGE_MODE));
                            cell.setItemInfo(itemInfo);
                            cell.setRenderTarget(rt);
                            cell.setRenderTargetName(rtName);
                            cell.setCamera(World.getInstance().getCameraManager().getCamera("cellCamera"));

                            cell.setDrawBatch(true);
                            cell.create();

                        } else {
                            cell = getCachedCell(-1);
                            if (cell == null) {
                                cell = page.createEmptyCellWithoutParent(row, col, rt, rtName);
                                log.error("##### create new Emptye cell");
                            } else {
                                useCachedCell = true;
                            }
                            cell.setItemInfo(itemInfo);
                            cell.updateForegroundRect(true);
                            cell.createAppNameRect();
                            if (itemInfo.messagesNumber > 0) {
                                cell.updateFlagMessageNumber(itemInfo.messagesNumber);
                            }
                        }
                    } else {
                        useCachedCell = true;
                    }


                    // Writes the sorted page index and this slot's index back into the cell's item
                    // info.
                    cell.getItemInfo().pageIndex  = pIndex;
                    cell.getItemInfo().cellIndex = cIndex;
                }

                // Slots beyond the page's items get a pooled empty cell, or a newly created one.
                if (cell==null) {
                    cell = getCachedCell(-1);
                    if (cell!=null) {
                        useCachedCell = true;
                    } else {
                        cell = page.createEmptyCellWithoutParent(row, col, rt, rtName);
                    }
                }

                // A reused or unattached cell is moved to this slot, and its background image is
                // replaced only when its row or column changed.
                if (useCachedCell || cell.getParent()==null) {
                    boolean needUpdateBackground = false;
                    if (row!=-1 && col !=-1) {
                        if (row != cell.getRowIndex()) {
                            needUpdateBackground = true;
                        }
                        if (col!=cell.getColIndex()) {
                            needUpdateBackground = true;
                        }
                    }

                    cell.setRowCol(row,col);
                    cell.setOriginRowIndex(row);
                    cell.setOriginColIndex(col);
                    cell.setRenderTarget(rt);
                    cell.setRenderTargetName(rtName);

                    page.addChild(cell);

                    Vector3f result = Constants.pageCellCenterPoints[cIndex];
                    cell.setTranslate(result.x,result.y,result.z);

                    if (needUpdateBackground) {
                        String bgImageName = Page.getBackgroundImageName(row, col);
                        cell.setBackgroundImageName(bgImageName);
                        cell.setNeedDisplay();
                    }
                }

                if (cell.getActiveIconView()!=null) {
                    MainView mainView = MainView.getInstance();
                    PageView pageView = mainView.getPageView();

                    ArrayList<Page> pagesInWindow = pageView.getAllPagesInWindow();
                    // An active-icon cell on a page outside the current window gets its edit-mode
                    // cover shown.
                    if (!pagesInWindow.contains(page)){
                        cell.showCellIntoPageEditModeAnimationCover(null, -1.0f);
                        cell.setShowCellIntoPageEditModeAnimationCover(true);
                    }
                }

                if (page.isPageContentInited()) {
                    cell.setDrawBatch(page.isDrawWithBatch());
                    cell.setCamera(World.getInstance().getCameraManager().getCamera("cellCamera"));
                    cell.setRenderTarget(rt);
                    cell.setRenderTargetName(rtName);

                    cell.create();
                }

                if (Constants.sIsGaussianTheme) {
                    boolean invisible;
                    // Under the Gaussian theme, cell backgrounds on pages with status 1 are dimmed
                    // to 0.1, and all others are set to full white.
                    if (page != null && page.getPageStatus() == 1) {
                        invisible = true;
                    } else {
                        invisible = false;
                    }
                    RectNode back = cell.getBackgroundRect();
                    if (back!=null) {
                        if (invisible) {
                            back.setColor(0.1f, 0.1f, 0.1f, 0.1f);
                        } else {
                            back.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                        }
                    }
                }

                cell.disableDisplayUpdate();

                // Every slot must end up attached to the page, otherwise the build stops with an
                // exception.
                if (cell.getParent()==null) {
                    throw new IllegalArgumentException("cell don't have parent !");
                }
            }

            page.initPageContent();
            // Pages per screen is 4, or 9 when MULTI_PAGE_MODE is 3. The sorted page status is
            // reapplied only to pages beyond the first screen.
            int pageCountInScreen = 4;
            if(3 == Constants.MULTI_PAGE_MODE){
                pageCountInScreen = 9;
            }
            TitleView titleView = page.getTitleView();
            if (pageIndex >= pageCountInScreen && pageInfo!=null) {
                int status = pageInfo.status;
                if (status != 0) {
                    page.setPageStatusWithAnim(status, false, false, false);
                    if (status == 1) {
                        titleView.setEyeState(true,true);
                    }
                }
            }
            String name = "";
            if (pageInfo!=null) {
                name =pageInfo.getPageName();
            }
            titleView.setText(name);

            page.updateTitle();
            page.updateGeometricState();
            page.updateWorldBoundingVolume();

            buildNextPage(pageIndex);
        }
    }

    /**
     * Schedules the next page through an Event. For example, with maxPageCountForSort at 12, pages
     * 0 to 11 are built, and the next call releases the result and the caches and sends the type-1
     * end signal.
     */
    private void buildNextPage(final int pageIndex) {
        new Event(100) {
            @Override
            public void run() {
                buildPageIndex = pageIndex + 1;
                if (buildPageIndex<=(maxPageCountForSort - 1)) {
                    buildPage(buildPageIndex);
                } else {
                    if (sortResult!=null) {
                        log.error("DEBUG","clean sortResult");
                        sortResult.clear();
                        sortResult = null;
                    }

                    cachedPageMap.clear();
                    cleanCachedIconSortData();
                    handleMsgForSortAnimEnd(1);
                }
            }
        }.send(0.0f);
    }

    /**
     * Refreshes the cell content of the pages in the screens before, at and after the current one,
     * clamped to the valid range. For example, screen 2 with 4 pages per screen covers pages 4 to
     * 11.
     */
    private void updateCameraForPages() {
        PageView pageView = MainView.getInstance().getPageView();

        int screenIndex = pageView.getScreenIndex();
        int pageCountInScreen = 4;
        if(3 == Constants.MULTI_PAGE_MODE){
            pageCountInScreen = 9;
        }
        int start = (screenIndex - 1) * pageCountInScreen;
        if (start<0) {
            start = 0;
        }
        int end = (screenIndex + 2) * pageCountInScreen;
        if (end > pageView.getAllPages().size()) {
            end = pageView.getAllPages().size();
        }
        for (int i = start; i < end; i++){
            Page p = pageView.getPageByIndex(i);
            if (p.isPageContentInited()) {
                PageWithRenderTarget pwrt = (PageWithRenderTarget) p;
                pwrt.updateCellContent();
            }
        }
    }

}
