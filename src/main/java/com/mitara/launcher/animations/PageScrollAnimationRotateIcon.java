/*
 * Turns page scrolling into a flip in which each icon cell of a 3x3 or 4x4 grid turns about the
 * vertical axis like a thick block. One face of the block shows the current page's cell and the
 * other face shows the neighbouring page's cell. onStartScroll hides all pages, dims and shifts
 * the wallpaper, lazily builds per-cell side boxes and shadows, and fixes the touched cell.
 * updateVisiblePageStatus then sets each cell's angle from scroll progress, delayed by its grid
 * distance from that cell, so the flip ripples outward. onEndScroll restores the pages, cells and
 * background, and onRelease and onThemeChanged drop the built nodes so they are rebuilt later.
 */
package com.mitara.launcher.animations;

import aurelienribon.tweenengine.equations.Cubic;

import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.theme.ThemeManager;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.DotView;
import com.mitara.launcher.view.DragLayer;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.Page;
import com.mitara.launcher.view.PageWithRenderTarget;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;

import java.util.ArrayList;

/**
 * Uses the scroll progress, page list, neighbouring pages, mPageY and empty page held by
 * PageScrollAnimation, and adds per-cell geometry on top.
 */
public class PageScrollAnimationRotateIcon extends PageScrollAnimation{

    /**
     * Half the depth of each flipping block. A cell rests on its front at z 0 or its back at z
     * -2*RECT_THICK, so it turns about an axis at z -RECT_THICK, and the side-box mesh is built
     * RECT_THICK*2 thick.
     */
    public static final int RECT_THICK = 15;
    /**
     * Span of scroll progress over which one cell turns through pi. Because the largest ripple
     * delay is 0.25, the farthest cell finishes exactly at progress 1.0 (0.25 + 0.75).
     */
    private static final float VALUE = 0.75f;

    /**
     * Parent of one side-box child per grid cell, attached to the scene root and indexed like the
     * cells; built on the first onStartScroll.
     */
    private SceneNode mAssistNode;

    /**
     * One shadow node per grid cell, added to the drag layer, in the same order as getIndex.
     */
    private ArrayList<PageScrollShadowRotateIcon> mPageScrollShadow;
    /**
     * Frames in each shadow animation. A turn from 0 to pi maps onto frames 90 down to 0, and
     * frame 90 wraps back to 0.
     */
    private static final int SHADOW_SAMPLE_COUNT =  90;

    /**
     * Grey level multiplied into the wallpaper while scrolling; resetBackground puts it back to
     * white.
     */
    private float mBackgroundColor = 0.5f;

    /**
     * Grid index of the cell under the initial touch, which is the origin the flip ripples out
     * from.
     */
    private int mTouchIndex;

    /**
     * Gradient strips drawn just in front of the wallpaper above and below the page. They are
     * always created together, so one null check covers both.
     */
    private RectNode mBackgroundShadowTop;
    private RectNode mBackgroundShadowBottom;

    /**
     * The base class page shadows are off because per-cell shadows replace them. The grey level is
     * read now so the first scroll already uses the current theme.
     */
    public PageScrollAnimationRotateIcon() {
        setShowShadow(false);
        setEndScrollAnimTime(0.4f);
        getBackgroundColor();
    }

    /**
     * Order matters here. The background and empty page are prepared first, then every page is
     * hidden so that only what updateVisiblePageStatus re-shows is drawn. The touch index is fixed
     * before any progress update uses it for delays.
     */
    @Override
    public void onStartScroll() {

        // set camera which be used properly when  scrolling the page
        DragLayer.getInstance().setCamera(MainView.getInstance().getScrollCamera(Constants.window_width, Constants.window_height));

        adustBackground();
        createEmptyPage();

        // hide the pages and lift cell labels above the rotating cells
        ArrayList<Page> allpageList = mPageView.getPageList();
        for (Page page : allpageList) {

            // Whole pages are hidden here; updateVisiblePageStatus makes visible only the current
            // page and the one being flipped toward.
            page.setVisibility(false);
            // Polygon offset stays off while cells move in depth and is switched back on in
            // onEndScroll.
            page.getRenderState().setIsPolygonOffset(false);
            if (page.getBatchShadow() != null) {
                page.getBatchShadow().setVisibility(false);
            }
            ArrayList<Cell> pageCells = page.getAllPageCell();
            for (Cell cell : pageCells) {
                if (cell.getAppNameRect() != null) {
                    // The lift of 3 is undone to 0 in onEndScroll, so both values must change
                    // together.
                    cell.getAppNameRect().getTextView().setTranslateZ(3f);
                }
                if (cell.getFlagRect(0) != null) {
                    cell.getFlagRect(0).setTranslateZ(3f);
                }
                if (cell.getFlagRect(1) != null) {
                    cell.getFlagRect(1).setTranslateZ(3f);
                }
            }
        }

        // The Gaussian theme uses a builder whose meshes take UVs from each cell's screen
        // position. The choice stays fixed until onThemeChanged clears the node.
        if (mAssistNode == null) {
            if (Constants.sIsGaussianTheme) {
                mAssistNode = createAssistNodeBlur();
            } else {
                mAssistNode = createAssistNode();
            }
        }
        mAssistNode.setVisibility(true);

        if (mPageScrollShadow == null) {
            mPageScrollShadow = createPageScrollShadow();
        }
        for (PageScrollShadowRotateIcon pss : mPageScrollShadow) {
            pss.setVisibility(true);
        }
        // Computed once per scroll from the down-touch position; pressedHomeKey replaces it with
        // 0.
        mTouchIndex = caculateTouchIndex();
        MainView.getInstance().enableBatchPageLightEffect(0,0,-1);
    }

