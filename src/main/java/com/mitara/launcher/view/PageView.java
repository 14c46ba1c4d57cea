/*
 * Manages the launcher's horizontally scrolling pages as a scene-graph node, along with the cells
 * inside them, the empty screens around them and the animations that move them. Pages are children
 * of a translate node nested in a scale node under this view, so scrolling only changes the
 * translate node's x and one screen equals getSpan() of travel. Pages are ordered in mPageList and
 * grouped into screens of 1, 4 or 9 pages according to Constants.sPageMode. Hidden pages move to
 * mInvisiblePageList, and pageObjectNameList keeps the combined order for merging them back.
 * Scroll state fields are refreshed by caculateScrollStatus before scrollTo, endScroll and
 * setPageTo move anything, while StatusManager flags and the dot view are updated alongside the
 * sink and slide animations.
 */
package com.mitara.launcher.view;

import android.content.ContentValues;
import android.widget.Toast;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherModel;
import com.mitara.launcher.ResIds;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.actions.sort.SortResult;
import com.mitara.launcher.animations.PageAnimation;
import com.mitara.launcher.animations.PageViewAnimation;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.PageInfo;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.BoundingVolume;
import com.mitara.smengine.Event;
import com.mitara.smengine.Notification;
import com.mitara.smengine.NotificationManager;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.TouchEvent;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Transform;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.util.GeomUtil;
import com.mitara.smengine.util.TempVars;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Acts as a NotificationManager observer for title long-press, title release and multi-select
 * release, and routes touches to the multi-select node, the switch-page node or its own handler
 * through dispatchTouchEvent.
 */
public class PageView extends SceneNode implements NotificationManager.Observer {

    /**
     * Debug logging below is guarded by LOG.ENABLE_DEBUG, so most log lines cost nothing when it
     * is off.
     */
    private static final LOG log = LOG.getInstance(PageView.class);

    public static final float PAGE_SLIDE_DURATION = 0.5f;
    /**
     * Target scale used by sinkPageAndShowDotView by default, and given to pages created by
     * createEmptyPages while single-page mode is sunk (status flag 1 set), so new pages match the
     * pages already shrunk.
     */
    public static final float mPageScale = 0.99f;

    /**
     * Ordered visible pages. Position in this list divided by getPageFactor() gives a page's
     * screen index, and almost every lookup, layout and hit test walks this list only.
     */
    protected ArrayList<Page> mPageList = new ArrayList<Page>();
    /**
     * Pages taken out of mPageList by addToInvisiblePageList. They still count in getPageCount and
     * appear in getAllPages, and mergeInvisiblePageToPageList puts them back in the order of
     * pageObjectNameList.
     */
    protected ArrayList<Page> mInvisiblePageList = new ArrayList<Page>();
    /**
     * Child of this view that holds mPageParentForTranslate. switchPageMode resets its scale to 1
     * before a mode switch.
     */
    protected SceneNode mPageParentForScale;
    /**
     * Parent of every visible page. Scrolling, setPageTo and resetPagesTranslate move only this
     * node's x, and it is the only view getAllViewCanBeTouched reports.
     */
    protected PageParentForTranslate mPageParentForTranslate;
    protected Page displayPageInSingleMode;
    /**
     * The selected cell returned by getSelectedCell; getPageCellById checks it before searching
     * any page.
     */
    protected Cell mCurrentPageCell;
    /**
     * One tween reused by every scrollTo call; it is reset and retargeted at the translate node
     * rather than rebuilt each time.
     */
    protected SceneNodeTweenAnimation mSlideAnimation;
    /**
     * Timeline reused by sinkPageAndShowDotView and unsinkPageAndhideDotView; it is only filled in
     * single-page mode.
     */
    protected AnimationTimeLine mPageSinkAnimation;
    /**
     * Timeline for the short bounce played by the sliding-dock methods; each completion listener
     * sets it back to null.
     */
    protected AnimationTimeLine mSlidingDockAnimation;
    protected PageViewAnimation mPageViewAnimation;
    /**
     * Page.toString() values in the order pages should have. getAllPages and
     * mergeInvisiblePageToPageList use it to rebuild a combined order; it is filled by
     * createPageObjectNameList or createPageNameMap.
     */
    protected List<String> pageObjectNameList = new ArrayList<String>();
    protected Page mWaitingToLockPage;
    protected Page mConfirmPasswordPage;
    /**
     * World x of pages within a group; getLastPageWorldLocationInGroup reads entry 3 or 8, so it
     * must hold at least 4 or 9 entries in the multi-page modes.
     */
    public ArrayList<Vector3f> mPageWorldLocation = new ArrayList<Vector3f>();
    /**
     * Set by sinkPageAndShowDotView and cleared only when unsinking finishes;
     * unsinkPageAndhideDotView does nothing while it is false.
     */
    protected boolean mIsPageSinked = false;
    /**
     * When true, dispatchTouchEvent sends every touch to mMultiSelectNode; the "multiSelectCellUp"
     * notification clears it.
     */
    public boolean mIsInMultiSelectMode = false;
    public MultiSelectNode mMultiSelectNode = new MultiSelectNode("multi_select_node");
    /**
     * Set by the "titleViewLongPress" notification and cleared by "titleViewUp"; while set,
     * touches go to mSwitchPageNode and the long-pressed page is laid out relative to its
     * predecessor.
     */
    public boolean mIsInPageSwitchMode = false;
    public SwitchPageNode mSwitchPageNode = new SwitchPageNode("switch_page_node");
    public boolean mIsInFloatPageMode = false;
    /**
     * Last scroll progress reported through updateScrollAnimationProgress; -1 means none, and
     * getScreenIndex only falls back to it when the position rounds to screen 0 in single-page
     * mode.
     */
    protected float mScrollAnimationProgressForGetScreenIndex = -1.0f;
    public ArrayList<Vector3f> mFirstPageAllCellWorldPos = new ArrayList<Vector3f>();
    /**
     * Starts from Constants.SHOW_APP_NAME and is pushed to every visible and invisible page by
     * resetEnableShowAppName.
     */
    protected boolean mSettingEnableShowAppName = true;
    /**
     * Default listener for scrollTo; it is also chained after a caller's listener so unsinking and
     * collision checks still run.
     */
    protected MySlideAnimationListener mMySlideAnimationLisenter = new MySlideAnimationListener();
    protected AnimationController mAnimationController;
    /**
     * Filled lazily by getNotificationManager from the current NotificationManager.
     */
    protected NotificationManager mNotificationManager;

    /**
     * Works on the PageView that MainView returns, not necessarily this instance. It clears
     * render-target free indexes and animation info, then refreshes titles and covers unless
     * status flag 32 or 16 is set.
     */
    public void cleanPageViewWhenCellOnUpNoDelay() {
        MainView.getInstance().getPageView().resetPageFreeTextureIndexList();
        MainView.getInstance().getPageView().getAnimationController().resetPageViewAnimationInfo();

        if (!StatusManager.getInstance().getLauncherStatus(32)
                && !StatusManager.getInstance().getLauncherStatus(16)) {
            MainView.getInstance().getPageView().updatePageTitleAndCover();
        }
    }

