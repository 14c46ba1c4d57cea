/*
 * Turns pages like the faces of a rotating box: about the vertical axis for left-right scrolls and
 * about the horizontal axis for up-down scrolls. onStartScroll switches the drag layer to a scroll
 * camera, shifts and tints the background, adds two shadow strips, hides every page and lazily
 * builds the empty page and the shadow overlays. Each frame, updateVisiblePageStatus places the
 * current page and one neighbour from the fractional scroll progress and picks a shadow frame.
 * onEndScroll restores pages, camera and background, while onRelease and onThemeChanged drop
 * cached nodes so later calls rebuild them.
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
import com.mitara.launcher.view.PageWithRenderTarget;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;

import java.util.ArrayList;

public class PageScrollAnimationRotatePage extends PageScrollAnimation {

    /**
     * Number of shadow frames for a quarter turn (90 degrees). Every index derived below is
     * clamped to 0..119, because a computed 120 wraps back to 0.
     */
    private static int SHADOW_SAMPLE_COUNT = 360 / 3;
    /**
     * Peak page scale in the middle of a left-right turn; updateVisiblePageStatusRL scales pages
     * between 1 at rest and this value at half progress.
     */
    private static final float SCALE = 1.0f;

    /**
     * Base grey level of the background during a scroll, set from the current theme by
     * getBackgroundColor and used as the brightest value in updateVisiblePageStatusRL.
     */
    private float mBackgroundColor = 0.5f;
    /**
     * Shadow overlay for left-right turns, built on the first onStartScroll and freed in
     * onRelease.
     */
    private PageScrollShadowRotatePage mPageScrollShadowRL;
    /**
     * Shadow overlay for up-down turns; it is built only when canDownUpScroll() holds, so it can
     * stay null.
     */
    private PageScrollShadowRotatePage mPageScrollShadowDU;

    /**
     * Textured strips placed just in front of the background above and below the page. They are
     * created together in adjustBackground, so code checks only the top one before using both.
     */
    private RectNode mBackgroundShadowTop;
    private RectNode mBackgroundShadowBottom;

    public PageScrollAnimationRotatePage() {
        // The base class's own shadow is switched off because this animation draws its own
        // overlays.
        setShowShadow(false);
        // Reads the theme-dependent background level once at construction; onThemeChanged reads it
        // again.
        getBackgroundColor();
    }

    @Override
    public void onStartScroll() {
        // Swaps in a scroll camera for the drag layer; onEndScroll sets it back to null.
        DragLayer.getInstance().setCamera(
                MainView.getInstance().getScrollCamera(
                        Constants.window_width, Constants.window_height));
        adjustBackground();
        createEmptyPage();

        // Hides every page and its batch shadow. updateVisiblePageStatus then turns on only the
        // current page and the neighbour in the scroll direction, so pages further away stay
        // hidden for the whole gesture.
        ArrayList<Page> allpageList = mPageView.getPageList();
        for (Page page : allpageList) {
            page.setVisibility(false);
            if (page.getBatchShadow() != null) {
                page.getBatchShadow().setVisibility(false);
            }
            if (Constants.sIsGaussianTheme) {
                page.showOrHideGaussianBatchBackground(false);
            }
            ArrayList<Cell> pageCells = page.getAllPageCell();
            for (Cell cell : pageCells) {
                // Cells are forced to render and draw into the render target while the page is
                // being turned; onEndScroll reverses both flags.
                cell.setSceneNodeForceRender(true);
                cell.setAllRectToRenderTarget(true);
            }
        }

        // The overlays are kept between scrolls and reused, so only the first scroll creates them.
        if (mPageScrollShadowRL == null) {
            mPageScrollShadowRL = createPageScrollShadowRL();
        }
        if (canDownUpScroll() && mPageScrollShadowDU == null) {
            mPageScrollShadowDU = createPageScrollShadowDU();
        }
        // Only the overlay for the active direction is shown. The up-down update path writes to
        // mPageScrollShadowDU, so it depends on canDownUpScroll() having been true here.
        if (isScrollLeftRight()) {
            mPageScrollShadowRL.setVisibility(true);
            if (mPageScrollShadowDU != null) {
                mPageScrollShadowDU.setVisibility(false);
            }
        } else {
            mPageScrollShadowRL.setVisibility(false);
            if (mPageScrollShadowDU != null) {
                mPageScrollShadowDU.setVisibility(true);
            }
        }
        MainView.getInstance().enableBatchPageLightEffect(0f, 0f, -1f);
    }

    /**
     * Builds the empty page once and caches it in mEmptyPage. It then stays hidden until a scroll
     * step uses it, and onRelease or onThemeChanged clear the cache.
     */
    private void createEmptyPage() {
        if (mEmptyPage == null) {
            mEmptyPage = createEmptyPage(true);
            mEmptyPage.initPageContent();
            mEmptyPage.getBatchShadow().setVisibility(false);
            ArrayList<Cell> pageCells = mEmptyPage.getAllPageCell();
            for (Cell cell : pageCells) {
                cell.setSceneNodeForceRender(true);
            }
            ((PageWithRenderTarget)mEmptyPage).enableLightEffect(0f, 0f, -1f);
        }
        mEmptyPage.setVisibility(false);
    }

    @Override
    public void onEndScroll() {
        ArrayList<Page> allpageList = mPageView.getPageList();
        for (Page page : allpageList) {
            page.setVisibility(true);
            if (page.getBatchShadow() != null) {
                page.getBatchShadow().setVisibility(true);
            }
            // Scale and rotation are reset because the update methods leave pages scaled,
            // translated and tilted at whatever the last frame set.
            page.setScale(1f, 1f, 1f);
            page.setRotation(0f,
                    new Vector3f(0, 1, 0));
            if (Constants.sIsGaussianTheme) {
                page.showOrHideGaussianBatchBackground(true);
            }
            ArrayList<Cell> pageCells = page.getAllPageCell();
            for (Cell cell : pageCells) {
                cell.setSceneNodeForceRender(false);
                cell.setAllRectToRenderTarget(false);
            }
        }
        if (mEmptyPage != null) {
            mEmptyPage.setVisibility(false);
        }
        if (mPageScrollShadowRL != null) {
            mPageScrollShadowRL.setVisibility(false);
        }
        if (mPageScrollShadowDU != null) {
            mPageScrollShadowDU.setVisibility(false);
        }
        // Clearing the camera undoes the scroll camera set in onStartScroll.
        DragLayer.getInstance().setCamera(null);
        resetBackground();
        MainView.getInstance().disableBatchPageLightEffect();
    }

    @Override
    public void pressedHomeKey() {
        super.pressedHomeKey();
    }

    @Override
    public void updateVisiblePageStatus() {
        // Both branches read percent = mScrollProcress - mCurrentPageIndex: 0 is the resting
        // current page, +1 is the next page fully in view and -1 is the previous one.
        if (isScrollLeftRight()) {
            updateVisiblePageStatusRL();
        } else {
            updateVisiblePageStatusUD();
        }
    }

    public void updateVisiblePageStatusUD() {
        // The pages form a box of depth mPageHeight. Example for percent >= 0: at 0 the angle is
        // 0, baseTransY = -r, and the current page sits at y 0, z 0, while the next page sits at y
        // -r, z -r, rotated 90 degrees. At 1 the current page has moved to y r, z -r, and the next
        // page reaches y 0, z 0.
        float percent = mScrollProcress - mCurrentPageIndex;
        float radius = mPageHeight / 2f;
        double totalAngle = Math.PI;
        // Over one full page step the box centre moves by the page height, which is 2r.
        float scrollless = mPageHeight;

        float cameraZ = Constants.mainCameraZ;

        if (percent >= 0) {
            //next page
            float angle = (float) (totalAngle * percent / 2);
            float baseTransY = - radius + percent * scrollless;
            // The previous page is hidden unless it is the same object as the next page, because
            // that page is the one being drawn as the neighbour here.
            if (mPrePage != null && mPrePage != mNextPage) {
                mPrePage.setVisibility(false);
            }
            if (mCurrentPage != null) {
                mCurrentPage.setVisibility(true);
                float y = (float) (baseTransY + Math.cos(angle)*radius);
                float z = (float) (-Math.sin(angle) * radius);
                mCurrentPage.setTranslate(0, mPageY + y, z);
                mCurrentPage.setRotation(-angle, new Vector3f(1f, 0, 0));

                // The angle is folded into one quarter turn and reversed, so angle 0 gives 120,
                // which wraps to 0. Angle pi/4 at percent 0.5 gives frame 60, and angles near pi/2
                // give frames near 0.
                float shadowAngle = (float) (angle % (totalAngle/2));
                int animIndex = (int)Math.round((totalAngle/2 - shadowAngle) * SHADOW_SAMPLE_COUNT / (totalAngle/2));
                if (animIndex >= SHADOW_SAMPLE_COUNT) {
                    animIndex = 0;
                }
                mPageScrollShadowDU.setDrawAnimIndex(0, animIndex);
                mCurrentPage.updateGeometricState();
            }

            if (mNextPage != null) {
                mNextPage.setVisibility(true);
                float y = (float) (baseTransY - Math.sin(angle) * radius);
                float z = (float) (-Math.cos(angle) * radius);
                mNextPage.setTranslate(0, mPageY + y, z);
                mNextPage.setRotation((float) (totalAngle/2 - angle), new Vector3f(1f, 0, 0));
                mNextPage.updateGeometricState();
            }
        } else {
            //pre page
            float angle = (float) (-totalAngle * percent / 2);
            float baseTransY = radius + percent * scrollless;
            if (mPrePage != null) {
                mPrePage.setVisibility(true);
                float y = (float) (baseTransY + Math.sin(angle) * radius);
                float z = (float) (-Math.cos(angle) * radius);
                mPrePage.setTranslate(0, mPageY + y, z);
                mPrePage.setRotation( (float) (angle - totalAngle/2), new Vector3f(1f, 0, 0));
                mPrePage.updateGeometricState();
            }

            if (mCurrentPage != null) {
                mCurrentPage.setVisibility(true);
                float y = (float) (baseTransY - Math.cos(angle) * radius);
                float z = (float) (-Math.sin(angle) * radius);
                mCurrentPage.setTranslate(0, mPageY + y, z);
                mCurrentPage.setRotation(angle, new Vector3f(1f, 0, 0));
                mCurrentPage.updateGeometricState();

                angle = (float) (angle % (totalAngle/2));
                // Unlike the forward branch, the frame index grows with the angle here. For
                // example, pi/4 gives 60.
                int animIndex = (int) Math.round(SHADOW_SAMPLE_COUNT * angle / (totalAngle / 2));
                if (animIndex >= SHADOW_SAMPLE_COUNT) {
                    animIndex = 0;
                }
                mPageScrollShadowDU.setDrawAnimIndex(0, animIndex);
            }

            if (mNextPage != null && mNextPage != mPrePage) {
                mNextPage.setVisibility(false);
            }
        }
    }

    public void updateVisiblePageStatusRL() {

        float percent = mScrollProcress - mCurrentPageIndex;
        // sinPercent is 0.5 at rest and 0 at half progress, so scale follows 1 -> SCALE -> 1
        // across one page step.
        float sinPercent = (float) Math.abs(Math.abs(percent)-0.5f);
        float scale = (1 - 2*sinPercent) * (SCALE - 1) + 1f;
        float pageWidth = mPageWidth * scale;
        float pageExtraHeight = mPageHeight * (scale - 1);
        // pageY is shifted up by half the extra height so that a scaled page stays vertically
        // centred on mPageY.
        float pageY = mPageY - pageExtraHeight/2;
        float radius = pageWidth / 2f;
        double totalAngle = Math.PI;

        if (percent >= 0) {
            //next page
            if (mPrePage != null && mPrePage != mNextPage) {
                mPrePage.setVisibility(false);
            }
            if (mCurrentPage != null) {
                mCurrentPage.setVisibility(true);
                // The current page turns from 0 to -pi/2. Example: percent 0.5 gives angle -pi/4
                // and baseTransX = r - r = 0, so x = -0.707r and z = -0.707r.
                float angle = (float) (-totalAngle * percent / 2);
                float baseTransX = radius - percent * pageWidth;
                
                float x = (float) (baseTransX - Math.cos(angle)*radius);
                float z = (float)(Math.sin(angle) * radius);

                mCurrentPage.setScale(scale, scale, 1f);
                mCurrentPage.setTranslate(x, pageY, z);
                mCurrentPage.setRotation(angle, new Vector3f(0, 1f, 0));

                angle = (float) (angle % (totalAngle/2));
                int animIndex;
                // Taking % of a negative angle keeps its sign, so negative angles are moved up by
                // pi/2 into 0..pi/2 before indexing. For example, -pi/4 gives frame 60.
                if (angle >= 0) {
                    animIndex = (int) Math.round(SHADOW_SAMPLE_COUNT * angle / (totalAngle / 2));
                } else {
                    animIndex = (int) Math.round((angle + totalAngle/2) * SHADOW_SAMPLE_COUNT / (totalAngle / 2));
                }
                if (animIndex >= SHADOW_SAMPLE_COUNT) {
                    animIndex = 0;
                }
                mPageScrollShadowRL.setDrawAnimIndex(0, animIndex);

                mCurrentPage.updateGeometricState();
            }

            if (mNextPage != null) {
                mNextPage.setVisibility(true);
                // The next page turns from pi/2 to 0. At percent 0 it lies at x = r, z = -r,
                // edge-on to the right, and at percent 1 it reaches x = -r + r = 0, z = 0.
                float angle = (float) ((1f - percent) * totalAngle / 2);
                float baseTransX = radius - percent * pageWidth;
                float x = (float) (baseTransX + Math.cos(angle) * radius);
                float z = (float) (-Math.sin(angle) * radius);

                mNextPage.setScale(scale, scale, 1f);

                mNextPage.setTranslate(x, pageY, z);
                mNextPage.setRotation(angle, new Vector3f(0, 1f, 0));
                mNextPage.updateGeometricState();
            }
        } else {
            //pre page
            if (mPrePage != null) {
                mPrePage.setVisibility(true);
                // The previous page runs from -pi/2 at percent 0 to 0 at percent -1. The current
                // page mirrors it with a positive angle, so the box turns the other way.
                float angle = (float) ((-1f - percent) * totalAngle / 2);
                float baseTransX = - radius - percent * pageWidth;
                float x = (float) (baseTransX - Math.cos(angle) * radius);
                float z = (float) (Math.sin(angle) * radius);
                mPrePage.setScale(scale, scale, 1f);
                mPrePage.setTranslate(x, pageY, z);
                mPrePage.setRotation(angle, new Vector3f(0, 1f, 0));
                mPrePage.updateGeometricState();
            }

            if (mCurrentPage != null) {
                mCurrentPage.setVisibility(true);

                float angle = (float) (-totalAngle * percent / 2);
                float baseTransX = - radius - percent * pageWidth;
                float x = (float) (baseTransX + Math.cos(angle) * radius);
                float z = (float) (-Math.sin(angle) * radius);
                mCurrentPage.setScale(scale, scale, 1f);
                mCurrentPage.setTranslate(x, pageY, z);
                mCurrentPage.setRotation(angle, new Vector3f(0, 1f, 0));

                angle = (float) (angle % (totalAngle/2));
                int animIndex;
                if (angle >= 0) {
                    animIndex = (int) Math.round(SHADOW_SAMPLE_COUNT * angle / (totalAngle / 2));
                } else {
                    animIndex = (int) Math.round((angle + totalAngle/2) * SHADOW_SAMPLE_COUNT / (totalAngle / 2));
                }
                if (animIndex >= SHADOW_SAMPLE_COUNT) {
                    animIndex = 0;
                }
                mPageScrollShadowRL.setDrawAnimIndex(0, animIndex);

                mCurrentPage.updateGeometricState();
            }

            if (mNextPage != null && mNextPage != mPrePage) {
                mNextPage.setVisibility(false);
            }
        }
        // background changed
        float backgroundPercent = Math.abs(Math.abs(percent*2) - 1f);
        float value = mBackgroundColor - backgroundPercent * 0.4f;
        MainView.getInstance().getBackground().setColor(value, value, value, 1f);
    }

    @Override
    public void onRelease() {
        // Frees the scene nodes this animation added; later scrolls build them again from scratch.
        if (mEmptyPage != null) {
            removeEmptyPage(mEmptyPage);
            mEmptyPage = null;
        }
        if (mPageScrollShadowRL != null) {
            mPageScrollShadowRL.removeFromParent();
            mPageScrollShadowRL.clear(true);
            mPageScrollShadowRL = null;
        }
        if (mPageScrollShadowDU != null) {
            mPageScrollShadowDU.removeFromParent();
            mPageScrollShadowDU.clear(true);
            mPageScrollShadowDU = null;
        }

        if (mBackgroundShadowTop != null) {
            mBackgroundShadowTop.removeFromParent();
            mBackgroundShadowTop.clear(true);
            mBackgroundShadowTop = null;

            // The bottom strip is freed under the top strip's null check because adjustBackground
            // always creates the two together.
            mBackgroundShadowBottom.removeFromParent();
            mBackgroundShadowBottom.clear(true);
            mBackgroundShadowBottom = null;
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // The empty page is dropped so the next onStartScroll builds it with the new theme's look.
        if (mEmptyPage != null) {
            removeEmptyPage(mEmptyPage);
            mEmptyPage = null;
        }
        getBackgroundColor();
    }

    private void getBackgroundColor() {
        String themeId = ThemeManager.getCurrentTheme(MainView.getInstance().getContext()).getId();
        // Four named themes get a lighter base level of 0.65; every other theme uses 0.6.
        if ("smartisan_theme_green".equals(themeId)
                || "smartisan_theme_cyan".equals(themeId)
                || "smartisan_theme_light_wood".equals(themeId)
                || "smartisan_theme_yellow".equals(themeId)) {
            mBackgroundColor = 0.65f;
        } else {
            mBackgroundColor = 0.6f;
        }
    }

    private PageScrollShadowRotatePage createPageScrollShadowRL() {
        // Both overlays are sized from the single-page layout and take SHADOW_SAMPLE_COUNT frames,
        // matching the index range used by the update methods.
        LayoutProperty layoutProperty = Constants.mode(Constants.SINGLE_PAGE_MODE);
        PageScrollShadowRotatePage pageScrollShadow = PageScrollShadowRotatePage.createRL(
                "PageScrollShadowRL_rotatePage",
                layoutProperty.page_width,
                layoutProperty.page_height,
                0.0f, 0.0f,
                SHADOW_SAMPLE_COUNT,
                mPageY);
        pageScrollShadow.setDrawPositionOffset(0, new Vector3f(0.0f, 0.0f, 0.0f));
        DragLayer.getInstance().addChild(pageScrollShadow);
        pageScrollShadow.updateGeometricState();
        return pageScrollShadow;
    }

    private PageScrollShadowRotatePage createPageScrollShadowDU() {
        LayoutProperty layoutProperty = Constants.mode(Constants.SINGLE_PAGE_MODE);
        PageScrollShadowRotatePage pageScrollShadow = PageScrollShadowRotatePage
                .createDU("PageScrollShadowDU_rotatePage",
                        layoutProperty.page_width,
                        layoutProperty.page_height,
                        0.0f, 0.0f,
                        SHADOW_SAMPLE_COUNT,
                        mPageY);

        pageScrollShadow.setDrawPositionOffset(0, new Vector3f(0.0f, 0.0f, 0.0f));
        DragLayer.getInstance().addChild(pageScrollShadow);
        pageScrollShadow.updateGeometricState();
        return pageScrollShadow;
    }

    private void adjustBackground() {
        float screenWidth = Constants.screen_width;
        float screenHeight = Constants.screen_height;
        float bgZ = Constants.bgZ;
        float cameraZ = Constants.mainCameraZ;
        // Similar triangles give the size a rect at depth bgZ needs to fill the screen from a
        // camera at cameraZ. For example, cameraZ 1000 and bgZ 500 multiply sizes by 1.5.
        float bgWidth = screenWidth * (bgZ + cameraZ) / cameraZ;
        float bgHeight = screenHeight * (bgZ + cameraZ) / cameraZ;
        LayoutProperty l = Constants.mode(Constants.SINGLE_PAGE_MODE);
        // offset is the vertical gap between the screen centre and the page centre in single-page
        // layout.
        float offset = l.page_view_margin_top + Constants.status_bar_height + l.page_height * 0.5f;
        offset = Constants.screen_height / 2 - offset;
        // A point moved by offset at screen depth must move offset*(bgZ+cameraZ)/cameraZ at
        // background depth. The background is translated by the difference so its projection lines
        // up with the page centre.
        float move = (bgZ + cameraZ) * offset / cameraZ;
        MainView.getInstance().getBackground().setTranslateY(offset - move);
        MainView.getInstance().getBackground().updateGeometricState();
        MainView.getInstance().getBackground().setColor(
                mBackgroundColor, mBackgroundColor, mBackgroundColor, 1f);

        if (mBackgroundShadowTop == null) {
            SceneNode rootNode = World.getInstance().getSceneManager().getRootNode();

            // The strips sit 10 units in front of the background depth, so they draw over it.
            float currentBgZ = bgZ - 10;

            //top Light Shadow
            float width = screenWidth * (currentBgZ + cameraZ) / cameraZ;
            float y = l.page_height / 2f - 77; // about half of the 155 pixel shadow image height
            // Each strip's y is first set relative to the page centre, then scaled for depth and
            // shifted by offset like the background. Example with scale factor 1.5 and page_height
            // 1000: (500 - 77) * 1.5 + offset.
            y = offset + (currentBgZ + cameraZ) * y / cameraZ;
            // The image's pixel height is scaled to the strip's depth so it keeps that height on
            // screen.
            float height = 155 * (currentBgZ + cameraZ) / cameraZ;

            Material material = MaterialDef.createMaterial("TextureModularColorMaterial");
            mBackgroundShadowTop = RectNode.createSimpleTextureRect(
                    "background_shadow_top",
                    width, height,
                    - currentBgZ,
                    true);
            mBackgroundShadowTop.setImageName(ResourceValue.path("page_scroll_shadow_top.png"));
            mBackgroundShadowTop.setMaterial(material);
            mBackgroundShadowTop.setColor(1f, 1f, 1f, 1f);
            mBackgroundShadowTop.setTranslateY(y);
            rootNode.addChild(mBackgroundShadowTop);
            mBackgroundShadowTop.updateGeometricState();
            // Layer, render queue and blending are set after the node is added to the root, and
            // both strips get identical settings.
            mBackgroundShadowTop.setLayer(1);
            mBackgroundShadowTop.setRenderQueue(1);
            mBackgroundShadowTop.getRenderState().setIsUseVBO(true);
            mBackgroundShadowTop.getRenderState().setIsEnableBlend(true);

            //bottom Light Shadow
            y = -l.page_height / 2f + 16;  // half of the 32 pixel shadow image height
            y = offset + (currentBgZ + cameraZ) * y / cameraZ;
            height = 32 * (currentBgZ + cameraZ) / cameraZ;

            material = MaterialDef.createMaterial("TextureModularColorMaterial");
            mBackgroundShadowBottom = RectNode.createSimpleTextureRect(
                    "background_shadow_bottom",
                    width, height,
                    - currentBgZ,
                    true);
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
        } else  {
            // Later scrolls reuse the strips and only show them again, since resetBackground hid
            // them.
            mBackgroundShadowTop.setVisibility(true);
            mBackgroundShadowBottom.setVisibility(true);
        }
    }

    private void resetBackground() {
        // Puts back the background's position and white colour that adjustBackground and
        // updateVisiblePageStatusRL changed.
        MainView.getInstance().getBackground().setTranslateY(0);
        MainView.getInstance().getBackground().updateGeometricState();
        MainView.getInstance().getBackground().setColor(
                1f, 1f, 1f, 1f);
        if (mBackgroundShadowTop != null) {
            mBackgroundShadowTop.setVisibility(false);
            mBackgroundShadowBottom.setVisibility(false);
        }
    }
}
