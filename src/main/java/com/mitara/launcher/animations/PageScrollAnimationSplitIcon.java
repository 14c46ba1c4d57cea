/*
 * Drives a page-scroll effect in which, besides sliding, the icons of the previous, current and
 * next pages fan out sideways by a split factor in [-1, 1]. While a finger drags,
 * updateVisiblePageStatus grows that factor from how slowly progress changes since pointer down.
 * On release or a home-key press, playAnimation tweens scroll progress and split back together,
 * and onAnimationChanged feeds both values into the same layout code. onStartScroll has to run
 * before the layout methods, because it picks the touched row and sets up the dimmed, shifted
 * background with its two shadow strips. onEndScroll puts cells back on their grid centres and
 * undoes the background.
 */
package com.mitara.launcher.animations;

import android.os.SystemClock;

import aurelienribon.tweenengine.equations.Cubic;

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
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.shadow.ShadowManager;

import java.util.ArrayList;

public class PageScrollAnimationSplitIcon extends PageScrollAnimation {
    /**
     * Split factor, clamped to [-1, 1] while dragging. Its sign picks which way rows shift and
     * which side of the columns spreads, and its magnitude scales every offset below; zero means
     * plain paging.
     */
    private float mPreSplitX = 0f;
    /**
     * Extra gap added between neighbouring pages at full split: pageSpan = screen_width + |split|
     * * 500.
     */
    private final float MAX_SPLIT_PAGE_X = 500.0f;
    /**
     * Horizontal step per column in the cell spread: 80 * split per step on the 3-column grid, two
     * thirds of that on the 4-column grid.
     */
    private final float MAX_SPLIT_CELL_X = 80.0f;
    /**
     * Horizontal step per row of distance from the touched row, so rows farther from the finger
     * shift more.
     */
    private final float MAX_SPLIT_CROSS_X = 200.0f;
    /**
     * Row under the finger at scroll start, set by caculateTouchRow; cells in this row get no row
     * offset.
     */
    private int mTouchRow = 2;
    private RectNode mBackgroundShadowTop;
    private RectNode mBackgroundShadowBottom;
    /**
     * Gray level applied to the background while scrolling; the constructor and onThemeChanged
     * replace this default with 0.7 or 0.8.
     */
    private float mBackgroundColor = 0.5f;
    // for page animation begin
    private long mPointDownTime; // pointdown time,used for calculate the velocity.
    /**
     * Scroll progress at pointer down; drag changes are measured from here.
     */
    private float mStartScrollProgress; // the page Transition at the pointdown time
    /**
     * Part of the progress change already folded into mPreSplitX, so each update adds only the new
     * delta.
     */
    private float mPreChangeProgress;

    public PageScrollAnimationSplitIcon() {
        super();
        // Reads the theme gray level up front so the first scroll already dims with the right
        // value.
        getBackgroundColor();
    }

    @Override
    public float startScroll() {
        // for page animation begin
        mStartScrollProgress = mScrollProcress;
        mPreChangeProgress = 0.0f;
        mPointDownTime = SystemClock.uptimeMillis();
        // for page animation end
        return super.startScroll();
    }

    @Override
    public void onStartScroll() {
        // Pages are viewed through a dedicated scroll camera until onEndScroll passes null to drop
        // it.
        DragLayer.getInstance().setCamera(
                MainView.getInstance().getScrollCamera(Constants.window_width, Constants.window_height));
        adustBackground();
        ArrayList<Page> allpageList = mPageView.getPageList();
        for (Page page : allpageList) {
            // Each page is hidden as a whole while its node and each cell's node get the
            // force-render flag; onEndScroll clears both again.
            page.setVisibility(false);
            page.setSceneNodeForceRender(true);
            ArrayList<Cell> pageCells = page.getAllPageCell();
            for (Cell cell : pageCells) {
                cell.setSceneNodeForceRender(true);
            }
        }
        // A new gesture starts unsplit, and the touched row stays fixed for the whole gesture.
        mPreSplitX = 0f;
        caculateTouchRow();
        // for page animation begin
        mStartScrollProgress = mScrollProcress;
        mPreChangeProgress = 0.0f;
        mPointDownTime = SystemClock.uptimeMillis();
        // for page animation end
    }

