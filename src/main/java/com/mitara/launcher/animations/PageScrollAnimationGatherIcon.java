/*
 * Drives a scroll effect where each page's icons pull into a tighter, dimmer cluster stacked in
 * depth midway between pages, then spread back to their grid slots as a page settles. The page
 * itself slides one screen width per unit of progress. onStartScroll switches the drag layer to a
 * scroll camera, grays and shifts the wallpaper, shows two shadow strips and puts every cell in a
 * shadowed, layered state. updateVisiblePageStatus places cells through getPosition on each
 * update, and onEndScroll undoes all of it. The strips are created once, hidden between scrolls
 * and destroyed in onRelease.
 */
package com.mitara.launcher.animations;

import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.theme.ThemeManager;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.DragLayer;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.Page;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.util.TempVars;

import java.util.ArrayList;

public class PageScrollAnimationGatherIcon extends PageScrollAnimation {
    /**
     * Gray level for the wallpaper during a scroll; the constructor and onThemeChanged overwrite
     * this starting value with 0.8 or 0.7.
     */
    private float mBackgroundColor = 0.5f;
    /**
     * Created together on the first scroll and destroyed together in onRelease, so a non-null top
     * strip means a non-null bottom one.
     */
    private RectNode mBackgroundShadowTop;
    private RectNode mBackgroundShadowBottom;

    public PageScrollAnimationGatherIcon() {
        super();
        getBackgroundColor();
    }

    @Override
    public void onStartScroll() {
        // The camera is switched first, and onEndScroll sets it back to null only after every cell
        // has been restored.
        DragLayer.getInstance().setCamera(MainView.getInstance().getScrollCamera(Constants.window_width, Constants.window_height));
        adustBackground();
        ArrayList<Page> allpageList = mPageView.getPageList();
        for (Page p : allpageList) {
            p.setVisibility(false);
            ArrayList<Cell> pageCells = p.getAllPageCell();
            for (Cell c : pageCells) {
                c.setRenderBgToRenderTarget(false);
                if (Constants.sIsGaussianTheme) {
                    c.setUseBackgroundUVGaussian(true);
                }
                c.setShowOuterShadow(true);
                c.showOuterShadow();
                // Layer depth rises with the cell's grid index: index 0 gets -100, index 8 gets -4
                // and index 15 gets 80.
                c.setLayerStatus(4, getIndex(c.getRowIndex(), c.getColIndex()) * 12 - 100);
            }
        }
    }

    @Override
    public void onEndScroll() {
        ArrayList<Page> allpageList = mPageView.getPageList();
        for (Page p : allpageList) {
            p.setVisibility(true);
            ArrayList<Cell> pageCells = p.getAllPageCell();
            for (Cell c : pageCells) {
                int index = getIndex(c.getRowIndex(), c.getColIndex());
                // Cells go back to their exact grid centers, since the gather positions written
                // during the scroll would otherwise remain.
                Vector3f v = Constants.pageCellCenterPoints[index];
                c.setTranslate(v.x, v.y, 0);
                if (Constants.sIsGaussianTheme) {
                    c.setUseBackgroundUVGaussian(false);
                }
                c.setRenderBgToRenderTarget(true);
                c.setLayerStatus(0);
                c.setShowOuterShadow(false);
                c.hideOuterShadow();
                // Clears the dimming that updateVisiblePageStatus applied through the cell color.
                c.setColor(1, 1, 1, 1);
            }
        }
        DragLayer.getInstance().setCamera(null);
        resetBackground();
    }

