/*
 * Animates a louver-style page scroll: each column of cells, or each row for a vertical scroll,
 * turns about its own axis, and the previous, current and next pages sit 120° apart on every
 * turning strip. onStartScroll hides normal page rendering, builds blank end pages and one shadow
 * strip per column or row, and darkens and shifts the background. onAnimationChanged and
 * updateVisiblePageStatus then place cells from the scroll progress. onEndScroll puts each cell
 * back on its grid point and restores the scene. onRelease and onThemeChanged drop the lazily
 * built nodes, and onStartScroll rebuilds them when it next runs.
 */
package com.mitara.launcher.animations;

import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.equations.Back;
import aurelienribon.tweenengine.equations.Cubic;
import aurelienribon.tweenengine.equations.Linear;

import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.theme.ThemeManager;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.DotView;
import com.mitara.launcher.view.DragLayer;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.Page;
import com.mitara.launcher.view.PageWithRenderTarget;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.shadow.ShadowManager;

import java.util.ArrayList;

public class PageScrollAnimationLouver extends PageScrollAnimation {

    /**
     * Equals π/3 radians (60°).
     */
    public static final double INTERSECTION_ANGLE = 1.0471975511965976;
    /**
     * Frame count given to each shadow strip when it is created; the shadow frame index computed
     * from a rotation angle always falls in 0..SHADOW_SAMPLE_COUNT-1.
     */
    private static int SHADOW_SAMPLE_COUNT = 60;
    /**
     * One shadow strip per cell column, used for horizontal scrolls; list position equals the
     * column index passed to it. Built on the first onStartScroll and kept until onRelease.
     */
    private ArrayList<PageScrollShadowLouver> mPageScrollShadowRL;
    /**
     * One shadow strip per cell row, used for vertical scrolls; built only when canDownUpScroll()
     * is true, so it can stay null and every use is null-checked.
     */
    private ArrayList<PageScrollShadowLouver> mPageScrollShadowDU;
    /**
     * Blank pages that getPage returns for index -1 and mMaxTranXProcress + 1, so the first and
     * last pages have a neighbour face to turn toward.
     */
    private Page mEmptyPageLeft;
    private Page mEmptyPageRight;
    /**
     * Gradient rects drawn just in front of the background above and below the page area while
     * scrolling; adjustBackground always creates both together, so code checks only the top one
     * for null.
     */
    private RectNode mBackgroundShadowTop;
    private RectNode mBackgroundShadowBottom;
    /**
     * Gray level applied to the background's RGB during a scroll; getBackgroundColor picks it from
     * the current theme.
     */
    private float mBackgroundColor = 0.5f;

    public PageScrollAnimationLouver() {
        // Reads the current theme through MainView, so the MainView singleton must already exist
        // when this animation is constructed.
        setShowShadow(false);
        getBackgroundColor();
    }

    @Override
    public void onStartScroll() {
        // Swaps in the scroll camera for the drag layer; onEndScroll sets it back to null.
        DragLayer.getInstance().setCamera(MainView.getInstance().getScrollCamera(Constants.window_width, Constants.window_height));

        // Darkens and shifts the background before any page is hidden, so the scroll starts with
        // the background already in place.
        adjustBackground();

        createEmptyPage();
        ArrayList<Page> allpageList = mPageView.getPageList();
        for (Page page : allpageList) {
            // Hides the regular page and batch-shadow rendering; cells switch to drawing into the
            // render target instead, and onEndScroll reverses both steps.
            page.setVisibility(false);
            if (page.getBatchShadow() != null) {
                page.getBatchShadow().setVisibility(false);
            }
            ArrayList<Cell> pageCells = page.getAllPageCell();

            if (Constants.sIsGaussianTheme) {
                page.showOrHideGaussianBatchBackground(false);
            }
            for (Cell cell : pageCells) {
                cell.setAllRectToRenderTarget(true);
            }
        }

        // Shadows are created lazily and reused across scrolls; onRelease nulls them so they are
        // rebuilt here.
        if (mPageScrollShadowRL == null) {
            mPageScrollShadowRL = createPageScrollShadowRL();
        }

        if (canDownUpScroll() && mPageScrollShadowDU == null) {
            mPageScrollShadowDU = createPageScrollShadowDU();
        }

        // Only the shadow set matching the scroll direction is shown; the other set is hidden in
        // case it stayed visible from a scroll in the other direction.
        if (isScrollLeftRight()) {
            for (PageScrollShadowLouver pss : mPageScrollShadowRL) {
                pss.setVisibility(true);
            }
            if (mPageScrollShadowDU != null) {
                for (PageScrollShadowLouver pss : mPageScrollShadowDU) {
                    pss.setVisibility(false);
                }
            }
        } else {
            for (PageScrollShadowLouver pss : mPageScrollShadowRL) {
                pss.setVisibility(false);
            }
            if (mPageScrollShadowDU != null) {
                for (PageScrollShadowLouver pss : mPageScrollShadowDU) {
                    pss.setVisibility(true);
                }
            }
        }
        MainView.getInstance().enableBatchPageLightEffect(0, 0, -1);
    }