    /**
     * Builds the blank page only once and leaves it hidden. It uses the same scroll camera as the
     * drag layer and its own light effect.
     */
    private void createEmptyPage() {
        if (mEmptyPage == null) {
            mEmptyPage = createEmptyPage(true);
            mEmptyPage.initPageContent();
            mEmptyPage.setCamera(MainView.getInstance().getScrollCamera(Constants.window_width, Constants.window_height));
            mEmptyPage.getRenderState().setIsPolygonOffset(false);
            mEmptyPage.getBatchShadow().setVisibility(false);
            ((PageWithRenderTarget) mEmptyPage).enableLightEffect(0,0,-1);
        }
        mEmptyPage.setVisibility(false);
    }

    /**
     * Every cell is snapped back to its grid centre with zero rotation, because
     * updateVisiblePageStatus leaves cells offset and turned by up to pi.
     */
    @Override
    public void onEndScroll() {
        // show the pages again and put every cell back to its resting place
        ArrayList<Page> allpageList = mPageView.getPageList();
        for (Page page : allpageList) {

            page.setVisibility(true);
            page.getRenderState().setIsPolygonOffset(true);
            if (page.getBatchShadow() != null) {
                page.getBatchShadow().setVisibility(true);
            }
            ArrayList<Cell> pageCells = page.getAllPageCell();
            for (Cell cell : pageCells) {
                // Same row-major index that updateVisiblePageStatus used to place the cell.
                int index = getIndex(cell.getRowIndex(),cell.getColIndex());
                Vector3f v = Constants.pageCellCenterPoints[index];
                cell.setRotation(0,new Vector3f(0, 1, 0));
                cell.setTranslate(v.x, v.y, v.z);
                if (cell.getAppNameRect() != null) {
                    cell.getAppNameRect().getTextView().setTranslateZ(0f);
                }
                if (cell.getFlagRect(0) != null) {
                    cell.getFlagRect(0).setTranslateZ(0f);
                }
                if (cell.getFlagRect(1) != null) {
                    cell.getFlagRect(1).setTranslateZ(0f);
                }
            }
        }
        if (mEmptyPage != null) {
            mEmptyPage.setVisibility(false);
        }

        if (mAssistNode != null) {
            mAssistNode.setVisibility(false);
        }

        if (mPageScrollShadow != null) {
            for (PageScrollShadowRotateIcon pss : mPageScrollShadow) {
                pss.setVisibility(false);
            }
        }

        // Clearing the drag-layer camera undoes the scroll camera set in onStartScroll.
        DragLayer.getInstance().setCamera(null);

        resetBackground();
        MainView.getInstance().disableBatchPageLightEffect();

    }

    /**
     * Maps the down-touch position to a grid index measured from the page centre, with y pointing
     * up. Example for the 3x3 style with cellOccupiedH 200 and cellOccupiedW 180: touchY 150 is
     * above 100, so row 0; touchX -50 lies within ±90, so col 1; the index is 0*3+1 = 1.
     */
    private int caculateTouchIndex() {
        LayoutProperty prop = Constants.mode(Constants.SINGLE_PAGE_MODE);

        float cellOccupiedH = prop.cell_spacing_v + prop.cell_height;
        float cellOccupiedW = prop.cell_spacing_h + prop.cell_width;

        // A positive touchY means above the page centre; subtracting mPageY moves the reference
        // from the screen centre to the page centre.
        float touchY = Constants.screen_height / 2 - DragLayer.getInstance().getDownStartY() - mPageY;
        float touchX = DragLayer.getInstance().getDownStartX() - Constants.screen_width / 2;

        int index;

        // Style 1 is a 3x3 grid whose middle cell straddles the centre, so the row and column
        // thresholds lie half a cell either side of it.
        if (Constants.sPageStyle == 1) {
            int row, col;

            if (touchY > cellOccupiedH / 2) {
                row = 0;
            } else if (touchY < -cellOccupiedH / 2) {
                row = 2;
            } else {
                row = 1;
            }

            if (touchX < -cellOccupiedW / 2) {
                col = 0;
            } else if (touchX > cellOccupiedW / 2) {
                col = 2;
            } else {
                col = 1;
            }
            index = row * 3 + col;

        } else {
            int row, col;

            // In the 4x4 grid the centre falls between cells, so the thresholds lie at 0 and one
            // full cell either side.
            if (touchY > cellOccupiedH) {
                row = 0;
            } else if (touchY > 0) {
                row = 1;
            } else if (touchY < -cellOccupiedH) {
                row = 3;
            } else {
                row = 2;
            }

            if (touchX < -cellOccupiedW) {
                col = 0;
            } else if (touchX < 0) {
                col = 1;
            } else if (touchX > cellOccupiedW) {
                col = 3;
            } else {
                col = 2;
            }
            index = row * 4 + col;
        }
        return index;
    }