    @Override
    public void updateVisiblePageStatus() {
        float flagedProcressDelta = mScrollProcress - mCurrentPageIndex;
        float deltaX = Constants.screen_width;

        // para is 1 when the scroll rests on a page and 0 halfway between pages, taken from the
        // fraction of the absolute progress: progress 2.25 gives |(0.25 - 0.5) * 2| = 0.5, and
        // progress 3.0 gives 1.
        float para = Math.abs((Math.abs(mScrollProcress) % 1 - 0.5f) * 2);
        float split = 0.0f;
        // Rescales [split, 1] onto [0, 1]; with split at 0 it leaves para as it is.
        if (para > split) {
            para = (para - split) / (1f - split);
        } else {
            para = 0;
        }
        // Outer shadow opacity: fully opaque halfway between pages, transparent once a page
        // settles.
        float triParaT = 1.0f - para;
        TempVars tmpVars = TempVars.get();
        // One vector is reused for every cell, and getPosition overwrites all four of its
        // components on each call.
        Vector4f result = tmpVars.vect41f;
        if (mPrePage != null) {
            // Unlike the default slide the test is strict, so at an offset of exactly 0 the
            // previous page is shown one width to the left and the next page is hidden.
            if (flagedProcressDelta > 0) {
                mPrePage.setVisibility(false);
            } else {
                mPrePage.setVisibility(true);
                ArrayList<Cell> pageCells = mPrePage.getAllPageCell();
                for (Cell c : pageCells) {
                    int index = getIndex(c.getRowIndex(), c.getColIndex());
                    getPosition(result, index, para);
                    c.setTranslate(result.x, result.y, result.z);
                    // The w component is a brightness applied to the RGB channels, leaving the
                    // cell opaque.
                    c.setColor(result.w, result.w, result.w, 1);
                    c.getDisplayOuterShadow().setColor(1, 1, 1, triParaT);
                }
                float translaX = (-1 - flagedProcressDelta) * deltaX;
                mPrePage.setTranslate(translaX, mPageY, 0);

                mPrePage.updateGeometricState();
            }
        }

        if (mCurrentPage != null) {
            mCurrentPage.setVisibility(true);
            ArrayList<Cell> pageCells = mCurrentPage.getAllPageCell();
            for (Cell c : pageCells) {
                int index = getIndex(c.getRowIndex(), c.getColIndex());
                getPosition(result, index, para);
                c.setTranslate(result.x, result.y, result.z);
                c.setColor(result.w, result.w, result.w, 1);
                c.getDisplayOuterShadow().setColor(1, 1, 1, triParaT);
            }
            float translaX = -flagedProcressDelta * deltaX;
            mCurrentPage.setTranslate(translaX, mPageY, 0);

            mCurrentPage.updateGeometricState();
        }

        if (mNextPage != null) {
            if (flagedProcressDelta > 0) {
                mNextPage.setVisibility(true);
                ArrayList<Cell> pageCells = mNextPage.getAllPageCell();
                for (Cell c : pageCells) {
                    int index = getIndex(c.getRowIndex(), c.getColIndex());
                    getPosition(result, index, para);
                    c.setTranslate(result.x, result.y, result.z);
                    c.setColor(result.w, result.w, result.w, 1);
                    c.getDisplayOuterShadow().setColor(1, 1, 1, triParaT);
                }
                float translaX = (1 - flagedProcressDelta) * deltaX;
                mNextPage.setTranslate(translaX, mPageY, 0);
                mNextPage.updateGeometricState();
            } else {
                mNextPage.setVisibility(false);
            }
        }

        // Pairs with the get above; getPosition takes and releases its own TempVars in between.
        tmpVars.release();
    }