    /**
     * Lazily builds the two blank end pages and hides them; getPage hands them out only once both
     * exist. The cast assumes createEmptyPage(true) returns a PageWithRenderTarget, and a
     * ClassCastException follows otherwise.
     */
    private void createEmptyPage() {
        if (mEmptyPageLeft == null) {
            mEmptyPageLeft = createEmptyPage(true);
            mEmptyPageLeft.initPageContent();
            mEmptyPageLeft.getBatchShadow().setVisibility(false);
            ((PageWithRenderTarget) mEmptyPageLeft).enableLightEffect(0, 0, -1);
        }
        mEmptyPageLeft.setVisibility(false);

        if (mEmptyPageRight == null) {
            mEmptyPageRight = createEmptyPage(true);
            mEmptyPageRight.initPageContent();
            mEmptyPageRight.getBatchShadow().setVisibility(false);
            ((PageWithRenderTarget) mEmptyPageRight).enableLightEffect(0, 0, -1);
        }
        mEmptyPageRight.setVisibility(false);
    }

    /**
     * Maps a page index to a page and allows one blank page on each side once the empty pages
     * exist. With mMaxTranXProcress = 4, indices -1..5 are valid: -1 gives the left blank page, 5
     * the right blank page, and 0..4 real pages. Without the blank pages only 0..4 are valid. Any
     * other index returns null.
     */
    @Override
    protected Page getPage(int index) {
        Page page = null;
        if (mEmptyPageLeft != null && mEmptyPageRight != null) {
            if (index >= -1 && index <= mMaxTranXProcress + 1) {
                if (index != -1 && index != mMaxTranXProcress + 1) {
                    page = mPageView.getPageList().get(index);
                } else {
                    page = index == -1 ? mEmptyPageLeft : mEmptyPageRight;
                }
            }
        } else if (index >= 0 && index <= mMaxTranXProcress) {
            page = mPageView.getPageList().get(index);
        }

        return page;
    }

    /**
     * Resets every cell to rotation 0 and to its grid centre at z 0. The y axis passed with the
     * zero angle does not matter, so this also undoes vertical-scroll rotations about x.
     */
    @Override
    public void onEndScroll() {
        ArrayList<Page> allpageList = mPageView.getPageList();
        for (Page page : allpageList) {
            page.setVisibility(true);
            if (page.getBatchShadow() != null) {
                page.getBatchShadow().setVisibility(true);
            }

            if (Constants.sIsGaussianTheme) {
                page.showOrHideGaussianBatchBackground(true);
            }
            ArrayList<Cell> currentPageCells = page.getAllPageCell();
            for (Cell cell : currentPageCells) {
                cell.setRotation(0, new Vector3f(0, 1, 0));
                int index = getIndex(cell.getRowIndex(), cell.getColIndex());
                Vector3f v = (Vector3f) Constants.pageCellCenterPoints[index];
                cell.setTranslate(v.x, v.y, 0);
                cell.setAllRectToRenderTarget(false);
            }
        }

        // The blank pages and shadows only exist during a scroll, so they are hidden again here.
        if (mEmptyPageRight != null) mEmptyPageRight.setVisibility(false);
        if (mEmptyPageLeft != null) mEmptyPageLeft.setVisibility(false);

        if (mPageScrollShadowRL != null) {
            for (PageScrollShadowLouver pss : mPageScrollShadowRL) {
                pss.setVisibility(false);
            }
        }

        if (mPageScrollShadowDU != null) {
            for (PageScrollShadowLouver pss : mPageScrollShadowDU) {
                pss.setVisibility(false);
            }
        }
        // Restores the default camera, background and lighting that onStartScroll changed.
        DragLayer.getInstance().setCamera(null);
        resetBackground();
        MainView.getInstance().disableBatchPageLightEffect();
    }

    /**
     * Builds five tween equations for playTimeLineAnimation: a linear one first, then four
     * Back-style ones whose overshoot amounts differ per entry. Forward scrolls (toPage >
     * fromPage) use falling amounts 3,2,1,0. Backward scrolls use 1,2,3,0 for page style 1 and
     * 0,1,2,3 otherwise.
     */
    @Override
    public void playEndScrollAnimation(float fromPage, float toPage) {
        TweenEquation[] animType = new TweenEquation[5];
        animType[0] = Linear.INOUT;
        if (toPage > fromPage) {
            if (Constants.sPageStyle == 1) {
                animType[1] = new AnimTweenEquation(3);
                animType[2] = new AnimTweenEquation(2);
                animType[3] = new AnimTweenEquation(1);
                animType[4] = new AnimTweenEquation(0);
            } else {
                animType[1] = new AnimTweenEquation(3);
                animType[2] = new AnimTweenEquation(2);
                animType[3] = new AnimTweenEquation(1);
                animType[4] = new AnimTweenEquation(0);
            }
        } else {
            if (Constants.sPageStyle == 1) {
                animType[1] = new AnimTweenEquation(1);
                animType[2] = new AnimTweenEquation(2);
                animType[3] = new AnimTweenEquation(3);
                animType[4] = new AnimTweenEquation(0);
            } else {
                animType[1] = new AnimTweenEquation(0);
                animType[2] = new AnimTweenEquation(1);
                animType[3] = new AnimTweenEquation(2);
                animType[4] = new AnimTweenEquation(3);
            }
        }
        playTimeLineAnimation(fromPage, toPage, animType, getEndScrollAnimTime(), null);
    }

    /**
     * Dispatches on the scroll direction: horizontal scrolls turn columns about the y axis,
     * vertical scrolls turn rows about the x axis.
     */
    @Override
    public void onAnimationChanged(int tweenType, float progress) {
        if (isScrollLeftRight()) {
            onAnimationChangedRL(tweenType, progress);
        } else {
            onAnimationChangedDU(tweenType, progress);
        }
    }