    @Override
    public void onEndScroll() {
        ArrayList<Page> allpageList = mPageView.getPageList();
        for (Page page : allpageList) {
            page.setVisibility(true);
            page.setSceneNodeForceRender(false);
            // restore cell position
            ArrayList<Cell> currentPageCells = page.getAllPageCell();
            for (Cell cell : currentPageCells) {
                cell.setSceneNodeForceRender(false);
                // Cells were shifted by split offsets. Putting them back on pageCellCenterPoints
                // makes the grid exact even if a tween stopped before split reached 0.
                int index = getIndex(cell.getRowIndex(), cell.getColIndex());
                Vector3f v = Constants.pageCellCenterPoints[index];
                cell.setTranslate(v.x, v.y, 0);
            }
        }
        DragLayer.getInstance().setCamera(null);
        resetBackground();
    }

    @Override
    public void playEndScrollAnimation(float fromPage, float toPage) {
        // Animates both channels: progress goes from fromPage to toPage while split goes from its
        // current value to 0 in 0.5 s, so icons close up as the page lands.
        killAnimation();
        playAnimation(new float[] {fromPage, mPreSplitX}, new float[] {toPage, 0}, Cubic.OUT, 0.5f, true, null);
    }

    private void caculateTouchRow() {
        // Converts the down point from screen y (downward) to y relative to the page centre
        // (upward): touchY = screen_height/2 - downY - mPageY. Example: height 1920, downY 500 and
        // mPageY 100 give 360, above the centre.
        LayoutProperty prop = Constants.mode(Constants.SINGLE_PAGE_MODE);
        float cellOccupiedH = prop.cell_height + prop.cell_spacing_v;
        float touchY = Constants.screen_height / 2 - DragLayer.getInstance().getDownStartY() - mPageY;
        // Style 1 has three rows, split at plus or minus half a cell pitch; with a pitch of 300,
        // touchY 360 gives row 0. Otherwise there are four rows with bounds at +pitch, 0 and
        // -pitch, so 360 gives row 0 and -100 gives row 2.
        if (Constants.sPageStyle == 1) {
            if (touchY > cellOccupiedH / 2) {
                mTouchRow = 0;
            } else if (touchY < -cellOccupiedH / 2) {
                mTouchRow = 2;
            } else {
                mTouchRow = 1;
            }
        } else {
            if (touchY > cellOccupiedH) {
                mTouchRow = 0;
            } else if (touchY > 0) {
                mTouchRow = 1;
            } else if (touchY < -cellOccupiedH) {
                mTouchRow = 3;
            } else {
                mTouchRow = 2;
            }
        }
    }

    @Override
    public void onAnimationChanged(float[] progress) {
        // Values arrive in the order given to playAnimation: index 0 is scroll progress, index 1
        // the split. Passing false keeps the drag logic from also changing the split.
        mScrollProcress = progress[0];
        mPreSplitX = progress[1];
        updateVisiblePage(false);
        updatePageTranslate(false);
    }

    @Override
    public void updateVisiblePageStatus() {
        // Called during a drag; true lets the layout grow mPreSplitX from drag speed.
        updatePageTranslate(true);
    }

    /**
     * MainView 16 :x 1,2,3,4,3,2,1
     * MainView 9 : x 1,2,3.
     */
    private void updatePageTranslate(boolean onTouch) {
        // Style 1 uses the 3x3 grid; any other value uses the 4x4 grid.
        if (Constants.sPageStyle == 1) {
            updatePageTranslate9(onTouch);
        } else {
            updatePageTranslate16(onTouch);
        }
    }