    /**
     * Writes to result a cell's position (x, y, z) and brightness (w) for a settle amount
     * progress: 0 puts the cell at its gathered spot with its table brightness, and 1 puts it at
     * its grid center at full brightness.
     */
    private void getPosition(Vector4f result, int index, float progress) {
        TempVars tmpVars = TempVars.get();
        Vector3f src = tmpVars.vect1;
        Vector3f pos = tmpVars.vect2;

        // Gathered spots are fixed fractions of the single-page cell size around the page origin.
        // z runs from -8 or -15 at index 0 up to 0 at the last index, one unit per cell.
        LayoutProperty lp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        float cellW = lp.cell_width;
        float cellH = lp.cell_height;
        float alpha = 1;
        // Brightness climbs 0.05 per index from 0.6 to 1.0 in this table and 0.025 per index from
        // 0.625 to 1.0 in the 4x4 table, so the first cell is dimmest.
        if (Constants.sPageStyle == 1) { // 3x3
            switch (index) {
            case 0:// x y z w
                src.set(-cellW * 0.6666667f, 0.67391306f * cellH, index - 8);
                alpha = 0.6f;
                break;
            case 1:
                src.set(0, 0.67391306f * cellH, index - 8);
                alpha = 0.65f;
                break;
            case 2:
                src.set(0.6666667f * cellW, 0.67391306f * cellH, index - 8);
                alpha = 0.7f;
                break;
            case 3:
                src.set(-cellW * 0.6666667f, 0, index - 8);
                alpha = 0.75f;
                break;
            case 4:
                src.set(0, 0, index - 8);
                alpha = 0.8f;
                break;
            case 5:
                src.set(0.6666667f * cellW, 0, index - 8);
                alpha = 0.85f;
                break;
            case 6:
                src.set(-cellW * 0.6666667f, -cellH * 0.67391306f, index - 8);
                alpha = 0.9f;
                break;
            case 7:
                src.set(0, -cellH * 0.67391306f, index - 8);
                alpha = 0.95f;
                break;
            case 8:
                src.set(0.6666667f * cellW, -cellH * 0.67391306f, index - 8);
                alpha = 1.0f;
                break;
            default:
                break;
            }
        } else { // 4x4
            switch (index) {
            case 0:// x y z w
                // Columns sit at -1.5, -0.5, 0.5 and 1.5 scaled cell widths, and rows at 1.5 down
                // to -1.5 scaled cell heights, so row 0 is the top row.
                src.set(-cellW * 1.5f * 0.7037037f, 1.5f * cellH * 0.72677594f, index - 15);
                alpha = 0.625f;
                break;
            case 1:
                src.set(-cellW * 0.5f * 0.7037037f, 1.5f * cellH * 0.72677594f, index - 15);
                alpha = 0.65f;
                break;
            case 2:
                src.set(0.5f * cellW * 0.7037037f, 1.5f * cellH * 0.72677594f, index - 15);
                alpha = 0.675f;
                break;
            case 3:
                src.set(1.5f * cellW * 0.7037037f, 1.5f * cellH * 0.72677594f, index - 15);
                alpha = 0.7f;
                break;
            case 4:
                src.set(-cellW * 1.5f * 0.7037037f, 0.5f * cellH * 0.72677594f, index - 15);
                alpha = 0.725f;
                break;
            case 5:
                src.set(-cellW * 0.5f * 0.7037037f, 0.5f * cellH * 0.72677594f, index - 15);
                alpha = 0.75f;
                break;
            case 6:
                src.set(0.5f * cellW * 0.7037037f, 0.5f * cellH * 0.72677594f, index - 15);
                alpha = 0.775f;
                break;
            case 7:
                src.set(1.5f * cellW * 0.7037037f, 0.5f * cellH * 0.72677594f, index - 15);
                alpha = 0.8f;
                break;
            case 8:
                src.set(-cellW * 1.5f * 0.7037037f, -cellH * 0.5f * 0.72677594f, index - 15);
                alpha = 0.825f;
                break;
            case 9:
                src.set(-cellW * 0.5f * 0.7037037f, -cellH * 0.5f * 0.72677594f, index - 15);
                alpha = 0.85f;
                break;
            case 10:
                src.set(0.5f * cellW * 0.7037037f, -cellH * 0.5f * 0.72677594f, index - 15);
                alpha = 0.875f;
                break;
            case 11:
                src.set(1.5f * cellW * 0.7037037f, -cellH * 0.5f * 0.72677594f, index - 15);
                alpha = 0.9f;
                break;
            case 12:
                src.set(-cellW * 1.5f * 0.7037037f, -cellH * 1.5f * 0.72677594f, index - 15);
                alpha = 0.925f;
                break;
            case 13:
                src.set(-cellW * 0.5f * 0.7037037f, -cellH * 1.5f * 0.72677594f, index - 15);
                alpha = 0.95f;
                break;
            case 14:
                src.set(0.5f * cellW * 0.7037037f, -cellH * 1.5f * 0.72677594f, index - 15);
                alpha = 0.975f;
                break;
            case 15:
                src.set(1.5f * cellW * 0.7037037f, -cellH * 1.5f * 0.72677594f, index - 15);
                alpha = 1.0f;
                break;
            default:
                break;
            }
        }
        pos.set(src);
        Vector3f des = Constants.pageCellCenterPoints[index];
        // src becomes des - src, the step from the gathered spot to the grid center.
        src.multLocal(-1).addLocal(des);
        // Cosine ease of progress: 0 gives 0, 0.5 gives 0.5 and 1 gives 1, with zero slope at both
        // ends.
        float triPara = (float) ((1.0 + Math.cos(Math.PI * (1.0f - progress))) / 2.0);
        pos.addLocal(src.multLocal(triPara));
        // Brightness blends by the same amount: a table value of 0.6 at triPara 0.5 gives 1 - 0.4
        // * 0.5 = 0.8.
        alpha = 1.0f - (1.0f - alpha) * (1.0f - triPara);
        result.set(pos.x, pos.y, pos.z, alpha);
        tmpVars.release();
    }

    private int getIndex(int row, int col) {
        LayoutProperty lp = Constants.mode(Constants.SINGLE_PAGE_MODE);
        // Row-major index into the gather tables and pageCellCenterPoints; with 4 columns, row 2
        // column 1 gives 9.
        return lp.page_cell_col_num * row + col;
    }

    @Override
    public void onRelease() {
        // Checking only the top strip covers both, because adustBackground creates them together.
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
        // The new gray takes effect the next time a scroll calls adustBackground.
        getBackgroundColor();
    }