    /**
     * tweenType 1 carries the overall scroll progress and refreshes which pages are visible.
     * tweenType 2 and up address a single column, colIndex = tweenType - 2, whose cells on all
     * three visible pages are rotated and moved to that tween's progress. Page style 1 has only
     * three column shadows, so colIndex 3 returns early, which keeps
     * mPageScrollShadowRL.get(colIndex) in range.
     */
    private void onAnimationChangedRL(int tweenType, float progress) {
        int colIndex = tweenType - 2;
        if (tweenType == 1) {
            mScrollProcress = progress;
            updateVisiblePage(false);
        } else {
            if (Constants.sPageStyle == 1 && colIndex >= 3) {
                return;
            }

            // f is the progress relative to the current page, e.g. progress 2.25 with
            // mCurrentPageIndex 2 gives f = 0.25, a current-page angle of -30°.
            float f = progress - mCurrentPageIndex;
            if (mPrePage != null) {
                ArrayList<Cell> prePageCells = mPrePage.getAllPageCell();
                double angle = getPreRotateAngle(f);
                Vector3f location = getPreLocation(f, true);
                for (Cell cell : prePageCells) {
                    if (cell.getColIndex() == colIndex) {
                        cell.setRotation((float) angle, new Vector3f(0, 1, 0));
                        int index = getIndex(cell.getRowIndex(), cell.getColIndex());
                        Vector3f v = (Vector3f) Constants.pageCellCenterPoints[index];
                        // Final position is the cell's grid centre from pageCellCenterPoints plus
                        // the orbit offset shared by the whole column, so every cell in the column
                        // turns about the same axis.
                        cell.setTranslate(v.x + location.x, v.y + location.y, location.z);
                    }
                }
                mPrePage.updateGeometricState();
            }

            if (mCurrentPage != null) {
                ArrayList<Cell> currentPageCells = mCurrentPage.getAllPageCell();
                double angle = getCurrentRotateAngle(f);
                Vector3f location = getCurrentLocation(f, true);
                for (Cell cell : currentPageCells) {
                    if (cell.getColIndex() == colIndex) {
                        cell.setRotation((float) angle, new Vector3f(0, 1, 0));
                        int index = getIndex(cell.getRowIndex(), cell.getColIndex());
                        Vector3f v = (Vector3f) Constants.pageCellCenterPoints[index];
                        cell.setTranslate(v.x + location.x, v.y + location.y, location.z);
                    }
                }
                // Maps the current angle to a shadow frame. Java % keeps the sign, so negative
                // remainders are shifted by one period. Example: angle -30° (-0.5236) gives a =
                // -0.5236 and round(60 × 1.5708 / 2.0944) = 45. A remainder just under 120° rounds
                // to 60, which wraps to 0.
                if (mPageScrollShadowRL != null) {
                    double p = 2.0943951023931953;
                    double a = angle % p;
                    int animIndex = (a >= 0) ? (int) Math.round(SHADOW_SAMPLE_COUNT * a / p)
                            : (int) Math.round(SHADOW_SAMPLE_COUNT * (p + a) / p);
                    animIndex = (animIndex < SHADOW_SAMPLE_COUNT) ? animIndex : 0;
                    mPageScrollShadowRL.get(colIndex).setDrawAnimIndex(0, animIndex);
                }
                mCurrentPage.updateGeometricState();
            }

            if (mNextPage != null) {
                ArrayList<Cell> NextPageCells = mNextPage.getAllPageCell();
                double angle = getNextRotateAngle(f);
                Vector3f location = getNextLocation(f, true);
                for (Cell cell : NextPageCells) {
                    if (cell.getColIndex() == colIndex) {
                        cell.setRotation((float) angle, new Vector3f(0, 1, 0));
                        int index = getIndex(cell.getRowIndex(), cell.getColIndex());
                        Vector3f v = (Vector3f) Constants.pageCellCenterPoints[index];
                        cell.setTranslate(v.x + location.x, v.y + location.y, location.z);
                    }
                }
                mNextPage.updateGeometricState();
            }
        }
    }