    /**
     * Animates scroll progress back to 0. Hard keys stay locked and launcher status flag 128 stays
     * set until the callback of the last animation clears them.
     */
    @Override
    public void pressedHomeKey() {
        startScroll();
        // A home press makes the ripple start at index 0, the top-left cell, not at the touch
        // position.
        mTouchIndex = 0;

        // When progress is not 0, the view eases straight back to 0 over 0.36 s.
        if (mScrollProcress != 0f) {
            mTouchIndex = 0;
            MainView.getInstance().lockHardKey();
            StatusManager.getInstance().setLauncherStatus(128, true);

            playAnimation(mScrollProcress, 0f, Cubic.OUT, 0.36f, new Runnable() {
                @Override
                public void run() {
                    MainView.getInstance().unLockHardKey();
                    StatusManager.getInstance().setLauncherStatus(128, false);
                }
            });
            // The dot indicator slides to index 0 alongside the page animation.
            MainView.getInstance().getDockView().getDotView()
                .startAnimation(DotView.DOT_ANIMATION.DOT_SLIDE, 0);
        } else {
            // At progress 0 the view bounces instead: 0.1 s out to -0.25, then 0.3 s back. Only
            // the second step's callback unlocks. If the current page index is 0, then at -0.25
            // the top-left cell has turned -0.25*pi/0.75 = -pi/3, while the farthest cell, delayed
            // by 0.25, has not moved.
            MainView.getInstance().lockHardKey();
            StatusManager.getInstance().setLauncherStatus(128, true);
            playAnimationWithoutCallBack(0f, -0.25f, Cubic.OUT, 0.1f, new Runnable() {
                @Override
                public void run() {
                    playAnimation(-0.25f, 0f, Cubic.OUT, 0.3f, new Runnable() {
                        @Override
                        public void run() {
                            MainView.getInstance().unLockHardKey();
                            StatusManager.getInstance().setLauncherStatus(128, false);
                        }
                    });

                }
            });
            MainView.getInstance().getDockView().getDotView()
                .startAnimation(DotView.DOT_ANIMATION.DOT_SLIDE, 0);
        }

    }