    /**
     * MainView 9 : x 1,2,3.
     */
    private void updatePageTranslate9(boolean onTouch) {
        // Offset from the current page, e.g. progress 2.25 with index 2 gives 0.25.
        float progress = mScrollProcress - mCurrentPageIndex;
        // Pages move apart as the split grows: at split 1 and width 1080 the span is 1580.
        float pageSpan = Constants.screen_width + Math.abs(mPreSplitX) * MAX_SPLIT_PAGE_X;
        // can modify the formula.
        // for page animation begin
        if (onTouch) {
            long currentTime = SystemClock.uptimeMillis();
            long dTime = currentTime - mPointDownTime;
            float changeProgress = mScrollProcress - mStartScrollProgress;
            float dProgress = changeProgress - mPreChangeProgress;
            if (dProgress != 0) {
                // dTime counts from pointer down, not from the last update, so this ratio grows as
                // the drag goes on. Example: 1000 ms and a step of 0.1 give 10000 / 5000 = 2,
                // clamped to 1, while 100 ms and 0.1 give 0.2. Zero steps are skipped above, so
                // there is no division by zero.
                float para = Math.abs((dTime / dProgress)) / 5000;
                if (para > 1.0f) {
                    para = 1.0f;
                }
                // Cubing sharpens the curve: 0.2 becomes 0.008, so quick flicks barely split the
                // icons while slow drags add the whole progress step.
                para = para * para * para;
                mPreSplitX += dProgress * para;
                if (mPreSplitX > 1f) {
                    mPreSplitX = 1.0f;
                } else if (mPreSplitX < -1f) {
                    mPreSplitX = -1.0f;
                }
                // The baseline moves only when a change was consumed.
                mPreChangeProgress = changeProgress;
            }
        }
        // for page animation end
        if (mPrePage != null) {
            ArrayList<Cell> prePageCells = mPrePage.getAllPageCell();
            for (Cell cell : prePageCells) {
                updateCellLocation9(cell);
            }
            // Neighbours sit one span to each side: with progress 0.25 and span 1080, the previous
            // page is at -1350, the current at -270 and the next at 810.
            mPrePage.setTranslate((-1 - progress) * pageSpan, mPageY, 0);
            mPrePage.forceUpdateGeometricState();
        }

        if (mCurrentPage != null) {
            ArrayList<Cell> currentPageCells = mCurrentPage.getAllPageCell();
            for (Cell cell : currentPageCells) {
                updateCellLocation9(cell);
            }
            mCurrentPage.setTranslate(-progress * pageSpan, mPageY, 0);
            mCurrentPage.forceUpdateGeometricState();
        }

        if (mNextPage != null) {
            ArrayList<Cell> nextPageCells = mNextPage.getAllPageCell();
            for (Cell cell : nextPageCells) {
                updateCellLocation9(cell);
            }
            mNextPage.setTranslate((1 - progress) * pageSpan, mPageY, 0);
            mNextPage.forceUpdateGeometricState();
        }
    }