    /**
     * Same scheme as onAnimationChangedRL with rows in place of columns: rowIndex = tweenType - 2,
     * rotation is about the x axis, offsets use cell height, and every z is pulled back by
     * getMaxZ. Page style 1 returns early for rowIndex 3 to keep the shadow list index in range.
     */
    private void onAnimationChangedDU(int tweenType, float progress) {
        int rowIndex = tweenType - 2;
        if (tweenType == 1) {
            mScrollProcress = progress;
            updateVisiblePage(false);
        } else {
            if (Constants.sPageStyle == 1 && rowIndex >= 3) {
                return;
            }

            float f = progress - mCurrentPageIndex;
            // maxZ is computed once from the current page's angle and subtracted from every cell's
            // z in this row on all three pages, so the pages move back together.
            float maxZ = getMaxZ(f);

            if (mPrePage != null) {
                ArrayList<Cell> prePageCells = mPrePage.getAllPageCell();
                double angle = getPreRotateAngle(f);
                Vector3f location = getPreLocation(f, false);
                for (Cell cell : prePageCells) {
                    if (cell.getRowIndex() == rowIndex) {
                        cell.setRotation((float) angle, new Vector3f(1, 0, 0));
                        int index = getIndex(cell.getRowIndex(), cell.getColIndex());
                        Vector3f v = (Vector3f) Constants.pageCellCenterPoints[index];
                        cell.setTranslate(v.x + location.x, v.y + location.y, location.z - maxZ);
                    }
                }
                mPrePage.updateGeometricState();
            }

            if (mCurrentPage != null) {
                ArrayList<Cell> currentPageCells = mCurrentPage.getAllPageCell();
                double angle = getCurrentRotateAngle(f);
                Vector3f location = getCurrentLocation(f, false);
                for (Cell cell : currentPageCells) {
                    if (cell.getRowIndex() == rowIndex) {
                        cell.setRotation((float) angle, new Vector3f(1, 0, 0));
                        int index = getIndex(cell.getRowIndex(), cell.getColIndex());
                        Vector3f v = (Vector3f) Constants.pageCellCenterPoints[index];
                        cell.setTranslate(v.x + location.x, v.y + location.y, location.z - maxZ);
                    }
                }
                if (mPageScrollShadowDU != null) {
                    double p = 2.0943951023931953;
                    double a = angle % p;
                    int animIndex = (a >= 0) ? (int) Math.round(SHADOW_SAMPLE_COUNT * a / p)
                            : (int) Math.round(SHADOW_SAMPLE_COUNT * (p + a) / p);
                    animIndex = (animIndex < SHADOW_SAMPLE_COUNT) ? animIndex : 0;
                    mPageScrollShadowDU.get(rowIndex).setDrawAnimIndex(0, animIndex);
                }
                mCurrentPage.updateGeometricState();
            }

            if (mNextPage != null) {
                ArrayList<Cell> NextPageCells = mNextPage.getAllPageCell();
                double angle = getNextRotateAngle(f);
                Vector3f location = getNextLocation(f, false);
                for (Cell cell : NextPageCells) {
                    if (cell.getRowIndex() == rowIndex) {
                        cell.setRotation((float) angle, new Vector3f(1, 0, 0));
                        int index = getIndex(cell.getRowIndex(), cell.getColIndex());
                        Vector3f v = (Vector3f) Constants.pageCellCenterPoints[index];
                        cell.setTranslate(v.x + location.x, v.y + location.y, location.z - maxZ);
                    }
                }
                mNextPage.updateGeometricState();
            }
        }
    }

    /**
     * Returns how far the edge of a turning row reaches toward the viewer at the current angle, so
     * the caller can push the row back by that amount. With row height h and angle ±30°: r =
     * h·tan(30°)/2 ≈ 0.2887h, z = r·cos30° − r ≈ −0.0387h, and maxZ = z + h·|sin30°|/2 ≈ 0.2113h.
     * The sign branch makes the result the same for +θ and −θ. At angle 0 it is 0.
     */
    private float getMaxZ(float progress) {
        double currentRotateAngle = getCurrentRotateAngle(progress);
        currentRotateAngle = currentRotateAngle % 2.0943951023931957;
        LayoutProperty lp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        // Always measured in single-page mode, while the location helpers read the current page
        // mode.
        float cellWidth = lp.cell_height;
        // tan(30°)/2 times the cell size equals the distance from the centre of an equilateral
        // triangle to a side of length cellWidth; the faces orbit on a circle of that radius.
        float r = (float) (cellWidth * Math.tan(0.5235987755982988) / 2);
        float z = (float) (r * Math.cos(currentRotateAngle) - r);
        float maxZ;
        if (currentRotateAngle < 0) {
            maxZ = (float) (z - cellWidth * Math.sin(currentRotateAngle) / 2);
        } else {
            maxZ = (float) (z + cellWidth * Math.sin(currentRotateAngle) / 2);
        }
        return maxZ;
    }

    /**
     * Home key handling: after startScroll, the progress eases to -0.2 and then springs back to
     * page 0 through the per-strip Back tweens. From a non-zero progress the first leg runs from
     * the current progress over 0.36 s; at progress 0 it takes 0.1 s. Hard keys are locked and
     * launcher status 128 is set until the final callback clears them along with status 1 and
     * turns shadows off.
     */
    @Override
    public void pressedHomeKey() {
        startScroll();
        if (mScrollProcress != 0) {
            MainView.getInstance().lockHardKey();
            StatusManager.getInstance().setLauncherStatus(128, true);
            playAnimationWithoutCallBack(mScrollProcress, -0.2f, Cubic.OUT, 0.36f, new Runnable() {
                @Override
                public void run() {
                    // The return to 0 is an increasing move, yet it uses the same overshoot tables
                    // as the backward branch of playEndScrollAnimation.
                    TweenEquation[] animType = new TweenEquation[5];
                    animType[0] = Linear.INOUT;
                    if (Constants.sPageStyle == 1) {
                        animType[1] = new AnimTweenEquation(1);
                        animType[2] = new AnimTweenEquation(2);
                        animType[3] = new AnimTweenEquation(3);
                        animType[4] = new AnimTweenEquation(0);
                    } else {
                        animType[1] = new AnimTweenEquation(0);
                        animType[2] = new AnimTweenEquation(1);
                        animType[3] = new AnimTweenEquation(2);
                        animType[4] = new AnimTweenEquation(3);
                    }
                    playTimeLineAnimation(-0.2f, 0, animType, 0.3f, new Runnable() {
                        @Override
                        public void run() {
                            MainView.getInstance().unLockHardKey();
                            StatusManager.getInstance().setLauncherStatus(128, false);
                            StatusManager.getInstance().setLauncherStatus(1, false);
                            ShadowManager.getInstance().enableShadow(false);
                        }
                    });
                }
            });
            // The dot indicator starts sliding right away, in parallel with the two-stage page
            // animation.
            MainView.getInstance().getDockView().getDotView().startAnimation(DotView.DOT_ANIMATION.DOT_SLIDE, 0);
        } else {
            MainView.getInstance().lockHardKey();
            StatusManager.getInstance().setLauncherStatus(128, true);
            playAnimationWithoutCallBack(0, -0.2f, Cubic.OUT, 0.1f, new Runnable() {
                @Override
                public void run() {
                    TweenEquation[] animType = new TweenEquation[5];
                    animType[0] = Linear.INOUT;
                    if (Constants.sPageStyle == 1) {
                        animType[1] = new AnimTweenEquation(1);
                        animType[2] = new AnimTweenEquation(2);
                        animType[3] = new AnimTweenEquation(3);
                        animType[4] = new AnimTweenEquation(0);
                    } else {
                        animType[1] = new AnimTweenEquation(0);
                        animType[2] = new AnimTweenEquation(1);
                        animType[3] = new AnimTweenEquation(2);
                        animType[4] = new AnimTweenEquation(3);
                    }
                    playTimeLineAnimation(-0.2f, 0, animType, 0.3f, new Runnable() {
                        @Override
                        public void run() {
                            MainView.getInstance().unLockHardKey();
                            StatusManager.getInstance().setLauncherStatus(128, false);
                            StatusManager.getInstance().setLauncherStatus(1, false);
                            ShadowManager.getInstance().enableShadow(false);
                        }
                    });
                }
            });
            MainView.getInstance().getDockView().getDotView().startAnimation(DotView.DOT_ANIMATION.DOT_SLIDE, 0);
        }
    }