    /**
     * Construction order matters: the observers are registered first, the multi-select and
     * switch-page nodes become children before the page parents, and the translate node is nested
     * inside the scale node so scaling and scrolling compose.
     */
    public PageView(String id) {
        super(id);
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "PageView create !!!");
        }
        mAnimationController = new AnimationController(this);

        // setObserver removes the earlier registrations for each notification name before adding
        // this view and its controller.
        setObserver(this, mAnimationController);

        // Cover clicks are delivered to MainView, not to this view.
        NotificationManager.getCurrentNotificationManager().addObserver("CoverPageClicked", MainView.getInstance());

        addChild(mMultiSelectNode);
        mMultiSelectNode.updateGeometricState();
        mMultiSelectNode.setPageView(this);

        addChild(mSwitchPageNode);
        mSwitchPageNode.updateGeometricState();
        mSwitchPageNode.setPageView(this);

        mPageViewAnimation = new PageViewAnimation(this);
        // Page center tables used by getPageCenterList4 and getPageCenterList9 come from this
        // animation object, so it must exist before any multi-page layout.
        mPageViewAnimation.initPageLocation();

        mPageParentForScale = new SceneNode("pageParentForScale");
        addChild(mPageParentForScale);
        this.updateGeometricState();

        mPageParentForTranslate = new PageParentForTranslate("pageParentForTranslate");
        mPageParentForScale.addChild(mPageParentForTranslate);

        mPageParentForScale.updateGeometricState();
        // Both page parents are marked to always collide, so collision tests reach the pages below
        // them whatever their own bounds are.
        mPageParentForScale.setCollideAlways(true);
        mPageParentForTranslate.updateGeometricState();
        mPageParentForTranslate.setCollideAlways(true);

        mSettingEnableShowAppName = Constants.SHOW_APP_NAME;

        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "INIT STATUS FOR PAGEVIEW ================");
            log.info("DEBUG", "Constants.SHOW_APP_NAME = " + Constants.SHOW_APP_NAME);
            log.info("DEBUG", "STATUS INIT DONE ========================");
        }
    }

    public Page getWaitingToLockPage() {
        return mWaitingToLockPage;
    }

    public void setWaitingToLockPage(Page mWaitingToLockPage) {
        this.mWaitingToLockPage = mWaitingToLockPage;
    }

    public PageViewAnimation getPageViewAnimation() {
        return mPageViewAnimation;
    }

    public Page getConfirmPasswordPage() {
        return mConfirmPasswordPage;
    }

    public void setConfirmPasswordPage(Page mConfirmPasswordPage) {
        this.mConfirmPasswordPage = mConfirmPasswordPage;
    }

    public SceneNode getPageParentForTranslate() {
        return mPageParentForTranslate;
    }

    public boolean isPageSinked() {
        return mIsPageSinked;
    }

    /**
     * Jumps without animation. caculateScrollStatus refreshes mMaxTranX and the span, and the
     * computed delta lands the translate node at -span × screenIndex; for example, a span of 720
     * and screen 2 put x at -1440 wherever it was before.
     */
    public void setPageTo(int screenIndex) {
        caculateScrollStatus();
        float needMoveX = getNeedMoveXForParent(screenIndex);
        Vector3f v = mPageParentForTranslate.getLocation();
        mPageParentForTranslate.setTranslate(v.getX() + needMoveX, v.getY(), v.getZ());
    }

    /**
     * Numbers pages in getAllPages order, which interleaves invisible pages by pageObjectNameList,
     * so pageIndex is a page's position in the combined order and may differ from its position in
     * mPageList.
     */
    public void updatePageIndex() {
        ArrayList<Page> pages = getAllPages();
        int size = pages.size();
        for (int i = 0; i < size; ++i) {
            Page page = pages.get(i);
            page.pageIndex = i;
            if (page.getTitleView() != null) {
                // A title's gaussian mesh name is derived from the page index, so it is renamed
                // whenever the index changes.
                page.getTitleView().updateGaussianMeshName();
            }
        }
    }

    /**
     * Page indexes are renumbered first because each page then copies its index into its cells.
     */
    public void updateCellInfo() {
        updatePageIndex();
        ArrayList<Page> pages = getAllPages();
        int size = pages.size();
        for (int i = 0; i < size; i++) {
            Page p = pages.get(i);
            p.updatePageIndexInCell();
        }
    }

    /**
     * Snapshots the current visible order as names; invisible pages are not listed, so a later
     * merge keeps them only if their name was already present.
     */
    public void createPageObjectNameList() {
        if (mPageList != null) {
            pageObjectNameList.clear();
            int pageCount = mPageList.size();
            for (int i = 0; i < pageCount; i++) {
                Page p = mPageList.get(i);
                pageObjectNameList.add(p.toString());
                if (LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "createPageObjectNameList index [" + p.pageIndex + "]"
                            + ", pageName [" + p.getTitleForDB() + "]"
                            + ", name [" + p + "]");
                }
            }
        }
    }

    /**
     * Counts invisible pages too and uses a strict comparison, unlike addCellToPage, which treats
     * reaching the maximum as full.
     */
    public boolean isOverPageCountLimited() {
        int pageCount = getPageCount();
        return pageCount > MainView.getMaxPageCount(Constants.sPageMode);
    }

    /**
     * Returns true if no page that is not read only is visible.
     */
    public boolean isAllPageIsInvisible() {
        // Starts true, so an empty list or one holding only read-only pages counts as all
        // invisible.
        boolean isAll = true;
        for (Page p : mPageList) {
            if (!p.readOnlyPage) {
                if (p.isVisiblePage()) {
                    isAll = false;
                    break;
                }
            }
        }
        return isAll;
    }

    /**
     * Creates a page with empty content and adds it to the page list.
     */
    public Page createEmptyPage(boolean isReadOnly) {
        if (LOG.ENABLE_DEBUG) {
            log.info("DEBUG", "all page is invisible, create a empty page, isReadOnly status [" + isReadOnly + "]");
        }
        ArrayList<ItemInfo> appInfos = new ArrayList<ItemInfo>();
        // The index counts invisible pages as well, so the new page is numbered after every page,
        // not only the visible ones.
        int index = getPageCount();
        PageInfo pageInfo = new PageInfo();
        Page page = createPage(appInfos, index, "", pageInfo);
        page.readOnlyPage = isReadOnly;
        if (LOG.ENABLE_DEBUG) {
            log.info("A140", "createEmptyPage set readOnlyPage = " + isReadOnly);
        }
        // The page is attached under the translate node and appended to the visible list.
        addPage(page);
        return page;
    }

    /**
     * Returns null when appInfos is null. Page type 1 builds a WidgetPage; otherwise batch mode
     * picks a render-target page whose node name carries the index, and the other path gives every
     * page the same node name "page".
     */
    public Page createPage(ArrayList<ItemInfo> appInfos, int pageIndex, String titleName, PageInfo pageInfo) {
        Page page = null;
        if (appInfos == null) {
            return page;
        }

        boolean mIsBatchMode = MainView.getInstance().mIsBatchMode;

        if (pageInfo.pageType == 1) {
            page = new WidgetPage("page" + pageIndex, appInfos, titleName);
        } else {
            if (mIsBatchMode) {
                page = new PageWithRenderTarget("page"
                        + pageIndex, appInfos, titleName);
            } else {
                page = new PageNoRenderTarget("page",
                        appInfos, titleName);
            }
        }
        page.pageIndex = pageIndex;
        return page;
    }

    /**
     * Loads the page's items from LauncherModel. A list longer than the single-page cell limit is
     * only logged, and the page is still built with every item.
     */
    public Page createPage(int pageIndex, String titleName, PageInfo pageInfo) {
        if (LOG.ENABLE_DEBUG) {
            log.info("createPage by page index : " + pageIndex);
        }
        ArrayList<ItemInfo> apps = LauncherModel.getAppInfos(pageIndex);
        boolean verify = true;
        if (verify && apps != null && apps.size() > 0) {
            int max = Constants.getCellNumByMode(Constants.SINGLE_PAGE_MODE);
            if (apps.size() > max) {
                String error = "createPage error, page index [" + pageIndex + "], max cell count [" + max + "], cell list size [" + apps.size() + "]";
                log.error("DEBUG", error);
            }
        }
        Page page = createPage(apps, pageIndex, titleName, pageInfo);
        return page;
    }

    public void cleanInvisiblePageList() {
        mInvisiblePageList.clear();
    }

    public ArrayList<Page> getInvisiblePageList() {
        return mInvisiblePageList;
    }

    public void createPageNameMap(List<String> pageNameList) {
        pageObjectNameList.clear();
        if (pageNameList != null) {
            pageObjectNameList.addAll(pageNameList);
        }
    }

    /**
     * Moves pages from the visible list to the invisible list without duplicates. Only list
     * membership changes here; the pages are not detached from the translate node.
     */
    public void addToInvisiblePageList(ArrayList<Page> plist) {
        if (plist != null) {
            for (Page page : plist) {
                if (!mInvisiblePageList.contains(page)) {
                    mInvisiblePageList.add(page);
                }
                if (mPageList.contains(page)) {
                    mPageList.remove(page);
                }
            }
        }
    }

    public ArrayList<Page> getAllInvisiblePageList() {
        return mInvisiblePageList;
    }

    /**
     * Rebuilds mPageList from both lists in pageObjectNameList order: each name takes the visible
     * page first, otherwise the invisible one, which is then re-attached under the translate node.
     * For example, names [A,B,C], visible [A,C,D] and invisible [B] give [A,B,C,D].
     */
    public void mergeInvisiblePageToPageList() {
        if (mInvisiblePageList == null || (mInvisiblePageList.size() == 0)) {
            return;
        }
        if (LOG.ENABLE_DEBUG) {
            log.info("mergeInvisiblePageToPageList total page count [" + (mPageList.size() + mInvisiblePageList.size()) + "]");
        }
        // Pages are keyed by toString(), so two pages with equal strings collapse to one map
        // entry.
        HashMap<String, Page> pageListMap = new HashMap<String, Page>();
        ArrayList<String> visiblePageNameList = new ArrayList<String>();
        for (Page page : mPageList) {
            if (page != null) {
                pageListMap.put(page.toString(), page);
                visiblePageNameList.add(page.toString());
            }
        }
        mPageList.clear();
        HashMap<String, Page> invisiblePageMap = new HashMap<String, Page>();
        for (Page page : mInvisiblePageList) {
            if (page != null) {
                invisiblePageMap.put(page.toString(), page);
            }
        }

        // Names with no matching page in either map are skipped without effect.
        for (String objName : pageObjectNameList) {
            if (objName != null) {
                Page page = pageListMap.get(objName);
                if (page == null) {
                    page = invisiblePageMap.get(objName);
                    if (page != null) {
                        mPageParentForTranslate.addChild(page);
                    }
                }
                if (page != null) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("merge page index [" + page.pageIndex + "],"
                                + " title [" + page.getTitleForDB() + "]");
                    }
                    mPageList.add(page);
                }
                // Removing the name from all three collections means a name listed twice cannot
                // add the same page twice.
                pageListMap.remove(objName);
                invisiblePageMap.remove(objName);
                visiblePageNameList.remove(objName);
            }
        }
        // Visible pages whose names were never listed keep their relative order at the end.
        if (visiblePageNameList.size() > 0) {
            if (LOG.ENABLE_DEBUG) {
                log.info("pageListMap size still larger than 0 !");
            }
            for (String objName : visiblePageNameList) {
                Page page = pageListMap.get(objName);
                if (page != null) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("merge page index [" + page.pageIndex + "],"
                                + " title [" + page.getTitleForDB() + "]");
                    }
                    mPageList.add(page);
                }
            }
        }
        pageListMap.clear();
        invisiblePageMap.clear();
        visiblePageNameList.clear();
        // Invisible pages that matched no name are dropped here and end up in neither list.
        cleanInvisiblePageList();
        if (LOG.ENABLE_DEBUG) {
            log.info("mergeInvisiblePageToPageList after merge, page list size ["
                    + mPageList.size() + "]");
        }
    }

    /**
     * Number of pages per screen: modes 1 and 4 give 1, modes 2 and 5 give 4, mode 3 gives 9, and
     * any other mode falls back to 1.
     */
    public int getPageFactor() {
        int factor = 1;

        switch (Constants.sPageMode) {
            case 1:
            case 4:
                factor = 1;
                break;

            case 2:
            case 5:
                factor = 4;
                break;

            case 3:
                factor = 9;
                break;

            default:
                break;
        }

        return factor;
    }

    public void updatePageTitleAndCover() {
        // Titles and covers are refreshed only in multi-page mode, but the geometric state is
        // updated in every mode.
        if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
            for (int i = 0; i < mPageList.size(); i++) {
                Page p = mPageList.get(i);
                if (p != null) {
                    p.updateTitle();
                    p.updateCover();
                }
            }

        }
        updateGeometricState();
    }

    /**
     * Considers only pages with status 0. Searching forward returns the first page with an empty
     * cell. Searching backward looks only at pages whose DB title is empty: each empty such page
     * becomes the candidate, and the first non-empty one ends the search, replacing the candidate
     * only if it has a free cell. For example, scanning untitled pages 5, 4 and 3, where 5 and 4
     * are empty and 3 has space, returns 3; if 3 is full, it returns 4.
     */
    protected Page searchAvailablePageForInstall(boolean direction) {
        Page page = null;
        ArrayList<Page> visiblePageList = new ArrayList<Page>();
        for (Page p : mPageList) {
            if (p.getPageStatus() == 0) {
                visiblePageList.add(p);
            }
        }
        int visiblePageCount = visiblePageList.size();
        if (!direction) {
            for (int i = 0; i < visiblePageCount; ++i) {
                Page p = visiblePageList.get(i);
                if (p.getFirstEmptyCell() != null) {
                    page = p;
                    break;
                }
            }
        } else {
            for (int i = visiblePageCount - 1; i >= 0; --i) {
                Page p = visiblePageList.get(i);
                if (p.getTitleForDB().equals("")) {
                    if (p.isEmpty()) {
                        page = p;
                    } else {
                        if (p.getFirstEmptyCell() != null) {
                            page = p;
                        }
                        break;
                    }
                }
            }
        }
        return page;
    }

    /**
     * Needs at least one page and throws otherwise. Tries the trailing untitled pages, then a
     * freshly created screen while below the page limit, then any page with a free cell. It fills
     * the first empty cell and writes the item's new page and cell index to the database.
     */
    public boolean addCellToPage(ItemInfo info) {
        if (info == null) {
            log.error("calculate cell index error return by item info is null");
            return false;
        }
        int count = getPageCount();
        if (count == 0) {
            throw new IllegalArgumentException("empty page list !");
        }

        boolean isMaxPageCount = false;
        // The limit compares against getPageCount, which includes invisible pages, and reaching
        // the limit exactly counts as full.
        if (count >= MainView.getMaxPageCount(Constants.sPageMode)) {
            isMaxPageCount = true;
        }
        // search the untitled pages from the last one backwards
        Page availablePage = searchAvailablePageForInstall(true);
        if (availablePage == null && !isMaxPageCount) {
            // createEmptyScreen adds a whole group in multi-page mode, and the backward search
            // then finds its last empty untitled page.
            createEmptyScreen();
            availablePage = searchAvailablePageForInstall(true);
        }
        if (availablePage == null) {
            availablePage = searchAvailablePageForInstall(false);
        }
        if (availablePage == null) {
            log.error("there is no space for install new cell !");
            showToastNoSpaceForInstall();
            return false;
        }
        // A read-only page is never filled; it is reported as no space, with the same toast.
        if (availablePage.readOnlyPage) {
            log.error("the page is read only, nothing to do !");
            showToastNoSpaceForInstall();
            return false;
        }
        if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
            // A page that was empty and already has its content gets its title shown, in mode 2
            // while editing and mode 1 otherwise.
            if (availablePage.isEmpty() && availablePage.isPageContentInited()) {
                TitleView title = availablePage.getTitleView();
                if (title == null) {
                    throw new IllegalArgumentException("can't find page title !");
                }
                title.setDisplayIconAndText(true);
                if (MainView.getInstance().isEditMode()) {
                    title.setMode(2);
                } else {
                    title.setMode(1);
                }
                availablePage.updateGeometricState();
            }
        }
        getAnimationController().allAnimationForceFinish();
        Cell emptyCell = availablePage.getFirstEmptyCell();
        emptyCell.setItemInfo(info);
        emptyCell.updateForegroundRect(true);
        emptyCell.createAppNameRect();
        // The badge is drawn only for a positive message count; zero or negative counts leave the
        // cell's flag untouched.
        int number = info.messagesNumber;
        if (number > 0) {
            emptyCell.updateFlagMessageNumber(number);
        }
        emptyCell.setNeedDisplay();
        int row = emptyCell.getRowIndex();
        int col = emptyCell.getColIndex();
        int pageIndex = availablePage.pageIndex;
        // The cell's item records its position from the page's pageIndex and
        // Page.getCellIndex(row, col); a negative value of either throws before anything is
        // written.
        emptyCell.getItemInfo().pageIndex = pageIndex;
        emptyCell.getItemInfo().cellIndex = Page.getCellIndex(row, col);
        if (pageIndex < 0) {
            throw new IllegalArgumentException("addCellToPage illegal page index !");
        }
        if (emptyCell.getItemInfo().cellIndex < 0) {
            throw new IllegalArgumentException("addCellToPage illegal cell index !");
        }
        // One row keyed by the item's _id, carrying only pageIndex and cellIndex, sent as an item
        // update.
        ArrayList<ContentValues> dataList = new ArrayList<ContentValues>();
        ContentValues value = new ContentValues();
        value.put("_id", info.id);
        value.put("pageIndex", emptyCell.getItemInfo().pageIndex);
        value.put("cellIndex", emptyCell.getItemInfo().cellIndex);
        dataList.add(value);
        DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_UPDATE_ITEM, dataList);

        if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
            availablePage.updateTitle();
        }
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "info.id   ==> " + info.id + ", pageIndex [" + pageIndex + "], cellIndex [" + Page.getCellIndex(row, col) + "]");
        }
        return true;
    }

    /**
     * Shared by every PageView; the previous toast is cancelled before a new one is shown, so
     * repeated failures replace it instead of queueing.
     */
    protected static Toast overPageLimitToast = null;

    protected void showToastNoSpaceForInstall() {
        // Toast calls are posted to the activity's UI thread because this code can run on another
        // thread.
        Launcher.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (overPageLimitToast != null) {
                    overPageLimitToast.cancel();
                }
                overPageLimitToast = Toast.makeText(MainView.getInstance().getLauncherActivity(), ResIds.string.over_page_limit, Toast.LENGTH_SHORT);
                overPageLimitToast.show();
            }
        });
    }

    // updates at most 20 cells at once and posts the rest as a new event.
    public void updateCells(final List<ItemInfo> items) {
        // Consumes the caller's list: each processed item is removed from its front. For example,
        // 45 items update 20 now, then an Event updates 20 more, then the last 5.
        if (items == null) {
            log.error("A140", "updateCells items is null");
            return;
        }
        int length = items.size();
        if (length == 0) {
            log.error("A140", "updateCells items size is 0");
            return;
        }

        if (LOG.ENABLE_DEBUG) {
            log.info("A140", "updateCells begin !");
        }

        int maxBatchSize = 20;
        boolean needSplit = false;
        int batchSize = length;
        if (length > maxBatchSize) {
            needSplit = true;
            batchSize = maxBatchSize;
        }

        int index = 0;
        while (index < batchSize) {
            index++;
            // A null entry is still removed and still counts toward the batch of 20.
            ItemInfo item = items.remove(0);
            if (item != null) {
                if (LOG.ENABLE_DEBUG) {
                    log.info("A140", "updateCell for " + item.toSimpleInfo());
                }
                updateCell(item.id);
            }
        }

        if (needSplit) {
            // The remainder is copied, so the posted event works on its own list and not on the
            // caller's.
            final List<ItemInfo> list = new ArrayList<ItemInfo>();
            list.addAll(items);
            new Event(100) {
                @Override
                public void run() {
                    PageView.this.updateCells(list);
                }
            }.send(0);
        } else {
            if (LOG.ENABLE_DEBUG) {
                log.info("launcher_update_icon", "step 3 update UI finish!");
            }
        }
    }

    /**
     * Negative ids are ignored; otherwise the cell is looked up through MainView and may be null,
     * which the overload handles.
     */
    public void updateCell(long id) {
        if (id < 0)
            return;
        Cell cell = MainView.getInstance().getCellById(id);
        updateCell(cell, id);
    }

    /**
     * Falls back from the given cell to invisible pages, then to the selected cell on the page,
     * then the dock's selected cell, then the trash's cell waiting for uninstall. The fallback is
     * accepted only if its item id matches, and the fresh ItemInfo from LauncherModel replaces the
     * cell's data.
     */
    public void updateCell(Cell cell, long id) {
        ItemInfo info = LauncherModel.getItemInfo(id);
        if (cell == null) {
            cell = getInvisiblePageCellById(id);
        }

        if (cell == null) {
            Cell selectCell = getSelectedCell();
            if (selectCell == null) {
                selectCell = MainView.getInstance().getDockView().getSelectedCell();
                if (selectCell == null) {
                    selectCell = MainView.getInstance().getDockView().getTrashView().getWaitingUninstallAppInfo();
                }
            }
            if (selectCell != null && selectCell.getItemInfo().id == id) {
                cell = selectCell;
            }
        }
        if (cell != null) {
            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "updateCell setItemInfo !");
            }
            cell.setItemInfo(info);
            cell.updateForegroundRect(false);
            cell.updateGeometricState();
            cell.setNeedDisplay();
        } else {
            log.error("updateCell error ! can't get cell by id [" + id + "]");
        }
    }

    /**
     * Places each cell at the center point for its row and column in the target mode's table and
     * applies that mode's cell scale. The slot is row × columns + column; with 4 columns, row 1
     * column 2 uses slot 6, and a slot beyond the table throws with the layout details.
     */
    public void adjustPageCellPositionAndScale(Page page, int sourceMode, int targetMode) {
        Vector2f pageCellScaleSize = Constants.pageCellSizeScale[targetMode];
        Vector3f[] pageCellPos = Constants.pageCellAllCenterPoints[targetMode];
        LayoutProperty lp = Constants.mode(targetMode);
        ArrayList<Cell> pcArray = page.getAllPageCell();
        for (int i = 0; i < pcArray.size();++i) {
            Cell pc = pcArray.get(i);
            int index = pc.getRowIndex() * lp.page_cell_col_num + pc.getColIndex();
            if (index >= pageCellPos.length) {
                String log = "??? rowIndex = " + pc.getRowIndex() + " colIndex = " + pc.getColIndex() + " lp.page_cell_col_num = " + lp.page_cell_col_num + " currentsPageMode = " + Constants.sPageMode + " targetMode = " + targetMode + " pcArray size = " + pcArray.size();

                throw new RuntimeException(log);
            }
            Vector3f pos = pageCellPos[index];
            pc.setTranslate(pos.x, pos.y, pos.z);
            pc.setScale(pageCellScaleSize.x, pageCellScaleSize.y, 1.0f);
            pc.updateGeometricState();
        }
    }

    public void forceFinishAllPageResetBackgroundAnimation() {
        for (int i = 0; i < mPageList.size(); i++) {
            Page p = mPageList.get(i);
            p.forceFinishAllPageResetBackgroundAnimation();
        }
    }

    /**
     * If status flag 512 is already set, returns an empty timeline. Otherwise it sets the flag,
     * places every page's reset timeline at time 0 so they run together, and clears the flag when
     * the combined timeline completes. The timeline is not started here.
     */
    public AnimationTimeLine resetAllPageBackground() {
        AnimationTimeLine restPageBackgroundTimeline = new AnimationTimeLine();
        if (!StatusManager.getInstance().getLauncherStatus(512)) {
            StatusManager.getInstance().setLauncherStatus(512, true);
            for (Page pg : mPageList) {
                AnimationTimeLine pageResetBgTimeline = pg.reSetBackgroundImage();
                if (pageResetBgTimeline != null) {
                    restPageBackgroundTimeline.setAnimation(0.0f, pageResetBgTimeline);
                }
            }
            restPageBackgroundTimeline.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onComplete() {
                    StatusManager.getInstance().setLauncherStatus(512, false);
                }
            });
        }
        return restPageBackgroundTimeline;
    }

    public void resetAllPageBackgroundNoAnimation() {
        for (Page pg : mPageList) {
            pg.reSetBackgroundImageNoAnimation();
        }
    }

    /**
     * Debug dump of page status and each cell's display flag; without debug logging it only walks
     * the pages.
     */
    public void printPageCellInfo() {
        ArrayList<Page> pages = getAllPages();
        for (int i = 0; i < pages.size(); i++) {
            Page page = pages.get(i);
            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "## page: " + i + " , " + page.getPageStatus() + " ##");
            }
            for (int j = 0; j < page.getChildCount(); j++) {
                SceneNode sn = page.getChildAt(j);
                if (Cell.sIsInstanceFromCell(sn)) {
                    Cell currentCell = (Cell) sn;
                    if (LOG.ENABLE_DEBUG) {
                        log.info("DEBUG", "## cell : " + j + " , " + currentCell.isNeedDisplay());
                    }
                }
            }
        }
    }

    /**
     * Looks only at the last complete group and only when there are at least two. Every page in it
     * must be empty, or nothing is removed. For example, factor 4 and 12 pages check pages 8 to
     * 11.
     */
    protected boolean removeEmptyPageGroup() {
        int factor = getPageFactor();
        int pageCount = mPageList.size();
        int groupCount = pageCount / factor;
        if (groupCount > 1) {
            ArrayList<Page> destroyPageList = new ArrayList<Page>();
            boolean emptyScreen = true;
            for (int i = 0; i < factor; ++i) {
                int index = (groupCount - 1) * factor + i;
                Page p = mPageList.get(index);
                if (p.isEmpty()) {
                    destroyPageList.add(p);
                } else {
                    emptyScreen = false;
                    break;
                }
            }
            // One non-empty page keeps the whole group, so the collected pages are discarded.
            if (!emptyScreen) {
                destroyPageList.clear();
            } else {
                while (destroyPageList.size() > 0) {
                    removePage(destroyPageList.remove(0));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Removes at most two trailing empty groups per call.
     */
    public void removeEmptyScreen() {
        if (removeEmptyPageGroup()) {
            // the last group was removed, try the new last group once more.
            removeEmptyPageGroup();
        }
    }

    public void createEmptyScreen() {
        createEmptyScreenByMode(Constants.sPageMode);
    }

    /**
     * Single-page mode adds one page. Modes 2 and 5 add a group of 4 and mode 3 a group of 9, then
     * place each new page at its slot center moved into the translate node's local space and scale
     * it from the single-page size to the current mode's size. Returns null for any other mode.
     */
    public List<Page> createEmptyScreenByMode(int mode) {
        int current;
        int lastInWindowGroupIndex;
        int lastInWindowPageIndex;
        int group_size;
        List<Page> pages = null;
        if (LOG.ENABLE_DEBUG) {
            log.info("A140", "createEmptyScreenByMode " + Constants.getModeName(mode));
        }

        if (mode == Constants.SINGLE_PAGE_MODE) {
            pages = createEmptyPages(1);
        } else if (mode == Constants.MULTI_PAGE_MODE) {
            if (mode == 2 || mode == 5) {
                group_size = 4;
                Page lastPageInWindow = getLastGroupPageInWindow();
                lastInWindowPageIndex = mPageList.indexOf(lastPageInWindow);
                // If no group is in the window, indexOf gives -1, and -1 / 4 is 0 in Java integer
                // division, so the window is treated as group 0.
                lastInWindowGroupIndex = lastInWindowPageIndex / group_size;
                pages = createEmptyPages(4);
                List<Page> last4 = pages;
                Vector3f[] posList4 = getPageCenterList4();

                // The new group's index comes from its first page. For example, 8 existing pages
                // put the new pages at 8 to 11, which is group 2.
                current = mPageList.indexOf(last4.get(0)) / 4;
                float pageSpanWidth = Constants.screen_width;
                float ori_page_width = Constants.mode(Constants.SINGLE_PAGE_MODE).page_width;
                float ori_page_height = Constants.mode(Constants.SINGLE_PAGE_MODE).page_height;
                float page_width = Constants.mode(Constants.sPageMode).page_width;
                float page_height = Constants.mode(Constants.sPageMode).page_height;
                float scalex4 = page_width / ori_page_width;
                float scaley4 = page_height / ori_page_height;

                for (int i = 0; i < 4; ++i) {
                    Page page = last4.get(i);
                    Vector3f posInParent = new Vector3f();
                    Transform t = getPageParentForTranslate().getWorldTransform();
                    Transform tinv = t.inverse();
                    // The slot centers are world coordinates; the inverse of the translate node's
                    // world transform turns them into the node's local space, where pages are
                    // positioned.
                    tinv.transformVector(posList4[i], posInParent);
                    // The center is shifted one screen width per group between the new group and
                    // the one in the window; from group 0 to new group 2, it moves two screen
                    // widths right.
                    Vector3f pos4 = new Vector3f(posInParent.x + (current - lastInWindowGroupIndex)
                            * pageSpanWidth, posInParent.y, posInParent.z);
                    if (LOG.ENABLE_DEBUG) {
                        log.info("DEBUG", "[4]current_group_index - lastInWindowGroupIndex = " + (current - lastInWindowGroupIndex));
                    }
                    page.setTranslate(pos4.x, pos4.y, 0.0f);
                    page.setScale(scalex4, scaley4, 1.0f);
                    // Cells are laid out for the current mode; the source mode argument has no
                    // effect on the result.
                    adjustPageCellPositionAndScale(page, 0, Constants.sPageMode);
                }
                updateGeometricState();
            } else if (mode == 3) {
                group_size = 9;
                Page lastPageInWindow9 = getLastGroupPageInWindow();
                lastInWindowPageIndex = mPageList.indexOf(lastPageInWindow9);
                lastInWindowGroupIndex = lastInWindowPageIndex / group_size;
                pages = createEmptyPages(9);
                List<Page> last9 = pages;
                Vector3f[] posList9 = getPageCenterList9();

                current = mPageList.indexOf(last9.get(0)) / 9;
                float pageSpanWidth9 = Constants.screen_width;
                float ori_page_width9 = Constants.mode(Constants.SINGLE_PAGE_MODE).page_width;
                float ori_page_height9 = Constants.mode(Constants.SINGLE_PAGE_MODE).page_height;
                float page_width9 = Constants.mode(Constants.sPageMode).page_width;
                float page_height9 = Constants.mode(Constants.sPageMode).page_height;
                float scalex9 = page_width9 / ori_page_width9;
                float scaley9 = page_height9 / ori_page_height9;

                for (int i = 0; i < 9; ++i) {
                    Page page = last9.get(i);
                    Vector3f posInParent = new Vector3f();
                    Transform t = getPageParentForTranslate().getWorldTransform();
                    Transform tinv = t.inverse();
                    tinv.transformVector(posList9[i], posInParent);
                    Vector3f pos9 = new Vector3f(posInParent.x + (current - lastInWindowGroupIndex)
                            * pageSpanWidth9, posInParent.y, posInParent.z);
                    if (LOG.ENABLE_DEBUG) {
                        log.info("DEBUG", "[9]current_group_index - lastInWindowGroupIndex = " + (current - lastInWindowGroupIndex));
                    }
                    page.setTranslate(pos9.x, pos9.y, 0.0f);
                    page.setScale(scalex9, scaley9, 1.0f);
                    adjustPageCellPositionAndScale(page, 0, Constants.sPageMode);
                }
                updateGeometricState();
            }
        }
        return pages;
    }

    /**
     * Needs at least one visible page, since the new pages are positioned after the last one. Each
     * page moves right by the single-page margins plus page width. The pages are attached and
     * appended one by one, and the list of new pages is returned.
     */
    public List<Page> createEmptyPages(int count) {
        List<Page> pages = new ArrayList<Page>();
        LayoutProperty prop = Constants.mode(Constants.SINGLE_PAGE_MODE);
        int currentPageCount = getVisiblePageCount();
        // The location is cloned, so advancing prePagePos does not move the existing last page.
        Vector3f prePagePos = getPageByIndex(currentPageCount - 1).getLocation().clone();
        String defaultTitleName = Page.getDefaultPageName();
        int pageCount = getPageCount();
        for (int i = 0; i < count; ++i) {
            prePagePos.x += prop.page_view_margin_left;
            prePagePos.x += prop.page_width;
            prePagePos.x += prop.page_view_margin_right;
            ArrayList<ItemInfo> appInfos = new ArrayList<ItemInfo>();
            Page page;
            if (MainView.getInstance().mIsBatchMode) {
                page = new PageWithRenderTarget("batch_page" + i,
                        appInfos, defaultTitleName);
            } else {
                page = new PageNoRenderTarget("page",
                        appInfos, defaultTitleName);
            }
            page.setTranslate(prePagePos.x, prePagePos.y, 0.0f);
            // Status flag 1 is set by sinkPageAndShowDotView, so a page created while sunk starts
            // at the sunk scale instead of 1.
            if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE && StatusManager.getInstance().getLauncherStatus(1)) {
                page.setScale(mPageScale, mPageScale, 1.0f);
            }
            // Numbered after all pages, counting invisible ones.
            page.pageIndex = pageCount + i;
            addPage(page);
            forceUpdateGeometricState();
            // In edit mode the new page receives the edit cover straight away, like the other
            // pages.
            if (MainView.getInstance().isEditMode()) {
                page.setShowCellIntoPageEditModeCover();
            }

            pages.add(page);
        }
        
        return pages;
    }

    public void unlockScreenAnimation() {
        mAnimationController.playUnlockAnimation();
    }

    public void initUnlockScreenAnimation(boolean needDelayForWizard) {
        mAnimationController.initUnlockAnimation(needDelayForWizard);
    }

    public void initUnlockScreenAnimation() {
        mAnimationController.initUnlockAnimation(false);
    }

    public AnimationController getAnimationController() {
        return mAnimationController;
    }

    public void disableAllPageForceRender() {
        for (Page p : mPageList) {
            p.setSceneNodeForceRender(false);
        }
    }

    public int getScreenIndex() {
        return getScreenIndex(true);
    }

    /**
     * Progress is the translate node's negated world x divided by the span, clamped to
     * 0..size/factor and rounded. For example, a span of 720 and x = -1500 give 2.08, which rounds
     * to 2. A useTmpVar of false makes getSpan allocate instead of borrowing TempVars.
     */
    public int getScreenIndex(boolean useTmpVar) {
        Vector3f pos = new Vector3f();
        mPageParentForTranslate.getWorldTranslate(pos);
        float parentTranslateX = pos.x;
        float progress = (-parentTranslateX) / getSpan(useTmpVar);
        if (LOG.ENABLE_DEBUG) {
            log.info("#### getscreenIndex = " + progress);
        }

        int maxIndex = mPageList.size() / getPageFactor();
        int index;
        if (progress < 0) {
            index = 0;
        } else if (progress > maxIndex) {
            index = maxIndex;
        } else {
            index = Math.round(progress);
        }
        // Right after a scroll the node can still read as screen 0. In single-page mode with no
        // selected cell, the last reported animation progress is used instead, clamped the same
        // way.
        if (index == 0 && Constants.sPageMode == Constants.SINGLE_PAGE_MODE && getSelectedCell() == null) {
            if (mScrollAnimationProgressForGetScreenIndex != -1.0f) {
                int result = Math.round(mScrollAnimationProgressForGetScreenIndex);
                if (result < 0) {
                    result = 0;
                }
                if (result <= maxIndex) {
                    index = result;
                } else {
                    index = maxIndex;
                }
            }
        }
        return index;
    }

    /**
     * A screen is empty only if every page holds the full cell count for the current style and
     * none of those cells has content. The screen index must map to existing pages, since
     * getAllPagesInScreen returns null otherwise.
     */
    public boolean isScreenEmpty(int screenIndex) {
        ArrayList<Page> allpages = getAllPagesInScreen(screenIndex);
        for (int i = 0; i < allpages.size(); ++i) {
            Page p = allpages.get(i);
            ArrayList<Cell> cells = p.getAllPageCell();
            if (cells.size() != getCurrentPageCellCount() || p.isEmpty() == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same progress as getScreenIndex but rounded down; a progress of 1.3 gives 1. It has no
     * animation-progress fallback.
     */
    public int getScreenIndexLeft() {
        Vector3f pos = new Vector3f();
        mPageParentForTranslate.getWorldTranslate(pos);
        float parentTranslateX = pos.x;
        float progress = (-parentTranslateX) / getSpan();
        if (LOG.ENABLE_DEBUG) {
            log.info("#### getscreenIndex = " + progress);
        }

        int maxIndex = mPageList.size() / getPageFactor();
        int index;
        if (progress < 0) {
            index = 0;
        } else if (progress > maxIndex) {
            index = maxIndex;
        } else {
            index = (int) Math.floor(progress);
        }
        return index;
    }

    /**
     * Rounded up instead; a progress of 1.3 gives 2.
     */
    public int getScreenIndexRight() {
        Vector3f pos = new Vector3f();
        mPageParentForTranslate.getWorldTranslate(pos);
        float parentTranslateX = pos.x;
        float progress = (-parentTranslateX) / getSpan();
        if (LOG.ENABLE_DEBUG) {
            log.info("#### getscreenIndex = " + progress);
        }

        int maxIndex = mPageList.size() / getPageFactor();
        int index;
        if (progress < 0) {
            index = 0;
        } else if (progress > maxIndex) {
            index = maxIndex;
        } else {
            index = (int) Math.ceil(progress);
        }
        return index;
    }

    /**
     * Throws if the page is not in mPageList, because getPageIndex does.
     */
    public int getScreenIndex(Page targetPage) {
        int pageIndex = getPageIndex(targetPage);
        return pageIndex / getPageFactor();
    }

    public int getScreenIndex(int targetPageIndex) {
        return targetPageIndex / getPageFactor();
    }

    public void removeScreen(int screenIndex) {
        removeScreen(screenIndex, true);
    }

    /**
     * Removes the page at screenIndex × factor factor times, because each removal shifts the rest
     * left. With factor 4 and screen 1, index 4 is taken four times, which removes pages 4 to 7.
     * Unlike removePage, it neither removes the page titles nor updates the geometric state.
     */
    public void removeScreen(int screenIndex, boolean clearTexture) {
        if (LOG.ENABLE_DEBUG) {
            log.info("#### removeScreen index = " + screenIndex);
        }
        int factor = getPageFactor();
        for (int i = 0; i < factor; ++i) {
            if (LOG.ENABLE_DEBUG) {
                log.info("### removePage index = " + screenIndex * factor);
            }
            Page p = mPageList.get(screenIndex * factor);
            p.removeFromParent();
            World.getInstance().getMeshManager().removeMesh(p.getMesh());
            p.clear(clearTexture);
            mPageList.remove(screenIndex * factor);
        }
    }

    /**
     * toward is a sign: negative asks for the previous screen, positive for the next; both ends of
     * the range refuse. Zero is always allowed.
     */
    public boolean canChangeScreen(int toward) {
        int currentScreenIndex = getScreenIndex();
        int screenCount = getScreenCount();
        if ((currentScreenIndex == 0 && toward < 0)
                || (currentScreenIndex == screenCount - 1 && toward > 0)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns PageViewAnimation's array itself, so writing into it changes the layout table.
     */
    public Vector3f[] getPageCenterList4() {
        return mPageViewAnimation.mPagePosition4;
    }

    public Vector3f[] getPageCenterList9() {
        return mPageViewAnimation.mPagePosition9;
    }

    public NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = NotificationManager.getCurrentNotificationManager();
        }
        return mNotificationManager;
    }

    public void resetPageFreeTextureIndexList() {
        for (Page pg : mPageList) {
            if (pg instanceof PageWithRenderTarget) {
                PageWithRenderTarget prt = (PageWithRenderTarget) pg;
                prt.cleanAllFreeIndexWhenUP();
            }
        }
    }

    /**
     * A long press on a title carries the page as the first data item. It is handed to the
     * switch-page node, which is fed a synthetic TouchEvent of type 4 at the origin to start the
     * switch gesture.
     */
    @Override
    public void handleNotification(String notificationName, Notification notification) {
        if (notificationName.equals("multiSelectCellUp")) {
            mIsInMultiSelectMode = false;
        } else if (notificationName.equals("titleViewLongPress")) {
            mIsInPageSwitchMode = true;
            ArrayList<Object> data = notification.getData();
            if (data.size() > 0) {
                Page longPressPage = (Page) data.get(0);
                mSwitchPageNode.setCurrentLongPressedPage(longPressPage);
                mSwitchPageNode.onTouchEvent(new TouchEvent(4, 0.0f, 0.0f, 0.0f, 0.0f));
            }
        } else if (notificationName.equals("titleViewUp")) {
            mIsInPageSwitchMode = false;
        }
    }

    @Override
    public void onRemove(String notificationName) {

    }

    /**
     * Converts the page area's bottom-left and top-right corners from top-left window coordinates
     * to center-origin coordinates, taking only their y. The vertical bounds exclude the dock,
     * bottom margin, status bar and top margin, and the horizontal extent spans the full window
     * width.
     */
    public void updatePageViewBV(int targetMode) {
        LayoutProperty prop = Constants.mode(targetMode);
        float leftBottomX = prop.page_view_margin_left;
        float leftBottomY = Constants.window_height - prop.dock_height - prop.page_view_margin_bottom;
        Vector2f p = new Vector2f();
        GeomUtil.convertLeftTopPointToMidPointCoordinate(leftBottomX, leftBottomY,
                Constants.window_width, Constants.window_height, p);
        float x = p.x;
        leftBottomY = p.y;
        float rightTopX = Constants.window_width - prop.page_view_margin_right;
        float rightTopY = Constants.status_bar_height + prop.page_view_margin_top;
        GeomUtil.convertLeftTopPointToMidPointCoordinate(rightTopX, rightTopY,
                Constants.window_width, Constants.window_height, p);
        float x1 = p.x;
        rightTopY = p.y;
        setBoundingRect(new Vector2f(-Constants.window_width / 2, leftBottomY), new Vector2f(Constants.window_width / 2, rightTopY));
        updateWorldBoundingVolume();
    }

    /**
     * With no invisible pages this is a copy of mPageList. Otherwise pages come in
     * pageObjectNameList order; visible pages not named are appended in HashMap key order, which
     * is not their list order, and invisible pages not named are left out.
     */
    public ArrayList<Page> getAllPages() {
        ArrayList<Page> allPages = new ArrayList<Page>();
        if (mInvisiblePageList.size() == 0) {
            allPages.addAll(mPageList);
        } else {
            HashMap<String, Page> pageListMap = new HashMap<String, Page>();
            for (Page page : mPageList) {
                pageListMap.put(page.toString(), page);
            }
            HashMap<String, Page> invisiblePageMap  = new HashMap<String, Page>();
            for (Page page : mInvisiblePageList) {
                invisiblePageMap.put(page.toString(), page);
            }
            for (String objName : pageObjectNameList) {
                if (objName != null) {
                    Page page = pageListMap.get(objName);
                    if (page == null) {
                        page = invisiblePageMap.get(objName);
                    }
                    if (page != null) {
                        allPages.add(page);
                    }
                    pageListMap.remove(objName);
                    invisiblePageMap.remove(objName);
                }
            }
            if (pageListMap.size() > 0) {
                ArrayList<String> list = new ArrayList<String>(pageListMap.keySet());
                for (String objName : list) {
                    Page page = pageListMap.get(objName);
                    if (page != null) {
                        allPages.add(page);
                    }
                }
            }
        }
        return allPages;
    }

    public ArrayList<Page> getPageList() {
        return mPageList;
    }

    public int getVisiblePageCount() {
        return mPageList.size();
    }

    /**
     * Visible plus invisible pages; use getVisiblePageCount for positions in mPageList.
     */
    public int getPageCount() {
        return mPageList.size() + mInvisiblePageList.size();
    }

    /**
     * Compares by identity and throws if the page is not visible, so callers must not pass
     * invisible or removed pages.
     */
    public int getPageIndex(Page page) {
        for (int i = 0; i < mPageList.size(); ++i) {
            if (mPageList.get(i) == page) {
                return i;
            }
        }
        throw new RuntimeException("page can not found in page list : " + page);
    }

    /**
     * Returns null rather than throwing for an index outside the visible list.
     */
    public Page getPageByIndex(int index) {
        return (index < 0 || index >= mPageList.size()) ? null : mPageList.get(index);
    }

    /**
     * Counts the translate node's children, which can differ from mPageList while pages are
     * attached or detached in other ways.
     */
    public int getPageCountConnectedNode() {
        return mPageParentForTranslate.getChildCount();
    }

    public Page getPageConnectedNodeByIndex(int index) {
        return (Page)mPageParentForTranslate.getChildAt(index);
    }

    public float getPageHSpacing() {
        return Constants.mode(Constants.sPageMode).page_spacing_h;
    }

    public float getPageGroupHSpacing() {
        return Constants.mode(Constants.sPageMode).page_view_margin_right
                + Constants.mode(Constants.sPageMode).page_view_margin_left;
    }

    public boolean isLastPage(Page page) {
        int pageIndex = getPageIndex(page);
        return pageIndex == mPageList.size() - 1;
    }

    /**
     * True when the page is the last one of the first screen: index 0 in modes 1 and 4, 3 in modes
     * 2 and 5, and 8 in mode 3. An unknown mode or a page not in the list throws.
     */
    public boolean isFirstGroupLastPage(Page page) {
        boolean isLast = true;
        int pageIndex = getPageIndex(page);
        if (Constants.sPageMode == 1) {
            if (pageIndex != 0) {
                isLast = false;
            }
        } else if (Constants.sPageMode == 2) {
            if (pageIndex != 3) {
                isLast = false;
            }
        } else if (Constants.sPageMode == 3) {
            if (pageIndex != 8) {
                isLast = false;
            }
        } else if (Constants.sPageMode == 4) {
            if (pageIndex != 0) {
                isLast = false;
            }
        } else if (Constants.sPageMode == 5) {
            if (pageIndex != 3) {
                isLast = false;
            }
        } else {
            throw new RuntimeException("unknown page mode error");
        }
        return isLast;
    }

    /**
     * Full cell count of a page: 9 for page style 1, otherwise 16; the emptiness checks compare
     * against it.
     */
    public int getCurrentPageCellCount() {
        return Constants.sPageStyle == 1 ? 9 : 16;
    }

    /**
     * Starts at the collided page itself, skips hidden or locked pages, and returns the first page
     * with an empty cell, or null.
     */
    public Page getFirstPageNotFullAfterCollidedPage(Page collidedPage) {
        int currentIndex = getPageIndex(collidedPage);
        for (int i = currentIndex; i < getVisiblePageCount(); i++) {
            Page pageByIndex = getPageByIndex(i);
            if (pageByIndex.isPageHidden() || pageByIndex.isPageLock()) {
                continue;
            } else {
                for (int j = 0; j < pageByIndex.getChildCount(); ++j) {
                    SceneNode sn = pageByIndex.getChildAt(j);
                    if (Cell.sIsInstanceFromCell(sn)) {
                        Cell pc = (Cell) sn;
                        if (pc.isEmptyCell()) {
                            return pageByIndex;
                        }
                    }
                }
            }
        }
        return null;
    }

    protected void getCurrentSinglePageSize(int pageMode, Vector2f outV) {
        LayoutProperty lp = Constants.mode(pageMode);
        outV.set(lp.page_width, lp.page_height);
    }

    public float getSpan() {
        return getSpan(true);
    }

    /**
     * Distance the translate node travels per screen: one group spacing plus the widths and inner
     * spacings of one row of pages. Modes 1 and 4 use w + g, modes 2 and 5 use 2w + h + g, and
     * mode 3 uses 3w + 2h + g. For example, w = 600, h = 20 and g = 60 give 1280 in mode 2.
     * Unknown modes throw.
     */
    public float getSpan(boolean useTmpVar) {
        float pageGroupHSpacing = getPageGroupHSpacing();
        float pageHSpacing = getPageHSpacing();

        float pageWidth;
        if (useTmpVar) {
            // The temporary vector is borrowed from the pool and must be released before
            // returning.
            TempVars tmpVar = TempVars.get();
            Vector2f pageSize = tmpVar.vect2d;
            pageSize.set(0, 0);
            getCurrentSinglePageSize(Constants.sPageMode, pageSize);
            pageWidth = pageSize.x;
            tmpVar.release();
        } else {
            Vector2f pageSize = new Vector2f();
            pageSize.set(0, 0);
            getCurrentSinglePageSize(Constants.sPageMode, pageSize);
            pageWidth = pageSize.x;
        }

        float span;
        if (Constants.sPageMode == 1) {
            span = pageWidth + pageGroupHSpacing;
        } else if (Constants.sPageMode == 2) {
            span = (pageWidth + pageHSpacing) + pageGroupHSpacing + (pageWidth);
        } else if (Constants.sPageMode == 3) {
            span = 2 * (pageWidth + pageHSpacing) + pageGroupHSpacing + (pageWidth);
        } else if (Constants.sPageMode == 4) {
            span = pageWidth + pageGroupHSpacing;
        } else if (Constants.sPageMode == 5) {
            span = (pageWidth + pageHSpacing) + pageGroupHSpacing + (pageWidth);
        } else {
            throw new RuntimeException("unknown mode in getSpan");
        }
        return span;
    }

    /**
     * World x of the last page in a group, taken from mPageWorldLocation; single-page modes return
     * 0.
     */
    public float getLastPageWorldLocationInGroup() {
        float lastX;
        switch (Constants.sPageMode) {
            case 1:
            case 4:
                lastX = 0f;
                break;
            case 2:
            case 5:
                lastX = mPageWorldLocation.get(3).x;
                break;
            case 3:
                lastX = mPageWorldLocation.get(8).x;
                break;
            default:
                throw new RuntimeException("unknow page mode");
        }
        return lastX;
    }

    /**
     * Returns true only when the translate node is already past an end and the delta pushes
     * further out: right of 0 with a positive delta, or left of -(pages − 1) × window width with a
     * negative delta.
     */
    public boolean canGoNext(float deltax) {
        float minX = 0f;
        float maxX = (mPageList.size() - 1) * Constants.window_width;
        Vector3f translateParentPos = new Vector3f();
        mPageParentForTranslate.getWorldTranslate(translateParentPos);
        if ((translateParentPos.x > minX && deltax > 0)
                || (translateParentPos.x < -maxX && deltax < 0)) {
            return true;
        }
        return false;
    }

    public void resetEnableShowAppName(boolean en) {
        mSettingEnableShowAppName = en;
        for (int i = 0; i < mPageList.size(); ++i) {
            Page p = mPageList.get(i);
            p.enableShowAppName(mSettingEnableShowAppName);
        }
        if (mInvisiblePageList != null) {
            for (int i = 0; i < mInvisiblePageList.size(); i++) {
                Page p = mInvisiblePageList.get(i);
                p.enableShowAppName(mSettingEnableShowAppName);
            }
        }
    }

    /**
     * Adds the show animations of every visible page and every dock cell to the caller's timeline;
     * nothing is started here.
     */
    public void showAppTextAndFlag(AnimationTimeLine al, float appNametime, float flagTime) {
        for (int i = 0; i < mPageList.size(); ++i) {
            Page p = mPageList.get(i);
            p.showAppTextAndFlag(al, appNametime, flagTime);
        }
        ArrayList<Cell> cellOnDock = MainView.getInstance().getDockView().getAllCellsOnDock();
        for (Cell pc : cellOnDock) {
            pc.showAppNameAndFlagAnimation(al, appNametime, flagTime);
        }
    }

    public void hideAppTextAndFlag(AnimationTimeLine al, float appNametime, float flagTime) {
        for (int i = 0; i < mPageList.size(); ++i) {
            Page p = mPageList.get(i);
            p.hideAppTextAndFlag(al, appNametime, flagTime);
        }
        ArrayList<Cell> pcOnDock = MainView.getInstance().getDockView().getAllCellsOnDock();
        for (Cell pc : pcOnDock) {
            pc.hideAppNameAndFlagAnimation(al, appNametime, flagTime);
        }
    }

    public boolean switchPageMode(Page userSpecified) {
        return switchPageMode(userSpecified, 0);
    }

    /**
     * Action 0 needs StatusManager's permission, and edit mode refuses any switch. Otherwise it
     * finishes animations, hides the dots, locks hard keys and touch, resets backgrounds when
     * several pages share a screen, and returns the scale node to 1 before PageViewAnimation
     * performs the switch. Nothing here unlocks input.
     */
    public boolean switchPageMode(Page userSpecified, int action) {
        boolean switched = false;
        if (action == 0 && !StatusManager.getInstance().canSWitchPage()) {
            log.error("can not switch page for status is wrong");
            StatusManager.getInstance().dumpStatus();
        } else if (MainView.getInstance().isEditMode()) {
            log.error("switchPageMode nothing to do by setting button is down");
        } else {
            mAnimationController.allAnimationForceFinish();
            MainView.getInstance().getDockView().getDotView().forceKillAllDotAnimation();
            MainView.getInstance().getDockView().getDotView().setVisibility(false);
            MainView.getInstance().lockHardKey();
            MainView.getInstance().lockTouchEvent();
            if (mPageViewAnimation.isMultipageInOneScreen()) {
                resetAllPageBackgroundNoAnimation();
            }
            mPageParentForScale.setScale(1.0f, 1.0f, 1.0f);
            mPageViewAnimation.switchPageViewByMode(userSpecified, action);
            switched = true;
        }
        return switched;
    }

    /**
     * For scale ≠ 1, returns a z whose distance to the camera is the original distance divided by
     * the scale, since src / dst equals 1 / scale in both branches. With cameraZ 10 and srcZ 0,
     * scale 2 gives 5 and scale 0.5 gives -10. src must be non-zero.
     */
    public float createZFromScale(float src, float srcZ, float cameraZ, float scale) {
        float dst = src * scale;
        if (scale != 1.0f) {
            float zDelta = cameraZ - srcZ;
            if (scale < 1.0f) {
                srcZ = cameraZ - zDelta * src / dst;
            } else {
                float scaledZ = zDelta * src / dst;
                srcZ = cameraZ - scaledZ;
            }
        }
        return srcZ;
    }

    public void setBoundingRect(Vector2f minPoint, Vector2f maxPoint) {
        setLocalBoundingVolume(minPoint.x, minPoint.y, maxPoint.x, maxPoint.y);
    }

    /**
     * Attaches before appending, so the page is in the scene graph and its transform updated by
     * the time it is listed.
     */
    public void addPage(Page page) {
        mPageParentForTranslate.addChild(page);
        mPageParentForTranslate.updateGeometricState();
        mPageList.add(page);
    }

    /**
     * Replaces the list contents only; the scene graph and pageObjectNameList are left as they
     * are.
     */
    public void updatePageList(ArrayList<Page> list) {
        mPageList.clear();
        for(Page pg: list) {
            mPageList.add(pg);
        }
    }

    /**
     * Rounds up, so a partial group still counts as a screen: 10 pages at factor 4 make 3 screens.
     */
    public int getScreenCount() {
        int count = mPageList.size() / getPageFactor();
        if (mPageList.size() % getPageFactor() != 0) {
            count++;
        }
        return count;
    }

    /**
     * Picks the first in-window page whose local x lies strictly between PageViewAnimation's
     * screen limits and converts its list position to a screen index. Returns 0 when none
     * qualifies.
     */
    public int getDisplayScreenIndex() {
        int index = 0;
        ArrayList<Page> pages = getAllPagesInWindow();
        if (pages == null || pages.size() == 0) {
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG", "no page in window !!!");
            }
            return index;
        }
        Page page = null;
        for (Page p : pages) {
            if (p.getLocation().x > PageViewAnimation.SCREEN_MIN_POS_X && p.getLocation().x < PageViewAnimation.SCREEN_MAX_POS_X) {
                page = p;
                break;
            }
        }
        if (page == null) {
            return index;
        }
        index = mPageList.indexOf(page) / getPageFactor();
        return index;
    }

    /**
     * The page leaves the list, loses its title, is detached, has its mesh dropped from the mesh
     * manager and is cleared with its textures, in that order.
     */
    public void removePage(Page page) {
        mPageList.remove(page);
        page.removePageTitle();
        page.removeFromParent();
        World.getInstance().getMeshManager().removeMesh(page.getMesh());
        page.clear(true);
        updateGeometricState();
    }

    public Page getDisplayPageInSingleMode() {
        return displayPageInSingleMode;
    }

    public void setDisplayPageInSingleMode(Page p) {
        displayPageInSingleMode = p;
    }

    /**
     * Tests the page bounds and then each cell's bounds against the world point. The break leaves
     * only the cell loop, so when pages overlap, a hit on a later page replaces an earlier one.
     * Hidden or locked pages are skipped when asked.
     */
    public Cell getCellByTouchPoint(float x, float y, boolean isHandleHideOrLockPage) {
        Cell cell = null;
        int pageIndex = 0;
        Vector3f worldP = new Vector3f(x, y, 0);
        for (int i = 0; i < mPageList.size(); ++i) {
            Page page = mPageList.get(i);
            if (isHandleHideOrLockPage && (page.isPageHidden() || page.isPageLock())) {
                continue;
            }
            BoundingVolume bv = page.getWorldBoundingVolume();
            if (bv.isPointInBoundingVolume(worldP)) {
                for (int j = 0; j < page.getChildCount(); ++j) {
                    SceneNode sn = page.getChildAt(j);
                    if (Cell.sIsInstanceFromCell(sn)) {
                        BoundingVolume pageCellBv = sn.getWorldBoundingVolume();
                        if (pageCellBv.isPointInBoundingVolume(worldP)) {
                            cell = (Cell) sn;
                            break;
                        }
                    }
                }
            }
        }
        if (cell != null && LOG.ENABLE_DEBUG) {
            log.info("pageIndex = " + pageIndex + ", cell = " + cell.getRowIndex() + ", " + cell.getColIndex());
        }
        return cell;
    }

    /**
     * Page bounds are tested first; the title area also counts, in multi-page mode only, when
     * includeTitle is set. The first matching page in list order wins.
     */
    public Page getPageByTouchPointInWorldCoordinate(float xInWorld, float yInworld, boolean includeTitle) {
        Vector3f worldP = new Vector3f(xInWorld, yInworld, 0);
        Page page;
        for (int i = 0; i < mPageList.size(); ++i) {
            page = mPageList.get(i);
            BoundingVolume bv = page.getWorldBoundingVolume();
            if (bv != null) {
                if (bv.isPointInBoundingVolume(worldP)) {
                    return page;
                }
            }
            if (includeTitle) {
                if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
                    TitleView tv = page.getTitleView();
                    if (tv != null) {
                        BoundingVolume tvbv = tv.getWorldBoundingVolume();
                        if (tvbv.isPointInBoundingVolume(worldP)) {
                            return page;
                        }
                    }
                }
            }
        }
        page = null;
        return page;
    }

    /**
     * Nearest page center by world distance. Pages 9999 units or farther away never qualify, so a
     * far point returns null.
     */
    public Page getNearestPageFromPointInWorldCoordinate(float worldX, float worldY) {
        Vector3f worldP = new Vector3f(worldX, worldY, 0);
        float minDistance = 9999.0f;
        Page nearest = null;
        Vector3f pageCenter = new Vector3f();
        for (int i = 0; i < mPageList.size();++i) {
            Page page = mPageList.get(i);
            page.getWorldTranslate(pageCenter);
            float currentDistance = worldP.distance(pageCenter);
            if (currentDistance < minDistance) {
                minDistance = currentDistance;
                nearest = page;
            }
        }
        return nearest;
    }

    /**
     * Left and right edges are the given center x minus and plus half the current mode's page
     * width.
     */
    public void getPageWorldLeftRight(Vector3f worldPos, Vector2f out) {
        Vector3f loc = worldPos;
        TempVars tmpVar = TempVars.get();
        Vector2f pageSize = tmpVar.vect2d;
        pageSize.set(0, 0);
        getCurrentSinglePageSize(Constants.sPageMode, pageSize);
        float pageWidth = pageSize.x;
        float left = loc.x - pageWidth / 2;
        float right = loc.x + pageWidth / 2;
        out.x = left;
        out.y = right;
        tmpVar.release();
    }

    /**
     * While switching pages, the long-pressed page is measured as if it sat one page width plus
     * spacing right of its predecessor, so it must not be the first page. Other pages use their
     * own world center.
     */
    public void getPageWorldLeftRight(Page page, Vector2f out) {
        TempVars tmpVar = TempVars.get();
        Vector3f loc = new Vector3f();

        LayoutProperty prop = Constants.mode(Constants.sPageMode);
        if (mIsInPageSwitchMode && page == mSwitchPageNode.getCurrentLongPressedPage()) {
            int index = getPageIndex(page);
            Page prePage = getPageByIndex(index - 1);
            tmpVar.vect1.zero();
            prePage.getWorldTranslate(loc);
            tmpVar.vect1.set(loc);
            tmpVar.vect1.x += prop.page_width + prop.page_spacing_h;
            loc.x = tmpVar.vect1.x;
            loc.y = tmpVar.vect1.y;
            loc.z = tmpVar.vect1.z;
        } else {
            page.getWorldTranslate(loc);
        }

        Vector2f pageSize = tmpVar.vect2d;
        pageSize.set(0, 0);
        getCurrentSinglePageSize(Constants.sPageMode, pageSize);
        float pageWidth = pageSize.x;
        float left = loc.x - pageWidth / 2;
        float right = loc.x + pageWidth / 2;
        out.x = left;
        out.y = right;
        tmpVar.release();
    }

    /**
     * Same mapping as getPageFactor, except that an unknown mode throws instead of returning 1.
     */
    public int getGroupNum() {
        int n;
        switch (Constants.sPageMode) {
            case 1:
            case 4:
                n = 1;
                break;
            case 2:
                n = 4;
                break;
            case 3:
                n = 9;
                break;
            case 5:
                n = 4;
                break;
            default:
                throw new RuntimeException("unknown page mode");
        }
        return n;
    }

    /**
     * Groups are square: 2 × 2 in modes 2 and 5 and 3 × 3 in mode 3, so this and the column count
     * agree.
     */
    public int getRowCountInMultiPageMode() {
        int n;
        switch (Constants.sPageMode) {
            case 2:
            case 5:
                n = 2;
                break;
            case 3:
                n = 3;
                break;
            default:
                n = 1;
                break;
        }
        return n;
    }

    public int getColCountInMultiPageMode() {
        int n;
        switch (Constants.sPageMode) {
            case 2:
            case 5:
                n = 2;
                break;
            case 3:
                n = 3;
                break;
            default:
                n = 1;
                break;
        }
        return n;
    }

    /**
     * Walks the last page of each group and returns the group of the one given. The list size must
     * be a multiple of the group size, or the lookup past the end throws.
     */
    public int getGroupIndex(Page lastPageInGroup) {
        int groupNum = getGroupNum();
        for (int i = 0; i < mPageList.size(); i += groupNum) {
            Page lastPage = mPageList.get(i + groupNum - 1);
            if (lastPage == lastPageInGroup) {
                return i / groupNum;
            }
        }
        throw new RuntimeException("last page has not group index");
    }

    /**
     * Returns the last page of the first group with any page whose left or right edge lies within
     * ±screen_width/2. The selected page is measured at the given world position, or skipped when
     * forceIgnore is set; null when no group is visible.
     */
    public Page getLastGroupPageInWindow(Page currentSelected, Vector3f currentSelectedPageWorldPos, boolean forceIgnore) {
        TempVars tmpVar = TempVars.get();
        Vector2f v = tmpVar.vect2d;
        int groupNum = getGroupNum();
        Page retPage = null;
        for (int i = 0; i < mPageList.size(); i += groupNum) {
            Page lastPage = mPageList.get(i + groupNum - 1);
            for (int j = i; j < i + groupNum; ++j) {
                Page page = mPageList.get(j);
                if (page == currentSelected) {
                    if (forceIgnore) {
                        continue;
                    } else {
                        getPageWorldLeftRight(currentSelectedPageWorldPos, v);
                    }
                } else {
                    getPageWorldLeftRight(page, v);
                }
                float right = v.y;
                float left = v.x;
                if ((right >= -Constants.screen_width / 2 && right <= Constants.screen_width / 2) || (left >= -Constants.screen_width / 2 && left <= Constants.screen_width / 2)) {
                    retPage = lastPage;
                    break;
                }
            }
            if (retPage != null) {
                break;
            }
        }
        tmpVar.release();
        return retPage;
    }

    /**
     * Same search, always skipping the page currently long-pressed for switching.
     */
    public Page getLastGroupPageInWindow() {
        TempVars tmpVar = TempVars.get();
        Vector2f v = tmpVar.vect2d;
        int groupNum = getGroupNum();
        Page retPage = null;
        for (int i = 0; i < mPageList.size(); i += groupNum) {
            Page lastPage = mPageList.get(i + groupNum - 1);
            for (int j = i; j < i + groupNum; ++j) {
                Page page = mPageList.get(j);
                if (page == mSwitchPageNode.getCurrentLongPressedPage()) {
                    continue;
                }
                getPageWorldLeftRight(page, v);
                float right = v.y;
                float left = v.x;
                if ((right >= -Constants.screen_width / 2 && right <= Constants.screen_width / 2) || (left >= -Constants.screen_width / 2 && left <= Constants.screen_width / 2)) {
                    retPage = lastPage;
                    break;
                }
            }
            if (retPage != null) {
                break;
            }
        }
        tmpVar.release();
        return retPage;
    }

    /**
     * A page counts as in the window when either edge lies within ±screen_width/2. For example,
     * screen 720 and page width 600 centered at 400 give a left edge of 100, so the page counts.
     */
    public ArrayList<Page> getAllPagesInWindow() {
        ArrayList<Page> retList = new ArrayList<Page>();
        TempVars tmpVar = TempVars.get();
        Vector2f tmpV = tmpVar.vect2d;
        Vector3f loc = new Vector3f();
        for (int i = 0; i < mPageList.size(); ++i) {
            tmpV.set(0, 0);
            Page page = mPageList.get(i);
            page.getWorldTranslate(loc);
            Vector2f pageSize = tmpV;
            getCurrentSinglePageSize(Constants.sPageMode, pageSize);
            float pageWidth = pageSize.x;
            float left = loc.x - pageWidth / 2;
            float right = loc.x + pageWidth / 2;
            if ((left >= -Constants.screen_width / 2 && left <= Constants.screen_width / 2) || (right >= -Constants.screen_width / 2 && right <= Constants.screen_width / 2)) {
                retList.add(page);
            }
        }
        tmpVar.release();
        return retList;
    }

    public boolean isPageInWindow(Page p) {
        ArrayList<Page> allPagesInWindow = getAllPagesInWindow();
        return allPagesInWindow.indexOf(p) != -1;
    }

    /**
     * Returns the first page whose center lies within the screen's half-width, or null.
     */
    public Page getCurrentPageInWindowForSinglePageMode() {
        Page page;
        Vector3f loc = new Vector3f();
        for (int i = 0; i < mPageList.size(); ++i) {
            page = mPageList.get(i);
            page.getWorldTranslate(loc);
            if (loc.x >= -Constants.screen_width / 2 && loc.x <= Constants.screen_width / 2) {
                return page;
            }
        }
        page = null;
        return page;
    }

    public Cell getSelectedCell() {
        return mCurrentPageCell;
    }

    public void setSelectedCell(Cell pc) {
        mCurrentPageCell = pc;
    }

    /**
     * Disabled interaction swallows nothing and returns false; otherwise multi-select mode takes
     * precedence over page-switch mode, which takes precedence over this node's own handler.
     */
    @Override
    public boolean dispatchTouchEvent(TouchEvent event) {
        return !isUserInteractionEnable() ? false : (mIsInMultiSelectMode ? mMultiSelectNode.onTouchEvent(event)
                : (mIsInPageSwitchMode ? mSwitchPageNode.onTouchEvent(event) : onTouchEvent(event)));
    }

    /**
     * Pages in the window animate their cell covers over 0.45 and their titles over anim_time on
     * the given timeline; pages outside it switch at once with no timeline.
     */
    public void upgradePageTitle(PageAnimation.PAGE_ANIMATION anim, AnimationTimeLine time_line, float anim_time) {
        ArrayList<Page> display_pages = getAllPagesInWindow();
        for (int i = 0; i < mPageList.size(); ++i) {
            Page page = mPageList.get(i);
            if (display_pages.contains(page)) {
                ArrayList<Cell> allpc = page.getAllPageCell();
                for (Cell pc : allpc) {
                    if (PageAnimation.PAGE_ANIMATION.TITLE_SHOW_EYE_AND_LOCK == anim) {
                        pc.showCellIntoPageEditModeAnimationCover(time_line, 0.45f);
                    } else if (PageAnimation.PAGE_ANIMATION.TITLE_SHOW_NAME == anim) {
                        pc.hideCellIntoPageEditModeAnimationCover(time_line, 0.45f);
                    }
                }

                page.getAnimation().switchTitleMode(anim, time_line, anim_time);
            } else {
                ArrayList<Cell> allpc = page.getAllPageCell();
                for (Cell pc : allpc) {
                    if (PageAnimation.PAGE_ANIMATION.TITLE_SHOW_EYE_AND_LOCK == anim) {
                        pc.showCellIntoPageEditModeAnimationCover(null, 0);
                    } else if (PageAnimation.PAGE_ANIMATION.TITLE_SHOW_NAME == anim) {
                        pc.hideCellIntoPageEditModeAnimationCover(null, 0);
                    }
                }
                page.getAnimation().switchTitleMode(anim, null, 0);
            }
        }
    }

    /**
     * Removes every empty page except specialPage and returns the number of pages left. The index
     * only advances past kept pages because removal shifts the list. For example, [empty A, B,
     * empty C] removes A and C and returns 1.
     */
    public int cleanEmptyPages(Page specialPage) {
        int page_count = mPageList.size();
        int list_index = 0;
        for (; list_index < page_count;) {
            if (mPageList.size() <= list_index) {
                break;
            } else {
                Page p = mPageList.get(list_index);
                if (p != null) {
                    if (specialPage != null && p == specialPage) {
                        ++list_index;
                        continue;
                    }
                    if (p.isEmpty()) {
                        removePage(p);
                        p.clear(true);
                    } else {
                        ++list_index;
                    }
                }
            }
        }
        return list_index;
    }

    /**
     * Negative ids return null. The selected cell is checked first, then every page in getAllPages
     * order; a match in the multi-select list then replaces whatever the pages returned.
     */
    public Cell getPageCellById(long id) {
        Cell cell = null;
        if (id < 0)
            return cell;
        if (mCurrentPageCell != null && mCurrentPageCell.getItemInfo() != null && mCurrentPageCell.getItemInfo().id == id) {
            cell = mCurrentPageCell;
            return cell;
        }
        ArrayList<Page> pages = getAllPages();
        if (pages == null || pages.size() == 0)
            return cell;
        for (int i = 0; i < pages.size(); ++i) {
            Page p = pages.get(i);
            cell = p.getPageCellById(id);
            if (cell != null)
                break;
        }
        if (mMultiSelectNode != null) {
            ArrayList<Cell> cells = mMultiSelectNode.mSelectedCellList;
            for (Cell item : cells) {
                if (item.getItemInfo() != null && item.getItemInfo().id == id) {
                    cell = item;
                    break;
                }
            }
        }
        return cell;
    }

    /**
     * Searches only the invisible pages and returns null when there are none or the id is
     * negative.
     */
    public Cell getInvisiblePageCellById(long id) {
        Cell cell = null;
        if (id < 0 || (mInvisiblePageList == null || mInvisiblePageList.size() == 0)) {
            return cell;
        }
        for (int i = 0; i < mInvisiblePageList.size(); i++) {
            Page p = mInvisiblePageList.get(i);
            cell = p.getPageCellById(id);
            if (cell != null) {
                break;
            }
        }
        return cell;
    }

    public void updateFlagVisibility() {
        for (int i = 0; i < getVisiblePageCount(); ++i) {
            Page page = getPageByIndex(i);
            if (page != null) {
                page.updateFlagVisibility();
            }
        }
    }

    /**
     * Returns true when the page limit is reached, or in single-page mode when the last page is
     * empty or holds only the dragged cell. In multi-page mode the test is an empty last page;
     * every other mode refuses when the first in-window page is the last page and holds one cell.
     */
    public boolean doNotCreateEmptyPage() {
        // reach the max page count
        if (getPageCount() >= MainView.getMaxPageCount(Constants.sPageMode)) {
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG", "max page count reached, long press do not create a new page ,return");
            }
            return true;
        }
        // only one page without any cell is left
        if (mPageList.size() == 1 && Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
            Page p = mPageList.get(0);
            if (p.pageCellCount() == 0) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG", "all pages are invisible, long press do not create a new page ,return");
                }
                return true;
            }
        }
        // for single page mode
        if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
            Page lastPage = mPageList.get(mPageList.size() - 1);
            ArrayList<Cell> cells = lastPage.getAllNonEmptyCellList();
            if ((cells.size() == 1 && getSelectedCell() == cells.get(0)) || lastPage.isEmpty()) {
                return true;
            }
        }
        // for multi mode
        if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
            Page lastPage = mPageList.get(mPageList.size() - 1);
            if (lastPage.isEmpty()) {
                return true;
            }
        } else {
            ArrayList<Page> allPageInWindow = getAllPagesInWindow();
            if (allPageInWindow.size() > 0) {
                Page pg = allPageInWindow.get(0);
                int pgIndex = getPageIndex(pg);
                ArrayList<Cell> pcs = pg.getAllNonEmptyCellList();
                if (pcs.size() == 1 && pgIndex == mPageList.size() - 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A page qualifies only with its full set of cells and none of them in use.
     */
    protected Page getFirstEmptyPage() {
        Page page;
        for (int i = 0; i < mPageList.size(); ++i) {
            page = mPageList.get(i);
            ArrayList<Cell> cells = page.getAllPageCell();
            if (cells.size() == getCurrentPageCellCount() && page.pageCellCount() == 0) {
                return page;
            }
        }
        page = null;
        return page;
    }

    /**
     * Inclusive range; returns null if either bound is outside the visible list, and an empty list
     * when from exceeds to.
     */
    protected ArrayList<Page> getPagesFromTo(int from, int to) {
        ArrayList<Page> pages;
        if (from > mPageList.size() - 1 || from < 0 || to > mPageList.size() - 1 || to < 0) {
            pages = null;
        } else {
            pages = new ArrayList<Page>();
            for (int i = from; i <= to; ++i) {
                Page pg = mPageList.get(i);
                pages.add(pg);
            }
        }
        return pages;
    }

    /**
     * Screen indexes come out in ascending order, which cleanEmptyPageForSinglePageModeNoAnimation
     * relies on when it adjusts them.
     */
    public ArrayList<Integer> getAllEmptyScreensForRemove() {
        ArrayList<Integer> result = new ArrayList<Integer>();
        int count = getScreenCount();
        for (int i = 0; i < count; ++i) {
            if (isScreenEmpty(i)) {
                if (LOG.ENABLE_DEBUG) {
                    log.info("### screen index = " + i + " is empty screen.");
                }
                result.add(i);
            }
        }
        return result;
    }

    /**
     * Scans screens from the last one backwards and stops at the first non-empty screen, so only a
     * trailing run of empty screens is collected, in descending order. They are removed only when
     * the current screen lies before that run. For example, with screens 3 and 4 empty and screen
     * 1 current, 4 is removed, then 3.
     */
    protected void cleanEmptyPageForMultiPageModeNoAnimation() {
        if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
            int currentScreenIndex = getScreenIndex();
            int screenCount = getScreenCount();
            // A running back-to-center animation is finished first so page positions are final
            // before emptiness is tested.
            if (!mSwitchPageNode.isPageBackToCenterAnimationFinish()) {
                mSwitchPageNode.forceFinishBackToCenterAnimation();
            }

            ArrayList<Integer> emptyScreenList = new ArrayList<Integer>();
            for (int screenIndex = screenCount - 1; screenIndex >= 0; screenIndex--) {
                ArrayList<Page> allpagesInLastScreen = getAllPagesInScreen(screenIndex);
                if (allpagesInLastScreen == null) {
                    continue;
                }
                boolean screenIsEmpty = true;
                for (int i = 0; i < allpagesInLastScreen.size(); i++) {
                    Page p = allpagesInLastScreen.get(i);
                    ArrayList<Cell> cells = p.getAllPageCell();
                    if (cells.size() != getCurrentPageCellCount()) {
                        screenIsEmpty = false;
                        break;
                    }
                    if (p.pageCellCount() != 0) {
                        screenIsEmpty = false;
                        break;
                    }
                }
                if (screenIsEmpty) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("### empty screen index = " + screenIndex);
                    }
                    emptyScreenList.add(screenIndex);
                } else {
                    break;
                }
            }
            if (emptyScreenList.size() == 0) {
                // the last screen is not empty.
                if (LOG.ENABLE_DEBUG) {
                    log.error("### all screen is not empty.");
                }
                return;
            }
            // The last entry is the lowest index, which is the first empty screen of the trailing
            // run.
            final int firstEmptyScreenIndex = emptyScreenList.get(emptyScreenList.size() - 1);
            if (currentScreenIndex < firstEmptyScreenIndex) {
                for (int i = 0; i < emptyScreenList.size(); ++i) {
                    // Descending order keeps the lower indexes valid while later screens are
                    // removed.
                    int needRemoveScreenIndex = emptyScreenList.get(i);
                    removeScreen(needRemoveScreenIndex);
                }
            }
        }
    }

    /**
     * Collects the trailing empty screens the same way. If the current screen is before them, they
     * are removed at once and the pages re-laid out around the current screen. Otherwise it
     * scrolls to the screen before the run and removes them when the scroll completes. Returns
     * that scroll timeline unstarted, or null when nothing was scheduled.
     */
    protected AnimationTimeLine cleanEmptyPageForMultiPageMode(float time) {
        if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
            int currentScreenIndex = getScreenIndex();
            int screenCount = getScreenCount();
            if (LOG.ENABLE_DEBUG) {
                log.info("### screen count = " + screenCount);
            }
            if (!mSwitchPageNode.isPageBackToCenterAnimationFinish()) {
                mSwitchPageNode.forceFinishBackToCenterAnimation();
            }
            // Status flag 16 also finishes the float-page animation so it does not move pages
            // during removal.
            if (StatusManager.getInstance().getLauncherStatus(16)) {
                MainView.getInstance().getFloatPageNode().forceFinishFloatPageAnimation();
            }

            AnimationTimeLine line = null;

            final ArrayList<Integer> emptyScreenList = new ArrayList<Integer>();
            for (int screenIndex = screenCount - 1; screenIndex >= 0; screenIndex--) {
                ArrayList<Page> allpagesInLastScreen = getAllPagesInScreen(screenIndex);
                if (allpagesInLastScreen == null) {
                    continue;
                }
                boolean screenIsEmpty = true;
                for (int i = 0; i < allpagesInLastScreen.size(); i++) {
                    Page p = allpagesInLastScreen.get(i);
                    if (LOG.ENABLE_DEBUG) {
                        log.info("##### p index = " + getPageIndex(p));
                    }
                    ArrayList<Cell> cells = p.getAllPageCell();
                    if (LOG.ENABLE_DEBUG) {
                        log.info("### cells .size = " + cells.size());
                    }
                    if (cells.size() != getCurrentPageCellCount()) {
                        if (LOG.ENABLE_DEBUG) {
                            log.info("#########cells.size() != getCurrentPageCellCount()");
                        }
                        screenIsEmpty = false;
                        break;
                    }
                    if (p.pageCellCount() != 0) {
                        if (LOG.ENABLE_DEBUG) {
                            log.info("#########p.pageCellCount() != 0");
                        }
                        screenIsEmpty = false;
                        break;
                    }
                }
                if (screenIsEmpty) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("### empty screen index = " + screenIndex);
                    }
                    emptyScreenList.add(screenIndex);
                } else {
                    break;
                }
            }
            if (emptyScreenList.size() == 0) {
                // the last screen is not empty.
                if (LOG.ENABLE_DEBUG) {
                    log.info("### all screen is not empty.");
                }
                return line;
            }
            final int firstEmptyScreenIndex = emptyScreenList.get(emptyScreenList.size() - 1);
            if (currentScreenIndex < firstEmptyScreenIndex) {
                for (int i = 0; i < emptyScreenList.size(); ++i) {
                    int needRemoveScreenIndex = emptyScreenList.get(i);
                    removeScreen(needRemoveScreenIndex);
                }

                // Screen index and page layout are recomputed after removal, because removeScreen
                // does not reposition the remaining pages.
                currentScreenIndex = getScreenIndex();
                int firstPageIndexInGroup = currentScreenIndex * getPageFactor();
                Page firstPageInGroup = getPageByIndex(firstPageIndexInGroup);
                resetPagesTranslate(firstPageInGroup);
            } else {
                // the current screen is one of the trailing empty screens, scroll back before removing them.
                if (StatusManager.getInstance().getLauncherStatus(32)) {
                    MainView.getInstance().getFloatPageNode().resetPageNoAnimation();
                }
                // Dots show the count left after removal and mark the destination screen.
                sinkPageAndShowDotView(getScreenCount() - emptyScreenList.size(), firstEmptyScreenIndex - 1);
                line = scrollTo(firstEmptyScreenIndex - 1, time, false, new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        for (int i = 0; i < emptyScreenList.size(); ++i) {
                            if (LOG.ENABLE_DEBUG) {
                                log.info("### remove index = " + emptyScreenList.get(i));
                            }
                            removeScreen(emptyScreenList.get(i));
                        }

                        int currentScreenIndex = getScreenIndex();
                        int firstPageIndexInGroup = currentScreenIndex * getPageFactor();
                        Page firstPageInGroup = getPageByIndex(firstPageIndexInGroup);
                        resetPagesTranslate(firstPageInGroup);
                    }
                });
            }
            return line;
        }
        return null;
    }

    public void cleanEmptyScreenNoAnimation() {
        if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
            cleanEmptyPageForSinglePageModeNoAnimation();
        } else {
            cleanEmptyPageForMultiPageModeNoAnimation();
        }
    }

    /**
     * A running scrollTo is finished first, so the emptiness tests see settled positions.
     */
    public AnimationTimeLine cleanEmptyScreen(float time) {
        mAnimationController.forceFinishScrollTo();
        AnimationTimeLine result;
        if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
            result = cleanEmptyPageForSinglePageMode(time);
        } else {
            result = cleanEmptyPageForMultiPageMode(time);
        }
        return result;
    }

    /**
     * Leaves a lone page with no cells in place. Each removal shifts later screens down by one, so
     * the i-th index is reduced by i: empty screens [1,3] remove screen 1, then screen 2.
     */
    protected void cleanEmptyPageForSinglePageModeNoAnimation() {
        if (Constants.sPageMode != Constants.SINGLE_PAGE_MODE) {
            return;
        }
        // only a special page has been left
        if (mPageList.size() == 1) {
            Page p = mPageList.get(0);
            if (p.pageCellCount() == 0) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG", "all pages are invisible, cleanEmptyPageForSingleMode do not remove this spacial page ,return");
                }
                return;
            }
        }
        ArrayList<Integer> result = getAllEmptyScreensForRemove();
        if (result.isEmpty()) {
            return;
        }
        // Slide and sink animations are finished so removals happen against final positions.
        forceFinishSlideAndSinkAnimation();
        {
            for (int i = 0; i < result.size(); ++i) {
                // With one page per screen, the current screen index is also the page index used
                // to re-lay out pages after each removal.
                int currentScreenIndex = getScreenIndex();
                Page toPage = getPageByIndex(currentScreenIndex);
                int needRemoveScreenIndex = result.get(i) - i;
                removeScreen(needRemoveScreenIndex);
                resetPagesTranslate(toPage);
            }
        }
    }

    /**
     * If the current screen is not empty, cleaning happens at once and null is returned. Otherwise
     * it scrolls away first, to page 1 from screen 0 or to the previous page elsewhere, and cleans
     * when the scroll completes. The returned timeline is not started here.
     */
    protected AnimationTimeLine cleanEmptyPageForSinglePageMode(float time) {
        if (Constants.sPageMode != Constants.SINGLE_PAGE_MODE) {
            return null;
        }
        // only a special page has been left
        if (mPageList.size() == 1) {
            Page p = mPageList.get(0);
            if (p.pageCellCount() == 0) {
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG", "all pages are invisible, cleanEmptyPageForSingleMode do not remove this spacial page ,return");
                }
                return null;
            }
        }
        ArrayList<Integer> emptyScreens = getAllEmptyScreensForRemove();
        if (emptyScreens.isEmpty()) {
            return null;
        }
        AnimationTimeLine line = null;
        int currentScreenIndex = getScreenIndex();
        if (emptyScreens.indexOf(currentScreenIndex) == -1) {
            cleanEmptyPageForSinglePageModeNoAnimation();
        } else {
            if (currentScreenIndex == 0) {
                int toPageIndex = 1;
                Page toPage = getPageByIndex(toPageIndex);
                // Dots are shown for one screen fewer, anticipating the removal.
                sinkPageAndShowDotView(getScreenCount() - 1, 0);
                line = scrollTo(toPageIndex, time, false, new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        cleanEmptyPageForSinglePageModeNoAnimation();
                    }
                });
                return line;
            } else if (currentScreenIndex == mPageList.size() - 1) {
                int toPageIndex = currentScreenIndex - 1;
                Page toPage = getPageByIndex(toPageIndex);
                if (LOG.ENABLE_DEBUG) {
                    log.info("#### topageindex = " + toPageIndex);
                }
                sinkPageAndShowDotView(getScreenCount() - 1, toPageIndex);
                line = scrollTo(toPageIndex, time, false, new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        unsinkPageAndhideDotView();
                        cleanEmptyPageForSinglePageModeNoAnimation();
                    }
                });
                return line;
            } else {
                int toPageIndex = currentScreenIndex - 1;
                Page toPage = getPageByIndex(toPageIndex);
                sinkPageAndShowDotView(getScreenCount() - 1, toPageIndex);
                line = scrollTo(toPageIndex, time, false, new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        unsinkPageAndhideDotView();
                        cleanEmptyPageForSinglePageModeNoAnimation();
                    }
                });
                return line;
            }
        }
        return line;
    }

    /**
     * True when there are fewer than two complete groups, or when every page in the window belongs
     * to the last complete group.
     */
    public boolean isInLastScreen() {
        boolean result = true;
        int factor = getPageFactor();
        int pageCount = mPageList.size();
        int groupCount = pageCount / factor;
        if (groupCount > 1) {
            ArrayList<Page> pagelist = new ArrayList<Page>();
            for (int i = 0; i < factor; ++i) {
                int index = (groupCount - 1) * factor + i;
                Page p = mPageList.get(index);
                pagelist.add(p);
            }
            ArrayList<Page> allpageInWindow = getAllPagesInWindow();
            for (int i = 0; i < allpageInWindow.size(); ++i) {
                Page pg = allpageInWindow.get(i);
                if (pagelist.indexOf(pg) == -1) {
                    return false;
                }
            }
        } else {
            return result;
        }
        return result;
    }

    /**
     * Returns null when the screen's range runs past the visible list, including a trailing
     * partial group.
     */
    protected ArrayList<Page> getAllPagesInScreen(int screenIndex) {
        int start = screenIndex * getPageFactor();
        int end = start + getPageFactor() - 1;
        return getPagesFromTo(start, end);
    }

    public void forceFinishSlideAndSinkAnimation() {
        if (scrollAnimationIsRunning()) {
            mSlideAnimation.forceFinish();
        }
        if (mPageSinkAnimation != null && !mPageSinkAnimation.isFinished()) {
            mPageSinkAnimation.forceFinish();
        }
    }

    public void resetCollisionListenerForPageCell() {
        for (int i = 0; i < mPageList.size(); ++i) {
            Page p = mPageList.get(i);
            p.resetCollisionListenerForPageCell();
        }
    }

    /**
     * Only the translate node is offered for touch, with forced dispatch switched on so it passes
     * touches to its page children.
     */
    @Override
    public ArrayList<SceneNode> getAllViewCanBeTouched() {
        ArrayList<SceneNode> allViews = new ArrayList<SceneNode>();
        mPageParentForTranslate.setForceDispatchTouchToView(true);
        allViews.add(mPageParentForTranslate);
        return allViews;
    }

    public boolean scrollAnimationIsRunning() {
        return mSlideAnimation != null && !mSlideAnimation.isFinished();
    }

    /**
     * True when scroll progress is within 0.01 of a whole screen; 2.005 qualifies, 2.02 does not.
     */
    public boolean pageCenterIsScreenCenter() {
        Vector3f pos = new Vector3f();
        mPageParentForTranslate.getWorldTranslate(pos);
        float parentTranslateX = pos.x;
        float progress = (-parentTranslateX) / getSpan();
        return Math.abs(progress - Math.round(progress)) < 0.01f;
    }

    /**
     * Kills any running slide, refreshes the scroll bounds, sinks the pages with one dot per
     * complete group, and returns the current progress in screens. Must run before updateScroll,
     * which relies on the fields set here.
     */
    public float startScroll() {
        if (scrollAnimationIsRunning()) {
            mSlideAnimation.kill();
        }
        caculateScrollStatus();

        sinkPageAndShowDotView(mPageGroupNum, getScreenIndex());

        return (mMaxTranX - mCurTranX) / mPageGroupSpanX;
    }

    /**
     * When a slide completes, the pages unsink. If status flag 2 is set and a cell is selected
     * with whichSide giving 0 at its touch x, the cell is collided with the pages again and the
     * cells' collision listeners reset.
     */
    public final class MySlideAnimationListener extends Animation.AnimationListener {

        @Override
        public void onComplete() {
            super.onComplete();
            unsinkPageAndhideDotView();
            if (StatusManager.getInstance().getLauncherStatus(2) && getSelectedCell() != null) {
                if (getSelectedCell().whichSide(getSelectedCell().getTouchX()) == 0) {
                    collideWith(getSelectedCell());
                    resetCollisionListenerForPageCell();
                }

            }
        }
    }

    /**
     * Scales the page at position currentScreenIndex in the page list up to 1.03 over 0.1 s, then
     * back to 1 over 0.3 s starting at 0.1 s. Status flag 2097152 stays set and the dock's layer
     * status stays 1 until it completes.
     */
    public void slidingDockRightAnimation() {
        if (mSlidingDockAnimation != null && !mSlidingDockAnimation.isFinished()) {
            mSlidingDockAnimation.forceFinish();
        }

        StatusManager.getInstance().setLauncherStatus(2097152, true);
        mSlidingDockAnimation = new AnimationTimeLine();

        int currentScreenIndex = getScreenIndex();
        Page page = getPageByIndex(currentScreenIndex);

        SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(page);
        anim.setPreserveNodeScale(false);
        anim.setDuration(0.1f);
        anim.setEasingInOutType(14);
        anim.setFromTo(1, 1.0f, 1.0f, 1.0f, 1.03f, 1.03f, 1.0f);
        mSlidingDockAnimation.setAnimation(0.0f, anim);

        anim = new SceneNodeTweenAnimation(page);
        anim.setPreserveNodeScale(false);
        anim.setDuration(0.3f);
        anim.setEasingInOutType(14);
        anim.setFromTo(1, 1.03f, 1.03f, 1.0f, 1.0f, 1.0f, 1.0f);
        mSlidingDockAnimation.setAnimation(0.1f, anim);

        mSlidingDockAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onBegin() {
                MainView.getInstance().getDockView().setLayerStatus(1);
            }

            @Override
            public void onComplete() {
                StatusManager.getInstance().setLauncherStatus(2097152, false);
                MainView.getInstance().getDockView().setLayerStatus(0);
                mSlidingDockAnimation = null;
            }
        });

        mSlidingDockAnimation.start();
    }

    /**
     * Each page of the current screen shrinks to 0.97 and moves toward the screen's center by
     * about 3% of its offset over 0.1 s, then both tweens reverse over 0.3 s. For example, a page
     * 300 right of center moves about 9 left. Status flag 2097152 stays set until it completes.
     */
    public void slidingDockLeftAnimation() {
        if (mSlidingDockAnimation != null && !mSlidingDockAnimation.isFinished()) {
            mSlidingDockAnimation.forceFinish();
        }

        StatusManager.getInstance().setLauncherStatus(2097152, true);

        int currentScreenIndex = getScreenIndex();
        int groupNum = getGroupNum();
        Page[] pageInScreen = new Page[groupNum];
        float[] x = new float[groupNum];
        float[] y = new float[groupNum];
        float centerX = 0;
        float centerY = 0;
        Vector3f location = new Vector3f();

        for (int i = 0; i < groupNum; i++) {
            Page page = getPageByIndex(currentScreenIndex * groupNum + i);
            pageInScreen[i] = page;
            page.getWorldTranslate(location);
            x[i] = location.getX();
            y[i] = location.getY();
            centerX += x[i];
            centerY += y[i];
        }
        // The center is the average of the pages' world positions; a group size of 0 is impossible
        // because getGroupNum throws instead.
        centerX /= groupNum;
        centerY /= groupNum;

        mSlidingDockAnimation = new AnimationTimeLine();
        for (int i = 0; i < groupNum; i++) {
            Page page = pageInScreen[i];
            float xToCenter = x[i] - centerX;
            float yToCenter = y[i] - centerY;

            Vector3f loc = page.getLocation();
            float fromX = loc.getX();
            float fromY = loc.getY();
            float fromZ = loc.getZ();
            float toX = fromX + -0.029999971f * xToCenter;
            float toY = fromY + -0.029999971f * yToCenter;
            float toZ = fromZ;

            SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(page);
            anim.setPreserveNodeScale(true);
            anim.setDuration(0.1f);
            anim.setEasingInOutType(14);
            anim.setFromTo(1, 1.0f, 1.0f, 1.0f, 0.97f, 0.97f, 1.0f);
            mSlidingDockAnimation.setAnimation(0.0f, anim);

            anim = new SceneNodeTweenAnimation(page);
            anim.setDuration(0.1f);
            anim.setEasingInOutType(14);
            anim.setFromTo(0, fromX, fromY, fromZ, toX, toY, toZ);
            mSlidingDockAnimation.setAnimation(0.0f, anim);

            anim = new SceneNodeTweenAnimation(page);
            anim.setPreserveNodeScale(true);
            anim.setDuration(0.3f);
            anim.setEasingInOutType(14);
            anim.setFromTo(1, 0.97f, 0.97f, 1.0f, 1.0f, 1.0f, 1.0f);
            mSlidingDockAnimation.setAnimation(0.1f, anim);

            anim = new SceneNodeTweenAnimation(page);
            anim.setDuration(0.3f);
            anim.setEasingInOutType(14);
            anim.setFromTo(0, toX, toY, toZ, fromX, fromY, fromZ);
            mSlidingDockAnimation.setAnimation(0.1f, anim);
        }

        mSlidingDockAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onComplete() {
                StatusManager.getInstance().setLauncherStatus(2097152, false);
                mSlidingDockAnimation = null;
            }
        });

        mSlidingDockAnimation.start();
    }

    public void sinkPageAndShowDotView(int dotCount, int dotIndex) {
        sinkPageAndShowDotView(dotCount, dotIndex, 0.1f, mPageScale);
    }

    /**
     * Marks the pages sunk, sets status flag 1 and flags the translate node as scrolling in every
     * mode. In single-page mode only, it tweens each page from its current scale to targetScale.
     * In every mode it refreshes the dot view and starts its appear and sink animations.
     */
    public void sinkPageAndShowDotView(int dotCount, int dotIndex, float duration, float targetScale) {
        mIsPageSinked = true;
        StatusManager.getInstance().setLauncherStatus(1, true);
        mPageParentForTranslate.setOnScroll(true);
        if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
            // The shared timeline is killed and reset rather than replaced, so only one sink tween
            // set exists at a time.
            if (mPageSinkAnimation != null && !mPageSinkAnimation.isFinished()) {
                mPageSinkAnimation.kill();
            }
            if (mPageSinkAnimation == null) {
                mPageSinkAnimation = new AnimationTimeLine();
            } else {
                mPageSinkAnimation.reset();
            }

            mPageSinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });

            for (int i = 0; i < mPageList.size(); ++i) {
                Page p = mPageList.get(i);
                SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(p);
                anim.setPreserveNodeScale(false);
                anim.setDuration(duration);
                anim.setEasingInOutType(14);
                Vector3f ss = p.getScale();
                anim.setFromTo(1, ss.x, ss.y, ss.z, targetScale, targetScale, 1.0f);
                mPageSinkAnimation.setAnimation(0.0f, anim);
            }
            mPageSinkAnimation.start();
        }
        MainView.getInstance().getDockView().getDotView().updateDotView(dotCount, dotIndex);
        MainView.getInstance().getDockView().getDotView().startAnimation(DotView.DOT_ANIMATION.DOT_APPEAR, dotIndex);
        MainView.getInstance().getDockView().getDotView().startAnimation(DotView.DOT_ANIMATION.DOT_SINK, dotIndex);
    }

    public void unsinkPageAndhideDotView() {
        unsinkPageAndhideDotView(0.2f);
    }

    /**
     * Does nothing unless the pages are sunk. In single-page mode the pages tween back to scale 1
     * and the flags clear when the tween completes; other modes clear them at once. Multi-select
     * is told the screen changed in both cases.
     */
    public void unsinkPageAndhideDotView(float duration) {
        if (mIsPageSinked) {
            if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
                if (mPageSinkAnimation != null && !mPageSinkAnimation.isFinished()) {
                    mPageSinkAnimation.kill();
                }
                if (mPageSinkAnimation == null) {
                    mPageSinkAnimation = new AnimationTimeLine();
                } else {
                    mPageSinkAnimation.reset();
                }
                for (int i = 0; i < mPageList.size(); ++i) {
                    Page p = mPageList.get(i);
                    SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(p);
                    anim.setDuration(duration);
                    anim.setPreserveNodeScale(false);
                    Vector3f ss = p.getScale();
                    anim.setEasingInOutType(14);
                    anim.setFromTo(1, ss.x, ss.y, ss.z, 1.00f, 1.00f, 1.0f);
                    mPageSinkAnimation.setAnimation(0.0f, anim);
                }
                mPageSinkAnimation.start();
                // The listener is attached after start, and the flags are cleared from it, so they
                // stay set until the tween actually completes.
                mPageSinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        mIsPageSinked = false;
                        if (mIsInMultiSelectMode) {
                            mMultiSelectNode.notifyScreenChange();
                        }
                        StatusManager.getInstance().setLauncherStatus(1, false);
                        mPageParentForTranslate.setOnScroll(false);
                    }
                });
            } else {
                mIsPageSinked = false;
                if (mIsInMultiSelectMode) {
                    mMultiSelectNode.notifyScreenChange();
                }
                StatusManager.getInstance().setLauncherStatus(1, false);
                mPageParentForTranslate.setOnScroll(false);
            }
        }
    }

    /**
     * Scroll state: mScrollX accumulates raw finger movement, while mCurTranX is the x actually
     * applied after rubber-banding. caculateScrollStatus resets both to the translate node's
     * current x.
     */
    protected float mCurTranX;
    protected float mScrollX;
    /**
     * mMaxTranX is always 0 and mMinTranX is -(groups − 1) × span, so valid positions run from the
     * first screen to the last complete group.
     */
    protected float mMaxTranX;
    protected float mMinTranX;
    protected int mPageGroupNum;
    protected float mPageGroupSpanX;
    /**
     * Built once, on first use, from the span current at that moment; later span changes do not
     * rebuild it.
     */
    protected float[] SCROLL_PARA_TABLE;

    /**
     * Inside the bounds the node follows the finger exactly. Past an end, the overshoot is
     * measured in steps of span/20, truncated to an int, and mapped through the damping table with
     * linear interpolation, extrapolating along the last slope after 1000 steps and capping at one
     * span. For example, with a span of 1280 (step 64), an overshoot of 96 is index 1 and fraction
     * 0.5, which applies half of T[0] plus half of T[1].
     */
    public void updateScroll(float deltaX) {
        float prevValue = 0;
        caculateScrollParameters();
        mScrollX += deltaX;
        int spanX = (int) (mPageGroupSpanX / 20.0f);
        if (mScrollX < mMinTranX) {
            int index = (int) ((mMinTranX - mScrollX) / spanX);
            float distance = (mMinTranX - mScrollX) / spanX - index;
            if (index < 1000) {
                // At index 0 the previous value stays 0, so the first step interpolates from zero
                // displacement.
                if (index != 0) {
                    prevValue = SCROLL_PARA_TABLE[index - 1];
                }

                float curValue = SCROLL_PARA_TABLE[index];
                mCurTranX = mMinTranX - (1 - distance) * prevValue - curValue * distance;
            } else {
                float slope = SCROLL_PARA_TABLE[999] - SCROLL_PARA_TABLE[998];
                mCurTranX = mMinTranX - SCROLL_PARA_TABLE[999] - (index + distance - 999) * slope;
            }
            if (mCurTranX < mMinTranX - mPageGroupSpanX) {
                mCurTranX = mMinTranX - mPageGroupSpanX;
            }
        } else if (mScrollX > mMaxTranX) {
            int index = (int) ((mScrollX - mMaxTranX) / spanX);
            float distance = (mScrollX - mMaxTranX) / spanX - index;
            if (index < 1000) {
                if (index != 0) {
                    prevValue = SCROLL_PARA_TABLE[index - 1];
                }

                float curValue = SCROLL_PARA_TABLE[index];
                mCurTranX = mMaxTranX + (1 - distance) * prevValue + curValue * distance;
            } else {
                float slope = SCROLL_PARA_TABLE[999] - SCROLL_PARA_TABLE[998];
                mCurTranX = mMaxTranX + SCROLL_PARA_TABLE[999] + (index + distance - 999) * slope;
            }

            if (mCurTranX > mMaxTranX + mPageGroupSpanX) {
                mCurTranX = mMaxTranX + mPageGroupSpanX;
            }
        } else {
            mCurTranX = mScrollX;
        }
        mPageParentForTranslate.setTranslateX(mCurTranX);
        mPageParentForTranslate.updateGeometricState();

        // The dot view is moved by the same x so its indicator tracks the drag.
        MainView.getInstance().getDockView().getDotView().translateMovedNode(mCurTranX);
    }

    /**
     * Cumulative damped displacement: each of the 1000 steps adds span/20 divided by 400^(y/span),
     * so steps shrink as displacement y grows and are 1/400 of the first once y reaches one span.
     * With a span of 1280, T[0] is 64 and T[1] is about 64 + 47.4 = 111.4.
     */
    protected void caculateScrollParameters() {
        if (SCROLL_PARA_TABLE == null) {
            SCROLL_PARA_TABLE = new float[1000];
            int deltaX = (int) (mPageGroupSpanX / 20.0f);
            float y = 0.0f;

            for (int i = 0; i < 1000; ++i) {
                float damp = (float) Math.pow(400.0f, (y / (mPageGroupSpanX)));
                float newDeltaX = deltaX / damp;

                y += newDeltaX;
                SCROLL_PARA_TABLE[i] = y;
            }
        }
    }

    /**
     * Returns how far the node must move from its local x to show the given progress. For example,
     * a span of 1280, progress 2 and current x -1000 give -2560 − (-1000) = -1560.
     */
    public float getNeedMoveXForParent(float curIndexProcess) {
        float desParentLocationX = mMaxTranX - mPageGroupSpanX * curIndexProcess;
        float curParentLocationX = mPageParentForTranslate.getLocation().getX();
        return desParentLocationX - curParentLocationX;
    }

    /**
     * Turns the drag into a target screen: a velocity above 1200 rounds progress down (previous
     * screen), below -1200 rounds it up (next screen), and otherwise rounds to nearest; a
     * cancelled action ignores velocity. Progress 1.3 gives 1, 2 or 1 respectively. The target is
     * clamped to the complete groups, and the slide is started here, unlike scrollTo.
     */
    public float endScroll(boolean actionCancel, float vx, float scrollTime, final Animation.AnimationListener al) {
        caculateScrollStatus();

        boolean left = false;
        boolean right = false;
        if (!actionCancel) {
            if (vx > 1200.0f) {
                right = true;
            } else if (vx < -1200.0f) {
                left = true;
            }
        }
        float moveProcess = (mMaxTranX -mCurTranX) / mPageGroupSpanX;// scroll progress in page groups
        int needMoveToPage;
        if (left) {
            needMoveToPage = (int) (moveProcess + 1);
        } else if (right) {
            needMoveToPage = (int) (moveProcess);
        } else {
            needMoveToPage = Math.round(moveProcess);
        }

        if (needMoveToPage < 0) {
            needMoveToPage = 0;
        } else if (needMoveToPage > mPageGroupNum - 1) {
            needMoveToPage = mPageGroupNum - 1;
        }
        AnimationTimeLine atl = scrollTo(needMoveToPage, scrollTime, false, al);
        atl.start();

        return needMoveToPage;
    }

    /**
     * The group count is truncated, so a trailing partial group is not a scroll stop. The current
     * and raw scroll x are reset to the node's local x, which discards any overshoot bookkeeping.
     */
    public void caculateScrollStatus() {
        int pageNumInOnePageGroup = getGroupNum();
        mPageGroupNum = mPageList.size() / pageNumInOnePageGroup;
        mPageGroupSpanX = getSpan();
        mScrollX = mCurTranX = mPageParentForTranslate.getLocation().getX();
        mMaxTranX = 0.0f;
        mMinTranX = mMaxTranX - mPageGroupSpanX * (mPageGroupNum - 1);
    }

    /**
     * Uses the fields from the last caculateScrollStatus or updateScroll, not the node's live
     * position.
     */
    public float getScrollIndex() {
        return (mMaxTranX -mCurTranX) / mPageGroupSpanX;
    }

    /**
     * Stops a running slide by force-finishing or by killing it, refreshes the bounds, and
     * retargets the shared tween from the current location to the target screen. A caller's
     * listener is called before the built-in one on start and complete; only the caller hears a
     * kill. Returns a new timeline that is not started, while the dot slide starts right away.
     */
    public AnimationTimeLine scrollTo(int targetIndex, float duration, boolean needForceFinishTimeLineNOTKill, final Animation.AnimationListener al) {
        if (scrollAnimationIsRunning()) {
            if (LOG.ENABLE_DEBUG) {
                log.info("#### scrollto slideanimation != null mSlideAnimation KILL");
            }
            if (needForceFinishTimeLineNOTKill) {
                mSlideAnimation.forceFinish();
            } else {
                mSlideAnimation.kill();
            }
        }

        caculateScrollStatus();
        float needMoveX = getNeedMoveXForParent(targetIndex);
        if (LOG.ENABLE_DEBUG) {
            log.info("### scrollto, needmovex = " + needMoveX + "targetIndex = " + targetIndex);
        }
        if (mSlideAnimation == null) {
            mSlideAnimation = new SceneNodeTweenAnimation(mPageParentForTranslate);
        } else {
            mSlideAnimation.reset();
            mSlideAnimation.setSceneNode(mPageParentForTranslate);
        }

        Vector3f v = mPageParentForTranslate.getLocation();
        AnimationTimeLine result = new AnimationTimeLine();
        mSlideAnimation.setDuration(duration);
        mSlideAnimation.setEasingInOutType(14);
        mSlideAnimation.setFromTo(0, v.getX(), v.getY(), v.getZ(), (float) (v.getX() + needMoveX), v.getY(), v.getZ());
        if (al != null) {
            mSlideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onStart() {
                    al.onStart();
                    mMySlideAnimationLisenter.onStart();
                }

                @Override
                public void onComplete() {
                    al.onComplete();
                    mMySlideAnimationLisenter.onComplete();
                }

                @Override
                public void onKill() {
                    al.onKill();
                }
            });
        } else {
            mSlideAnimation.setAnimationListener(mMySlideAnimationLisenter);
        }
        result.setAnimation(0.0f, mSlideAnimation);
        MainView.getInstance().getDockView().getDotView().startAnimation(DotView.DOT_ANIMATION.DOT_SLIDE, targetIndex);
        return result;
    }

    /**
     * A result of 0 cancels unconditionally. Otherwise it prepares a change only if the direction
     * is allowed and none is already pending, without the sink check that changeScreen makes.
     */
    public void _re_post_changeScreen(int result, float delayDuration) {
        if (result == 0) {
            mAnimationController.cancelChangeScreen();
        } else {
            if (canChangeScreen(result) && !mAnimationController.isReceivedChangeScreenNotify()) {
                mAnimationController.prepareToChangeScreen(result, delayDuration);
            }
        }
    }

    /**
     * Cancels only when a change is pending; starting one also requires that the pages are not
     * sunk (status flag 1 clear) and the direction is allowed.
     */
    public void changeScreen(int result, float delayDuration) {
        if (result == 0 && getAnimationController().isReceivedChangeScreenNotify()) {
            mAnimationController.cancelChangeScreen();
        } else if (result != 0 && !StatusManager.getInstance().getLauncherStatus(1) && canChangeScreen(result)) {
            if (!mAnimationController.isReceivedChangeScreenNotify()) {
                mAnimationController.prepareToChangeScreen(result, delayDuration);
            }
        }
    }

    public void changeScreen(int result) {
        changeScreen(result, 0.6f);
    }

    /**
     * Lays out every visible page at its group's offset plus its slot center, then moves the
     * translate node to -screenIndex × span so the target page's screen is in view. With factor 4
     * and a span of 1280, page 6 is group 1 slot 2, at x = 1280 + slot 2's x. targetPage must be
     * in mPageList.
     */
    public void resetPagesTranslate(Page targetPage) {
        // The screen index is taken from the target page's list position before anything moves.
        int screenIndex = getScreenIndex(targetPage);
        ArrayList<Page> allpageList = getPageList();
        int group_size = getPageFactor();
        Vector3f[] posList = null;
        if (group_size == 1) {
            LayoutProperty prop = Constants.mode(Constants.SINGLE_PAGE_MODE);
            float pageViewWidth = prop.page_width;
            float pageViewHeight = prop.page_height;
            // With one page per screen, the center comes from the single-page margins and status
            // bar in top-left coordinates, converted to center-origin coordinates.
            float x = prop.page_view_margin_left + 0.5f * pageViewWidth;
            float y = prop.page_view_margin_top + Constants.status_bar_height + 0.5f * pageViewHeight;
            Vector2f p = new Vector2f();
            GeomUtil.convertLeftTopPointToMidPointCoordinate(x, y, Constants.window_width, Constants.window_height, p);
            posList = new Vector3f[]{new Vector3f(p.x, p.y, 0.0f)};
        } else if (group_size == 4) {
            posList = getPageCenterList4();
        } else if (group_size == 9) {
            posList = getPageCenterList9();
        }
        float pageGroupSpan = getSpan();
        for (int i = 0; i < allpageList.size(); ++i) {
            Page p = allpageList.get(i);
            int groupIndex = i / group_size;
            int ingroupIndex = i % group_size;
            float x = groupIndex * pageGroupSpan + posList[ingroupIndex].x;
            float y = posList[ingroupIndex].y;
            p.setTranslate(x, y, 0.0f);
        }
        mPageParentForTranslate.setTranslate(-screenIndex * pageGroupSpan, 0.0f, 0.0f);
        mPageParentForTranslate.forceUpdateGeometricState();
        if (LOG.ENABLE_DEBUG) {
            log.info("#### after reset current screenIndex = " + getScreenIndex());
        }
    }

    /**
     * In single-page mode, returns the page at the floor of the progress. In multi-page modes,
     * when the view is between two screens, it returns the rounded screen's pages plus the nearer
     * column of the other screen: slots 0 and 2 of a 2 × 2 group on the right, or slots 1 and 3 on
     * the left.
     */
    @Deprecated
    public ArrayList<Page> getAllPagesInScreen() {
        ArrayList<Page> result = new ArrayList<Page>();
        if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
            int currentScreenIndex = getScreenIndexLeft();
            Page p = getPageByIndex(currentScreenIndex);
            result.add(p);
        } else {
            int currentScreenIndex_left = getScreenIndexLeft();
            int currentScreenIndex_right = getScreenIndexRight();
            int currentScreenIndex_round = getScreenIndex();
            if (currentScreenIndex_left == currentScreenIndex_right) {
                result.addAll(getAllPagesInScreen(currentScreenIndex_left));
            } else if (currentScreenIndex_left == currentScreenIndex_round) {
                result.addAll(getAllPagesInScreen(currentScreenIndex_left));
                ArrayList<Page> allPagesInRight = getAllPagesInScreen(currentScreenIndex_right);
                for (int i = 0; i < getRowCountInMultiPageMode(); ++i) {
                    Page p = allPagesInRight.get(getColCountInMultiPageMode() * i);
                    result.add(p);
                }
            } else if (currentScreenIndex_right == currentScreenIndex_round) {
                ArrayList<Page> allPagesInLeft = getAllPagesInScreen(currentScreenIndex_left);
                for (int i = 0; i < getRowCountInMultiPageMode(); ++i) {
                    Page p = allPagesInLeft.get(getRowCountInMultiPageMode() * i + getColCountInMultiPageMode() - 1);
                    result.add(p);
                }
                result.addAll(getAllPagesInScreen(currentScreenIndex_right));
            }
        }
        return result;
    }

    /**
     * Every listed page is shown and loaded; every other visible page is hidden and released,
     * except the page currently long-pressed for switching.
     */
    public void loadContentForPages(ArrayList<Page> pages) {
        ArrayList<Page> releaseList = new ArrayList<Page>();
        releaseList.addAll(mPageList);
        for (Page page : pages) {
            page.setVisibility(true);
            page.initPageContent();
            releaseList.remove(page);
        }
        Page longPressPage = MainView.getInstance().getPageView().mSwitchPageNode.getCurrentLongPressedPage();
        for (Page p : releaseList) {
            if (longPressPage != p) {
                p.setVisibility(false);
                p.releasePageContent();
            }
        }
    }

    public void showOrHideGaussianBatchBackground(boolean showOrHide) {
        ArrayList<Page> allPage = getAllPages();
        for (int i = 0; i < allPage.size(); ++i) {
            Page p = allPage.get(i);
            p.showOrHideGaussianBatchBackground(showOrHide);
        }
    }

    /**
     * Debug dump: counts and the string forms of fields as attributes, then the name order, and
     * each page writing itself under separate visible and invisible elements.
     */
    @Override
    public void writeXML(Element parent, Document document) {

        Element element = document.createElement("PageView");
        element.setAttribute("mPageListCount", "" + mPageList.size());
        element.setAttribute("mInvisiblePageList", "" + mInvisiblePageList.size());
        element.setAttribute("pageObjectNameListCount", "" + pageObjectNameList.size());
        element.setAttribute("mPageParentForScale", "" + mPageParentForScale);
        element.setAttribute("mPageParentForTranslate", "" + mPageParentForTranslate);
        element.setAttribute("displayPageInSingleMode", "" + displayPageInSingleMode);
        element.setAttribute("mCurrentPageCell", "" + mCurrentPageCell);
        element.setAttribute("mSlideAnimation", "" + mSlideAnimation);
        element.setAttribute("mPageSinkAnimation", "" + mPageSinkAnimation);
        element.setAttribute("mPageViewAnimation", "" + mPageViewAnimation);
        element.setAttribute("mIsPageSinked", "" + mIsPageSinked);
        element.setAttribute("mIsInMultiSelectMode", "" + mIsInMultiSelectMode);
        element.setAttribute("mIsInPageSwitchMode", "" + mIsInPageSwitchMode);
        element.setAttribute("mIsInFloatPageMode", "" + mIsInFloatPageMode);
        element.setAttribute("mWaitingToLockPage", "" + mWaitingToLockPage);
        element.setAttribute("mConfirmPasswordPage", "" + mConfirmPasswordPage);
        element.setAttribute("mSettingEnableShowAppName", "" + mSettingEnableShowAppName);
        element.setAttribute("mAnimationController", "" + mAnimationController);

        Element pageObjectNames = document.createElement("PageObjectNames");
        for (int i = 0; i < pageObjectNameList.size(); i++) {
            Element pageObjName = document.createElement("PageObjName");
            pageObjName.setAttribute("index", "" + i);
            pageObjName.setAttribute("name", pageObjectNameList.get(i));
            pageObjectNames.appendChild(pageObjName);
        }
        element.appendChild(pageObjectNames);

        Element visiblePages = document.createElement("VisiblePages");
        for(int i = 0; i < mPageList.size(); ++i){
            Page p = mPageList.get(i);
            p.writeXML(visiblePages, document);
        }
        element.appendChild(visiblePages);

        Element invisiblePages = document.createElement("InvisiblePages");
        for(int i = 0; i < mInvisiblePageList.size(); ++i){
            Page p = mInvisiblePageList.get(i);
            p.writeXML(invisiblePages, document);
        }
        element.appendChild(invisiblePages);
        parent.appendChild(element);
    }


    /**
     * Example with groups of 4 and screen 2: the pages of the previous group (4–7) and of the next
     * group (12–15) are loaded or released. The last bound is clamped to the visible page count.
     * With one page per screen, only the nearest pages of status 0 on each side are affected.
     */
    public void initOrReleaseScreen(int screenIndex, boolean init) {
        // Pages per screen for the current mode, as in getPageFactor.
        int pageInScreen = 1;
        if(3 == Constants.sPageMode) {
            pageInScreen = 9;
        } 
        if( 2 == Constants.sPageMode || 5 == Constants.sPageMode) {
            pageInScreen = 4;
        }

        if (1 == pageInScreen) {
            // With one page per screen, screenIndex is used as a page index and the nearest
            // status-0 page on each side is changed.
            Page pre = findPreviousVisiblePage(screenIndex);
            if (pre != null) {
                if (init) {
                    pre.setVisibility(true);
                    pre.initPageContent();
                } else {
                    pre.setVisibility(false);
                    pre.releasePageContent();
                }
            }
            Page next = findNextVisiblePage(screenIndex);
            if (next != null) {
                if (init) {
                    next.setVisibility(true);
                    next.initPageContent();
                } else {
                    next.setVisibility(false);
                    next.releasePageContent();
                }
            }
        } else {
            int pageIndex = screenIndex * pageInScreen;
            // Screen 0 has no previous group, so only the following group is changed there.
            if (pageInScreen <= pageIndex) {
                for (int i = pageIndex - pageInScreen; i < pageIndex; i++) {
                    Page p = getPageByIndex(i);
                    if (init) {
                        p.setVisibility(true);
                        p.initPageContent();
                    } else {
                        p.setVisibility(false);
                        p.releasePageContent();
                    }
                }
            }
            // The following group ends at twice the group size past the screen's first page,
            // clamped to the visible page count, so a short last group is handled partially.
            int end = pageIndex + pageInScreen * 2;
            if (end > getVisiblePageCount()) {
                end = getVisiblePageCount();
            }
            for (int i = pageIndex + pageInScreen; i < end; i++) {
                Page p = getPageByIndex(i);
                if (init) {
                    p.setVisibility(true);
                    p.initPageContent();
                } else {
                    p.setVisibility(false);
                    p.releasePageContent();
                }
            }
        }
    }
    
    /**
     * Scans backwards from the page before currentIndex and returns the first page with status 0,
     * or null.
     */
    public Page findPreviousVisiblePage(int currentIndex) {
        for (int i = currentIndex - 1; i >= 0; i--) {
            Page page = getPageByIndex(i);
            if (page != null && page.getPageStatus() == 0) {
                return page;
            }
        }
        return null;
    }

    public Page findNextVisiblePage(int currentIndex) {
        // The bound counts invisible pages and is recomputed on every test, but getPageByIndex
        // returns null past the visible list and those indexes are skipped.
        for (int i = currentIndex + 1; i < getAllPages().size(); i++) {
            Page page = getPageByIndex(i);
            if (page != null && page.getPageStatus() == 0) {
                return page;
            }
        }
        return null;
    }

    /**
     * Passing -1 clears the fallback that getScreenIndex uses.
     */
    public void updateScrollAnimationProgress(float progress) {
        mScrollAnimationProgressForGetScreenIndex = progress;
    }

    /**
     * Snapshot in getAllPages order: one PageInfo per page, mapped to the ItemInfos of its cells,
     * leaving out cells with no item.
     */
    public SortResult clonePageViewData() {
        List<PageInfo> pageOrder = new ArrayList<PageInfo>();
        Map<PageInfo, List<ItemInfo>> itemDataMap = new HashMap<PageInfo, List<ItemInfo>>();
        List<Page> pages = getAllPages();
        int size = pages.size();
        for (int i = 0; i < size; i++) {
            Page page = pages.get(i);
            PageInfo pageInfo = page.toPageInfo();
            pageOrder.add(pageInfo);
            List<Cell> cells = page.getAllPageCell();
            List<ItemInfo> items = new ArrayList<ItemInfo>();
            int count = cells.size();
            for (int index = 0; index < count; index++) {
                Cell cell = cells.get(index);
                ItemInfo item = cell.getItemInfo();
                if (item != null) {
                    items.add(item);
                }
            }
            itemDataMap.put(pageInfo, items);
        }
        return new SortResult(pageOrder, itemDataMap);
    }

    /**
     * True for this view and for FolderPageView instances.
     */
    public static boolean sIsInstanceFromPageView(Object sn) {
        return sn instanceof PageView || sn instanceof FolderPageView;
    }

    /**
     * For each notification name, the earlier registration is removed before the new one is added.
     * The view receives the three title and multi-select notifications, and the controller the
     * four cell movement and collision notifications.
     */
    public void setObserver(final PageView view, final AnimationController controller) {
        getNotificationManager().removeObserver("multiSelectCellUp");
        getNotificationManager().removeObserver("titleViewLongPress");
        getNotificationManager().removeObserver("titleViewUp");
        getNotificationManager().addObserver("multiSelectCellUp", view);
        getNotificationManager().addObserver("titleViewLongPress", view);
        getNotificationManager().addObserver("titleViewUp", view);

        getNotificationManager().removeObserver("cellExitPage");
        getNotificationManager().removeObserver("relayoutByUninstall");
        getNotificationManager().removeObserver("cellCollideEnter");
        getNotificationManager().removeObserver("cellCollideExit");
        getNotificationManager().addObserver("cellExitPage", controller);
        getNotificationManager().addObserver("relayoutByUninstall", controller);
        getNotificationManager().addObserver("cellCollideEnter", controller);
        getNotificationManager().addObserver("cellCollideExit", controller);
    }

}