    /**
     * calculate cell position
     */
    private void updateCellLocation9(Cell cell) {
        // The cell starts from its grid centre and gets a horizontal offset. The row term equals
        // 200 * split * |row - mTouchRow|; for example, touched row 1, split 0.5 and row 0 give
        // 100.
        int row = cell.getRowIndex();
        int col = cell.getColIndex();
        int index = getIndex(row, col);
        Vector3f v = Constants.pageCellCenterPoints[index];
        float detalX = 0;
        if (mTouchRow == 0) {
            if (row == 0) {
                detalX = 0;
            } else if (row == 1) {
                detalX = MAX_SPLIT_CROSS_X * mPreSplitX;
            } else if (row == 2) {
                detalX = 2 * MAX_SPLIT_CROSS_X * mPreSplitX;
            }
        } else if (mTouchRow == 1) {
            if (row == 0) {
                detalX = MAX_SPLIT_CROSS_X * mPreSplitX;
            } else if (row == 1) {
                detalX = 0;
            } else if (row == 2) {
                detalX = MAX_SPLIT_CROSS_X * mPreSplitX;
            }
        } else if (mTouchRow == 2) {
            if (row == 0) {
                detalX = 2 * MAX_SPLIT_CROSS_X * mPreSplitX;
            } else if (row == 1) {
                detalX = MAX_SPLIT_CROSS_X * mPreSplitX;
            } else if (row == 2) {
                detalX = 0;
            }
        }

        // Column term: with positive split, col 0 loses 160 * split, col 1 loses 80 * split and
        // col 2 nothing; with negative split the roles flip. Continuing the example, row 0 col 0
        // ends at 100 - 80 = 20.
        if (mPreSplitX > 0) {
            if (col == 0) {
                detalX -= 2 * MAX_SPLIT_CELL_X * mPreSplitX;
            } else if (col == 1) {
                detalX -= 1 * MAX_SPLIT_CELL_X * mPreSplitX;
            } else if (col == 2) {
                detalX -= 0 * MAX_SPLIT_CELL_X * mPreSplitX;
            }
        } else {
            if (col == 0) {
                detalX -= 0 * MAX_SPLIT_CELL_X * mPreSplitX;
            } else if (col == 1) {
                detalX -= 1 * MAX_SPLIT_CELL_X * mPreSplitX;
            } else if (col == 2) {
                detalX -= 2 * MAX_SPLIT_CELL_X * mPreSplitX;
            }
        }
        // Only x changes; y and z stay on the grid point.
        cell.setTranslate(v.x + detalX, v.y, v.z);
    }

    /**
     * MainView 16 :x 1,2,3,4,3,2,1
     */
    private void updatePageTranslate16(boolean onTouch) {
        float progress = mScrollProcress - mCurrentPageIndex;
        // Same progress and page span as the 3x3 path.
        float pageSpan = Constants.screen_width + Math.abs(mPreSplitX) * MAX_SPLIT_PAGE_X;
        // can modify the formula.
        // for page animation begin
        if (onTouch) {
            long currentTime = SystemClock.uptimeMillis();
            long dTime = currentTime - mPointDownTime;
            float changeProgress = mScrollProcress - mStartScrollProgress;
            float dProgress = changeProgress - mPreChangeProgress;
            if (dProgress != 0) {
                // Same drag-speed weighting and clamp as the 3x3 path.
                float para = Math.abs((dTime / dProgress)) / 5000;
                if (para > 1.0f) {
                    para = 1.0f;
                }
                para = para * para * para;
                mPreSplitX += dProgress * para;
                if (mPreSplitX > 1f) {
                    mPreSplitX = 1.0f;
                } else if (mPreSplitX < -1f) {
                    mPreSplitX = -1.0f;
                }
                mPreChangeProgress = changeProgress;
            }
        }
        // for page animation end

        if (mPrePage != null) {
            ArrayList<Cell> currentPageCells = mPrePage.getAllPageCell();
            for (Cell cell : currentPageCells) {
                updateCellLocation16(cell);
            }
            mPrePage.setTranslate((-1 - progress) * pageSpan, mPageY, 0);
            mPrePage.forceUpdateGeometricState();
        }

        if (mCurrentPage != null) {
            ArrayList<Cell> currentPageCells = mCurrentPage.getAllPageCell();
            for (Cell cell : currentPageCells) {
                updateCellLocation16(cell);
            }
            mCurrentPage.setTranslate(-progress * pageSpan, mPageY, 0);
            mCurrentPage.forceUpdateGeometricState();
        }

        if (mNextPage != null) {
            // Unlike the 3x3 path, this path re-shows the next page that onStartScroll hid.
            mNextPage.setVisibility(true);
            ArrayList<Cell> nextPageCells = mNextPage.getAllPageCell();
            for (Cell cell : nextPageCells) {
                updateCellLocation16(cell);
            }
            mNextPage.setTranslate((1 - progress) * pageSpan, mPageY, 0);
            mNextPage.forceUpdateGeometricState();
        }
    }