    /**
     * Places every cell of the three visible pages for the current mScrollProcress at once, unlike
     * onAnimationChanged, which touches one column or row per call.
     */
    @Override
    public void updateVisiblePageStatus() {
        if (isScrollLeftRight()) {
            updateVisiblePageStatusRL();
        } else {
            updateVisiblePageStatusDU();
        }
    }

    private void updateVisiblePageStatusRL() {
        float f = mScrollProcress - mCurrentPageIndex;
        if (mPrePage != null) {
            ArrayList<Cell> prePageCells = mPrePage.getAllPageCell();
            double angle = getPreRotateAngle(f);
            Vector3f location = getPreLocation(f, true);
            for (Cell cell : prePageCells) {
                cell.setRotation((float) angle, new Vector3f(0, 1, 0));
                int index = getIndex(cell.getRowIndex(), cell.getColIndex());
                Vector3f v = (Vector3f) Constants.pageCellCenterPoints[index];
                cell.setTranslate(v.x + location.x, v.y + location.y, location.z);
            }
            mPrePage.updateGeometricState();
        }

        if (mCurrentPage != null) {
            ArrayList<Cell> currentPageCells = mCurrentPage.getAllPageCell();
            double angle = getCurrentRotateAngle(f);
            Vector3f location = getCurrentLocation(f, true);
            for (Cell cell : currentPageCells) {
                cell.setRotation((float) angle, new Vector3f(0, 1, 0));
                int index = getIndex(cell.getRowIndex(), cell.getColIndex());
                Vector3f v = (Vector3f) Constants.pageCellCenterPoints[index];
                cell.setTranslate(v.x + location.x, v.y + location.y, location.z);
            }
            // All shadow strips share one frame index here because every column has the same
            // angle. The frame is derived as in onAnimationChangedRL, e.g. angle -30° gives frame
            // 45.
            if (mPageScrollShadowRL != null) {
                double p = 2.0943951023931953;
                double a = angle % p;
                int animIndex = (a >= 0) ? (int) Math.round(SHADOW_SAMPLE_COUNT * a / p)
                        : (int) Math.round(SHADOW_SAMPLE_COUNT * (p + a) / p);
                animIndex = (animIndex < SHADOW_SAMPLE_COUNT) ? animIndex : 0;
                for (PageScrollShadowLouver pss : mPageScrollShadowRL) {
                    pss.setDrawAnimIndex(0, animIndex);
                }
            }
            mCurrentPage.updateGeometricState();
        }

        if (mNextPage != null) {
            ArrayList<Cell> NextPageCells = mNextPage.getAllPageCell();
            double angle = getNextRotateAngle(f);
            Vector3f location = getNextLocation(f, true);
            for (Cell cell : NextPageCells) {
                cell.setRotation((float) angle, new Vector3f(0, 1, 0));
                int index = getIndex(cell.getRowIndex(), cell.getColIndex());
                Vector3f v = (Vector3f) Constants.pageCellCenterPoints[index];
                cell.setTranslate(v.x + location.x, v.y + location.y, location.z);
            }
            mNextPage.updateGeometricState();
        }
    }