    /**
     * Progress is the scroll offset from the current page: above 0 flips toward the next page,
     * otherwise toward the previous one. Each cell's angle is the progress less a delay for its
     * distance from the touched cell, times pi / VALUE, with magnitude clamped to pi. Example: a
     * 3x3 cell two steps away has delay 0.125, so at progress 0.5 its angle is 0.375*pi/0.75 =
     * pi/2, side-on.
     */
    @Override
    public void updateVisiblePageStatus(){
        float progress = mScrollProcress - mCurrentPageIndex;

        // Progress of exactly 0 takes the else branch. There every angle clamps to 0, so current
        // cells face front and previous-page cells sit on the hidden back.
        if (progress > 0) {
            if (mPrePage != null) {
                mPrePage.setVisibility(false);
            }

            if (mCurrentPage != null) {
                mCurrentPage.setVisibility(true);
                ArrayList<Cell> pageCells = mCurrentPage.getAllPageCell();
                for (Cell cell : pageCells) {
                    int row = cell.getRowIndex();
                    int col = cell.getColIndex();
                    int index = getIndex(row, col);
                    Vector3f v = Constants.pageCellCenterPoints[index];
                    int distance = getDistance(row,col);
                    double angle;

                    if (Constants.sPageStyle == 1) {
                        angle = (progress - getProgressByDistance(distance)) * Math.PI / VALUE;
                    } else {
                        angle = (progress - getProgressByDistance(distance)) * Math.PI / VALUE;
                    }

                    if (angle > Math.PI) {
                        angle = Math.PI;
                    } else if (angle < 0) {
                        angle = 0;
                    }

                    // Current-page cells are the block's front face. Turning about the axis at z
                    // -RECT_THICK offsets them by (-15 sin a, 15 cos a - 15): a = pi/2 gives x
                    // -15, z -15, and a = pi puts them on the back at z -30.
                    float x = (float) (-RECT_THICK * Math.sin(angle));
                    float z = (float) (RECT_THICK * Math.cos(angle) - RECT_THICK);

                    cell.setRotation((float) -angle,new Vector3f(0, 1, 0));
                    cell.setTranslate(v.x + x, v.y, v.z + z);

                    // The shadow frame runs from 90 at angle 0 down to 0 at pi. Since 90 wraps to
                    // 0, a resting cell and a finished one share frame 0, and pi/2 gives frame 45.
                    int animIndex = (int) Math.round((Math.PI - angle) * SHADOW_SAMPLE_COUNT / Math.PI);
                    if (animIndex >= SHADOW_SAMPLE_COUNT) {
                        animIndex = 0;
                    }
                    mPageScrollShadow.get(index).setDrawAnimIndex(0, animIndex);

                    // Alpha is 1 at frames 0 and 90 and falls to 0.5 at frame 45, when the block
                    // is side-on.
                    float alpha = Math.abs(animIndex - 45f) / 45f;
                    mPageScrollShadow.get(index).setColor(1.0f, 1.0f, 1.0f, alpha * 0.5f + 0.5f);

                    SceneNode node = mAssistNode.getChildAt(index);
                    // The side box is shown only while the block is more than 0.01 rad from flat;
                    // at rest it is hidden.
                    if (Math.abs(angle) > 0.01f && Math.abs(angle - Math.PI) > 0.01f) {
                        node.setVisibility(true);
                        // The box is centred on the block: the cell's grid point shifted by
                        // mPageY, at depth -RECT_THICK, turned by the same angle as the cell.
                        node.setTranslate(v.x, v.y + mPageY, -RECT_THICK);
                        node.setRotation((float) -angle,new Vector3f(0, 1, 0));
                        if (Constants.sIsGaussianTheme) {
                            node.setImageName("t_blur_background");
                        } else {
                            // Outside the Gaussian theme each box is textured with the page
                            // background image for that row and column.
                            String imageName = Page.getBackgroundImageName(row,col);
                            node.setImageName(imageName);
                        }

                    } else {
                        node.setVisibility(false);
                    }
                }

                mAssistNode.updateGeometricState();
                mCurrentPage.updateGeometricState();
            }

            if (mNextPage != null) {
                mNextPage.setVisibility(true);
                ArrayList<Cell> pageCells = mNextPage.getAllPageCell();
                for (Cell cell : pageCells) {
                    int row = cell.getRowIndex();
                    int col = cell.getColIndex();
                    int index = getIndex(row, col);
                    Vector3f v = Constants.pageCellCenterPoints[index];
                    int distance = getDistance(row,col);
                    double angle;

                    if (Constants.sPageStyle == 1) {
                        angle = (progress - getProgressByDistance(distance)) * Math.PI / VALUE;
                    } else {
                        angle = (progress - getProgressByDistance(distance)) * Math.PI / VALUE;
                    }

                    if (angle > Math.PI) {
                        angle = Math.PI;
                    } else if (angle < 0) {
                        angle = 0;
                    }

                    // Next-page cells are the block's back face. They start turned by pi at z -30,
                    // facing away, and reach rotation 0 at x 0, z 0 when the angle hits pi, so the
                    // two pages trade places across one block.
                    float x = (float) (RECT_THICK * Math.sin(angle));
                    float z = (float) (-RECT_THICK * Math.cos(angle) - RECT_THICK);

                    cell.setRotation((float) (-angle + Math.PI),new Vector3f(0, 1, 0));
                    cell.setTranslate(v.x + x, v.y, v.z + z);
                }
                mNextPage.updateGeometricState();
            }
        } else {

            // Scrolling back mirrors the forward case with angles clamped to -pi..0. The previous
            // page takes the back face, starting at z -30 facing away and reaching rotation 2*pi
            // at z 0 when the angle is -pi.
            if (mPrePage != null) {
                mPrePage.setVisibility(true);
                ArrayList<Cell> pageCells = mPrePage.getAllPageCell();
                for (Cell cell : pageCells) {
                    int row = cell.getRowIndex();
                    int col = cell.getColIndex();
                    int index = getIndex(row, col);
                    Vector3f v = Constants.pageCellCenterPoints[index];
                    int distance = getDistance(row,col);
                    double angle;

                    if (Constants.sPageStyle == 1) {
                        // Adding the delay to negative progress shrinks the turn. At progress -0.5
                        // with delay 0.125 the angle is -0.375*pi/0.75 = -pi/2.
                        angle = (progress + getProgressByDistance(distance)) * Math.PI / VALUE;
                    } else {
                        angle = (progress + getProgressByDistance(distance)) * Math.PI / VALUE;
                    }

                    if (angle < -Math.PI) {
                        angle = -Math.PI;
                    } else if (angle > 0) {
                        angle = 0;
                    }

                    float x = (float) (RECT_THICK * Math.sin(angle));
                    float z = (float) (-RECT_THICK * Math.cos(angle) - RECT_THICK);

                    cell.setRotation((float) (-angle + Math.PI),new Vector3f(0, 1, 0));
                    cell.setTranslate(v.x + x, v.y, v.z + z);
                }
                mPrePage.updateGeometricState();
            }

            if (mCurrentPage != null) {
                mCurrentPage.setVisibility(true);
                ArrayList<Cell> pageCells = mCurrentPage.getAllPageCell();
                for (Cell cell : pageCells) {
                    int row = cell.getRowIndex();
                    int col = cell.getColIndex();
                    int index = getIndex(row, col);
                    Vector3f v = Constants.pageCellCenterPoints[index];
                    int distance = getDistance(row,col);
                    double angle;

                    if (Constants.sPageStyle == 1) {
                        angle = (progress + getProgressByDistance(distance)) * Math.PI / VALUE;
                    } else {
                        angle = (progress + getProgressByDistance(distance)) * Math.PI / VALUE;
                    }

                    if (angle < -Math.PI) {
                        angle = -Math.PI;
                    } else if (angle > 0) {
                        angle = 0;
                    }

                    float x = (float) (-RECT_THICK * Math.sin(angle));
                    float z = (float) (RECT_THICK * Math.cos(angle) - RECT_THICK);

                    cell.setRotation((float) -angle,new Vector3f(0, 1, 0));
                    cell.setTranslate(v.x + x, v.y, v.z + z);


                    // Frames here rise from 0 at angle 0 to 90 at -pi, where they wrap to 0, the
                    // reverse order of the forward case.
                    int animIndex = (int) Math.round(-angle * SHADOW_SAMPLE_COUNT / Math.PI);
                    if (animIndex >= SHADOW_SAMPLE_COUNT) {
                        animIndex = 0;
                    }
                    mPageScrollShadow.get(index).setDrawAnimIndex(0, animIndex);

                    float alpha = Math.abs(animIndex - 45f) / 45f;
                    mPageScrollShadow.get(index).setColor(1.0f, 1.0f, 1.0f, alpha * 0.5f + 0.5f);

                    SceneNode node = mAssistNode.getChildAt(index);
                    // Same 0.01 rad flatness test, against 0 and -pi.
                    if (Math.abs(angle) > 0.01f && Math.abs(Math.PI + angle) > 0.01) {
                        node.setVisibility(true);
                        node.setRotation((float) -angle,new Vector3f(0, 1, 0));
                        node.setTranslate(v.x, v.y + mPageY, -RECT_THICK);
                        if (Constants.sIsGaussianTheme) {
                            node.setImageName("t_blur_background");
                        } else {
                            String imageName = Page.getBackgroundImageName(row,col);
                            node.setImageName(imageName);
                        }
                    } else {
                        node.setVisibility(false);
                    }
                }

                mAssistNode.updateGeometricState();
                mCurrentPage.updateGeometricState();
            }

            // Only the previous and current pages take part when scrolling back.
            if (mNextPage != null) {
                mNextPage.setVisibility(false);
            }
        
        }
    }