    /**
     * calculate cell position
     */
    private void updateCellLocation16(Cell cell) {
        // Row term is 200 * 2/3 * split per row of distance, so the farthest of four rows still
        // gets 400 * split, as on the 3x3 grid. Example: touched row 3, row 0 and split 0.3 give
        // 120.
        int row = cell.getRowIndex();
        int col = cell.getColIndex();
        int index = getIndex(row, col);
        Vector3f v = Constants.pageCellCenterPoints[index];
        float detalX = 0;
        if (mTouchRow == 0) {
            if (row == 0) {
                detalX = 0;
            } else if (row == 1) {
                detalX = MAX_SPLIT_CROSS_X * 2 / 3 * mPreSplitX;
            } else if (row == 2) {
                detalX = MAX_SPLIT_CROSS_X * 4 / 3 * mPreSplitX;
            } else if (row == 3) {
                detalX = MAX_SPLIT_CROSS_X * 2 * mPreSplitX;
            }
        } else if (mTouchRow == 1) {
            if (row == 0) {
                detalX = MAX_SPLIT_CROSS_X * 2 / 3 * mPreSplitX;
            } else if (row == 1) {
                detalX = 0;
            } else if (row == 2) {
                detalX = MAX_SPLIT_CROSS_X * 2 / 3 * mPreSplitX;
            } else if (row == 3) {
                detalX = MAX_SPLIT_CROSS_X * 4 / 3 * mPreSplitX;
            }
        } else if (mTouchRow == 2) {
            if (row == 0) {
                detalX = MAX_SPLIT_CROSS_X * 4 / 3 * mPreSplitX;
            } else if (row == 1) {
                detalX = MAX_SPLIT_CROSS_X * 2 / 3 * mPreSplitX;
            } else if (row == 2) {
                detalX = 0;
            } else if (row == 3) {
                detalX = MAX_SPLIT_CROSS_X * 2 / 3 * mPreSplitX;
            }
        } else if (mTouchRow == 3) {
            if (row == 0) {
                detalX = MAX_SPLIT_CROSS_X * 2 * mPreSplitX;
            } else if (row == 1) {
                detalX = MAX_SPLIT_CROSS_X * 4 / 3 * mPreSplitX;
            } else if (row == 2) {
                detalX = MAX_SPLIT_CROSS_X * 2 / 3 * mPreSplitX;
            } else if (row == 3) {
                detalX = 0;
            }
        }

        // Here the column term is added, not subtracted. Positive split moves col 3 most (160 *
        // split) and leaves col 0 in place; negative split moves col 0 most. Continuing the
        // example, col 3 adds 48, for 168.
        if (mPreSplitX > 0) {
            if (col == 0) {
                detalX += 0;
            } else if (col == 1) {
                detalX += MAX_SPLIT_CELL_X * 2 / 3 * mPreSplitX;
            } else if (col == 2) {
                detalX += MAX_SPLIT_CELL_X * 4 / 3 * mPreSplitX;
            } else if (col == 3) {
                detalX += 2 * MAX_SPLIT_CELL_X * mPreSplitX;
            }
        } else {
            if (col == 0) {
                detalX += 2 * MAX_SPLIT_CELL_X * mPreSplitX;
            } else if (col == 1) {
                detalX += MAX_SPLIT_CELL_X * 4 / 3 * mPreSplitX;
            } else if (col == 2) {
                detalX += MAX_SPLIT_CELL_X * 2 / 3 * mPreSplitX;
            } else if (col == 3) {
                detalX += 0;
            }
        }
        cell.setTranslate(v.x + detalX, v.y, v.z);
    }