    private void updateVisiblePageStatusDU() {
        float f = mScrollProcress - mCurrentPageIndex;
        // As in onAnimationChangedDU, the whole page is pulled back by the depth that the current
        // angle pushes row edges forward.
        float maxZ = getMaxZ(f);

        if (mPrePage != null) {
            ArrayList<Cell> prePageCells = mPrePage.getAllPageCell();
            double angle = getPreRotateAngle(f);
            Vector3f location = getPreLocation(f, false);
            for (Cell cell : prePageCells) {
                cell.setRotation((float) angle, new Vector3f(1, 0, 0));
                int index = getIndex(cell.getRowIndex(), cell.getColIndex());
                Vector3f v = (Vector3f) Constants.pageCellCenterPoints[index];
                cell.setTranslate(v.x + location.x, v.y + location.y, location.z - maxZ);
            }
            mPrePage.updateGeometricState();
        }

        if (mCurrentPage != null) {
            ArrayList<Cell> currentPageCells = mCurrentPage.getAllPageCell();
            double angle = getCurrentRotateAngle(f);
            Vector3f location = getCurrentLocation(f, false);
            for (Cell cell : currentPageCells) {
                cell.setRotation((float) angle, new Vector3f(1, 0, 0));
                int index = getIndex(cell.getRowIndex(), cell.getColIndex());
                Vector3f v = (Vector3f) Constants.pageCellCenterPoints[index];
                cell.setTranslate(v.x + location.x, v.y + location.y, location.z - maxZ);
            }
            if (mPageScrollShadowDU != null) {
                double p = 2.0943951023931953;
                double a = angle % p;
                int animIndex = (a >= 0) ? (int) Math.round(SHADOW_SAMPLE_COUNT * a / p)
                        : (int) Math.round(SHADOW_SAMPLE_COUNT * (p + a) / p);
                animIndex = (animIndex < SHADOW_SAMPLE_COUNT) ? animIndex : 0;
                for (PageScrollShadowLouver pss : mPageScrollShadowDU) {
                    pss.setDrawAnimIndex(0, animIndex);
                }
            }
            mCurrentPage.updateGeometricState();
        }

        if (mNextPage != null) {
            ArrayList<Cell> NextPageCells = mNextPage.getAllPageCell();
            double angle = getNextRotateAngle(f);
            Vector3f location = getNextLocation(f, false);
            for (Cell cell : NextPageCells) {
                cell.setRotation((float) angle, new Vector3f(1, 0, 0));
                int index = getIndex(cell.getRowIndex(), cell.getColIndex());
                Vector3f v = (Vector3f) Constants.pageCellCenterPoints[index];
                cell.setTranslate(v.x + location.x, v.y + location.y, location.z - maxZ);
            }
            mNextPage.updateGeometricState();
        }
    }

    /**
     * The three angle helpers keep the pages 120° apart on each strip. At f = 0: previous -120°,
     * current 0°, next +120°. At f = 1 the current page is at -120° and the next page faces front
     * at 0°. At f = -1 the previous page faces front and the current page is at +120°.
     */
    private double getPreRotateAngle(float progress) {
        return -2.0943951023931957 * (1 + progress);
    }

    private double getCurrentRotateAngle(float progress) {
        return -2.0943951023931957 * progress;
    }

    private double getNextRotateAngle(float progress) {
        return 2.0943951023931957 * (1 - progress);
    }

    /**
     * Offset of a face's centre on a circle of radius r centred r behind the page plane. At angle
     * 0 it is (0,0,0). At -120° it is x ≈ -0.866r, z = -1.5r. w=true uses cell width and moves
     * along x for column turns; w=false uses cell height and moves along -y for row turns about x.
     */
    private Vector3f getPreLocation(float progress, boolean w) {
        LayoutProperty lp = Constants.mode(Constants.sPageMode);
        float cellWidth = 0;
        if (w) {
            cellWidth = lp.cell_width;
        } else {
            cellWidth = lp.cell_height;
        }

        float r = (float) (cellWidth * Math.tan(0.5235987755982988) / 2);
        double angle = getPreRotateAngle(progress);
        Vector3f result;
        if (w) {
            result = new Vector3f((float) (r * Math.sin(angle)), 0, (float) (r * Math.cos(angle) - r));
        } else {
            result = new Vector3f(0, -(float) (r * Math.sin(angle)), (float) (r * Math.cos(angle) - r));
        }
        return result;
    }

    private Vector3f getCurrentLocation(float progress, boolean w) {
        LayoutProperty lp = Constants.mode(Constants.sPageMode);
        float cellWidth = 0;
        if (w) {
            cellWidth = lp.cell_width;
        } else {
            cellWidth = lp.cell_height;
        }
        float r = (float) (cellWidth * Math.tan(0.5235987755982988) / 2);
        double angle = getCurrentRotateAngle(progress);
        Vector3f result;
        if (w) {
            result = new Vector3f((float) (r * Math.sin(angle)), 0, (float) (r * Math.cos(angle) - r));
        } else {
            result = new Vector3f(0, -(float) (r * Math.sin(angle)), (float) (r * Math.cos(angle) - r));
        }
        return result;
    }

    private Vector3f getNextLocation(float progress, boolean w) {
        LayoutProperty lp = Constants.mode(Constants.sPageMode);
        float cellWidth = 0;
        if (w) {
            cellWidth = lp.cell_width;
        } else {
            cellWidth = lp.cell_height;
        }
        float r = (float) (cellWidth * Math.tan(0.5235987755982988) / 2);
        double angle = getNextRotateAngle(progress);
        Vector3f result;
        if (w) {
            result = new Vector3f((float) (r * Math.sin(angle)), 0, (float) (r * Math.cos(angle) - r));
        } else {
            result = new Vector3f(0, -(float) (r * Math.sin(angle)), (float) (r * Math.cos(angle) - r));
        }
        return result;
    }

    /**
     * Row-major index into Constants.pageCellCenterPoints, e.g. with 4 columns row 2, column 1
     * gives 9. It reads the current page mode, so the column count must match the grid those
     * points were built for.
     */
    private int getIndex(int i, int j) {
        LayoutProperty lp = Constants.mode(Constants.sPageMode);
        return lp.page_cell_col_num * i + j;
    }