    /**
     * Delay before a cell starts turning: distance * 0.25 divided by the largest Manhattan
     * distance in the grid (4 for 3x3, 6 for 4x4). So the farthest cell waits exactly 0.25; for
     * example, distance 3 in 4x4 gives 0.125.
     */
    private float getProgressByDistance(int distance) {
        if (Constants.sPageStyle == 1) {
            return (float) (distance * 0.25f / 4f);
        } else {
            return (float) (distance * 0.25f / 6f);
        }
    }

    /**
     * Manhattan distance from the cell to the touched cell. The quotient and remainder of
     * mTouchIndex by the column count give the touched row and column, held in locals named the
     * other way round. Example: in 4x4, touch 5 is row 1, col 1, so cell (3, 3) is 2+2 = 4 away.
     */
    private int getDistance(int cellRow, int cellCol) {
        if (Constants.sPageStyle == 1) {
            int col = mTouchIndex / 3;
            int row = mTouchIndex % 3;
            return Math.abs(cellRow - col) + Math.abs(cellCol - row);

        } else {
            int col = mTouchIndex / 4;
            int row = mTouchIndex % 4;
            return Math.abs(cellRow - col) + Math.abs(cellCol - row);
        }
    }

    /**
     * Row-major index using the layout's column count. It must agree with the 3- or 4-column grids
     * that caculateTouchIndex and getDistance assume, since centre points, side boxes and shadows
     * are all looked up by it.
     */
    private int getIndex(int row, int col) {
        LayoutProperty lp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        int index = lp.page_cell_col_num * row + col;
        return index;
    }

    /**
     * One mesh with full-texture UVs is shared by all children. Each child gets its own material
     * instance and later its own image. There are nine children for style 1 and sixteen otherwise,
     * matching the grid.
     */
    private SceneNode createAssistNode() {
        LayoutProperty lp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        Mesh mesh = createMesh(lp.cell_width,lp.cell_height,RECT_THICK * 2,null);
        SceneNode help = new SceneNode("HELP_PAGE_SCROLL_ANIM_PARENT");
        SceneNode rootNode = World.getInstance().getSceneManager().getRootNode();
        rootNode.addChild(help);

        int size;

        if (Constants.sPageStyle == 1) {
            size = 9;
        } else {
            size = 16;
        }

        for(int i = 0;i < size;i++) {
            SceneNode node = new SceneNode("HELP_PAGE_SCROLL_ANIM_" + i);
            node.setMesh(mesh);
            Material material = MaterialDef.createMaterial("SimpleTextureDirLightMaterial");
            material.showShadow(true);
            node.setMaterial(material);
            node.setRenderQueue(1);
            // Depth testing and back-face culling order the opaque box sides against each other as
            // the box turns; blending is off.
            node.getRenderState().setIsEnableDepthTest(true);
            node.getRenderState().setIsUseVBO(true);
            node.getRenderState().setIsEnableBlend(false);
            node.getRenderState().setIsCullFaceEnable(true);
            help.addChild(node);
        }
        help.updateGeometricState();
        return help;
    }