    private void getBackgroundColor() {
        String curTheme = ThemeManager.getCurrentTheme(MainView.getInstance().getContext()).getId();
        // Four theme ids get the lighter 0.8, and every other theme gets 0.7.
        if ("smartisan_theme_green".equals(curTheme) || "smartisan_theme_cyan".equals(curTheme)
                || "smartisan_theme_light_wood".equals(curTheme)
                || "smartisan_theme_yellow".equals(curTheme)) {
            mBackgroundColor = 0.8f;
        } else {
            mBackgroundColor = 0.7f;
        }
    }

    private void adustBackground() {
        float bgWidth = Constants.screen_width;
        float bgHeight = Constants.screen_height;
        float bgZ = Constants.bgZ;
        float cameraZ = Constants.mainCameraZ;
        float scaledWidth = (bgZ + cameraZ) * bgWidth / cameraZ;
        float scaledHeight = (bgZ + cameraZ) * bgHeight / cameraZ;
        LayoutProperty prop = Constants.mode(Constants.SINGLE_PAGE_MODE);
        // Distance from the screen top to the page center: top margin plus status bar plus half
        // the page height.
        float pageY = (float) prop.page_view_margin_top + (float) Constants.status_bar_height
                + (float) prop.page_height * 0.5f;
        pageY = Constants.screen_height / 2 - pageY; //The position that pageview to centerview to world world
        // Works out to -pageY * bgZ / cameraZ; with cameraZ 1000, bgZ 500 and pageY 100 the factor
        // is 1.5, so y = 100 - 150 = -50.
        float y = pageY - (bgZ + cameraZ) * pageY / cameraZ; //The background position should move
        MainView.getInstance().getBackground().setTranslateY(y);
        MainView.getInstance().getBackground().updateGeometricState();
        MainView.getInstance().getBackground().setColor(mBackgroundColor, mBackgroundColor, mBackgroundColor, 1.0f);

        // The strips are built only on the first scroll; later scrolls just make them visible
        // again.
        if (mBackgroundShadowTop == null) {
            SceneNode rootNode = World.getInstance().getSceneManager().getRootNode();
            // The strips lie at -bgZ + 10, so their width and their heights of 155 and 32 are
            // scaled by (bgZ - 10 + cameraZ) / cameraZ instead of the wallpaper's factor.
            float bgWidthNew = (bgZ - 10 + cameraZ) * bgWidth / cameraZ;
            y = (float) prop.page_height / 2.0f - 77f;
            // The top strip's local y, page_height / 2 - 77, is scaled to the strip's depth and
            // then offset by pageY.
            y = pageY + (bgZ - 10 + cameraZ) * y / cameraZ;
            float bgHeightNew = (float) 155 * (bgZ - 10 + cameraZ) / cameraZ;
            Material material = MaterialDef.createMaterial("TextureModularColorMaterial");
            mBackgroundShadowTop = RectNode.createSimpleTextureRect("background_shadow_top",
                    bgWidthNew, bgHeightNew, -bgZ + 10, true);
            mBackgroundShadowTop.setImageName(ResourceValue.path("page_scroll_shadow_top.png"));
            mBackgroundShadowTop.setMaterial(material);
            mBackgroundShadowTop.setColor(1, 1, 1, 1);
            mBackgroundShadowTop.setTranslateY(y);
            rootNode.addChild(mBackgroundShadowTop);
            mBackgroundShadowTop.updateGeometricState();
            mBackgroundShadowTop.setLayer(1);
            mBackgroundShadowTop.setRenderQueue(1);
            mBackgroundShadowTop.getRenderState().setIsUseVBO(true);
            mBackgroundShadowTop.getRenderState().setIsEnableBlend(true);

            y = (float) -prop.page_height / 2.0f + 16f;
            y = pageY + (bgZ - 10 + cameraZ) * y / cameraZ;
            bgHeightNew = (float) 32 * (bgZ - 10 + cameraZ) / cameraZ;
            material = MaterialDef.createMaterial("TextureModularColorMaterial");
            mBackgroundShadowBottom = RectNode.createSimpleTextureRect("background_shadow_bottom",
                    bgWidthNew, bgHeightNew, -bgZ + 10, true);
            mBackgroundShadowBottom.setImageName(ResourceValue.path("page_scroll_shadow_bottom.png"));
            mBackgroundShadowBottom.setMaterial(material);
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

    private void resetBackground() {
        // Undoes adustBackground's shift and gray; the strips are only hidden here and are kept
        // for the next scroll.
        MainView.getInstance().getBackground().setTranslateY(0);
        MainView.getInstance().getBackground().updateGeometricState();
        MainView.getInstance().getBackground().setColor(1.0f, 1.0f, 1.0f, 1.0f);
        if (mBackgroundShadowTop != null) {
            mBackgroundShadowTop.setVisibility(false);
            mBackgroundShadowBottom.setVisibility(false);
        }
    }

}