    /**
     * Builds one tall shadow strip per column, each cell_width wide and page_height tall, centred
     * on its column: x offsets -w, 0, w for three columns (style 1) or -1.5w, -0.5w, 0.5w, 1.5w
     * for four. List order equals column index, which onAnimationChangedRL relies on.
     */
    private ArrayList<PageScrollShadowLouver> createPageScrollShadowRL() {
        ArrayList<PageScrollShadowLouver> pageScrollShadows = new ArrayList<PageScrollShadowLouver>();
        LayoutProperty lp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        if (Constants.sPageStyle == 1) {
            for (int i = 0; i < 3; i++) {
                PageScrollShadowLouver pageScrollShadow = PageScrollShadowLouver.createRL("PageScrollShadowRL_lover_" + i, lp.cell_width,
                        lp.page_height,
                        lp.cell_width * (i - 1), 0, SHADOW_SAMPLE_COUNT, mPageY);
                pageScrollShadow.setDrawPositionOffset(0, new Vector3f(0, 0, 0));
                DragLayer.getInstance().addChild(pageScrollShadow);
                pageScrollShadow.updateGeometricState();
                pageScrollShadows.add(pageScrollShadow);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                PageScrollShadowLouver pageScrollShadow = PageScrollShadowLouver.createRL("PageScrollShadowRL_lover_" + i, lp.cell_width,
                        lp.page_height,
                        lp.cell_width * (i - 1.5f), 0, SHADOW_SAMPLE_COUNT, mPageY);
                pageScrollShadow.setDrawPositionOffset(0, new Vector3f(0, 0, 0));
                DragLayer.getInstance().addChild(pageScrollShadow);
                pageScrollShadow.updateGeometricState();
                pageScrollShadows.add(pageScrollShadow);
            }
        }
        return pageScrollShadows;
    }

    /**
     * Builds one wide shadow strip per row, page_width wide and cell_height tall. Row 0 is placed
     * highest: y offsets h, 0, -h for three rows (style 1) or 1.5h, 0.5h, -0.5h, -1.5h for four.
     * List order equals row index.
     */
    private ArrayList<PageScrollShadowLouver> createPageScrollShadowDU() {
        ArrayList<PageScrollShadowLouver> pageScrollShadows = new ArrayList<PageScrollShadowLouver>();
        LayoutProperty lp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        if (Constants.sPageStyle == 1) {
            for (int i = 0; i < 3; i++) {
                PageScrollShadowLouver pageScrollShadow = PageScrollShadowLouver.createDU("PageScrollShadowRL_lover_" + i, lp.page_width,
                        lp.cell_height,
                        0, lp.cell_height * (-i + 1), SHADOW_SAMPLE_COUNT, mPageY);
                pageScrollShadow.setDrawPositionOffset(0, new Vector3f(0, 0, 0));
                DragLayer.getInstance().addChild(pageScrollShadow);
                pageScrollShadow.updateGeometricState();
                pageScrollShadows.add(pageScrollShadow);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                PageScrollShadowLouver pageScrollShadow = PageScrollShadowLouver.createDU("PageScrollShadowRL_lover_" + i, lp.page_width,
                        lp.cell_height,
                        0, lp.cell_height * (-i + 1.5f), SHADOW_SAMPLE_COUNT, mPageY);
                pageScrollShadow.setDrawPositionOffset(0, new Vector3f(0, 0, 0));
                DragLayer.getInstance().addChild(pageScrollShadow);
                pageScrollShadow.updateGeometricState();
                pageScrollShadows.add(pageScrollShadow);
            }
        }
        return pageScrollShadows;
    }

    /**
     * Detaches and clears every node this animation created and nulls the fields, so a later
     * onStartScroll rebuilds them from scratch.
     */
    @Override
    public void onRelease() {
        if (mEmptyPageLeft != null) {
            removeEmptyPage(mEmptyPageLeft);
            mEmptyPageLeft = null;
        }
        if (mEmptyPageRight != null) {
            removeEmptyPage(mEmptyPageRight);
            mEmptyPageRight = null;
        }
        if (mPageScrollShadowRL != null) {
            for (PageScrollShadowLouver pss : mPageScrollShadowRL) {
                pss.removeFromParent();
                pss.clear(true);
            }
            mPageScrollShadowRL = null;
        }
        if (mPageScrollShadowDU != null) {
            for (PageScrollShadowLouver pss : mPageScrollShadowDU) {
                pss.removeFromParent();
                pss.clear(true);
            }
            mPageScrollShadowDU = null;
        }
        if (mBackgroundShadowTop != null) {
            mBackgroundShadowTop.removeFromParent();
            mBackgroundShadowTop.clear(true);
            mBackgroundShadowTop = null;
            mBackgroundShadowBottom.removeFromParent();
            mBackgroundShadowBottom.clear(true);
            mBackgroundShadowBottom = null;
        }
    }

    /**
     * Drops the blank pages so onStartScroll rebuilds them with the new theme's content, and
     * re-picks the background gray level. Shadow strips and background gradient rects are kept.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        if (mEmptyPageRight != null) {
            removeEmptyPage(mEmptyPageRight);
            mEmptyPageRight = null;
        }
        if (mEmptyPageLeft != null) {
            removeEmptyPage(mEmptyPageLeft);
            mEmptyPageLeft = null;
        }
        getBackgroundColor();
    }

    /**
     * Background gray level: 0.55 for the four listed theme ids, 0.5 for any other theme.
     */
    private void getBackgroundColor() {
        String themeId = ThemeManager.getCurrentTheme(MainView.getInstance().getContext()).getId();
        if ("smartisan_theme_green".equals(themeId) || "smartisan_theme_cyan".equals(themeId)
                || "smartisan_theme_light_wood".equals(themeId) || "smartisan_theme_yellow".equals(themeId)) {
            mBackgroundColor = 0.55f;
        } else {
            mBackgroundColor = 0.5f;
        }
    }