    /**
     * Unlike createAssistNode, each child gets its own mesh whose UVs come from
     * Utils.getUVOnScreen for that cell's centre (shifted by mPageY). The shared blur image
     * therefore maps per cell rather than whole onto each side.
     */
    private SceneNode createAssistNodeBlur() {
        LayoutProperty lp = Constants.mode(Constants.SINGLE_PAGE_MODE);

        SceneNode help = new SceneNode("HELP_PAGE_SCROLL_ANIM_PARENT");
        SceneNode rootNode = World.getInstance().getSceneManager().getRootNode();
        rootNode.addChild(help);

        int size;

        if (Constants.sPageStyle == 1) {
            size = 9;
        } else {
            size = 16;
        }

        float[] uv = new float[8];

        for(int i = 0;i < size;i++) {
            SceneNode node = new SceneNode("HELP_PAGE_SCROLL_ANIM_" + i);
            // Child i is built from centre point i, the same cell that getIndex maps to i later.
            Vector3f v = Constants.pageCellCenterPoints[i];
            Utils.getUVOnScreen(v.x,v.y + mPageY,v.z,false,RECT_THICK * 2,lp.cell_height, uv);
            Mesh mesh = createMesh(lp.cell_width,lp.cell_height,RECT_THICK * 2,uv);
            node.setMesh(mesh);
            Material material = MaterialDef.createMaterial("SimpleTextureDirLightMaterial");
            material.showShadow(true);
            node.setMaterial(material);
            node.setRenderQueue(1);
            node.getRenderState().setIsEnableDepthTest(true);
            node.getRenderState().setIsUseVBO(true);
            node.getRenderState().setIsEnableBlend(false);
            node.getRenderState().setIsCullFaceEnable(true);
            help.addChild(node);
        }
        help.updateGeometricState();
        return help;
    }

    /**
     * Builds an open box of four quads: the -x, +x, -y and +y sides of a width by height by
     * thickness block centred on the origin. Front and back are left out because the page cells
     * form those faces. Four vertices per quad give 48 position floats, 48 normal floats, 32 UV
     * floats and 24 indices.
     */
    private Mesh createMesh(float width,float height,float thickness,float[] texFromBlue) {
        int rectNum = 4;

        float[] points = new float[4 * 3 * rectNum];
        float[] normals = new float[4 * 3 * rectNum];
        float[] texPoints = new float[4 * 2 * rectNum];
        short[] faces = new short[6 * rectNum];

        // Quad 0 is the left side at x -width/2, its four corners walked around the y-z rectangle.
        points[0 * 12 + 0] = -width / 2;
        points[0 * 12 + 1] = -height / 2;
        points[0 * 12 + 2] = -thickness / 2;
        points[0 * 12 + 3] = -width / 2;
        points[0 * 12 + 4] = -height / 2;
        points[0 * 12 + 5] = thickness / 2;
        points[0 * 12 + 6] = -width / 2;
        points[0 * 12 + 7] = height / 2;
        points[0 * 12 + 8] = thickness / 2;
        points[0 * 12 + 9] = -width / 2;
        points[0 * 12 + 10] = height / 2;
        points[0 * 12 + 11] = -thickness / 2;

        // Quad 1 is the right side at x +width/2, walked in the opposite z order so it faces
        // outward.
        points[1 * 12 + 0] = width / 2;
        points[1 * 12 + 1] = -height / 2;
        points[1 * 12 + 2] = thickness / 2;
        points[1 * 12 + 3] = width / 2;
        points[1 * 12 + 4] = -height / 2;
        points[1 * 12 + 5] = -thickness / 2;
        points[1 * 12 + 6] = width / 2;
        points[1 * 12 + 7] = height / 2;
        points[1 * 12 + 8] = -thickness / 2;
        points[1 * 12 + 9] = width / 2;
        points[1 * 12 + 10] = height / 2;
        points[1 * 12 + 11] = thickness / 2;

        // Quad 2 is the bottom at y -height/2.
        points[2 * 12 + 0] = -width / 2;
        points[2 * 12 + 1] = -height / 2;
        points[2 * 12 + 2] = thickness / 2;
        points[2 * 12 + 3] = -width / 2;
        points[2 * 12 + 4] = -height / 2;
        points[2 * 12 + 5] = -thickness / 2;
        points[2 * 12 + 6] = width / 2;
        points[2 * 12 + 7] = -height / 2;
        points[2 * 12 + 8] = -thickness / 2;
        points[2 * 12 + 9] = width / 2;
        points[2 * 12 + 10] = -height / 2;
        points[2 * 12 + 11] = thickness / 2;

        // Quad 3 is the top at y +height/2.
        points[3 * 12 + 0] = -width / 2;
        points[3 * 12 + 1] = height / 2;
        points[3 * 12 + 2] = -thickness / 2;
        points[3 * 12 + 3] = -width / 2;
        points[3 * 12 + 4] = height / 2;
        points[3 * 12 + 5] = thickness / 2;
        points[3 * 12 + 6] = width / 2;
        points[3 * 12 + 7] = height / 2;
        points[3 * 12 + 8] = thickness / 2;
        points[3 * 12 + 9] = width / 2;
        points[3 * 12 + 10] = height / 2;
        points[3 * 12 + 11] = -thickness / 2;

        // Vertex i belongs to quad i/4 and takes that quad's outward axis normal.
        for (int i = 0; i < 4 * rectNum; i++) {

            int index = i * 3;
            if (i < 4) {
                normals[index + 0] = -1f;
                normals[index + 1] = 0f;
                normals[index + 2] = 0f;
            } else if (i < 8) {
                normals[index + 0] = 1f;
                normals[index + 1] = 0f;
                normals[index + 2] = 0f;
            } else if (i < 12) {
                normals[index + 0] = 0f;
                normals[index + 1] = -1f;
                normals[index + 2] = 0f;
            } else if (i < 16) {
                normals[index + 0] = 0f;
                normals[index + 1] = 1f;
                normals[index + 2] = 0f;
            }
        }


        // Without UVs, each quad maps the whole texture from 0 to 1. With texFromBlue, the same
        // eight values go to every quad, so all four sides show one screen region; the array needs
        // at least eight entries.
        if (texFromBlue == null) {
            for (int i = 0; i < rectNum; i++) {
                int index = i * 8;
                texPoints[index + 0] = 0;
                texPoints[index + 1] = 0;
                texPoints[index + 2] = 1;
                texPoints[index + 3] = 0;
                texPoints[index + 4] = 1;
                texPoints[index + 5] = 1;
                texPoints[index + 6] = 0;
                texPoints[index + 7] = 1;
            }
        } else {
            for (int i = 0; i < rectNum; i++) {
                int index = i * 8;

                texPoints[index + 0] = texFromBlue[0];
                texPoints[index + 1] = texFromBlue[1];
                texPoints[index + 2] = texFromBlue[2];
                texPoints[index + 3] = texFromBlue[3];
                texPoints[index + 4] = texFromBlue[4];
                texPoints[index + 5] = texFromBlue[5];
                texPoints[index + 6] = texFromBlue[6];
                texPoints[index + 7] = texFromBlue[7];
            }
        }

        // Two triangles per quad, (0,1,2) and (2,3,0), offset by quad*4. Winding matters because
        // face culling is enabled.
        for (int i = 0; i < rectNum; i++) {
            int index = i * 6;
            int vertexBase = i * 4;
            faces[index + 0] = (short) (vertexBase + 0);
            faces[index + 1] = (short) (vertexBase + 1);
            faces[index + 2] = (short) (vertexBase + 2);
            faces[index + 3] = (short) (vertexBase + 2);
            faces[index + 4] = (short) (vertexBase + 3);
            faces[index + 5] = (short) (vertexBase + 0);
        }

        Mesh mesh = new Mesh();
        mesh.create(points, texPoints, normals, faces, null, true);
        return mesh;
    }

