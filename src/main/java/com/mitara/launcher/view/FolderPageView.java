/*
 * Splits a folder's items into pages, places the pages side by side and shows them as a
 * scaled-down, clipped page view. The constructor groups the folder contents by page index through
 * buildPagesFromFolderInfo, which gets each page from createPage. It then sets the bounding
 * rectangle, the scale and a scissor for each page. Only the first page has its content
 * initialized during the build. The second page is initialized and shown later through an Event,
 * and any further pages are left hidden.
 */
package com.mitara.launcher.view;

import com.mitara.launcher.LOG;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.FolderInfo;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.PageInfo;
import com.mitara.smengine.Event;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.util.GeomUtil;

import java.util.ArrayList;

public class FolderPageView extends PageView {
    /**
     * Field initializers such as mLayoutProperty and log run after super(name) returns and before
     * this body, so buildPagesFromFolderInfo and create can already read them.
     */
    public FolderPageView(String name,  FolderInfo info) {
        super(name);
        buildPagesFromFolderInfo(info);
        create();
        setScale(0.8f, 0.8f, 1);
        for (Page pageItem : mPageList) {
            setScissor(pageItem);
        }
        updateGeometricState();
    }

    /**
     * Expects info.contents ordered by ascending pageIndex. A group is closed whenever an item's
     * pageIndex is greater than the last one seen, and an item with a smaller or equal index joins
     * the current group. For indices 0,0,1,1,1 this builds page 0 with two items at x 0 and page 1
     * with three items at x 1080. Empty contents leave mPageList empty.
     */
    public void buildPagesFromFolderInfo(FolderInfo info) {
        int lastPageIndex = 0;
        float translateX = 0;
        float translateY = 0;

        mPageList.clear();

        ArrayList<ItemInfo> appList = info.contents;

        if (appList.size() > 0) {
            int firstTime = 0;
            ItemInfo itemInfo = null;
            ArrayList<ItemInfo> apkInfoList = new ArrayList<ItemInfo>();
            for (int i = 0; i < appList.size(); i++) {
                itemInfo = appList.get(i);
                // An index jump turns the items gathered so far into one page, and the item that
                // caused the jump starts the next group.
                if (itemInfo.pageIndex > lastPageIndex) {
                    Page page = createPage(lastPageIndex, apkInfoList);
                    // firstTime stays 0 until the first page is built, so only that page gets
                    // initPageContent and is made visible here.
                    if (1 > firstTime) {
                        page.initPageContent();
                        page.setVisibility(true);
                        ++firstTime;
                    } else {
                        page.setVisibility(false);
                    }
                    addPage(page);
                    page.setTranslate(translateX, translateY, 0);
                    // Pages are placed 1080 units apart along x. The offset only advances after a
                    // page built inside the loop, because the last page needs no following offset.
                    translateX += 1080;
                    page.forceUpdateWorldTransforms();
                    page.updateWorldBoundingVolume();

                    apkInfoList = new ArrayList<ItemInfo>();
                    lastPageIndex = itemInfo.pageIndex;
                    apkInfoList.add(itemInfo);
                } else {
                    apkInfoList.add(itemInfo);
                }
            }

            // The loop never builds its last group, so that group is built here. It becomes the
            // visible first page only when the loop built no page.
            Page page = createPage(lastPageIndex, apkInfoList);
            if (1 > firstTime) {
                page.initPageContent();
                page.setVisibility(true);
            } else {
                page.setVisibility(false);
            }
            addPage(page);
            page.setTranslate(translateX, translateY, 0);
            page.forceUpdateWorldTransforms();
            page.updateWorldBoundingVolume();
        }
        updateGeometricState();
        // With two or more pages, the second page's content and visibility are set by the Event
        // rather than in this call. Pages after the second are left hidden and uninitialized here.
        if (1 < mPageList.size()) {
            // load the second page's content a little later
            Event event = new Event(100) {
                @Override
                public void run() {
                    mPageList.get(1).initPageContent();
                    mPageList.get(1).setVisibility(true);
                }
            };
            event.send(0);
        }
    }

    LOG log = LOG.getInstance(FolderPageView.class);

