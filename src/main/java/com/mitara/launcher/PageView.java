/*
 * Keeps a horizontal strip of pages of cells and groups them into screens of 1, 4 or 9 pages,
 * depending on the mode value b_2.aj (modes 1 and 4 give 1, modes 2 and 5 give 4, mode 3 gives 9).
 * The pages are children of mPageParentForTranslate, which sits under mPageParentForScale under
 * this node, so scrolling only moves the translate node along X. Visible pages sit in mPageList,
 * and hidden ones are moved to mInvisiblePageList. pageObjectNameList keeps the page toString()
 * names in their full order, so that getAllPages and mergeInvisiblePageToPageList can put the two
 * lists back together. Scroll math reads fields that caculateScrollStatus fills, so each scroll
 * entry point calls it first. Touches go to the multi-select node, the switch-page node, or this
 * node, in that order of precedence.
 */
package com.mitara.launcher;

import android.content.ContentValues;
import android.widget.Toast;

import com.mitara.home.Launcher;
import com.mitara.launcher.animations.bk;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.al;
import com.mitara.launcher.data.am;
import com.mitara.launcher.data.ao;
import com.mitara.launcher.data.b_2;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.ai;
import com.mitara.smengine.aj;
import com.mitara.smengine.ak;
import com.mitara.smengine.b.g;
import com.mitara.smengine.bu;
import com.mitara.smengine.c_2;
import com.mitara.smengine.cr;
import com.mitara.smengine.ct;
import com.mitara.smengine.e.a;
import com.mitara.smengine.e.d;
import com.mitara.smengine.f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PageView extends SceneNode implements ak {
    static final dm log = dm.a(PageView.class);

    /**
     * Built lazily by caculateScrollParameters with 1000 growing overshoot offsets. It is built
     * only once, from the mPageGroupSpanX in force at the first call, so a later change of span
     * does not rebuild it.
     */
    private float[] SCROLL_PARA_TABLE;
    /**
     * Scale used for sunk pages and applied to new pages created while flag 1 is set in
     * single-page mode; also the default scale passed by sinkPageAndShowDotView(int, int).
     */
    public final static float mPageScale = 0.99f;
    public final static float PAGE_SLIDE_DURATION = 0.5f;

    /**
     * Visible pages in display order; the page at index i belongs to screen i / getPageFactor().
     * Many methods index this list directly and assume the pages of each screen lie next to each
     * other.
     */
    private ArrayList mPageList = new ArrayList();
    // page view animation manager
    private bk mPageViewAnimation;

    private b mAnimationController;

    private Cell mCurrentPageCell;

    private aj mNotificationManager;

    private SceneNode mPageParentForScale;

    private SceneNode mPageParentForTranslate;

    private Page displayPageInSingleMode;
    private bu mSlideAnimation;

    /**
     * Current X of the translate node after damping; mScrollX below holds the raw, undamped sum of
     * drag deltas that updateScroll adds up.
     */
    private float mCurTranX;
    /**
     * Always set to 0 by caculateScrollStatus: screen 0 sits at translate X 0 and later screens
     * lie at more negative X.
     */
    private float mMaxTranX;
    /**
     * Equals -(mPageGroupSpanX * (mPageGroupNum - 1)); with 3 screens and a span of 720 it is
     * -1440.
     */
    private float mMinTranX;

    /**
     * World width of one whole screen, including spacing and margins, as returned by getSpan.
     */
    private float mPageGroupSpanX;
    /**
     * Number of whole screens, found by integer division, so a partly filled last group is not
     * counted here.
     */
    private int mPageGroupNum;
    private float mScrollX;
    /**
     * getLastPageWorldLocationInGroup reads entry 3 in modes 2 and 5 and entry 8 in mode 3, so
     * this list must hold at least 4 or 9 entries in those modes.
     */
    public ArrayList mPageWorldLocation = new ArrayList();

    private f mPageSinkAnimation;
    f mSlidingDockAnimation;
    boolean mIsPageSinked = false;
    public boolean mIsInMultiSelectMode = false;
    public MultiSelectNode mMultiSelectNode = new MultiSelectNode("multi_select_node");

    public boolean mIsInPageSwitchMode = false;
    public SwitchPageNode mSwitchPageNode = new SwitchPageNode("switch_page_node");

    public boolean mIsInFloatPageMode = false;
    public ArrayList mFirstPageAllCellWorldPos = new ArrayList();

    private Page mWaitingToLockPage;
    static Toast overPageLimitToast = null;
    private Page mConfirmPasswordPage;

    /**
     * Page toString() names in full order across visible and invisible pages; getAllPages and
     * mergeInvisiblePageToPageList rebuild their order only from this list.
     */
    private List pageObjectNameList = new ArrayList();
    /**
     * Pages taken out of mPageList but still counted by getPageCount and still searched by
     * getInvisiblePageCellById.
     */
    private ArrayList mInvisiblePageList = new ArrayList();

    public PageView(final String name) {
        super(name);

        if (dm.b)
            log.d("DEBUG", "PageView create !!!");
        // Subscribes this node to the three events that handleNotification switches on; the events
        // not handled there are ignored.
        getNotificationManager().a("multiSelectCellUp", this);

        getNotificationManager().a("titleViewLongPress", this);
        getNotificationManager().a("titleViewUp", this);

        mAnimationController = new b(this);

        // Registers dv.c(), not this node, as the listener for the cover-click event.
        aj.a().a("CoverPageClicked", dv.c());

        // The two mode nodes are added as direct children before the page parents exist;
        // dispatchTouchEvent hands them events while their mode flags are set.
        this.addChild(mMultiSelectNode);
        mMultiSelectNode.updateGeometricState();
        mMultiSelectNode.setPageView(this);

        this.addChild(mSwitchPageNode);
        mSwitchPageNode.updateGeometricState();
        mSwitchPageNode.setPageView(this);

        mPageViewAnimation = new bk(this);
        mPageViewAnimation.b();

        // Builds the chain this → scale node → translate node. Scrolling writes only the translate
        // node's X, while switchPageMode resets only the scale node, so the two transforms are
        // kept apart.
        mPageParentForScale = new SceneNode("pageParentForScale");
        this.addChild(mPageParentForScale);
        this.updateGeometricState();

        mPageParentForTranslate = new SceneNode("pageParentForTranslate");
        mPageParentForScale.addChild(mPageParentForTranslate);
        mPageParentForScale.updateGeometricState();

        mPageParentForScale.setCollideAlways(true);
        mPageParentForTranslate.updateGeometricState();
        mPageParentForTranslate.setCollideAlways(true);

        // Stored here so that resetEnableShowAppName can later push one value to every visible and
        // invisible page.
        mSettingEnableShowAppName = b_2.as;

        if (dm.b) {
            log.c("DEBUG", "INIT STATUS FOR PAGEVIEW ================");
        }

        if (dm.b)
            log.c("DEBUG", "Constants.SHOW_APP_NAME = " + b_2.as);

        if (dm.b) {
            log.c("DEBUG", "STATUS INIT DONE ========================");
        }
    }

    public void cleanPageViewWhenCellOnUpNoDelay() {
        dv.c().m().resetPageFreeTextureIndexList();
        dv.c().m().getAnimationController().g();

        // Titles and covers are refreshed only while neither hl flag 32 nor hl flag 16 is set.
        if (!hl.b().a(32) && !hl.b().a(16)) {
            dv.c().m().updatePageTitleAndCover();
        }
    }

    /**
     * @return the waitingToLockPage
     */
    public Page getWaitingToLockPage() {
        return mWaitingToLockPage;
    }

    /**
     * @param waitingToLockPage the waitingToLockPage to set
     */
    public void setWaitingToLockPage(Page waitingToLockPage) {
        this.mWaitingToLockPage = waitingToLockPage;
    }

    public bk getPageViewAnimation() {
        return mPageViewAnimation;
    }

    public Page getConfirmPasswordPage() {
        return mConfirmPasswordPage;
    }

    public void setConfirmPasswordPage(Page confirmPasswordPage) {
        this.mConfirmPasswordPage = confirmPasswordPage;
    }

    public SceneNode getPageParentForTranslate() {
        return mPageParentForTranslate;
    }

    public boolean isPageSinked() {
        return mIsPageSinked;
    }

    /**
     * Puts screen `index` at the origin with no animation. Example: span 720, index 2, current X
     * -300 gives needmovex = 0 - 1440 + 300 = -1140, so the new X is -1440.
     */
    public void setPageTo(int index) {
        this.caculateScrollStatus();
        float needmovex = getNeedMoveXForParent(index);

        g location = mPageParentForTranslate.getLocation();
        mPageParentForTranslate.setTranslate(location.f() + needmovex, location.g(), location.h());
    }

    /**
     * Numbers the pages in getAllPages order, so invisible pages get indices too, placed among the
     * visible ones by pageObjectNameList.
     */
    public void updatePageIndex() {
        ArrayList allPages = getAllPages();
        for (int index = 0, size = allPages.size(); index < size; index++) {
            Page eachPage = (Page)allPages.get(index);
            eachPage.pageIndex = index;
        }
    }

    public void updateCellInfo() {
        // Page indices are assigned for all pages before any page pushes its index into its cells,
        // so no cell receives a stale index.
        updatePageIndex();
        ArrayList allPages = getAllPages();
        for (int index = 0, size = allPages.size(); index < size; index++) {
            Page eachPage = (Page)allPages.get(index);
            eachPage.updatePageIndexInCell();
        }
    }

    /**
     * Take this snapshot while every page is still in mPageList: merge and getAllPages restore
     * invisible pages only by the names recorded here.
     */
    public void createPageObjectNameList() {
        if (mPageList != null) {
            pageObjectNameList.clear();
            for (int index = 0, size = mPageList.size(); index < size; index++) {
                Page eachPage = (Page)mPageList.get(index);
                pageObjectNameList.add(eachPage.toString());
                if (dm.b)
                    log.c("DEBUG", "createPageObjectNameList index [" + eachPage.pageIndex + "], pageName [" + eachPage.getTitleForDB() + "], name [" + eachPage.toString() + "]");
            }
        }
    }

    public boolean isOverPageCountLimited() {
        // The count includes invisible pages, and the limit depends on the current mode through
        // dv.b.
        return getPageCount() > dv.b(b_2.aj);
    }

    public boolean isAllPageIsInvisible() {
        // Returns true for an empty list as well; read-only pages never count as visible content.
        for (Page eachPage : (ArrayList<Page>)mPageList) {
            if (!eachPage.readOnlyPage && eachPage.isVisiblePage()) {
                return false;
            }
        }

        return true;
    }

    public Page createEmptyPage(boolean isReadOnly) {
        if (dm.b)
            log.c("DEBUG", "all page is invisible, create a empty page, isReadOnly status [" + isReadOnly + "]");
        // The new page's index is the total count including invisible pages, while addPage appends
        // it to the end of the visible list.
        Page page = createPage(new ArrayList(), getPageCount(), "");
        page.readOnlyPage = isReadOnly;
        if (dm.b)
            log.c("A140", "createEmptyPage set readOnlyPage = " + isReadOnly);
        addPage(page);

        return page;
    }

    public Page createPage(final ArrayList itemList, int pageIndex, String title) {
        Page p = null;
        // A null item list gives null, and no page is built or added.
        if (itemList == null)
            return null;
        // The page type depends on dv.c().l; only the render-target type draws in batches and
        // carries the index in its name.
        if (dv.c().l) {
            p = new PageWithRenderTarget("page" + pageIndex, itemList, title);
            p.setDrawWithBatch(true);
        } else {
            p = new gl("page", itemList, title);
        }
        p.setZ(0.0f);
        // create runs before doLayout, and the page is not added to the view here; callers must
        // call addPage.
        p.create();
        p.doLayout();
        return p;
    }

    public Page createPage(final int pageIndex, String title) {
        if (dm.b)
            log.d("createPage by page index : " + pageIndex);

        // An oversized item list is only logged; the page is still built with every item in the
        // list.
        final ArrayList itemList = dn.a(pageIndex);
        if (itemList != null && itemList.size() > 0) {
            int maxPageCellCount = b_2.f(b_2.aB);
            if (itemList.size() > maxPageCellCount) {
                String errorMsg = "createPage error, page index [" + pageIndex + "], max cell count [" + maxPageCellCount + "], cell list size [" + itemList.size() + "]";
                log.d("DEBUG", errorMsg);
            }
        }

        return createPage(itemList, pageIndex, title);
    }

    public void cleanInvisiblePageList() {
        mInvisiblePageList.clear();
    }

    /**
     * Returns the live list itself, so changes made by the caller affect this view.
     */
    public ArrayList getInvisiblePageList() {
        return mInvisiblePageList;
    }

    /**
     * Replaces the whole order list; a null argument leaves it empty.
     */
    public void createPageNameMap(List names) {
        pageObjectNameList.clear();
        if (names != null) {
            pageObjectNameList.addAll(names);
        }
    }

    /**
     * Only list membership changes here: each page is added to the invisible list at most once and
     * dropped from the visible list, and scene-graph children are left as they are.
     */
    public void addToInvisiblePageList(ArrayList list) {
        if (list == null) return;

        for (Page p : (ArrayList<Page>)list) {
            if (!mInvisiblePageList.contains(p)) {
                mInvisiblePageList.add(p);
            }
            if (mPageList.contains(p)) {
                mPageList.remove(p);
            }
        }
    }

    public ArrayList getAllInvisiblePageList() {
        return mInvisiblePageList;
    }

    /**
     * Rebuilds mPageList in pageObjectNameList order. Example: names [A, B, C], visible [A, C],
     * invisible [B] gives [A, B, C], and B is attached again under the translate node. Visible
     * pages without a recorded name are appended at the end in their old order.
     */
    public void mergeInvisiblePageToPageList() {
        if (mInvisiblePageList == null || mInvisiblePageList.size() == 0) return;

        if (dm.b)
            log.d("mergeInvisiblePageToPageList total page count [" + (mPageList.size() + mInvisiblePageList.size()) + "]");

        HashMap pageListMap = new HashMap();
        // Keeps the visible pages in their old order, because iterating the HashMap would not
        // preserve any order for the leftovers.
        ArrayList pageListKeyList = new ArrayList();
        for (Page p : (ArrayList<Page>)mPageList) {
            if (p != null) {
                pageListMap.put(p.toString(), p);
                pageListKeyList.add(p.toString());
            }
        }
        // Cleared only after both lookup maps are built, so no page is lost while the list is
        // refilled.
        mPageList.clear();

        HashMap invisiblePageListMap = new HashMap();
        for (Page p: (ArrayList<Page>)mInvisiblePageList) {
            if (p != null) {
                invisiblePageListMap.put(p.toString(), p);
            }
        }

        for (String index : (List<String>)pageObjectNameList) {
            if (index != null) {
                Page p = (Page)pageListMap.get(index);
                if (p == null) {
                    p = (Page)invisiblePageListMap.get(index);
                    if (p != null) {
                        // Only pages coming from the invisible list are attached again; visible
                        // pages are already children of the translate node.
                        this.getPageParentForTranslate().addChild(p);
                    }
                }

                if (p != null) {
                    if (dm.b)
                        log.d("merge page index [" + p.pageIndex + "], title [" + p.getTitleForDB() + "]");
                    mPageList.add(p);
                }

                // 数据更新完后清理掉map数据缓存
                pageListMap.remove(index);
                // Removing the name from both maps means a repeated name finds nothing the second
                // time, so no page is added twice.
                invisiblePageListMap.remove(index);
                pageListKeyList.remove(index);
            }
        }

        // Names that never matched leave visible pages behind, and these are appended in their
        // original list order.
        if (pageListKeyList.size() > 0) {
            if (dm.b)
                log.d("pageListMap size still larger than 0 !");
            for (String key : (ArrayList<String>)pageListKeyList) {
                Page p = (Page)pageListMap.get(key);
                if (p != null) {
                    if (dm.b)
                        log.d("merge page index [" + p.pageIndex + "], title [" + p.getTitleForDB() + "]");
                    mPageList.add(p);
                }
            }
        }

        pageListMap.clear();
        invisiblePageListMap.clear();
        pageListKeyList.clear();
        // After the merge every page is visible, so the invisible list is emptied.
        cleanInvisiblePageList();

        if (dm.b)
            log.d("mergeInvisiblePageToPageList after merge, page list size [" + mPageList.size() + "]");
    }

    /**
     * Pages per screen for the current mode. Unlike getGroupNum it falls back to 1 for an unknown
     * mode instead of throwing.
     */
    public int getPageFactor() {
        int factor = 1;
        switch (b_2.aj) {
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
        // Titles and covers exist only in mode b_2.aC; the geometric update runs in every mode.
        if (b_2.aj == b_2.aC) {
            for (int i = 0; i < mPageList.size(); i++) {
                Page p = (Page)mPageList.get(i);
                if (p != null) {
                    p.updateTitle();
                    p.updateCover();
                }
            }
        }
        this.updateGeometricState();
    }

    /**
     * Only pages with status 0 are considered. Scanning from the back skips titled pages,
     * remembers each empty untitled page, and stops at the first non-empty untitled page, which
     * wins only if it has a free cell. Example: untitled [P0 with space, P1 empty, P2 empty] gives
     * P0; if P0 is full the result is P1. Scanning from the front returns the first page with any
     * free cell, titled or not.
     */
    private Page searchAvailablePageForInstall(boolean fromBack) {
        Page pageCanInstall = null;
        ArrayList temp = new ArrayList();
        for (Page p : (ArrayList<Page>)mPageList) {
            if (p.getPageStatus() == 0) {
                temp.add(p);
            }
        }

        int size = temp.size();
        if (fromBack) {
            for (int i = size - 1; i >= 0; --i) {
                Page eachPage = (Page)temp.get(i);
                // Pages with a non-empty database title are skipped in the backward scan only.
                if (!eachPage.getTitleForDB().equals("")) {
                    continue;
                } else {
                    if (!eachPage.isEmpty()) {
                        if (eachPage.getFirstEmptyCell() != null) {
                            // 有空余的格子
                            pageCanInstall = eachPage;
                        }

                        break;
                    }
                    // an empty untitled page is a candidate, keep looking for an earlier one
                    pageCanInstall = eachPage;
                }
            }
        }
        else {
            for (int i = 0; i < size; ++i) {
                Page eachPage = (Page)temp.get(i);
                if (eachPage.getFirstEmptyCell() != null) {
                    pageCanInstall = eachPage;

                    break;
                }
            }
        }
        return pageCanInstall;
    }

    /**
     * Installs one item into the first free cell. Order: backward search; if that fails and the
     * page limit allows, a new screen is created and the backward search runs again; then a
     * forward search. A null item returns false, an empty page list throws, and finding no page or
     * a read-only page shows a toast and returns false.
     */
    public boolean addCellToPage(final ao info) {
        boolean ret = false;
        if (info == null) {
            log.e("calculate cell index error return by item info is null");
            return ret;
        }

        final int currentPageCount = getPageCount();
        if (currentPageCount == 0)
            throw new IllegalArgumentException("empty page list !");

        // The limit is compared with the total that includes invisible pages.
        boolean pageCountBeyondMax = (currentPageCount >= dv.b(b_2.aj));

        Page pageCanInstall = searchAvailablePageForInstall(true);
        if (pageCanInstall == null && !pageCountBeyondMax) {
            // 从后至前也找不到空余的格子，并且可以新建一个屏幕，所以新建一个屏幕，然后从新找一下空余的格子
            createEmptyScreen();
            pageCanInstall = searchAvailablePageForInstall(true);
        }

        if (pageCanInstall == null) {
            // search again from the first page
            pageCanInstall = searchAvailablePageForInstall(false);
        }

        if (pageCanInstall == null) {
            log.e("there is no space for install new cell !");
            // has no space
            showToastNoSpaceForInstall();
        } else if (pageCanInstall.readOnlyPage) {
            log.e("the page is read only, nothing to do !");
            showToastNoSpaceForInstall();
        } else {
            // In mode b_2.aC, putting the first item on an empty page switches its title view to
            // show the icon and text, in mode 2 or 1 depending on dv.c().L().
            if (b_2.aj == b_2.aC) {
                // 安装了第一个应用
                if (pageCanInstall.isEmpty()) {
                    TitleView tv = pageCanInstall.getTitleView();
                    if (tv == null)
                        throw new IllegalArgumentException("can't find page title !");

                    tv.setDisplayIconAndText(true);
                    if (dv.c().L()) {
                        tv.setMode(2);
                    } else {
                        tv.setMode(1);
                    }
                    pageCanInstall.updateGeometricState();
                }
            }

            // install cell
            mAnimationController.d();

            final Cell firstEmptyCell = pageCanInstall.getFirstEmptyCell();
            // The item is set before the foreground and name rects are rebuilt, because the
            // rebuild is forced to use the new item.
            firstEmptyCell.setItemInfo(info);
            // force update foreground rect and app name rect
            firstEmptyCell.updateForegroundRect(true);
            firstEmptyCell.createAppNameRect();

            int msgNum = info.e;
            // A badge number is applied only when it is positive.
            if (msgNum > 0) {
                firstEmptyCell.updateFlagMessageNumber(msgNum);
            }

            firstEmptyCell.setNeedDisplay();

            // update data
            int rowIndex = firstEmptyCell.getRowIndex();
            int colIndex = firstEmptyCell.getColIndex();
            int pageIndex = pageCanInstall.pageIndex;
            // The item receives the page index and the cell index computed from row and column;
            // the same two values are then stored through al.a under the item's id.
            firstEmptyCell.getItemInfo().c = pageIndex;
            firstEmptyCell.getItemInfo().d = Page.getCellIndex(rowIndex, colIndex);

            if (pageIndex < 0)
                throw new IllegalArgumentException("addCellToPage illegal page index !");
            if (firstEmptyCell.getItemInfo().d < 0)
                throw new IllegalArgumentException("addCellToPage illegal cell index !");

            ArrayList cvsArray = new ArrayList();
            ContentValues cv = new ContentValues();
            cv.put("_id", Long.valueOf(info.a));
            cv.put("pageIndex", Integer.valueOf(firstEmptyCell.getItemInfo().c));
            cv.put("cellIndex", Integer.valueOf(firstEmptyCell.getItemInfo().d));
            cvsArray.add(cv);
            // A single ContentValues holding _id, pageIndex and cellIndex is sent as an item
            // update event.
            al.a(am.EVENT_UPDATE_ITEM, cvsArray);

            if (b_2.aj == b_2.aC) {
                pageCanInstall.updateTitle();
            }

            if (dm.b) {
                log.d("DEBUG", "info.id   ==> " + info.a + ", pageIndex [" + pageIndex + "], cellIndex [" + Page.getCellIndex(rowIndex, colIndex) + "]");
            }

            ret = true;
        }

        return ret;
    }

    private void showToastNoSpaceForInstall() {
        // The toast is built inside gm and posted with runOnUiThread, so this method can be called
        // from any thread.
        Launcher.a().runOnUiThread(new gm(this));
    }

    /**
     * Takes items from the front of the caller's list, which changes that list, and updates at
     * most 20 of them per call. Example: 45 items gives 20 updates now, and the other 25 are
     * copied and handed to gq with 100. Exactly 20 items ends without handing anything on. Null
     * entries still count toward the 20.
     */
    public void updateCells(List items) {
        if (items == null) {
            log.d("A140", "updateCells items is null");
            return;
        }

        int counter = items.size();
        if (counter == 0) {
            log.d("A140", "updateCells items size is 0");
            return;
        }

        if (dm.b)
            log.c("A140", "updateCells begin !");

        boolean redraw = false;
        if (counter > 20) {
            redraw = true;
            counter = 20;
        }
        ao info = null;
        for (int i = 0; i < counter; i++) {
            info = (ao)(items.remove(0));
            if (info != null) {
                if (dm.b)
                    log.c("A140", "updateCell for " + info.g());
                updateCell(info.a);
            }
        }

        if (redraw) {
            ArrayList tmp = new ArrayList();
            tmp.addAll(items);
            new gq(this, 100, tmp).a(0f);
            return;
        }

        if (dm.b)
            log.c("launcher_update_icon", "step 3 update UI finish!");
    }

    public void updateCell(long id) {
        // Negative ids are ignored; the cell is looked up through dv.c().a(id).
        if (id < 0)
            return;
        Cell cell = dv.c().a(id);
        updateCell(cell, id);
    }

    /**
     * The item is read from dn.a(id) first. If no cell is given, the cell is looked up by id in
     * invisible pages, then taken from this view's selected cell, dv.c().n()'s selected cell, or
     * the trash view's waiting cell. A cell from these last three is kept only if its item id
     * matches `id`.
     */
    public void updateCell(Cell cell, long id) {
        final ao item = dn.a(id);
        if (cell == null) {
            cell = getInvisiblePageCellById(id);
        }

        if (cell == null) {
            cell = getSelectedCell();
            if (cell == null) {
                cell = dv.c().n().getSelectedCell();
                if (cell == null) {
                    cell = dv.c().n().getTrashView().getWaitingUninstallAppInfo();
                }
            }
            // This id check applies only to the selected or waiting fallback cells; a cell found
            // in an invisible page already matched by id.
            if (cell != null && cell.getItemInfo().a != id) {
                cell = null;
            }
        }

        if (cell != null) {
            if (dm.b)
                log.c("DEBUG", "updateCell setItemInfo !");
            cell.setItemInfo(item);
            // force update .
            cell.updateForegroundRect(false);
            cell.updateGeometricState();
            cell.setNeedDisplay();
        } else {
            log.e("updateCell error ! can't get cell by id [" + id + "]");
        }
    }

    /**
     * Moves each cell to the centre-table entry for the target mode at row * columns + column.
     * Example: row 1, column 2 with 4 columns gives entry 6. An entry past the end of the table
     * throws with the values involved.
     */
    public void adjustPageCellPositionAndScale(Page p, int modeToLeave, int modeToEnter) {
        com.mitara.smengine.b.f scale = b_2.z[modeToEnter];
        g[] centerPointEachPageCellList = b_2.y[modeToEnter];
        LayoutProperty lp = b_2.h(modeToEnter);

        final ArrayList pcArray = p.getAllPageCell();
        for (int index = 0; index < pcArray.size(); index++) {
            Cell cell = (Cell)pcArray.get(index);

            final int rowIndex = cell.getRowIndex();
            final int colIndex = cell.getColIndex();
            int pos = rowIndex * lp.page_cell_col_num + colIndex;
            if (pos >= centerPointEachPageCellList.length)
                throw new RuntimeException("??? rowIndex = " + rowIndex + " colIndex = " + colIndex + " lp.page_cell_col_num = " + lp.page_cell_col_num
                        + " currentsPageMode = " + b_2.aj + " targetMode = " + modeToEnter
                        + " pcArray size = " + pcArray.size());
            g gg = centerPointEachPageCellList[pos];
            cell.setTranslate(gg.i, gg.j, gg.k);
            cell.setScale(scale.c, scale.d, 1.0f);
            cell.updateGeometricState();
        }
    }

    // force finish all page reset background animation
    public void forceFinishAllPageResetBackgroundAnimation() {
        for (int i = 0; i < mPageList.size(); i++) {
            Page p = (Page)mPageList.get(i);
            p.forceFinishAllPageResetBackgroundAnimation();
        }
    }

    /**
     * Runs only when hl flag 512 is clear and sets that flag first. Each page's background
     * animation is added at start time 0, and gr is attached to the group. When the flag is
     * already set, an empty animation is returned. The returned animation is not started here.
     */
    public f resetAllPageBackground() {
        f resetAnimation = new f();
        if (!hl.b().a(512)) {
            hl.b().a(512, true);
            for (Page p : (ArrayList<Page>)mPageList) {
                f lower_animation = p.reSetBackgroundImage();
                if (lower_animation != null) {
                    resetAnimation.a(0f, lower_animation);
                }
            }
            resetAnimation.a(new gr(this));
        }
        return resetAnimation;
    }

    public void resetAllPageBackgroundNoAnimation() {
        for (Page p : (ArrayList<Page>)mPageList) {
            p.reSetBackgroundImageNoAnimation();
        }
    }

    public void printPageCellInfo() {
        ArrayList allPages = getAllPages();
        for (int index = 0; index < allPages.size(); index++) {
            Page p = (Page)allPages.get(index);
            if (dm.b)
                log.c("DEBUG", "## page: " + index + " , " + p.getPageStatus() + " ##");
            for (int pcIndex = 0; pcIndex < p.getChildCount(); pcIndex++) {
                final SceneNode child = p.getChildAt(pcIndex);
                if (child instanceof Cell) {
                    Cell cell = (Cell)child;
                    if (dm.b)
                        log.c("DEBUG", "## cell : " + pcIndex + " , " + cell.isNeedDisplay());
                }
            }
        }
    }

    /**
     * Checks the last full group, at index size / factor - 1; for example, 12 pages with factor 4
     * checks pages 8 to 11. It acts only when there are at least two full groups, stops at the
     * first non-empty page, and removes the group only if every page in it is empty.
     */
    private boolean removeEmptyPageGroup() {
        int group_num = this.getPageFactor();
        int last_group_index = mPageList.size() / group_num;
        if (last_group_index > 1) {
            ArrayList last_group = new ArrayList();

            boolean last_group_is_empty = true;

            for (int i = 0; i < group_num; i++) {
                Page p = (Page)mPageList.get((last_group_index - 1) * group_num + i);
                if (!p.isEmpty()) {
                    last_group_is_empty = false;
                    break;
                }

                last_group.add(p);
            }

            if (!last_group_is_empty) {
                last_group.clear();
                return false;
            }

            while (last_group.size() > 0) {
                final Page p = (Page)last_group.remove(0);
                this.removePage(p);
            }

            return true;
        }

        return false;
    }

    public void removeEmptyScreen() {
        // At most two trailing empty groups are removed per call; the second pass runs only if the
        // first removed something.
        if (removeEmptyPageGroup()) {
            // remove again
            removeEmptyPageGroup();
        }
    }

    public void createEmptyScreen() {
        createEmptyScreenByMode(b_2.aj);
    }

    /**
     * Mode b_2.aB adds one page; mode b_2.aC adds 4 pages in modes 2 and 5 or 9 in mode 3; any
     * other mode returns null. Multi-page groups are placed relative to the group now in the
     * window: the offset is J times the group distance. Example: group in window 1, new group 3, J
     * 720 gives +1440.
     */
    public List createEmptyScreenByMode(int modeToCreate) {
        if (dm.b)
            log.c("A140", "createEmptyScreenByMode " + b_2.b(modeToCreate));
        List screen = null;

        if (modeToCreate == b_2.aB) {
            screen = createEmptyPages(1);
        } else if (modeToCreate == b_2.aC) {
            if (modeToCreate == 2 || modeToCreate == 5) {
                Page lastPageInScreen = getLastGroupPageInWindow();
                // The group index of the page in the window is read before the new pages are
                // added, so it stays fixed while the offset is computed.
                final int lastInWindowGroupIndex = mPageList.indexOf(lastPageInScreen) / 4;

                screen = createEmptyPages(4);
                g[] centerPointsEachGroup = getPageCenterList4();

                int current_group_index = mPageList.indexOf(screen.get(0)) / 4;

                float widthScreenInHorizontal = b_2.J;
                float scaleX1screenX1groupX = b_2.h(b_2.aB).page_width;
                float scaleY1screenY1groupY = b_2.h(b_2.aB).page_height;
                float scaleX4GroupX = b_2.h(b_2.aj).page_width;
                float scaleY4GroupY = b_2.h(b_2.aj).page_height;
                // Scales the new pages by the ratio of the multi-page size to the single-page
                // size, so they match pages that are already scaled.
                float grpx_scale = scaleX4GroupX / scaleX1screenX1groupX;
                float grpy_scale = scaleY4GroupY / scaleY1screenY1groupY;

                for (int i = 0; i < 4; i++) {
                    Page created_page = (Page)screen.get(i);

                    g newWorldpos = new g();
                    // Each centre point is passed through the translate node's world transform to
                    // get a world position, which is then shifted by whole screen widths.
                    this.getPageParentForTranslate().getWorldTransform().g().a(centerPointsEachGroup[i], newWorldpos);
                    newWorldpos.i += widthScreenInHorizontal * (float)(current_group_index - lastInWindowGroupIndex);
                    if (dm.b)
                        log.c("DEBUG", "[4]current_group_index - lastInWindowGroupIndex = " + (current_group_index - lastInWindowGroupIndex));
                    // create page title
                    created_page.createAndShowPageTitle(true);

                    created_page.setTranslate(newWorldpos.i, newWorldpos.j, 0);
                    created_page.setScale(grpx_scale, grpy_scale, 1);

                    // Cells are placed for the current mode b_2.aj.
                    this.adjustPageCellPositionAndScale(created_page, 0, b_2.aj);
                }

                this.updateGeometricState();
            } else if (modeToCreate == 3) {
                Page lastPageInScreen2 = getLastGroupPageInWindow();
                final int lastInWindowGroupIndex2 = mPageList.indexOf(lastPageInScreen2) / 9;

                screen = createEmptyPages(9);
                g[] centerPointsEachGroup2 = getPageCenterList9();

                int current_group_index2 = mPageList.indexOf(screen.get(0)) / 9;

                float widthScreenInHorizontal2 = b_2.J;
                float scaleX1screenX1groupX2 = b_2.h(b_2.aB).page_width;
                float scaleY1screenY1groupY2 = b_2.h(b_2.aB).page_height;
                float scaleX4GroupX2 = b_2.h(b_2.aj).page_width;
                float scaleY4GroupY2 = b_2.h(b_2.aj).page_height;
                float grpx_scale2 = scaleX4GroupX2 / scaleX1screenX1groupX2;
                float grpy_scale2 = scaleY4GroupY2 / scaleY1screenY1groupY2;

                for (int i = 0; i < 9; i++) {
                    Page created_page2 = (Page)screen.get(i);

                    g newWorldpos2 = new g();
                    this.getPageParentForTranslate().getWorldTransform().g().a(centerPointsEachGroup2[i], newWorldpos2);
                    newWorldpos2.i += widthScreenInHorizontal2 * (float)(current_group_index2 - lastInWindowGroupIndex2);
                    if (dm.b)
                        log.c("DEBUG", "[9]current_group_index - lastInWindowGroupIndex = " + (current_group_index2 - lastInWindowGroupIndex2));
                    // create page title
                    created_page2.createAndShowPageTitle(true);

                    created_page2.setTranslate(newWorldpos2.i, newWorldpos2.j, 0);
                    created_page2.setScale(grpx_scale2, grpy_scale2, 1);

                    this.adjustPageCellPositionAndScale(created_page2, 0, b_2.aj);
                }
                this.updateGeometricState();
            }
        }

        return screen;
    }

    /**
     * Places each new page to the right of the previous one, stepping by one single-mode page
     * width plus both margins; width 600 with margins 20 and 20 gives a step of 640. Needs at
     * least one visible page, because getPageByIndex returns null otherwise. Indices continue from
     * getPageCount.
     */
    public List createEmptyPages(int count) {
        List screen = new ArrayList();
        LayoutProperty lp_oneContent = b_2.h(b_2.aB);
        Page last = this.getPageByIndex(this.getVisiblePageCount() - 1);
        g oneScreenTrans = last.getLocation().e();
        Page page = null;
        String title = Page.getDefaultPageName();
        int pageIndex = getPageCount();
        for (int i = 0; i < count; i++) {
            oneScreenTrans.i += lp_oneContent.page_view_margin_left;
            oneScreenTrans.i += lp_oneContent.page_width;
            oneScreenTrans.i += lp_oneContent.page_view_margin_right;

            ArrayList itemList = new ArrayList();
            if (dv.c().l) {
                page = new PageWithRenderTarget("batch_page" + i, itemList, title);
                page.setDrawWithBatch(true);
            } else {
                page = new gl("page", itemList, title);
            }
            page.setZ(0.0f);
            page.create();
            page.doLayout();
            page.setTranslate(oneScreenTrans.i, oneScreenTrans.j, 0);
            // Matches the sunk scale: sinkPageAndShowDotView sets hl flag 1, so a page added while
            // the view is sunk does not appear at full size.
            if (b_2.aj == b_2.aB && hl.b().a(1)) {
                page.setScale(mPageScale, mPageScale, 1f);
            }
            page.pageIndex = pageIndex + i;
            addPage(page);

            // Updated once per page so that the next page's placement and edit cover see a current
            // transform.
            forceUpdateGeometricState();

            if (dv.c().L()) {
                page.setShowCellIntoPageEditModeCover();
            }

            screen.add(page);
        }
        return screen;
    }

    public void unlockScreenAnimation() {
        mAnimationController.k();
    }

    public void initUnlockScreenAnimation(boolean initForRunning) {
        mAnimationController.j();
    }

    public void initUnlockScreenAnimation() {
        mAnimationController.j();
    }

    public b getAnimationController() {
        return mAnimationController;
    }

    public void disableAllPageForceRender() {
        for (Page page : (ArrayList<Page>)mPageList) {
            page.setSceneNodeForceRender(false);
        }
    }

    public int getScreenIndex() {
        return getScreenIndex(true);
    }

    // get current screen index in page view
    public int getScreenIndex(boolean isExactly) {
        g p = new g();
        mPageParentForTranslate.getWorldTranslate(p);
        float lastPageIndex = -p.i / getSpan(isExactly);
        if (dm.b)
            log.d("#### getscreenIndex = " + lastPageIndex);
        int lastscreenIndex = mPageList.size() / getPageFactor();
        if (lastPageIndex < 0)
            return 0;
        if (lastPageIndex > lastscreenIndex)
            return lastscreenIndex;
        return Math.round(lastPageIndex);
    }

    /**
     * A page whose cell count differs from getCurrentPageCellCount counts as non-empty, as does
     * any page with items.
     */
    public boolean isScreenEmpty(int screenIndex) {
        final ArrayList pagelist = getAllPagesInScreen(screenIndex);
        for (int index = 0; index < pagelist.size(); index++) {
            Page p = (Page)pagelist.get(index);
            if (p.getAllPageCell().size() != getCurrentPageCellCount()) {
                return false;
            } else {
                if (!p.isEmpty()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Same as getScreenIndex but rounds down; X -1500 with span 720 gives 2.08, so 2 here and 3
     * from getScreenIndexRight.
     */
    public int getScreenIndexLeft() {
        g p = new g();
        mPageParentForTranslate.getWorldTranslate(p);
        float lastPageIndex = -p.i / getSpan();
        if (dm.b)
            log.d("#### getscreenIndex = " + lastPageIndex);
        int lastscreenIndex = mPageList.size() / getPageFactor();
        if (lastPageIndex < 0)
            return 0;
        if (lastPageIndex > lastscreenIndex)
            return lastscreenIndex;
        return (int)Math.floor(lastPageIndex);
    }

    public int getScreenIndexRight() {
        g p = new g();
        mPageParentForTranslate.getWorldTranslate(p);
        float lastPageIndex = -p.i / getSpan();
        if (dm.b)
            log.d("#### getscreenIndex = " + lastPageIndex);
        int lastscreenIndex = mPageList.size() / getPageFactor();
        if (lastPageIndex < 0)
            return 0;
        if (lastPageIndex > lastscreenIndex)
            return lastscreenIndex;
        return (int)Math.ceil(lastPageIndex);
    }

    // get screenIndex by page index and page factor
    public int getScreenIndex(Page currentPage) {
        int pageIndex = getPageIndex(currentPage);
        return pageIndex / getPageFactor();
    }

    // get screenIndex by page index and page factor
    public int getScreenIndex(int currentPageIndex) {
        return currentPageIndex / getPageFactor();
    }

    public void removeScreen(int screenIndex) {
        removeScreen(screenIndex, true);
    }

    /**
     * Removes pageFactor pages starting at screenIndex * pageFactor. Each removal shifts the later
     * pages down, so the same index is removed every time; factor 4 and screen 1 removes pages 4
     * to 7. Unlike removePage, page titles are not removed here.
     */
    public void removeScreen(int screenIndex, boolean needreset) {
        if (dm.b)
            log.d("#### removeScreen index = " + screenIndex);
        int pageFactor = getPageFactor();
        for (int i = 0; i < pageFactor; i++) {
            if (dm.b)
                log.d("### removePage index = " + (screenIndex * pageFactor));
            Page p = (Page)mPageList.get(screenIndex * pageFactor);
            p.removeFromParent();
            ct.n().d().a(p.getMesh());
            p.clear(needreset);
            mPageList.remove(screenIndex * pageFactor);
        }
    }

    /**
     * Only the sign of deltaX matters: a move is refused below the first screen or past the last
     * one.
     */
    public boolean canChangeScreen(int deltaX) {
        final int screenIndex = getScreenIndex();
        int screenCount = getScreenCount();
        screenCount--;
        if (screenIndex == 0 && deltaX < 0)
            return false;
        if (screenIndex == screenCount && deltaX > 0)
            return false;
        return true;
    }

    public g[] getPageCenterList4() {
        return mPageViewAnimation.e;
    }

    public g[] getPageCenterList9() {
        return mPageViewAnimation.f;
    }

    /**
     * Fetched once from aj.a() and cached for later calls.
     */
    public aj getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = aj.a();
        }
        return mNotificationManager;
    }

    public void onRemove(final String event) {

    }

    public void resetPageFreeTextureIndexList() {
        for (Page page : (ArrayList<Page>)mPageList) {
            // Only render-target pages keep free texture indices to clear.
            if (page instanceof PageWithRenderTarget) {
                ((PageWithRenderTarget) page).cleanAllFreeIndexWhenUP();
            }
        }
    }

    @Override
    public void handleNotification(String event, ai notification) {
        // The flags set here choose where dispatchTouchEvent sends events; a long press on a title
        // enters page-switch mode.
        if (event.equals("multiSelectCellUp")) {
            mIsInMultiSelectMode = false;
        } else if (event.equals("titleViewLongPress")) {
            mIsInPageSwitchMode = true;
            final ArrayList param = notification.a();
            // The first parameter must be a Page; the switch node gets the page and then a
            // constructed cr event right away.
            if (param.size() > 0) {
                Page p = (Page)param.get(0);
                mSwitchPageNode.setCurrentLongPressedPage(p);
                mSwitchPageNode.onTouchEvent(new cr(4, 0f, 0f, 0f, 0f));
            }
        } else if (event.equals("titleViewUp")) {
            mIsInPageSwitchMode = false;
        }
    }

    /**
     * Page edges inside the margins are converted from screen to world space with a.a using the
     * screen size L by M. The bottom is M minus the dock height and the bottom margin, and the top
     * is R plus the top margin. X bounds are set to ±L/2.
     */
    public void updatePageViewBV(int currentMode) {
        LayoutProperty lp = b_2.h(currentMode);
        // update world bounding volume
        float left = lp.page_view_margin_left;
        float bottom = b_2.M - lp.dock_height - lp.page_view_margin_bottom;
        com.mitara.smengine.b.f sp = new com.mitara.smengine.b.f();
        a.a(left, bottom, b_2.L, b_2.M, sp);
        float screen_min_x = sp.c;
        float screen_min_y = sp.d;

        float right = b_2.L - lp.page_view_margin_right;
        float top = b_2.R + lp.page_view_margin_top;
        a.a(right, top, b_2.L, b_2.M, sp);
        float screen_max_x = sp.c;
        float screen_max_y = sp.d;

        setBoundingRect(new com.mitara.smengine.b.f(-b_2.L / 2, screen_min_y), new com.mitara.smengine.b.f(b_2.L / 2, screen_max_y));

        updateWorldBoundingVolume();
    }

    /**
     * Returns a new list. With no invisible pages it is a copy of the visible list. Otherwise
     * pages follow pageObjectNameList, and visible pages without a name are appended in HashMap
     * key order, which is unspecified. Invisible pages missing from the names are left out.
     */
    public ArrayList getAllPages() {
        ArrayList pageObjectList = new ArrayList();
        if (mInvisiblePageList.size() == 0) {
            // 如果不可见页面为空，则直接添加，不进行页面排序
            pageObjectList.addAll(mPageList);
        } else {
            // 根据pageObjectNameList里面记录的数据，进行页面排序
            HashMap pageListMap = new HashMap();
            for (Page p : (ArrayList<Page>)mPageList) {
                pageListMap.put(p.toString(), p);
            }

            HashMap invisiblePageListMap = new HashMap();
            for (Page p : (ArrayList<Page>)mInvisiblePageList) {
                invisiblePageListMap.put(p.toString(), p);
            }

            for (String index : (List<String>)pageObjectNameList) {
                if (index != null) {
                    Page p = (Page)pageListMap.get(index);
                    if (p == null) {
                        p = (Page)invisiblePageListMap.get(index);
                    }

                    if (p != null) {
                        pageObjectList.add(p);
                    }

                    // 数据更新完后清理掉map数据缓存
                    pageListMap.remove(index);
                    invisiblePageListMap.remove(index);
                }
            }

            // 假如pageListMap还存在数据，没有被添加进 pageObjectList里面，则说明 pageObjectNameList并没有记录这些页面
            // 则可以直接全部标定比原有页面高
            if (pageListMap.size() > 0) {
                ArrayList list = new ArrayList(pageListMap.keySet());
                for (String key : (ArrayList<String>)list) {
                    Page p = (Page)pageListMap.get(key);
                    if (p != null) {
                        pageObjectList.add(p);
                    }
                }
            }
        }

        return pageObjectList;
    }

    public ArrayList getPageList() {
        return mPageList;
    }

    public int getVisiblePageCount() {
        return mPageList.size();
    }

    /**
     * Counts visible and invisible pages, unlike getVisiblePageCount.
     */
    public int getPageCount() {
        return mPageList.size() + mInvisiblePageList.size();
    }

    /**
     * Matches by identity and throws rather than returning -1, so callers must pass a visible
     * page.
     */
    public int getPageIndex(Page currentPage) {
        for (int i = 0; i < mPageList.size(); i++) {
            if (mPageList.get(i) == currentPage)
                return i;
        }
        throw new RuntimeException("page can not found in page list : " + currentPage);
    }

    public Page getPageByIndex(int index) {
        // Returns null for an index out of range instead of throwing.
        return (index >= 0 && index < mPageList.size()) ? (Page)mPageList.get(index) : null;
    }

    public int getPageCountConnectedNode() {
        return mPageParentForTranslate.getChildCount();
    }

    public Page getPageConnectedNodeByIndex(int index) {
        return (Page)mPageParentForTranslate.getChildAt(index);
    }

    public float getPageHSpacing() {
        return b_2.h(b_2.aj).page_spacing_h;
    }

    // spacing between two page groups
    public float getPageGroupHSpacing() {
        // The gap between two screens is the page view's right margin plus its left margin.
        return b_2.h(b_2.aj).page_view_margin_right + b_2.h(b_2.aj).page_view_margin_left;
    }

    public boolean isLastPage(Page currentPage) {
        return getPageIndex(currentPage) == mPageList.size() - 1;
    }

    /**
     * The last page of the first group has index 0, 3 or 8 depending on the mode; an unknown mode
     * throws.
     */
    public boolean isFirstGroupLastPage(Page currentPage) {
        int pageIndex = getPageIndex(currentPage);
        boolean isFirstGroupLastPage = false;
        if (b_2.aj == 1) {
            isFirstGroupLastPage = (pageIndex == 0);
        } else if (b_2.aj == 2) {
            isFirstGroupLastPage = (pageIndex == 3);
        } else if (b_2.aj == 3) {
            isFirstGroupLastPage = (pageIndex == 8);
        } else if (b_2.aj == 4) {
            isFirstGroupLastPage = (pageIndex == 0);
        } else if (b_2.aj == 5) {
            isFirstGroupLastPage = (pageIndex == 3);
        } else {
            throw new RuntimeException("unknown page mode error");
        }
        return isFirstGroupLastPage;
    }

    public int getCurrentPageCellCount() {
        // A page holds 9 cells when b_2.ai is 1 and 16 otherwise; the emptiness checks compare
        // against this.
        return b_2.ai == 1 ? 9 : 16;
    }

    /**
     * Starts at the collided page, skips hidden and locked pages, and returns the first page with
     * an empty cell, or null. Throws if the collided page is not visible.
     */
    public Page getFirstPageNotFullAfterCollidedPage(Page collidedPage) {
        int currentScreenIndex = this.getPageIndex(collidedPage);
        final int size = this.getVisiblePageCount();

        // 在当前屏幕上收集page
        for (int i = currentScreenIndex; i < size; i++) {
            Page p = this.getPageByIndex(i);
            if (p.isPageHidden())
                continue;
            if (p.isPageLock())
                continue;
            // 循环当前收集到的page，检查所有格子
            for (int j = 0; j < p.getChildCount(); j++) {
                final SceneNode node = p.getChildAt(j);
                if (node instanceof Cell) {
                    final Cell cell = (Cell)node;
                    if (cell.isEmptyCell()) {
                        return p;
                    }
                }
            }
        }

        return null;
    }

    protected void getCurrentSinglePageSize(int mode, com.mitara.smengine.b.f size) {
        final LayoutProperty lp = b_2.h(mode);
        size.a(lp.page_width, lp.page_height);
    }

    public float getSpan() {
        return getSpan(true);
    }

    /**
     * Width of one screen: modes 1 and 4 give sx + hs, modes 2 and 5 give 2sx + ps + hs, and mode
     * 3 gives 3sx + 2ps + hs. Example: sx 300, ps 20, hs 40 in mode 2 gives 300 + 320 + 40 = 660.
     * Every d.a() taken in this file is paired with calc.b().
     */
    public float getSpan(boolean isExactly) {
        float hs = getPageGroupHSpacing();
        float ps = getPageHSpacing();
        float sx = 0;
        if (isExactly) {
            final d calc = d.a();
            calc.n.a(0.0f, 0.0f);
            getCurrentSinglePageSize(b_2.aj, calc.n);
            sx = calc.n.c;
            calc.b();
        } else {
            com.mitara.smengine.b.f ssf = new com.mitara.smengine.b.f();
            ssf.a(0.0f, 0.0f);
            getCurrentSinglePageSize(b_2.aj, ssf);
            sx = ssf.c;
        }

        float span = 0.0f;
        if (b_2.aj == 1) {
            span = sx + hs;
        } else if (b_2.aj == 2) {
            span = sx + (sx + ps) + hs;
        } else if (b_2.aj == 3) {
            span = sx + (sx + ps) * 2 + hs;
        } else if (b_2.aj == 4) {
            span = sx + hs;
        } else if (b_2.aj == 5) {
            span = sx + (sx + ps) + hs;
        } else {
            throw new RuntimeException("unknown mode in getSpan");
        }
        return span;
    }

    /**
     * Modes 1 and 4 return 0 without reading mPageWorldLocation.
     */
    public float getLastPageWorldLocationInGroup() {
        float result = 0;
        switch (b_2.aj) {
            case 1:
            case 4:
                result = 0;
                break;
            case 2:
            case 5:
                result = ((g)mPageWorldLocation.get(3)).i;
                break;
            case 3:
                result = ((g)mPageWorldLocation.get(8)).i;
                break;
            default:
                throw new RuntimeException("unknow page mode");
        }
        return result;
    }

    public boolean canGoNext(float speedX) {
        // Uses screen width L times (pages - 1) as the scroll range.
        float maxMoveDistance = b_2.L * (mPageList.size() - 1);

        final g pt = new g();
        mPageParentForTranslate.getWorldTranslate(pt);
        // True only when the strip is already past either end and the speed pushes it further out,
        // such as X 10 with a positive speed.
        return (pt.i > 0 && speedX > 0) || (pt.i < -maxMoveDistance && speedX < 0);
    }

    private boolean mSettingEnableShowAppName = true;

    public void resetEnableShowAppName(boolean enable) {
        this.mSettingEnableShowAppName = enable;
        for (int i = 0; i < mPageList.size(); i++) {
            ((Page)mPageList.get(i)).enableShowAppName(mSettingEnableShowAppName);
        }

        // Invisible pages get the setting too, so they show the same state when merged back.
        if (mInvisiblePageList != null) {
            for (int i = 0; i < mInvisiblePageList.size(); i++) {
                ((Page)mInvisiblePageList.get(i)).enableShowAppName(mSettingEnableShowAppName);
            }
        }
    }

    public void showAppTextAndFlag(final f am, final float duration, final float delay) {
        for (int i = 0; i < mPageList.size(); i++) {
            final Page p = (Page)mPageList.get(i);
            p.showAppTextAndFlag(am, duration, delay);
        }

        // Dock cells run the same animation with the same duration and delay.
        ArrayList dockcells = dv.c().n().getAllCellsOnDock();
        for (Cell c : (ArrayList<Cell>)dockcells) {
            c.showAppNameAndFlagAnimation(am, duration, delay);
        }
    }

    public void hideAppTextAndFlag(final f am, final float duration, final float delay) {
        for (int i = 0; i < mPageList.size(); i++) {
            final Page p = (Page)mPageList.get(i);
            p.hideAppTextAndFlag(am, duration, delay);
        }

        ArrayList dockcells = dv.c().n().getAllCellsOnDock();
        for (Cell c : (ArrayList<Cell>)dockcells) {
            c.hideAppNameAndFlagAnimation(am, duration, delay);
        }
    }

    public boolean switchPageMode(final Page currentScreenCenterPage) {
        return switchPageMode(currentScreenCenterPage, 0);
    }

    /**
     * A zero startDelay requires hl.b().g(); if that fails, hl.b().a() is called and false is
     * returned. The mode is also refused while dv.c().L() is true. Otherwise running effects are
     * stopped, backgrounds are reset when the animation asks for it, the scale node is set to 1,
     * and the page animation starts. Any non-zero delay skips the status check.
     */
    public boolean switchPageMode(final Page currentScreenCenterPage, int startDelay) {
        boolean returnVal = false;
        if (startDelay == 0 && !hl.b().g()) {
            log.e("can not switch page for status is wrong");
            hl.b().a();
        } else if (dv.c().L()) {
            log.e("switchPageMode nothing to do by setting button is down");
        } else {
            mAnimationController.d();
            dv.c().n().getDotView().forceKillAllDotAnimation();
            dv.c().n().getDotView().setVisibility(false);
            dv.c().J();
            dv.c().I();
            if (mPageViewAnimation.d())
                resetAllPageBackgroundNoAnimation();

            mPageParentForScale.setScale(1.0f, 1.0f, 1.0f);

            mPageViewAnimation.a(currentScreenCenterPage);
            returnVal = true;
        }
        return returnVal;
    }

    /**
     * Gives the Z that makes a view look scaled by toScale. Example: size 100, Z 0, target 10,
     * scale 0.5: after = 50, distance = 10, result 10 - 10 * 100 / 50 = -10. A scale of exactly 1
     * returns sourceZ unchanged.
     */
    public float createZFromScale(float sourceViewSize, float sourceZ, float targetViewSize, float toScale) {
        float afterScaleSize = sourceViewSize * toScale;
        float needToZ = 0;
        if (toScale == 1) {
            needToZ = sourceZ;
        } else {
            float zDistance = targetViewSize - sourceZ;
            if (toScale < 1) {
                needToZ = targetViewSize - zDistance * sourceViewSize / afterScaleSize;
            } else {
                needToZ = sourceZ + targetViewSize - zDistance * sourceViewSize / afterScaleSize;
            }
        }
        return needToZ;
    }

    public void setBoundingRect(final com.mitara.smengine.b.f min, final com.mitara.smengine.b.f max) {
        setLocalBoundingVolume(min.c, min.d, max.c, max.d);
    }

    public void addPage(final Page page) {
        // The page is attached and the geometric state updated before the list append, so it is
        // always added at the end of both.
        mPageParentForTranslate.addChild(page);
        mPageParentForTranslate.updateGeometricState();
        mPageList.add(page);
    }

    /**
     * Replaces list contents only; scene-graph children are left as they are.
     */
    public void updatePageList(ArrayList pageList) {
        mPageList.clear();
        for (Page page : (ArrayList<Page>)pageList) {
            mPageList.add(page);
        }
    }

    public int getScreenCount() {
        // Rounds up: 10 pages with factor 4 gives 3 screens.
        int pageCount = mPageList.size() / getPageFactor();
        int screenCount = 0;
        if (mPageList.size() % getPageFactor() != 0) {
            screenCount = pageCount + 1;
        } else {
            screenCount = pageCount;
        }
        return screenCount;
    }

    public int getDisplayScreenIndex() {
        ArrayList pageList = this.getAllPagesInWindow();
        if (pageList == null || pageList.size() == 0) {
            if (dm.b)
                log.d("DEBUG", "no page in window !!!");
            return 0;
        }
        Page centerPage = null;
        // Takes the first page in the window whose X lies strictly between bk.h and bk.g_3 and
        // returns its screen, or 0 when there is none.
        for (Iterator i = pageList.iterator(); i.hasNext();) {
            Page p = (Page)i.next();
            if (p.getLocation().i > bk.h
                    && p.getLocation().i < bk.g_3) {
                centerPage = p;
                break;
            }
        }
        return centerPage == null ? 0: (mPageList.indexOf(centerPage) / getPageFactor());
    }

    public void removePage(Page page) {
        // The page leaves the list before it is detached and cleared, and its mesh is handed to
        // ct.n().d().a.
        mPageList.remove(page);
        page.removePageTitle();
        page.removeFromParent();
        ct.n().d().a(page.getMesh());
        page.clear(true);
        this.updateGeometricState();
    }

    public Page getDisplayPageInSingleMode() {
        return displayPageInSingleMode;
    }

    public void setDisplayPageInSingleMode(Page displayPageInSingleMode) {
        this.displayPageInSingleMode = displayPageInSingleMode;
    }

    /**
     * The outer loop keeps going after a hit, so if the bounds of several pages contain the point,
     * the cell from the last such page is returned. Hidden and locked pages are skipped only when
     * isOnlyForVisiblePage is true.
     */
    public Cell getCellByTouchPoint(float ax, float ay, boolean isOnlyForVisiblePage) {
        Cell result = null;
        final g testPoint = new g(ax, ay, 0);
        for (int pageIndex = 0; pageIndex < mPageList.size(); pageIndex++) {
            final Page p = (Page)mPageList.get(pageIndex);
            if (isOnlyForVisiblePage) {
                if (p.isPageHidden())
                    continue;
                if (p.isPageLock())
                    continue;
            }

            if (p.getWorldBoundingVolume().a(testPoint)) {
                for (int cellIndex = 0; cellIndex < p.getChildCount(); cellIndex++) {
                    final SceneNode child = p.getChildAt(cellIndex);
                    if (child instanceof Cell) {
                        if (child.getWorldBoundingVolume().a(testPoint)) {
                            result = (Cell)child;
                            break;
                        }
                    }
                }
            }
        }

        if (result != null) {
            if (dm.b)
                log.d("pageIndex = 0, cell = " + result.getRowIndex() + ", " + result.getColIndex());
        }

        return result;
    }

    public Page getPageByTouchPointInWorldCoordinate(float ax, float ay, boolean selectTitleView) {
        final g testPoint = new g(ax, ay, 0);
        for (int i = 0; i < mPageList.size(); i++) {
            final Page eachPage = (Page)mPageList.get(i);
            // A title hit counts only when selectTitleView is true and the mode is b_2.aC; the
            // first matching page is returned.
            if (eachPage.getWorldBoundingVolume().a(testPoint) || (selectTitleView == true && b_2.aj == b_2.aC
                                    && eachPage.getTitleView().getWorldBoundingVolume().a(testPoint))) {
                return eachPage;
            }
        }

        return null;
    }

    public Page getNearestPageFromPointInWorldCoordinate(float ax, float ay) {
        final g testPoint = new g(ax, ay, 0);
        // Distances are measured to each page's world translate. Since minD starts at 9999, a page
        // that far away or further is never chosen, and an empty list gives null.
        float minD = 9999f;
        Page result = null;
        final g tempMV = new g();
        for (int i = 0; i < mPageList.size(); i++) {
            final Page eachPage = (Page)mPageList.get(i);
            eachPage.getWorldTranslate(tempMV);
            final float dis = testPoint.g(tempMV);
            if (dis < minD) {
                minD = dis;
                result = eachPage;
            }
        }
        return result;
    }

    public void getPageWorldLeftRight(final g src, com.mitara.smengine.b.f retval) {
        final d calc = d.a();
        calc.n.a(0.0f, 0.0f);
        getCurrentSinglePageSize(b_2.aj, calc.n);
        float sx = calc.n.c;
        // Left and right edges are the centre X minus and plus half a single page width in the
        // current mode.
        float left = src.i - sx / 2;
        float right = src.i + sx / 2;
        retval.c = left;
        retval.d = right;
        calc.b();
    }

    public void getPageWorldLeftRight(Page page, com.mitara.smengine.b.f retval) {
        final d calc = d.a();
        final g wl = new g();
        LayoutProperty lp = b_2.h(b_2.aj);
        // In switch mode the long-pressed page is placed by its left neighbour: neighbour X + page
        // width + spacing. Its own translate is ignored, so the page must not be the first one.
        if (mIsInPageSwitchMode && page == mSwitchPageNode.getCurrentLongPressedPage()) {
            Page leftPage = this.getPageByIndex(this.getPageIndex(page) - 1);

            calc.a.d();
            leftPage.getWorldTranslate(wl);
            calc.a.a(wl);

            calc.a.i = lp.page_spacing_h + (calc.a.i + lp.page_width);

            wl.i = calc.a.i;
            wl.j = calc.a.j;
            wl.k = calc.a.k;
        } else {
            page.getWorldTranslate(wl);
        }

        calc.n.a(0.0f, 0.0f);
        getCurrentSinglePageSize(b_2.aj, calc.n);
        float sx = calc.n.c;
        float left = wl.i - sx / 2;
        float right = wl.i + sx / 2;

        retval.c = left;
        retval.d = right;
        calc.b();
    }

    /**
     * Pages per group: 1 in modes 1 and 4, 4 in modes 2 and 5, 9 in mode 3. An unknown mode
     * throws, unlike getPageFactor.
     */
    public int getGroupNum() {
        int group_num = 1;
        switch (b_2.aj) {
            case 1:
            case 4:
                break;
            case 2:
                group_num = 4;
                break;
            case 3:
                group_num = 9;
                break;
            case 5:
                group_num = 4;
                break;
            default:
                throw new RuntimeException("unknown page mode");
        }

        return group_num;
    }

    public int getRowCountInMultiPageMode() {
        int result = 1;
        switch (b_2.aj) {
            case 2:
            case 5:
                result = 2;
                break;
            case 3:
                result = 3;
                break;
        }
        return result;
    }

    public int getColCountInMultiPageMode() {
        int result = 1;
        switch (b_2.aj) {
            case 2:
            case 5:
                result = 2;
                break;
            case 3:
                result = 3;
                break;
        }
        return result;
    }

    /**
     * Matches the last page of each group; with groupNum 4, the page at index 7 gives group 1.
     * Throws when the page is not the last of any group.
     */
    public int getGroupIndex(Page currentLastPage) {
        final int groupNum = getGroupNum();
        for (int itemindex = 0; itemindex < mPageList.size(); itemindex += groupNum) {
            Page lastpage = (Page)mPageList.get(itemindex + groupNum - 1);
            if (lastpage == currentLastPage) {
                return itemindex / groupNum;
            }
        }
        throw new RuntimeException("last page has not group index");
    }

    /**
     * Returns the last page of the first group that has any page edge inside [-J/2, J/2]. The
     * skipped page is ignored when isExactly is true, and otherwise measured at
     * skipedPageWorldPos. Despite their names, top_y and bottom_y hold the right and left X.
     */
    public Page getLastGroupPageInWindow(final Page skipedPage, final g skipedPageWorldPos, boolean isExactly) {
        final d calc = d.a();
        final com.mitara.smengine.b.f wr = calc.n;

        final int groupNum = getGroupNum();
        Page lastinwindow = null;
        int itemindex = 0;

        for (; itemindex < mPageList.size(); itemindex += groupNum) {
            Page groupLastPage = (Page)mPageList.get(itemindex + groupNum - 1);
            for (int i = itemindex; i < itemindex + groupNum; i++) {
                Page p = (Page)mPageList.get(i);
                if (p == skipedPage) {
                    if (isExactly) {
                        continue;
                    } else {
                        this.getPageWorldLeftRight(skipedPageWorldPos, wr);
                    }
                } else {
                    this.getPageWorldLeftRight(p, wr);
                }

                float top_y = wr.d;
                float bottom_y = wr.c;
                if ((top_y >= -b_2.J / 2 && top_y <= b_2.J / 2)
                    || (bottom_y >= -b_2.J / 2 && bottom_y <= b_2.J / 2)) {
                    lastinwindow = groupLastPage;
                    break;
                }
            }

            if (lastinwindow != null) {
                break;
            }
        }

        calc.b();
        return lastinwindow;
    }

    /**
     * Same search as the overload, always ignoring the switch node's long-pressed page.
     */
    public Page getLastGroupPageInWindow() {
        final d calc = d.a();
        final com.mitara.smengine.b.f wr = calc.n;

        final int groupNum = getGroupNum();
        Page lastinwindow = null;
        int itemindex = 0;

        for (; itemindex < mPageList.size(); itemindex += groupNum) {
            Page groupLastPage = (Page)mPageList.get(itemindex + groupNum - 1);
            for (int i = itemindex; i < itemindex + groupNum; i++) {
                Page p = (Page)mPageList.get(i);
                if (p == mSwitchPageNode.getCurrentLongPressedPage()) {
                    continue;
                }

                this.getPageWorldLeftRight(p, wr);

                float top_y = wr.d;
                float bottom_y = wr.c;
                if ((top_y >= -b_2.J / 2 && top_y <= b_2.J / 2)
                    || (bottom_y >= -b_2.J / 2 && bottom_y <= b_2.J / 2)) {
                    lastinwindow = groupLastPage;
                    break;
                }
            }

            if (lastinwindow != null) {
                break;
            }
        }

        calc.b();
        return lastinwindow;
    }

    /**
     * A page counts when its left or right edge falls inside [-J/2, J/2]; a page wider than the
     * window with both edges outside is not counted.
     */
    public ArrayList getAllPagesInWindow() {
        ArrayList screenGroupPageList = new ArrayList();
        final d calc = d.a();
        final com.mitara.smengine.b.f wr = calc.n;
        final g transGroup = new g();

        for (int i = 0; i < mPageList.size(); i++) {
            wr.a(0, 0);

            final Page p = (Page)mPageList.get(i);
            p.getWorldTranslate(transGroup);

            this.getCurrentSinglePageSize(b_2.aj, wr);
            float sx = wr.c;

            float pageLeft = transGroup.i - sx / 2;
            float pageRight = transGroup.i + sx / 2;

            if ((pageLeft >= -b_2.J / 2 && pageLeft <= b_2.J / 2)
                || (pageRight >= -b_2.J / 2 && pageRight <= b_2.J / 2)) {
                screenGroupPageList.add(p);
            }
        }

        calc.b();
        return screenGroupPageList;
    }

    public boolean isPageInWindow(Page p) {
        return getAllPagesInWindow().indexOf(p) == -1 ? false: true;
    }

    /**
     * Returns the first page whose centre X lies inside the window, or null.
     */
    public Page getCurrentPageInWindowForSinglePageMode() {
        final g transGroup = new g();
        for (int i = 0; i < mPageList.size(); i++) {
            final Page currentPage = (Page)mPageList.get(i);
            currentPage.getWorldTranslate(transGroup);
            if (transGroup.i >= -b_2.J / 2 && transGroup.i <= b_2.J / 2) {
                return currentPage;
            }
        }
        return null;
    }

    public Cell getSelectedCell() {
        return mCurrentPageCell;
    }

    public void setSelectedCell(Cell selectedCell) {
        mCurrentPageCell = selectedCell;
    }

    @Override
    public boolean dispatchTouchEvent(cr event) {
        if (!isUserInteractionEnable()) {
            return false;
        }

        // Multi-select mode takes precedence over page-switch mode; only when neither flag is set
        // does this node handle the event.
        if (mIsInMultiSelectMode) {
            return mMultiSelectNode.onTouchEvent(event);
        } else if (mIsInPageSwitchMode) {
            return mSwitchPageNode.onTouchEvent(event);
        } else {
            return onTouchEvent(event);
        }
    }

    public void upgradePageTitle(com.mitara.launcher.animations.aj state, f animation, float delay) {
        // Pages in the window animate with the given animation and delay, while the others jump
        // straight to their end state with null and 0. Cell covers are shown or hidden only for
        // the two title states.
        ArrayList allpagelist = this.getAllPagesInWindow();
        for (int index = 0; index < mPageList.size(); index++) {
            Page p = (Page)mPageList.get(index);
            if (allpagelist.contains(p)) {
                ArrayList pcarray = p.getAllPageCell();
                for (Cell cl : (ArrayList<Cell>)pcarray) {
                    if (com.mitara.launcher.animations.aj.TITLE_SHOW_EYE_AND_LOCK == state)
                        cl.showCellIntoPageEditModeAnimationCover(animation, 0.45f);
                    else if (com.mitara.launcher.animations.aj.TITLE_SHOW_NAME == state)
                        cl.hideCellIntoPageEditModeAnimationCover(animation, 0.45f);
                }
                p.getAnimation().a(state, animation, delay);
            } else {
                ArrayList pcarray = p.getAllPageCell();
                for (Cell cl : (ArrayList<Cell>)pcarray) {
                    if (com.mitara.launcher.animations.aj.TITLE_SHOW_EYE_AND_LOCK == state)
                        cl.showCellIntoPageEditModeAnimationCover(null, 0.0f);
                    else if (com.mitara.launcher.animations.aj.TITLE_SHOW_NAME == state)
                        cl.hideCellIntoPageEditModeAnimationCover(null, 0.0f);
                }
                p.getAnimation().a(state, null, 0.0f);
            }
        }
    }

    /**
     * Removes empty pages except skipedPage. After a removal the index stays the same, because the
     * next page moves into that slot. The loop is bounded by both the starting size and the
     * current size, and the return value is the index reached.
     */
    public int cleanEmptyPages(final Page skipedPage) {
        int pageIndex = 0;
        int size = mPageList.size();

        while (pageIndex < size && mPageList.size() > pageIndex) {
            Page p = (Page)mPageList.get(pageIndex);
            if (p != null) {
                if (skipedPage != null && p == skipedPage) {
                    pageIndex++;
                    continue;
                } else if (p.isEmpty()) {
                    removePage(p);
                    p.clear(true);
                    continue;
                }
                pageIndex++;
            }
        }
        return pageIndex;
    }

    public Cell getPageCellById(long id) {
        Cell cell = null;
        if (id < 0) return null;

        // The selected cell is checked first, because it may not be in any page while it is being
        // dragged.
        if (mCurrentPageCell != null && mCurrentPageCell.getItemInfo() != null && mCurrentPageCell.getItemInfo().a == id) {
            cell = mCurrentPageCell;
        } else {
            ArrayList pageList = getAllPages();

            if (pageList != null && pageList.size() != 0) {
                for (int i = 0; i < pageList.size(); i++) {
                    cell = ((Page)pageList.get(i)).getPageCellById(id);
                    if (cell != null) {
                        break;
                    }
                }

                // The multi-select list is scanned even after a page match, and a match there
                // replaces the page cell.
                if (mMultiSelectNode != null) {
                    ArrayList selectCellList = mMultiSelectNode.mSelectedCellList;
                    for (Cell currentCell: (ArrayList<Cell>)selectCellList) {
                        if (currentCell.getItemInfo() != null && currentCell.getItemInfo().a == id) {
                            cell = currentCell;
                            break;
                        }
                    }
                }
            }
        }
        return cell;
    }

    public Cell getInvisiblePageCellById(long id) {
        Cell cell = null;
        if (id < 0) return null;

        if (mInvisiblePageList != null && mInvisiblePageList.size() != 0) {
            for (int i = 0; i < mInvisiblePageList.size(); i++) {
                cell = ((Page)mInvisiblePageList.get(i)).getPageCellById(id);
                if (cell != null) {
                    break;
                }
            }
        }

        return cell;
    }

    public void updateFlagVisibility() {
        for (int i = 0; i < this.getVisiblePageCount(); i++) {
            Page p = this.getPageByIndex(i);
            if (p != null) {
                p.updateFlagVisibility();
            }
        }
    }

    public boolean doNotCreateEmptyPage() {
        // Refuses at the page limit, and also when the only page is an empty single-mode page. In
        // mode b_2.aC it refuses when the last page is empty; in other modes it refuses when the
        // first page in the window is the last page and has exactly one non-empty cell.
        if (this.getPageCount() >= dv.b(b_2.aj)) {
            if (dm.b)
                log.d("DEBUG", "max page count reached, long press do not create a new page ,return");
            return true;
        } else if (mPageList.size() == 1 && b_2.aj == b_2.aB && ((Page)mPageList.get(0)).pageCellCount() == 0) {
            if (dm.b)
                log.d("DEBUG", "all pages are invisible, long press do not create a new page ,return");
            return true;
        }

        if (b_2.aj == b_2.aC) {
            Page lastPage = (Page)mPageList.get(mPageList.size() - 1);
            if (lastPage.isEmpty()) {
                return true;
            }
        }
        else {
            ArrayList inWindowPages = this.getAllPagesInWindow();
            if (inWindowPages.size() > 0) {
                Page inwindowPage = (Page)inWindowPages.get(0);
                int index = getPageIndex(inwindowPage);
                if (inwindowPage.getAllNonEmptyCellList().size() == 1
                        && index == mPageList.size() - 1) {
                    return true;
                }
            }
        }
        return false;
    }

    private Page getFirstEmptyPage() {
        Page retval = null;
        for (int i = 0; i < mPageList.size(); i++) {
            Page page = (Page) mPageList.get(i);
            // A page counts as empty only if it has the full cell count and no items.
            if (page.getAllPageCell().size() == getCurrentPageCellCount() && page.pageCellCount() == 0) {
                retval = page;
                break;
            }
        }
        return retval;
    }

    /**
     * Both ends are inclusive; returns null if either end is out of range.
     */
    private ArrayList getPagesFromTo(int from, int to) {
        if (from > mPageList.size()-1 || from < 0 || to > mPageList.size()-1 || to < 0) {
            return null;
        }
        ArrayList pageList = new ArrayList();
        for (int i = from; i <= to; i++) {
            pageList.add(mPageList.get(i));
        }
        return pageList;
    }

    public ArrayList getAllEmptyScreensForRemove() {
        ArrayList emptyScreenList = new ArrayList();
        int screenCount = getScreenCount();
        for (int i = 0; i < screenCount; i++) {
            if (this.isScreenEmpty(i)) {
                if (dm.b)
                    log.d("### screen index = " + i + " is empty screen.");
                emptyScreenList.add(i);
            }
        }
        return emptyScreenList;
    }

    /**
     * Collects empty screens from the last one backwards, stopping at the first non-empty screen,
     * so the list is in descending order. Screens are removed only if the current screen lies
     * before all of them. Example: 5 screens, 3 and 4 empty, current 1: list [4, 3], and screen 4
     * is removed before screen 3, so index 3 still points to the right screen.
     */
    private void cleanEmptyPageForMultiPageModeNoAnimation () {

        if (b_2.aj == b_2.aC) {

            int inScreenIndex = getScreenIndex();
            int screenCount = getScreenCount();

            if (!mSwitchPageNode.isPageBackToCenterAnimationFinish()) {
                mSwitchPageNode.forceFinishBackToCenterAnimation();
            }

            ArrayList emptyScreenList = new ArrayList();
            for (int i = screenCount - 1; i >= 0; i--) {
                boolean screenIsEmpty = true;
                ArrayList pageList = getAllPagesInScreen(i);
                for (int j = 0; j < pageList.size(); j++) {
                    Page p = (Page) pageList.get(j);
                    if (p.getAllPageCell().size() != getCurrentPageCellCount()) {
                        screenIsEmpty = false;
                        break;
                    } else {

                        if (p.pageCellCount() != 0) {
                            screenIsEmpty = false;
                            break;
                        }

                    }
                }

                if (screenIsEmpty) {
                    if (dm.b)
                        log.d("### empty screen index = " + i);
                    emptyScreenList.add(i);
                } else {
                    break;
                }
            }


            if (emptyScreenList.size() == 0) {
                if (dm.b)
                    log.e("### all screen is not empty.");
                return;
            }

            if (inScreenIndex < (Integer)emptyScreenList.get(emptyScreenList.size()-1)) {

                for (int i = 0; i < emptyScreenList.size(); i++) {
                    this.removeScreen((Integer) emptyScreenList.get(i));
                }


            }
        }
    }

    /**
     * Collects empty screens the same way as the no-animation version. If the current screen lies
     * before them, they are removed and the layout is reset around the current screen's first
     * page. Otherwise the view sinks and scrolls to the screen before the lowest empty one, and gs
     * gets the list. Example: list [4, 3], current 3: scroll to 2.
     */
    private f cleanEmptyPageForMultiPageMode(final float animationDuration) {
        f returnA = null;
        if (b_2.aj == b_2.aC) {

            int inScreenIndex = getScreenIndex();
            int screenCount = getScreenCount();
            if (dm.b)
                log.d("### screen count = " + screenCount);


            if (!mSwitchPageNode.isPageBackToCenterAnimationFinish()) {
                mSwitchPageNode.forceFinishBackToCenterAnimation();
            }

            // While hl flag 16 is set, the float-page animation is finished first, so it does not
            // move pages being removed.
            if (hl.b().a(16)) {
                dv.c().f().forceFinishFloatPageAnimation();
            }

            ArrayList emptyScreenList = new ArrayList();
            for (int i = screenCount - 1; i >= 0; i--) {
                boolean screenIsEmpty = true;
                ArrayList pageList = getAllPagesInScreen(i);
                for (int j = 0; j < pageList.size(); j++) {
                    Page p = (Page) pageList.get(j);
                    if (dm.b)
                        log.d("##### p index = " + this.getPageIndex(p));

                    ArrayList cells = p.getAllPageCell();
                    if (dm.b)
                        log.d("### cells .size = " + cells.size());
                    if (cells.size() != getCurrentPageCellCount()) {
                        screenIsEmpty = false;

                        if (dm.b)
                            log.d("#########cells.size() != getCurrentPageCellCount()");
                        break;
                    } else {

                        if (p.pageCellCount() != 0) {
                            screenIsEmpty = false;

                            if (dm.b)
                                log.d("#########p.pageCellCount() != 0");
                            break;
                        }
                    }
                }

                if (screenIsEmpty) {
                    if (dm.b)
                        log.d("### empty screen index = " + i);
                    emptyScreenList.add(i);
                } else {
                    break;
                }
            }


            if (emptyScreenList.size() == 0) {
                if (dm.b)
                    log.d("### all screen is not empty.");
                return returnA;
            }

            final int last_empty_screen_index = (Integer)emptyScreenList.get(emptyScreenList.size()-1);
            if (inScreenIndex < last_empty_screen_index) {

                for (int i = 0; i < emptyScreenList.size(); i++) {
                    this.removeScreen((Integer) emptyScreenList.get(i));
                }


                this.resetPagesTranslate(this.getPageByIndex(this.getScreenIndex() * this.getPageFactor()));
            } else {
                // Pages are reset without animation first, but only while hl flag 32 is set.
                if (hl.b().a(32)) {
                    dv.c().f().resetPageNoAnimation();
                }

                this.sinkPageAndShowDotView(this.getScreenCount() - emptyScreenList.size(), last_empty_screen_index-1);
                returnA = this.scrollTo(last_empty_screen_index-1, animationDuration, false, new gs(this, emptyScreenList));
            }
        }
        return returnA;
    }

    public void cleanEmptyScreenNoAnimation() {
        if (b_2.aj == b_2.aB) {
            cleanEmptyPageForSinglePageModeNoAnimation();
        } else {
            cleanEmptyPageForMultiPageModeNoAnimation();
        }
    }

    public f cleanEmptyScreen(final float animationDuration) {
        // The controller's p() runs before the mode is checked, in both modes.
        mAnimationController.p();
        if (b_2.aj == b_2.aB) {
            return cleanEmptyPageForSinglePageMode(animationDuration);
        } else {
            return cleanEmptyPageForMultiPageMode(animationDuration);
        }
    }

    /**
     * A lone empty page is kept. getAllEmptyScreensForRemove gives ascending indices, so each
     * index is lowered by the number already removed: [1, 3] removes 1 and then 3 - 1 = 2. The
     * layout is re-centred after each removal.
     */
    final void cleanEmptyPageForSinglePageModeNoAnimation() {
        if (b_2.aj == b_2.aB) {
            if (mPageList.size() == 1 && ((Page)mPageList.get(0)).pageCellCount() == 0) {
                if (dm.b)
                    log.d("DEBUG", "all pages are invisible, cleanEmptyPageForSingleMode do not remove this spacial page ,return");
            } else {
                ArrayList emptyScreenList = getAllEmptyScreensForRemove();

                if (!emptyScreenList.isEmpty()) {
                    forceFinishSlideAndSinkAnimation();
                    for (int i = 0; i < emptyScreenList.size(); i++) {

                        // The page on the current screen is captured before removal so the layout
                        // can be re-centred on it, or on the page now at its place if it was removed.
                        final Page p = this.getPageByIndex(this.getScreenIndex());
                        this.removeScreen((Integer) emptyScreenList.get(i) - i);

                        resetPagesTranslate(mPageList.contains(p) ? p : this.getPageByIndex(Math.min(this.getScreenIndex(), mPageList.size() - 1)));

                    }

                }
            }
        }
    }

    /**
     * If the current screen is not empty, this falls back to the no-animation path. Otherwise it
     * scrolls away, to screen 1 from screen 0 and to the previous screen elsewhere, and gt, gu or
     * gv does the removal. The returned animation is not started here.
     */
    private f cleanEmptyPageForSinglePageMode(final float animationDuration) {
        f returnA = null;
        if (b_2.aj == b_2.aB) {
            if (mPageList.size() == 1 && ((Page)mPageList.get(0)).pageCellCount() == 0) {
                if (dm.b)
                    log.d("DEBUG", "all pages are invisible, cleanEmptyPageForSingleMode do not remove this spacial page ,return");
            } else {
                ArrayList emptyScreenList = getAllEmptyScreensForRemove();
                if (!emptyScreenList.isEmpty()) {
                    final int currentScreenIndex = getScreenIndex();
                    int index = emptyScreenList.indexOf(currentScreenIndex);
                    if (index == -1) {
                        cleanEmptyPageForSinglePageModeNoAnimation();
                        return null;
                    }
                    if (currentScreenIndex == 0) {
                        getPageByIndex(currentScreenIndex + 1);
                        this.sinkPageAndShowDotView(this.getScreenCount() - 1, 0);
                        returnA = this.scrollTo(currentScreenIndex + 1, animationDuration, false, new gt(this));
                    } else if (currentScreenIndex == mPageList.size() - 1) {
                        final int tempPageIndex = currentScreenIndex - 1;
                        getPageByIndex(tempPageIndex);
                        if (dm.b)
                            log.d("#### topageindex = " + tempPageIndex);
                        this.sinkPageAndShowDotView(this.getScreenCount() - 1, tempPageIndex);
                        returnA = this.scrollTo(tempPageIndex, animationDuration, false, new gu(this));
                    } else {
                        final int tempPageIndex = currentScreenIndex - 1;
                        getPageByIndex(tempPageIndex);
                        this.sinkPageAndShowDotView(this.getScreenCount() - 1, tempPageIndex);
                        returnA = this.scrollTo(tempPageIndex, animationDuration, false, new gv(this));
                    }
                }
            }
        }
        return returnA;
    }

    /**
     * True when there are fewer than two full groups, or when every page in the window belongs to
     * the last full group.
     */
    public boolean isInLastScreen() {
        int groupNum = getPageFactor();
        int groupIndex = mPageList.size() / groupNum;

        if (groupIndex > 1) {
            ArrayList lastPageList = new ArrayList();
            for (int count = 0; count < groupNum; count++) {
                lastPageList.add(mPageList.get((groupIndex - 1) * groupNum + count));
            }

            ArrayList pageList = getAllPagesInWindow();
            for (int i = 0; i < pageList.size(); i++) {
                if (lastPageList.indexOf((Page)pageList.get(i)) == -1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns null when the screen's first or last page index is out of range.
     */
    private ArrayList getAllPagesInScreen(int screenIndex) {
        int pageFactor = getPageFactor();
        int leftPageIndex = screenIndex * pageFactor;
        int rightPageIndex = leftPageIndex + pageFactor - 1;
        ArrayList pList = getPagesFromTo(leftPageIndex, rightPageIndex);
        return pList;
    }

    public void forceFinishSlideAndSinkAnimation() {
        if (this.scrollAnimationIsRunning()) {
            mSlideAnimation.g();
        }

        if (mPageSinkAnimation != null && !mPageSinkAnimation.c()) {
            mPageSinkAnimation.g();
        }
    }

    public void resetCollisionListenerForPageCell() {
        for (int i = 0; i < mPageList.size(); i++) {
            ((Page)mPageList.get(i)).resetCollisionListenerForPageCell();
        }
    }

    @Override
    public ArrayList getAllViewCanBeTouched() {
        ArrayList lastNodeGroupList = new ArrayList();
        // Only the translate node is offered for touches, with forced dispatch switched on.
        mPageParentForTranslate.setForceDispatchTouchToView(true);
        lastNodeGroupList.add(mPageParentForTranslate);
        return lastNodeGroupList;
    }

    public boolean scrollAnimationIsRunning() {
        return (mSlideAnimation != null) && (!mSlideAnimation.c());
    }

    public boolean pageCenterIsScreenCenter() {
        g pt = new g();
        mPageParentForTranslate.getWorldTranslate(pt);
        float lastPageIndex = -pt.i / getSpan();
        // True when the position lies within 0.01 of a whole screen index.
        return (Math.abs(lastPageIndex - (float)Math.round(lastPageIndex)) < 0.01f);
    }

    // start Scroll , cancel animation and return startPageIndex
    public float startScroll() {
        // if has animation, just force killed!
        if (scrollAnimationIsRunning()) {
            mSlideAnimation.b();
        }

        // caculate current page status
        this.caculateScrollStatus();

        // sink pages and update dotView
        this.sinkPageAndShowDotView(mPageGroupNum, this.getScreenIndex());
        return (mMaxTranX - mCurTranX) / mPageGroupSpanX;
    }

    /**
     * Scales the current page to 1.03 over 0.1 seconds and back over 0.3 seconds starting at 0.1,
     * with gw attached. hl flag 8388608 is set, and any running slide animation is finished first.
     */
    public void slidingDockRightAnimation() {
        if (null != mSlidingDockAnimation && !mSlidingDockAnimation.c()) {
            mSlidingDockAnimation.g();
        }
        hl.b().a(8388608, true);
        mSlidingDockAnimation = new f();

        Page currentPage = this.getPageByIndex(this.getScreenIndex());
        // apply the animation;
        bu a1replaceA = new bu(currentPage);
        a1replaceA.a(false);
        a1replaceA.b(0.1f);
        a1replaceA.a(14);
        a1replaceA.a(1, 1, 1, 1, 1.03f, 1.03f, 1);
        mSlidingDockAnimation.a(0.0f, a1replaceA);

        bu a2replaceB = new bu(currentPage);
        a2replaceB.a(false);
        a2replaceB.b(0.3f);
        a2replaceB.a(14);
        a2replaceB.a(1, 1.03f, 1.03f, 1, 1, 1, 1);
        mSlidingDockAnimation.a(0.1f, a2replaceB);

        mSlidingDockAnimation.a(new gw(this));

        mSlidingDockAnimation.j();
    }

    /**
     * Shrinks each page of the current group to 0.97 and moves it toward the group centre by
     * offset * (0.97 - 1), so an offset of 200 moves it 6 toward the centre. Both changes are
     * undone over 0.3 seconds from 0.1.
     */
    public void slidingDockLeftAnimation() {
        if (null != mSlidingDockAnimation && !mSlidingDockAnimation.c()) {
            mSlidingDockAnimation.g();
        }
        hl.b().a(8388608, true);
        final int currentPageIndex = this.getScreenIndex();
        final int column_size = this.getGroupNum();

        Page allPage[] = new Page[column_size];
        float oldx[] = new float[column_size];
        float oldy[] = new float[column_size];

        float in_x = 0;
        float in_y = 0;
        g bf = new g();
        for (int i = 0; i < column_size; i++) {
            allPage[i] = this.getPageByIndex(currentPageIndex * column_size + i);
            allPage[i].getWorldTranslate(bf);
            oldx[i] = bf.f();
            oldy[i] = bf.g();
            in_x += oldx[i];
            in_y += oldy[i];
        }

        in_x /= column_size;
        in_y /= column_size;

        final float scale_factor = 0.97f;

        mSlidingDockAnimation = new f();

        for (int i = 0; i < column_size; i++) {
            Page dockPage = allPage[i];
            final float dest_x = oldx[i] - in_x;
            final float dest_y = oldy[i] - in_y;
            final g oldfull = dockPage.getLocation();
            final float oldfull_x = oldfull.f();
            final float oldfull_y = oldfull.g();
            final float oldfull_z = oldfull.h();
            final float new_x = oldfull_x + dest_x * (scale_factor - 1);
            final float new_y = oldfull_y + (scale_factor - 1) * dest_y;
            final float new_z = oldfull_z;

            // apply the animation;
            bu a1replaceA = new bu(dockPage);
            a1replaceA.a(true);
            a1replaceA.b(0.1f);
            a1replaceA.a(14);
            a1replaceA.a(1, 1, 1, 1, scale_factor, scale_factor, 1);
            mSlidingDockAnimation.a(0.0f, a1replaceA);

            bu a2replaceB = new bu(dockPage);
            a2replaceB.b(0.1f);
            a2replaceB.a(14);
            a2replaceB.a(0, oldfull_x, oldfull_y, oldfull_z, new_x, new_y, new_z);
            mSlidingDockAnimation.a(0.0f, a2replaceB);

            // 2.
            bu b1replaceA = new bu(dockPage);
            b1replaceA.a(true);
            b1replaceA.b(0.3f);
            b1replaceA.a(14);
            b1replaceA.a(1, scale_factor, scale_factor, 1, 1, 1, 1);
            mSlidingDockAnimation.a(0.1f, b1replaceA);

            bu b2replaceB = new bu(dockPage);
            b2replaceB.b(0.3f);
            b2replaceB.a(14);
            b2replaceB.a(0, new_x, new_y, new_z, oldfull_x, oldfull_y, oldfull_z);
            mSlidingDockAnimation.a(0.1f, b2replaceB);
        }

        mSlidingDockAnimation.a(new gx(this));

        mSlidingDockAnimation.j();
    }

    public void sinkPageAndShowDotView(int groupIndex, int scrollIndex) {
        this.sinkPageAndShowDotView(groupIndex, scrollIndex, 0.1f, 0.99f);
    }

    // public interface--------------------------------
    // sink and longclick scale Animation interface
    public void sinkPageAndShowDotView(int groupIndex, int scrollIndex, float animationDuration, float scale) {
        mIsPageSinked = true;
        hl.b().a(1, true);
        if (b_2.aj == b_2.aB) {
            if (mPageSinkAnimation != null && !mPageSinkAnimation.c()) {
                mPageSinkAnimation.b();
            }

            if (mPageSinkAnimation == null) {
                mPageSinkAnimation = new f();
            } else {
                mPageSinkAnimation.d();
            }

            mPageSinkAnimation.a(new gn(this));
            for (int i = 0; i < mPageList.size(); i++) {
                final Page p = (Page)mPageList.get(i);
                bu pageAA = new bu(p);
                pageAA.a(false);
                pageAA.b(animationDuration);
                pageAA.a(14);
                g start_scale = p.getScale();
                pageAA.a(1, start_scale.i, start_scale.j, start_scale.k, scale, scale, 1);
                mPageSinkAnimation.a(0.0f, pageAA);
            }
            mPageSinkAnimation.j();
        }

        // showdotview without animation
        dv.c().n().getDotView().updateDotView(groupIndex, scrollIndex);

        dv.c().n().getDotView().startAnimation(cw.DOT_APPEAR, scrollIndex);
        dv.c().n().getDotView().startAnimation(cw.DOT_SINK, scrollIndex);
    }

    public void unsinkPageAndhideDotView() {
        this.unsinkPageAndhideDotView(0.2f);
    }

    // end SinkPage, also go back Animation interface
    public void unsinkPageAndhideDotView(float animationDuration) {
        if (mIsPageSinked) {
            if (b_2.aj == b_2.aB) {
                if (mPageSinkAnimation != null && !mPageSinkAnimation.c()) {
                    mPageSinkAnimation.b();
                }

                if (mPageSinkAnimation == null) {
                    mPageSinkAnimation = new f();
                } else {
                    mPageSinkAnimation.d();
                }
                for (int i = 0; i < mPageList.size(); i++) {
                    final Page p = (Page)mPageList.get(i);

                    bu pageAA = new bu(p);
                    pageAA.b(animationDuration);
                    pageAA.a(false);
                    g start_scale = p.getScale();
                    pageAA.a(14);
                    pageAA.a(1, start_scale.i, start_scale.j, start_scale.k, 1, 1, 1);
                    mPageSinkAnimation.a(0.0f, pageAA);
                }
                mPageSinkAnimation.j();
                mPageSinkAnimation.a(new go(this));
            } else {
                mIsPageSinked = false;
                if (mIsInMultiSelectMode) {
                    mMultiSelectNode.notifyScreenChange();
                }
                hl.b().a(1, false);
            }
        }
    }

    // update translation while scrolling, with damping beyond the bounds
    public void updateScroll(final float d) {

        // caculate attrs
        this.caculateScrollParameters();
        // update current scroll position
        // scroll_view_to_left d < 0
        mScrollX += d;
        int maxspan = (int)(mPageGroupSpanX / 20);
        if (mScrollX < mMinTranX) {
            int caculateIndex = (int)((mMinTranX - mScrollX) / maxspan);
            float after = (mMinTranX - mScrollX) / maxspan - caculateIndex;

            if (caculateIndex < 1000) {
                float oldmovement = (caculateIndex == 0) ? 0 : SCROLL_PARA_TABLE[caculateIndex - 1];
                float nextmovement = SCROLL_PARA_TABLE[caculateIndex];
                float needx = nextmovement * after + oldmovement * (1 - after);
                mCurTranX = mMinTranX - needx;
            } else {
                // Past 1000 steps, the slope of the last two entries is used as a straight line.
                final float speed = SCROLL_PARA_TABLE[999] - SCROLL_PARA_TABLE[998];
                mCurTranX = mMinTranX - SCROLL_PARA_TABLE[999] - speed * (after + caculateIndex - 999.0f);
            }

            if (mCurTranX < mMinTranX - mPageGroupSpanX) {
                mCurTranX = mMinTranX - mPageGroupSpanX;
            }

        } else if (mScrollX > mMaxTranX) {
            int caculateIndex = (int)((mScrollX - mMaxTranX) / maxspan);
            float after = (mScrollX - mMaxTranX) / maxspan - caculateIndex;

            if (caculateIndex < 1000) {
                float oldmovement = (caculateIndex == 0) ? 0 : SCROLL_PARA_TABLE[caculateIndex - 1];
                float nextmovement = SCROLL_PARA_TABLE[caculateIndex];
                float needx = nextmovement * after + oldmovement * (1 - after);
                mCurTranX = mMaxTranX + needx;
            } else {
                final float speed = SCROLL_PARA_TABLE[999] - SCROLL_PARA_TABLE[998];
                mCurTranX = (mMaxTranX + SCROLL_PARA_TABLE[999]) + speed * (after + caculateIndex - 999.0f);
            }

            if (mCurTranX > mMaxTranX + mPageGroupSpanX) {
                mCurTranX = mMaxTranX + mPageGroupSpanX;
            }
        } else {
            mCurTranX = mScrollX;
        }

        mPageParentForTranslate.setTranslateX(mCurTranX);
        // generate world transform
        mPageParentForTranslate.updateGeometricState();
        // update dotview
        dv.c().n().getDotView().translateMovedNode(mCurTranX);
    }

    /**
     * Each entry adds maxspan / 400^(total / span), so steps shrink as the total grows. Example:
     * span 720 gives T[0] = 36 and T[1] ≈ 36 + 36/1.349 ≈ 62.7; once the total reaches one span, a
     * step is maxspan / 400.
     */
    private void caculateScrollParameters() {
        if (SCROLL_PARA_TABLE == null) {
            SCROLL_PARA_TABLE = new float[1000];
            int maxspan = (int)(mPageGroupSpanX / 20);
            float oldhasspan = 0;
            for (int i = 0; i < 1000; i++) {
                final float speed = (float)maxspan / (float)(Math.pow(400, oldhasspan / mPageGroupSpanX));
                oldhasspan = oldhasspan + speed;
                SCROLL_PARA_TABLE[i] = oldhasspan;
            }
        }
    }

    /**
     * Distance from the current X to the X where the target screen is at the origin; a fractional
     * index gives a position between screens.
     */
    public float getNeedMoveXForParent(float targetPageIndex) {
        return mMaxTranX - mPageGroupSpanX * targetPageIndex
               - mPageParentForTranslate.getLocation().f();
    }

    // end Scroll, snap to a screen by the fling speed and return the target index
    public float endScroll(boolean cancel, float speedX, float animationDuration, c_2 endRun) {
        boolean toPrevious = false;
        boolean toNext = false;
        this.caculateScrollStatus();
        if (!cancel) {
            if (speedX > 1200) {
                toPrevious = true;
            } else if (speedX < -1200) {
                toNext = true;
            }
        }

        float scrollIndex = (mMaxTranX - mCurTranX) / mPageGroupSpanX;
        int targetIndex;
        if (toNext) {
            targetIndex = (int)(1 + scrollIndex);
        } else if (toPrevious) {
            targetIndex = (int)scrollIndex;
        } else {
            targetIndex = Math.round(scrollIndex);
        }

        if (targetIndex < 0) {
            targetIndex = 0;
        } else if (targetIndex > mPageGroupNum - 1) {
            targetIndex = mPageGroupNum - 1;
        }

        scrollTo(targetIndex, animationDuration, false, endRun).j();
        return targetIndex;
    }

    public void caculateScrollStatus() {
        int groupNum = getGroupNum();
        mPageGroupNum = mPageList.size() / groupNum;
        mPageGroupSpanX = getSpan();
        // Restarts the raw scroll sum from the current X, so damping starts from the actual
        // position.
        mScrollX = mCurTranX = mPageParentForTranslate.getLocation().f();
        mMaxTranX = 0;
        mMinTranX = mMaxTranX - mPageGroupSpanX * (mPageGroupNum - 1);
    }

    public float getScrollIndex() {
        return (mMaxTranX - mCurTranX) / mPageGroupSpanX;
    }

    gy mMySlideAnimationLisenter = new gy(this);

    /**
     * A running slide gets g() when force is true and b() otherwise. The single slide object is
     * then reused with d() and retargeted. It moves the translate node's X by needx; endRun is
     * wrapped in gp, or the shared listener is used. The wrapper is returned unstarted, while the
     * dot slide starts at once.
     */
    public f scrollTo(final int targetIndex, final float animationDuration, boolean force,
                      final c_2 endRun) {
        // if has animation, just force killed!
        if (scrollAnimationIsRunning()) {
            if (dm.b)
                log.d("#### scrollto slideanimation != null mSlideAnimation KILL");
            if (force) {
                mSlideAnimation.g();
            } else {
                mSlideAnimation.b();
            }
        }

        // caculate current page status
        this.caculateScrollStatus();

        float needx = this.getNeedMoveXForParent(targetIndex);

        if (dm.b)
            log.d("### scrollto, needmovex = " + needx + "targetIndex = " + targetIndex);
        // release old scroll animation
        if (mSlideAnimation == null) {
            mSlideAnimation = new bu(mPageParentForTranslate);
        } else {
            mSlideAnimation.d();
            mSlideAnimation.a(mPageParentForTranslate);
        }

        g oldloc = mPageParentForTranslate.getLocation();
        // apply the animation;
        f animation = new f();
        mSlideAnimation.b(animationDuration);
        mSlideAnimation.a(14);
        mSlideAnimation.a(0, oldloc.f(), oldloc.g(), oldloc.h(), oldloc.f() + needx, oldloc.g(),
                          oldloc.h());
        if (endRun != null) {
            mSlideAnimation.a(new gp(this, endRun));
        } else {
            mSlideAnimation.a(mMySlideAnimationLisenter);
        }

        animation.a(0.0f, mSlideAnimation);
        dv.c().n().getDotView().startAnimation(cw.DOT_SLIDE, targetIndex);
        return animation;
    }

    public void _re_post_changeScreen(int toScreenIndex, float duration) {
        // Same as changeScreen but skips the hl flag 1 check, and i() runs for 0 whether or not
        // l() is true; canChangeScreen reads only the sign of the value.
        if (toScreenIndex == 0) {
            mAnimationController.i();
        } else {
            if (canChangeScreen(toScreenIndex) && !mAnimationController.l()) {
                mAnimationController.a(toScreenIndex, duration);
            }
        }
    }

    public void changeScreen(int toScreenIndex, float duration) {
        // Zero calls i() only while l() is true; a non-zero value changes the screen only while hl
        // flag 1 is clear.
        if (toScreenIndex == 0 && getAnimationController().l()) {
            mAnimationController.i();
        } else {
            if (toScreenIndex != 0 && !hl.b().a(1)) {
                if (canChangeScreen(toScreenIndex) && !mAnimationController.l()) {
                    mAnimationController.a(toScreenIndex, duration);
                }
            }
        }
    }

    public void changeScreen(int dir) {
        changeScreen(dir, 0.6f);
    }

    /**
     * Places the page at index i at (i / factor) * span + centre[i % factor].x, then moves the
     * translate node to -screen * span. Example: factor 4, i = 6 gives screen 1, slot 2. Throws
     * when p is not visible.
     */
    public void resetPagesTranslate(final Page p) {
        final int currentScreenIndex = getScreenIndex(p);
        final ArrayList pageList = getPageList();
        int pageFactor = getPageFactor();
        g [] groupArray = null;
        if (pageFactor == 1) {
            // In single-page mode the centre of the one page is worked out from layout margins and
            // converted to world space, because no centre table is used.
            LayoutProperty lp_oneContent = b_2.h(b_2.aB);
            // center of the single page on screen
            float screencontentX = lp_oneContent.page_width * 0.5f + lp_oneContent.page_view_margin_left;
            float screencontentY = lp_oneContent.page_view_margin_top + b_2.R + lp_oneContent.page_height * 0.5f;
            com.mitara.smengine.b.f wr = new com.mitara.smengine.b.f();
            a.a(screencontentX, screencontentY, b_2.L, b_2.M, wr);
            g grouparray = new g(wr.c, wr.d, 0);
            g layerForFourPageArray[] = { grouparray };
            groupArray = layerForFourPageArray;
        } else if (pageFactor == 4) {
            groupArray = getPageCenterList4();
        } else if (pageFactor == 9){
            groupArray = getPageCenterList9();
        }

        float span = getSpan();

        for( int i = 0; i < pageList.size(); i++) {
            Page iPage = (Page)pageList.get(i);
            int pageIndex = i / pageFactor;
            int groupIndex = i % pageFactor;
            iPage.setTranslate(pageIndex * span + groupArray[groupIndex].i, groupArray[groupIndex].j, 0);
        }

        mPageParentForTranslate.setTranslate(-currentScreenIndex * span, 0, 0);
        mPageParentForTranslate.forceUpdateGeometricState();

        if( dm.b )
            log.d("#### after reset current screenIndex = " + getScreenIndex());

    }

    /**
     * Returns the current screen's pages. While between two screens, it also adds the edge column
     * of the neighbouring screen: slots i * cols on the right or i * rows + cols - 1 on the left.
     * In a 2x2 mode that is slots 0 and 2, or 1 and 3.
     */
    @Deprecated
    public ArrayList getAllPagesInScreen() {
        ArrayList allpagesincurrentscreen = new ArrayList();
        if (b_2.aj == b_2.aB) {
            int screenIndexLeft = getScreenIndexLeft();
            allpagesincurrentscreen.add(getPageByIndex(screenIndexLeft));
        } else {
            int screenIndexLeft = getScreenIndexLeft();
            int screenIndexRight = getScreenIndexRight();
            int currentScreenIndex = getScreenIndex();

            if (screenIndexLeft == screenIndexRight) {
                allpagesincurrentscreen.addAll(getAllPagesInScreen(screenIndexLeft));
            } else if (screenIndexLeft == currentScreenIndex) {
                allpagesincurrentscreen.addAll(getAllPagesInScreen(screenIndexLeft));
                ArrayList temprightscreenlist = getAllPagesInScreen(screenIndexRight);
                for (int i = 0; i < getRowCountInMultiPageMode(); i++) {
                    allpagesincurrentscreen.add(temprightscreenlist.get(i
                                                                        * getColCountInMultiPageMode()));
                }
            } else if (screenIndexRight == currentScreenIndex) {
                ArrayList temprightscreenlist = getAllPagesInScreen(screenIndexLeft);
                for (int i = 0; i < getRowCountInMultiPageMode(); i++) {
                    allpagesincurrentscreen.add(temprightscreenlist.get(i
                                                                        * getRowCountInMultiPageMode()
                                                                        + getColCountInMultiPageMode() - 1));
                }
                allpagesincurrentscreen.addAll(getAllPagesInScreen(screenIndexRight));
            }
        }

        return allpagesincurrentscreen;
    }

    public void showOrHideGaussianBatchBackground(boolean isShow) {
        // Applied to invisible pages too, in getAllPages order.
        ArrayList allpages = getAllPages();
        for (int i = 0; i < allpages.size(); i++) {
            ((Page)allpages.get(i)).showOrHideGaussianBatchBackground(isShow);
        }
    }

    /**
     * Writes the fields as attributes using their string forms, then the ordered names, then each
     * visible page and each invisible page under their own elements.
     */
    @Override
    public void writeXML(Element parent, Document doc) {
        Element pageViewElement = doc.createElement("PageView");

        //save attribute
        pageViewElement.setAttribute("mPageListCount", "" + mPageList.size());
        pageViewElement.setAttribute("mInvisiblePageList", "" + mInvisiblePageList.size());
        pageViewElement.setAttribute("pageObjectNameListCount", "" + pageObjectNameList.size());
        pageViewElement.setAttribute("mPageParentForScale", "" + mPageParentForScale);

        pageViewElement.setAttribute("mPageParentForTranslate", "" + mPageParentForTranslate);
        pageViewElement.setAttribute("displayPageInSingleMode", "" + displayPageInSingleMode);
        pageViewElement.setAttribute("mCurrentPageCell", "" + mCurrentPageCell);
        pageViewElement.setAttribute("mSlideAnimation", "" + mSlideAnimation);
        pageViewElement.setAttribute("mPageSinkAnimation", "" + mPageSinkAnimation);
        pageViewElement.setAttribute("mPageViewAnimation", "" + mPageViewAnimation);
        pageViewElement.setAttribute("mIsPageSinked", "" + mIsPageSinked);
        pageViewElement.setAttribute("mIsInMultiSelectMode", "" + mIsInMultiSelectMode);
        pageViewElement.setAttribute("mIsInPageSwitchMode", "" + mIsInPageSwitchMode);
        pageViewElement.setAttribute("mIsInFloatPageMode", "" + mIsInFloatPageMode);
        pageViewElement.setAttribute("mWaitingToLockPage", "" + mWaitingToLockPage);
        pageViewElement.setAttribute("mConfirmPasswordPage", "" + mConfirmPasswordPage);
        pageViewElement.setAttribute("mSettingEnableShowAppName", "" + mSettingEnableShowAppName);
        pageViewElement.setAttribute("mAnimationController", "" + mAnimationController);

        Element pageObjectNameListElement = doc.createElement("PageObjectNames");
        for (int i = 0; i < pageObjectNameList.size(); i++) {
            Element pageObjNameEle = doc.createElement("PageObjName");
            pageObjNameEle.setAttribute("index", "" + i);
            pageObjNameEle.setAttribute("name", (String)pageObjectNameList.get(i));
            pageObjectNameListElement.appendChild(pageObjNameEle);
        }
        pageViewElement.appendChild(pageObjectNameListElement);

        Element visiblePagesElement = doc.createElement("VisiblePages");
        for (int i = 0; i < mPageList.size(); i++) {
            Page page = (Page)mPageList.get(i);
            page.writeXML(visiblePagesElement, doc);
        }
        pageViewElement.appendChild(visiblePagesElement);

        Element invisiblePagesElement = doc.createElement("InvisiblePages");
        for (int i = 0; i < mInvisiblePageList.size(); i++) {
            Page page = (Page)mInvisiblePageList.get(i);
            page.writeXML(invisiblePagesElement, doc);
        }
        pageViewElement.appendChild(invisiblePagesElement);

        parent.appendChild(pageViewElement);
    }
}