    /**
     * Detaches and clears every built node and nulls its field, so the next onStartScroll rebuilds
     * it.
     */
    @Override
    public void onRelease() {
        if (mEmptyPage != null) {
            removeEmptyPage(mEmptyPage);
            mEmptyPage = null;
        }

        if (mAssistNode != null) {
            mAssistNode.removeFromParent();
            mAssistNode.clear(true);
            mAssistNode = null;
        }

        if (mPageScrollShadow != null) {
            for (PageScrollShadowRotateIcon pss : mPageScrollShadow) {
                pss.removeFromParent();
                pss.clear(true);
            }
            mPageScrollShadow = null;
        }

        if (mBackgroundShadowTop != null) {
            mBackgroundShadowTop.removeFromParent();
            mBackgroundShadowTop.clear(true);
            mBackgroundShadowTop = null;

            // The bottom strip is created together with the top in adustBackground, so the top's
            // null check covers it.
            mBackgroundShadowBottom.removeFromParent();
            mBackgroundShadowBottom.clear(true);
            mBackgroundShadowBottom = null;
        }
    }

    /**
     * Builds one shadow per grid cell, placed at that cell's centre point and sized as a cell,
     * with SHADOW_SAMPLE_COUNT frames and the mPageY offset. The list order matches getIndex.
     */
    private ArrayList<PageScrollShadowRotateIcon> createPageScrollShadow() {

        ArrayList<PageScrollShadowRotateIcon> pageScrollShadows = new ArrayList<PageScrollShadowRotateIcon>();
        LayoutProperty lp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        int size;
        if (Constants.sPageStyle == 1) {
            size = 9;
        } else {
            size = 16;
        }

        for (int i = 0; i < size; i++) {
            Vector3f v = Constants.pageCellCenterPoints[i];
            PageScrollShadowRotateIcon pageScrollShadow = PageScrollShadowRotateIcon
                    .create("PageScrollShadow_rotateIcon_" + i,
                            lp.cell_width, lp.cell_height, v.x, v.y, SHADOW_SAMPLE_COUNT,mPageY);
            pageScrollShadow.setDrawPositionOffset(0, new Vector3f(0,0,0));
            DragLayer.getInstance().addChild(pageScrollShadow);
            pageScrollShadow.updateGeometricState();
            pageScrollShadows.add(pageScrollShadow);
        }

        return pageScrollShadows;
    }

    /**
     * The empty page and side boxes depend on the theme (blur versus background images), so they
     * are dropped and rebuilt on the next start. Shadows and background strips are kept, and the
     * grey level is read again.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        if (mEmptyPage != null) {
            removeEmptyPage(mEmptyPage);
            mEmptyPage = null;
        }

        if (mAssistNode != null) {
            mAssistNode.removeFromParent();
            mAssistNode.clear(true);
            mAssistNode = null;
        }
        getBackgroundColor();
    }

    /**
     * Returns nothing: it stores the grey level into mBackgroundColor, 0.55 for four listed theme
     * ids and 0.5 for all others.
     */
    private void getBackgroundColor() {
        String themeId = ThemeManager.getCurrentTheme(MainView.getInstance().getContext()).getId();

        if ("smartisan_theme_green".equals(themeId) || "smartisan_theme_cyan".equals(themeId) || "smartisan_theme_light_wood".equals(themeId) || "smartisan_theme_yellow".equals(themeId)) {
            mBackgroundColor = 0.55f;
        } else {
            mBackgroundColor = 0.5f;
        }
    }

