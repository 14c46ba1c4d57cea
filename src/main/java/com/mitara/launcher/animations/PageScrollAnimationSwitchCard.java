/*
 * Animates a card-switch page scroll: the page being left stays in place and shrinks toward 0.8
 * scale under a darkening black overlay, while the other page slides across one screen width over
 * it. onStartScroll hides every page, builds the overlay once and greys the main background.
 * updateVisiblePageStatus then places the previous, current and next pages from the inherited
 * scroll state. onEndScroll restores every page and hides the overlay, and onRelease detaches and
 * drops the overlay so the next onStartScroll builds a new one.
 */
package com.mitara.launcher.animations;

import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.Page;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderState;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.World;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;

import java.util.ArrayList;

public class PageScrollAnimationSwitchCard extends PageScrollAnimation {
    /**
     * Black overlay drawn over the shrinking page; it stays hidden between scrolls and is null
     * after onRelease.
     */
    private RectNode mDarkBackground;

    @Override
    public void onStartScroll() {
        ArrayList<Page> allpageList = mPageView.getPageList();
        for (Page page : allpageList) {
            page.setVisibility(false);
        }
        createScreenCoverBackgroundRect();
        MainView.getInstance().getBackground().setColor(0.9f, 0.9f, 0.9f, 1.0f);
    }

    @Override
    public void onEndScroll() {
        ArrayList<Page> allpageList = mPageView.getPageList();
        for (Page page : allpageList) {
            page.setVisibility(true);
            page.setScale(1.0f, 1.0f, 1.0f);
            page.setLayerStatus(0);
        }
        if (mDarkBackground != null) {
            mDarkBackground.setVisibility(false);
        }
        MainView.getInstance().getBackground().setColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    @Override
    public void updateVisiblePageStatus() {
        // Positive progress means the scroll is moving toward the next page; zero or negative
        // means it is moving toward the previous one.
        float progress = mScrollProcress - mCurrentPageIndex;
        float pageSpan = Constants.screen_width;
        if (progress > 0){
            if (mPrePage != null) {
                mPrePage.setVisibility(false);
            }

            if (mCurrentPage != null) {
                mCurrentPage.setVisibility(true);
                mCurrentPage.setLayerStatus(0, -24);
                mCurrentPage.setTranslate(0, mPageY, 0);

                // Shrinks linearly from 1.0 at progress 0 to 0.8 at progress 1; at 0.5 the scale
                // is 0.9 while the next page sits half a screen width to the right.
                float scale = 1 - 0.2f * progress;
                mCurrentPage.setScale(scale, scale, 1);
                mCurrentPage.updateGeometricState();
            }

            if (mNextPage != null) {
                mNextPage.setVisibility(true);
                mNextPage.setLayerStatus(0, 0);
                mNextPage.setTranslate((1 - progress) * pageSpan, mPageY, 0);
                mNextPage.setScale(1, 1, 1);
                mNextPage.updateGeometricState();
            }

            if (mDarkBackground != null) {
                // Ease-out cubic rising from 0 to 0.62 as progress goes from 0 to 1; at 0.5,
                // (−0.5)³ + 1 = 0.875, so alpha is about 0.54.
                float alpha = 0.62f* ((progress - 1) * (progress - 1) * (progress - 1) + 1);
                mDarkBackground.setVisibility(true);
                mDarkBackground.setColor(0, 0, 0, alpha);
            }
        } else {
            if (mPrePage != null) {
                mPrePage.setVisibility(true);
                mPrePage.setLayerStatus(0, -24);
                mPrePage.setTranslate(0, mPageY, 0);

                // Mirrors the forward branch: 0.8 at progress 0, growing to 1.0 at progress -1.
                float scale = 0.8f - 0.2f * progress;
                mPrePage.setScale(scale, scale, 1);
                mPrePage.updateGeometricState();
            }

            if (mCurrentPage != null) {
                mCurrentPage.setVisibility(true);
                mCurrentPage.setLayerStatus(0, 0);
                mCurrentPage.setTranslate(-progress * pageSpan, mPageY, 0);
                mCurrentPage.setScale(1, 1, 1);
                mCurrentPage.updateGeometricState();
            }

            if (mNextPage != null) {
                mNextPage.setVisibility(false);
            }

            // At exactly zero the overlay keeps its last alpha. Otherwise 0.62 × (1 + progress³)
            // falls from 0.62 toward 0 at -1 and is about 0.54 at -0.5, so the darkness again
            // tracks how far the back page is shrunk.
            if (mDarkBackground != null && progress != 0) {
                float alpha = 0.62f + progress * progress * progress * 0.62f;
                mDarkBackground.setVisibility(true);
                mDarkBackground.setColor(0, 0, 0, alpha);
            }
        }
    }

    private void createScreenCoverBackgroundRect() {
        // Built only once and sized to the single-page layout. It is attached to the scene root
        // rather than to a page, and stays transparent and hidden until updateVisiblePageStatus
        // shows it.
        if (mDarkBackground == null) {
            LayoutProperty lp = Constants.mode(Constants.SINGLE_PAGE_MODE);
            float width = lp.page_width;
            float height = lp.page_height;
            mDarkBackground = RectNode.createSimpleTextureRect("HELP_SCROLL_ANIM_ZOOMIN",
                    width, height, 0.0f, true);
            Material m = MaterialDef.createMaterial("GlobalColorMaterial");
            mDarkBackground.setMaterial(m);
            RenderState rs = mDarkBackground.getRenderState();
            mDarkBackground.setColor(0, 0, 0, 0.0f);
            rs.setIsEnableBlend(true);
            rs.setIsPolygonOffset(true);
            rs.setPolygonOffsetFactorUnits(-1, -2);
            rs.setIsEnableDepthTest(true);
            mDarkBackground.setRenderQueue(1);
            mDarkBackground.setLayer(50);
            mDarkBackground.setTranslate(0, mPageY, 0);
            SceneNode rootNode = World.getInstance().getSceneManager().getRootNode();
            rootNode.addChild(mDarkBackground);
            mDarkBackground.updateGeometricState();

            mDarkBackground.setVisibility(false);
        }
    }

    @Override
    public void onRelease() {
        if (mDarkBackground != null) {
            mDarkBackground.removeFromParent();
            mDarkBackground.clear(true);
            mDarkBackground = null;
        }
    }
}