    @Override
    public void pressedHomeKey() {
        // Records the start values before choosing between returning home and the bounce.
        startScroll();
        // Not at progress 0: tween progress and split back to 0 over 0.36 s while hard keys are
        // locked and status 128 is set. The callback undoes both, clears status 1 and disables the
        // shadow.
        if (mScrollProcress != 0) {
            MainView.getInstance().lockHardKey();
            StatusManager.getInstance().setLauncherStatus(128, true);
            playAnimation(new float[] {mScrollProcress, mPreSplitX}, new float[] {0, 0},
                    Cubic.OUT, 0.36f, true, new Runnable() {
                        @Override
                        public void run() {
                            MainView.getInstance().unLockHardKey();
                            StatusManager.getInstance().setLauncherStatus(128, false);
                            StatusManager.getInstance().setLauncherStatus(1, false);
                            ShadowManager.getInstance().enableShadow(false);
                        }
                    });
            MainView.getInstance().getDockView().getDotView()
                    .startAnimation(DotView.DOT_ANIMATION.DOT_SLIDE, 0);
        } else {
            MainView.getInstance().lockHardKey();
            StatusManager.getInstance().setLauncherStatus(128, true);
            // Already at 0, so bounce instead: p = -40 / mPageGroupSpanX, and the split is a tent
            // function 1 - |2|p| - 1|, zero at 0 and peaking at |p| = 0.5. Example: a span of 1000
            // gives p = -0.04 and split 0.08.
            final float toProgress = -40.0f / mPageGroupSpanX;
            final float splitX = 1.0f - Math.abs((2 * (Math.abs(toProgress)) - 1));
            // scroll right from first page, just bounce
            playAnimation(new float[] {0, 0}, new float[] {toProgress, splitX}, Cubic.OUT,
                    0.1f, false, new Runnable() {
                        @Override
                        public void run() {
                            // The second leg starts where the first stopped and returns to 0 in
                            // 0.3 s; keys are unlocked and flags cleared only after it ends.
                            playAnimation(new float[] {toProgress, splitX}, new float[] {0, 0},
                                    Cubic.OUT, 0.3f, true, new Runnable() {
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
            // The dock dots slide to index 0 in both branches.
            MainView.getInstance().getDockView().getDotView()
                    .startAnimation(DotView.DOT_ANIMATION.DOT_SLIDE, 0);
        }
    }

    private int getIndex(int row, int col) {
        LayoutProperty lp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        // Row-major index that always uses the single-page layout's column count: with 3 columns,
        // row 1 col 2 is index 5.
        return lp.page_cell_col_num * row + col;
    }

    @Override
    public void onRelease() {
        // Both strips are created together in adustBackground, so checking the top one covers
        // both; nulling them makes the next scroll rebuild them.
        if (mBackgroundShadowTop != null) {
            mBackgroundShadowTop.removeFromParent();
            mBackgroundShadowTop.clear(true);
            mBackgroundShadowTop = null;
            mBackgroundShadowBottom.removeFromParent();
            mBackgroundShadowBottom.clear(true);
            mBackgroundShadowBottom = null;
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // The new gray level takes effect at the next adustBackground.
        getBackgroundColor();
    }

    private void getBackgroundColor() {
        String id = ThemeManager.getCurrentTheme(MainView.getInstance().getContext()).getId();
        // Four listed theme ids get the lighter 0.8 gray; all others get 0.7.
        if ("smartisan_theme_green".equals(id) || "smartisan_theme_cyan".equals(id)
                || "smartisan_theme_light_wood".equals(id) || "smartisan_theme_yellow".equals(id)) {
            mBackgroundColor = 0.8f;
        } else {
            mBackgroundColor = 0.7f;
        }
    }

    private void adustBackground() {
        float bgWidth = Constants.screen_width;
        float bgHeight = Constants.screen_height;
        // adjust background
        float bgZ = Constants.bgZ;
        float cameraZ = Constants.mainCameraZ;
        // newLength * (newZ + cameraZ) / cameraZ = oldLength * (oldZ + cameraZ) / cameraZ
        // (oldZ = 0)
        float scaledBgWidth = (bgZ + cameraZ) * bgWidth / cameraZ;
        float scaledBgHeight = (bgZ + cameraZ) * bgHeight / cameraZ;
        LayoutProperty prop = Constants.mode(Constants.SINGLE_PAGE_MODE);
        // Page centre measured from the screen top, then turned into y relative to the screen
        // centre (upward positive).
        float pageY = prop.page_view_margin_top + Constants.status_bar_height
                + 0.5f * prop.page_height;
        pageY = Constants.screen_height / 2 - pageY;
        // convert
        float y = pageY - (bgZ + cameraZ) * pageY / cameraZ;
        MainView.getInstance().getBackground().setTranslateY(y);
        MainView.getInstance().getBackground().updateGeometricState();
        MainView.getInstance().getBackground()
                .setColor(mBackgroundColor, mBackgroundColor, mBackgroundColor, 1.0f);
        // The shadow strips are built once and afterwards only re-shown.
        if (mBackgroundShadowTop == null) {
            SceneNode rootNode = World.getInstance().getSceneManager().getRootNode();
            // Strips sit at depth bgZ - 10, and their width is scaled by (bgZ - 10 + cameraZ) /
            // cameraZ, following the same depth rule as the background.
            float bgWidthTTS = (bgZ - 10 + cameraZ) * bgWidth / cameraZ;
            // Top strip: its centre is 77 below the page's top edge and it is 155 tall, so its
            // upper edge sits at that edge. Offsets are scaled for the strip's depth, then added
            // to pageY.
            y = prop.page_height / 2.0f - 77;
            y = pageY + (bgZ - 10 + cameraZ) * y / cameraZ;
            float bgHeightTTS = 155 * (bgZ - 10 + cameraZ) / cameraZ;
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mBackgroundShadowTop = RectNode.createSimpleTextureRect(
                    "background_shadow_top", bgWidthTTS, bgHeightTTS, -bgZ + 10, true);
            mBackgroundShadowTop.setImageName(ResourceValue.path("page_scroll_shadow_top.png"));
            mBackgroundShadowTop.setMaterial(m);
            mBackgroundShadowTop.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            mBackgroundShadowTop.setTranslateY(y);
            rootNode.addChild(mBackgroundShadowTop);
            mBackgroundShadowTop.updateGeometricState();
            // Layer and render queue 1, with blending so the texture's transparency shows over the
            // background.
            mBackgroundShadowTop.setLayer(1);
            mBackgroundShadowTop.setRenderQueue(1);
            mBackgroundShadowTop.getRenderState().setIsUseVBO(true);
            mBackgroundShadowTop.getRenderState().setIsEnableBlend(true);
            // Bottom strip: its centre is 16 above the page's bottom edge and it is 32 tall, so
            // its lower edge sits on that edge.
            y = -prop.page_height / 2.0f + 16;
            y = pageY + (bgZ - 10 + cameraZ) * y / cameraZ;
            bgHeightTTS = 32 * (bgZ - 10 + cameraZ) / cameraZ;
            m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mBackgroundShadowBottom = RectNode.createSimpleTextureRect(
                    "background_shadow_bottom", bgWidthTTS, bgHeightTTS, -bgZ + 10, true);
            mBackgroundShadowBottom
                    .setImageName(ResourceValue.path("page_scroll_shadow_bottom.png"));
            mBackgroundShadowBottom.setMaterial(m);
            mBackgroundShadowBottom.setColor(1.0f, 1.0f, 1.0f, 1.0f);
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

    private void resetBackground() {
        // Undoes adustBackground: the background goes back to its origin and full white, and the
        // strips are hidden but kept for the next scroll.
        MainView.getInstance().getBackground().setTranslateY(0);
        MainView.getInstance().getBackground().updateGeometricState();
        MainView.getInstance().getBackground().setColor(1.0f, 1.0f, 1.0f, 1.0f);
        if (mBackgroundShadowTop != null) {
            mBackgroundShadowTop.setVisibility(false);
            mBackgroundShadowBottom.setVisibility(false);
        }
    }
}