    /**
     * Delegates construction to the main page view with a fresh PageInfo and an empty name. It
     * then gives the page status 0, its page index and the ON_PAGE_FLOATING layer status. An item
     * count above the single-page-mode cell limit is only logged, and the page is still built with
     * every item.
     */
    public Page createPage(int pageIndex, ArrayList<ItemInfo> apps) {
        if (LOG.ENABLE_DEBUG) {
            log.info("createPage by page index : " + pageIndex);
        }

        boolean needCheckApps = true;
        if (needCheckApps && apps != null && apps.size() > 0) {
            int maxCellCount = Constants.getCellNumByMode(Constants.SINGLE_PAGE_MODE);
            if (apps.size() > maxCellCount) {
                String errorMessage = "createPage error, page index [" + pageIndex
                        + "], max cell count [" + maxCellCount + "], cell list size ["
                        + apps.size() + "]";
                log.error("DEBUG", errorMessage);
            }
        }

        PageInfo pageInfo = new PageInfo();
        Page page = MainView.getInstance().getPageView().createPage(apps, pageIndex, "", pageInfo);
        page.setPageStatus(0);
        page.pageIndex = pageIndex;
        page.setLayerStatus(LayerManager.PageLayer.ON_PAGE_FLOATING);

        ArrayList<Cell> allCells = page.getAllPageCell();
        for (Cell cell : allCells) {}

        return page;
    }

    @Override
    public int getPageFactor() {
        return 1;
    }

    public void onOpen() {
    }

    /**
     * Only empties mPageList and does not call anything on the pages themselves.
     */
    public void onClose() {
        mPageList.clear();
    }

    public void create() {
        createBondingVolume();
    }

    /**
     * Builds an 800 by 1300 textured rectangle on SCREEN_DARK_BG_LAYER, with render queue 1, depth
     * testing on, blending off and polygon offset factor -1, units -2. The tint is set after
     * addChild to opaque red (1, 0, 0, 1).
     */
    public void createBackgroundRect() {
        mBackgroundRect = RectNode.createSimpleTextureRect(getName() + "_bg", 800, 1300, 0, true);
        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        mBackgroundRect.setMaterial(m);
        mBackgroundRect.setImageName(ResourceValue.path("background.png"));
        mBackgroundRect.getRenderState().setIsPolygonOffset(true);
        mBackgroundRect.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
        mBackgroundRect.getRenderState().setIsEnableBlend(false);
        mBackgroundRect.setRenderQueue(1);
        mBackgroundRect.getRenderState().setIsEnableDepthTest(true);
        mBackgroundRect.setLayer(LayerManager.SCREEN_DARK_BG_LAYER);
        addChild(mBackgroundRect);
        mBackgroundRect.setColor(1, 0, 0, 1);
    }

    /**
     * Bottom edge is status bar height plus top margin plus page height, and the top edge leaves
     * out the page height. Both are in top-left pixel coordinates before conversion. Horizontally
     * the bounding rect spans -window_width/2 to window_width/2; only the converted b and t feed
     * its vertical extent.
     */
    private void createBondingVolume() {
        float width = mLayoutProperty.page_width;
        float height = mLayoutProperty.page_height;

        Vector2f p = new Vector2f();

        float l = mLayoutProperty.page_view_margin_left;
        float b = Constants.status_bar_height + mLayoutProperty.page_view_margin_top + height;
        float r = mLayoutProperty.page_view_margin_left + width;
        float t = Constants.status_bar_height + mLayoutProperty.page_view_margin_top;

        // p is reused for both conversions, so its x and y are copied out before the second call
        // overwrites them.
        GeomUtil.convertLeftTopPointToMidPointCoordinate(l, b, Constants.window_width, Constants.window_height, p);
        l = p.x;
        b = p.y;
        GeomUtil.convertLeftTopPointToMidPointCoordinate(r, t, Constants.window_width, Constants.window_height, p);
        r = p.x;
        t = p.y;

        setBoundingRect(new Vector2f(-1 * Constants.window_width / 2, b), new Vector2f(Constants.window_width / 2, t));
    }

    public void setScissor(Page page) {
        page.setScissorForFolder();
    }

    private RectNode mBackgroundRect;
    /**
     * Single-page-mode layout values, read by createBondingVolume while the constructor runs.
     */
    private LayoutProperty mLayoutProperty = Constants.mode(Constants.SINGLE_PAGE_MODE);
}