    /**
     * Shifts the wallpaper in y and dims it, then shows the two gradient strips, building them on
     * first use. Sizes at a depth are scaled by (depth + cameraZ)/cameraZ to keep their on-screen
     * size.
     */
    private void adustBackground() {
        float bgWidth = Constants.screen_width;
        float bgHeight = Constants.screen_height;

        float bgZ = Constants.bgZ;
        float cameraZ = Constants.mainCameraZ;

        float scaledWidth = (bgZ + cameraZ) * bgWidth / cameraZ;
        float scaledHeight = (bgZ + cameraZ) * bgHeight / cameraZ;

        LayoutProperty prop = Constants.mode(Constants.SINGLE_PAGE_MODE);

        // pageY is the page centre's offset from the screen centre, with y up: half the screen
        // height minus top margin, status bar and half the page height.
        float pageY = prop.page_view_margin_top + Constants.status_bar_height + prop.page_height * 0.5f;
        pageY = Constants.screen_height / 2 - pageY;

        // This simplifies to -pageY*bgZ/cameraZ, the page offset scaled by the wallpaper's depth
        // ratio; with bgZ equal to cameraZ the shift is exactly -pageY.
        float y = pageY - (bgZ + cameraZ)  * pageY / cameraZ;
        MainView.getInstance().getBackground().setTranslateY(y);
        MainView.getInstance().getBackground().updateGeometricState();
        MainView.getInstance().getBackground().setColor(mBackgroundColor,mBackgroundColor,mBackgroundColor,1f);

        if (mBackgroundShadowTop == null) {
            SceneNode rootNode = World.getInstance().getSceneManager().getRootNode();

            // The strips sit 10 units in front of the wallpaper, at z -bgZ+10, so their width
            // scales by (bgZ-10+cameraZ)/cameraZ to span the screen at that depth.
            float bgWidthNew = (bgZ - 10f + cameraZ) * bgWidth / cameraZ;

            // The 155-high top strip is centred 77 below the page's top edge, so its upper edge
            // lies about at the page top. Its offset and height are scaled to the strip's depth
            // and then shifted by pageY.
            y = prop.page_height / 2f - 77f;
            y = pageY + (bgZ - 10f + cameraZ) * y / cameraZ;
            float bgHeightNew = 155f * (bgZ - 10f + cameraZ) / cameraZ;

            Material material = MaterialDef.createMaterial("TextureModularColorMaterial");
            mBackgroundShadowTop = RectNode.createSimpleTextureRect("background_shadow_top", bgWidthNew, bgHeightNew, -bgZ + 10f, true);
            mBackgroundShadowTop.setImageName(ResourceValue.path("page_scroll_shadow_top.png"));
            mBackgroundShadowTop.setMaterial(material);
            mBackgroundShadowTop.setColor(1f, 1f, 1f, 1f);
            mBackgroundShadowTop.setTranslateY(y);
            rootNode.addChild(mBackgroundShadowTop);
            mBackgroundShadowTop.updateGeometricState();
            mBackgroundShadowTop.setLayer(1);
            mBackgroundShadowTop.setRenderQueue(1);
            mBackgroundShadowTop.getRenderState().setIsUseVBO(true);
            mBackgroundShadowTop.getRenderState().setIsEnableBlend(true);

            // The 32-high bottom strip is centred 16 above the page's bottom edge, so its lower
            // edge lies on that edge.
            y = -prop.page_height / 2f + 16f;
            y = pageY + (bgZ - 10f + cameraZ) * y / cameraZ;
            bgHeightNew = 32f * (bgZ - 10f + cameraZ) / cameraZ;
            material = MaterialDef.createMaterial("TextureModularColorMaterial");
            mBackgroundShadowBottom = RectNode.createSimpleTextureRect("background_shadow_bottom", bgWidthNew, bgHeightNew, -bgZ + 10f, true);
            mBackgroundShadowBottom.setImageName(ResourceValue.path("page_scroll_shadow_bottom.png"));
            mBackgroundShadowBottom.setMaterial(material);
            mBackgroundShadowBottom.setColor(1f, 1f, 1f, 1f);
            mBackgroundShadowBottom.setTranslateY(y);
            rootNode.addChild(mBackgroundShadowBottom);
            mBackgroundShadowBottom.updateGeometricState();
            mBackgroundShadowBottom.setLayer(1);
            mBackgroundShadowBottom.setRenderQueue(1);
            mBackgroundShadowBottom.getRenderState().setIsUseVBO(true);
            mBackgroundShadowBottom.getRenderState().setIsEnableBlend(true);

        } else {
            // Later starts only re-show the existing strips; their positions are not recomputed.
            mBackgroundShadowTop.setVisibility(true);
            mBackgroundShadowBottom.setVisibility(true);
        }

    }

    /**
     * Undoes adustBackground: the wallpaper goes back to y 0 and full white, and the strips are
     * hidden but kept for the next scroll.
     */
    private void resetBackground() {
        MainView.getInstance().getBackground().setTranslateY(0);
        MainView.getInstance().getBackground().updateGeometricState();
        MainView.getInstance().getBackground().setColor(1f,1f,1f,1f);

        if (mBackgroundShadowTop != null) {
            mBackgroundShadowTop.setVisibility(false);
            mBackgroundShadowBottom.setVisibility(false);
        }
    }

}