    /**
     * Shifts the background so that, seen from the main camera at depth mainCameraZ, the
     * background at depth z lines up with the page centre. pageY is the page centre's offset from
     * the screen centre; y = pageY − (z+camZ)·pageY/camZ. Example: camZ 1000, z 500, pageY 100
     * give y = 100 − 150 = −50.
     */
    private void adjustBackground() {
        float width = Constants.screen_width;
        float height = Constants.screen_height;
        float z = Constants.bgZ;
        float mainCameraZ = Constants.mainCameraZ;
        float scaledWidth = (z + mainCameraZ) * width / mainCameraZ;
        float scaledHeight = (z + mainCameraZ) * height / mainCameraZ;
        LayoutProperty prop = Constants.mode(Constants.SINGLE_PAGE_MODE);
        float pageY = prop.page_view_margin_top + Constants.status_bar_height + prop.page_height * 0.5f;
        pageY = Constants.screen_height / 2 - pageY;
        float y = pageY - (z + mainCameraZ) * pageY / mainCameraZ;
        MainView.getInstance().getBackground().setTranslateY(y);
        MainView.getInstance().getBackground().updateGeometricState();
        MainView.getInstance().getBackground().setColor(mBackgroundColor, mBackgroundColor, mBackgroundColor, 1);

        // The gradient rects are built once and afterwards only shown again. They sit 10 units in
        // front of the background (z − 10), so their widths, offsets and heights are scaled by (z
        // − 10 + camZ)/camZ to keep the same on-screen size.
        if (mBackgroundShadowTop == null) {
            SceneNode rootNode = World.getInstance().getSceneManager().getRootNode();
            float eWidth = (z - 10 + mainCameraZ) * width / mainCameraZ;
            // Top rect is placed at a fixed offset below the top edge of the page, scaled to its
            // depth.
            float eHeight = prop.page_height / 2.0f - 77;
            y = pageY + (z - 10 + mainCameraZ) * eHeight / mainCameraZ;
            eHeight = (155f * (z - 10 + mainCameraZ)) / mainCameraZ;

            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mBackgroundShadowTop = RectNode.createSimpleTextureRect(
                    "background_shadow_top", eWidth, eHeight, (-z + 10), true);
            mBackgroundShadowTop.setImageName(ResourceValue.path("page_scroll_shadow_top.png"));
            mBackgroundShadowTop.setMaterial(m);
            mBackgroundShadowTop.setColor(1, 1, 1, 1);
            mBackgroundShadowTop.setTranslateY(y);
            rootNode.addChild(mBackgroundShadowTop);
            mBackgroundShadowTop.updateGeometricState();
            // Layer and render queue 1 with blending enabled, so the gradient images draw over the
            // background.
            mBackgroundShadowTop.setLayer(1);
            mBackgroundShadowTop.setRenderQueue(1);
            mBackgroundShadowTop.getRenderState().setIsUseVBO(true);
            mBackgroundShadowTop.getRenderState().setIsEnableBlend(true);

            // Bottom rect is placed 16 units above the page's bottom edge, scaled to its depth
            // like the top one.
            eHeight = -prop.page_height / 2.0f + 16;
            y = pageY + (z - 10 + mainCameraZ) * eHeight / mainCameraZ;
            eHeight = (32f * (z - 10 + mainCameraZ)) / mainCameraZ;
            m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mBackgroundShadowBottom = RectNode.createSimpleTextureRect(
                    "background_shadow_bottom", eWidth, eHeight, (-z + 10), true);
            mBackgroundShadowBottom.setImageName(ResourceValue.path("page_scroll_shadow_bottom.png"));
            mBackgroundShadowBottom.setMaterial(m);
            mBackgroundShadowBottom.setColor(1, 1, 1, 1);
            mBackgroundShadowBottom.setTranslateY(y);
            rootNode.addChild(mBackgroundShadowBottom);
            mBackgroundShadowBottom.updateGeometricState();
            mBackgroundShadowBottom.setLayer(1);
            mBackgroundShadowBottom.setRenderQueue(1);
            mBackgroundShadowBottom.getRenderState().setIsUseVBO(true);
            mBackgroundShadowBottom.getRenderState().setIsEnableBlend(true);
        } else {
            mBackgroundShadowTop.setVisibility(true);
            mBackgroundShadowBottom.setVisibility(true);
        }
    }

    /**
     * Undoes adjustBackground: background back at y 0 with full white colour, and gradient rects
     * hidden but kept for reuse.
     */
    private void resetBackground() {
        MainView.getInstance().getBackground().setTranslateY(0);
        MainView.getInstance().getBackground().updateGeometricState();
        MainView.getInstance().getBackground().setColor(1, 1, 1, 1);
        if (mBackgroundShadowTop != null) {
            mBackgroundShadowTop.setVisibility(false);
            mBackgroundShadowBottom.setVisibility(false);
        }
    }

    /**
     * Back-style ease-out with a per-instance overshoot s, used for the per-column and per-row
     * tracks. toString always reports "Back.OUT", whatever s is.
     */
    public class AnimTweenEquation extends Back {
        protected float param_s;

        public AnimTweenEquation(float para) {
            param_s = para;
        }

        /**
         * With u = t − 1 the result is u²·((s+1)·u + s) + 1, which is 0 at t = 0 and 1 at t = 1.
         * With s = 0 it is a cubic ease-out with no overshoot. With s = 1 and t = 0.8: u = −0.2,
         * 0.04 × 0.6 + 1 = 1.024, so the value overshoots past 1 before settling.
         */
        @Override
        public final float compute(float t) {
            float s = param_s;
            float postFix = t = t - 1;
            return  postFix * t * ((s + 1) * t + s) + 1;
        }

        @Override
        public String toString() {
            return "Back.OUT";
        }
    }
}
