/*
 * Draws one launcher cell's layers into a render target with direct GLES20 calls and takes only
 * the target's width and height. The constructor picks the dock or page path. Each path draws a
 * background first: a blurred screen region plus a texture when the Gaussian theme is on, and a
 * texture or the cell's own background rect otherwise. The icon foreground, overlap, app name and
 * message flag rects go over it. Every draw goes through drawRect, which reads the mCellCamera and
 * mViewPort fields, so each step sets both before drawing. drawSide, drawShadowBackground and
 * drawCellImgTo read mIsInDock, mCellToRenderToSurface and size, which the constructor sets, so
 * they belong on the same instance after construction.
 */
package com.mitara.launcher.actions;

import android.opengl.GLES20;

import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.Page;
import com.mitara.launcher.view.TextView;
import com.mitara.smengine.Camera;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderTarget;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.ViewPort;
import com.mitara.smengine.math.FastMath;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.mymaterial.TwoPassFilterMaterial;

public class DrawCellToPrePareRenderTarget {
    /**
     * Pixels taken off the cell width when the floating-page shadow is sampled in
     * drawShadowBackground; for a 200-wide cell the sampled width becomes 194.
     */
    private static final int PAGE_SHADOW_IMG_LEFT_RIGHT_PADDING = 6;
    /**
     * Replaced by each createCamera call; drawRect uses whichever camera was created last to build
     * MVP data.
     */
    private Camera mCellCamera;
    /**
     * Set by drawCellOnDock and drawCellOnPage; the side and shadow methods read its world
     * translate and its parent page.
     */
    private Cell mCellToRenderToSurface;
    /**
     * Last helper rect made by generateRectNode; the next call clears it, so at most one helper
     * rect is kept.
     */
    private RectNode mRectNode;
    private ViewPort mViewPort;
    private boolean mIsInDock;

    /**
     * Scratch vectors reused across draws; size keeps the cell size found during construction for
     * drawSide and drawShadowBackground.
     */
    Vector3f cellWorldTranslate = new Vector3f();
    /**
     * Four (u, v) pairs, one per rect corner, filled by the Utils UV helpers and copied into a
     * cloned mesh.
     */
    float[] mCellTextureCoordArray = new float[8];
    Vector3f size = new Vector3f();

    /**
     * mIsInDock is stored before drawing because the later public methods choose their layout from
     * it.
     */
    public DrawCellToPrePareRenderTarget(Cell cell, boolean isInDock, RenderTarget renderTarget, boolean isFloatPage) {
        mIsInDock = isInDock;
        if (isInDock) {
            drawCellOnDock(cell, renderTarget);
        } else {
            drawCellOnPage(cell, renderTarget, isFloatPage);
        }
    }

    private void drawCellOnDock(Cell cell ,RenderTarget renderTarget) {
        // multiLp follows the current page mode, while singleLp is always the single-page layout;
        // the dock UVs mix the two.
        LayoutProperty multiLp = Constants.mode(Constants.sPageMode);
        LayoutProperty singleLp = Constants.mode(Constants.SINGLE_PAGE_MODE);

        int width = renderTarget.getWidth();
        int height = renderTarget.getHeight();
        mViewPort = new ViewPort(0, 0, width, height);
        createCamera(width, height);
        mCellToRenderToSurface = cell;
        // size is overwritten with cell_width × dock_height in the Gaussian branch.
        cell.getSize(size);

        // Gaussian theme: the blurred screen region under the cell is drawn first, then
        // dock_back.png is blended over it.
        if (Constants.sIsGaussianTheme) {
            RectNode gaussianBackgroundDock = generateRectNode(multiLp.cell_width, multiLp.dock_height, "t_blur_background");
            Mesh oriDockMesh = gaussianBackgroundDock.getMesh();
            Mesh gaussianBackMesh = oriDockMesh.clone();
            gaussianBackMesh.setIsInMeshManager(false);
            mCellToRenderToSurface.getWorldTranslate(cellWorldTranslate);
            size.x = multiLp.cell_width;
            size.y = multiLp.dock_height;
            // Fills mCellTextureCoordArray with the screen UVs of a cell_width × dock_height rect
            // at the cell's world position.
            Utils.getUVOnScreen(cellWorldTranslate.x, cellWorldTranslate.y, cellWorldTranslate.z, false, size.x, size.y, mCellTextureCoordArray);
            gaussianBackMesh.setTexVertexArray(0, mCellTextureCoordArray);
            gaussianBackgroundDock.setMesh(gaussianBackMesh);
            drawRect(gaussianBackgroundDock);
            gaussianBackgroundDock.setMesh(oriDockMesh);

            RectNode iconOnDockBackground = generateRectNode(multiLp.cell_width, multiLp.dock_height, ResourceValue.path("dock_back.png", true));
            Mesh oriMesh = iconOnDockBackground.getMesh();
            Mesh iconOnDockBackgroundMesh = iconOnDockBackground.getMesh().clone();
            iconOnDockBackgroundMesh.setIsInMeshManager(false);
            cell.getWorldTranslate(cellWorldTranslate);
            float screenWidth = Constants.screen_width;
            // World x is centred, so half the window width moves it to a left-origin pixel
            // position; for window_width 1080, cell_width 200 and x = -300, left = -300 + 540 -
            // 100 = 140 and right = 340.
            float left = cellWorldTranslate.x + Constants.window_width * (0.5f) - multiLp.cell_width * (0.5f);
            float right = cellWorldTranslate.x + Constants.window_width * (0.5f) + multiLp.cell_width * (0.5f);
            float top = multiLp.dock_height;
            float bottom = singleLp.dock_height - multiLp.dock_height;
            // Dividing by screen width gives horizontal texture coordinates, 140/1080 ≈ 0.13 and
            // 340/1080 ≈ 0.31 in the example above.
            float ux = left / screenWidth;
            float uy = right / screenWidth;
            // Vertically only the part of the dock texture from vx up to 1 is used; with single
            // dock_height 300 and multi dock_height 240, vx = 60/300 = 0.2 and vy is always 1.
            float vx = bottom / singleLp.dock_height;
            float vy = top / multiLp.dock_height;
            // Corners in order (ux,vx), (uy,vx), (uy,vy), (ux,vy).
            iconOnDockBackgroundMesh.setTexVertexArray(0, new float[]{ux, vx, uy, vx, uy, vy, ux, vy});
            iconOnDockBackground.setMesh(iconOnDockBackgroundMesh);
            // Blending is switched on only for this draw so dock_back composites over the blur,
            // then switched off again.
            iconOnDockBackground.getRenderState().setIsEnableBlend(true);
            drawRect(iconOnDockBackground);
            iconOnDockBackground.getRenderState().setIsEnableBlend(false);
            iconOnDockBackground.setMesh(oriMesh);
        } else {
            // Without the Gaussian theme the same dock_back UVs are used, but it is drawn with the
            // node's default blend state.
            RectNode iconOnDockBackground = generateRectNode(multiLp.cell_width, multiLp.dock_height, ResourceValue.path("dock_back.png", true));
            Mesh oriMesh = iconOnDockBackground.getMesh();
            Mesh iconOnDockBackgroundMesh = iconOnDockBackground.getMesh().clone();
            iconOnDockBackgroundMesh.setIsInMeshManager(false);
            cell.getWorldTranslate(cellWorldTranslate);
            float screenWidth = Constants.screen_width;
            float left = cellWorldTranslate.x + Constants.window_width * (0.5f) - multiLp.cell_width * (0.5f);
            float right = cellWorldTranslate.x + Constants.window_width * (0.5f) + multiLp.cell_width * (0.5f);
            float top = multiLp.dock_height;
            float bottom = singleLp.dock_height - multiLp.dock_height;
            float ux = left / screenWidth;
            float uy = right / screenWidth;
            float vx = bottom / singleLp.dock_height;
            float vy = top / multiLp.dock_height;
            iconOnDockBackgroundMesh.setTexVertexArray(0, new float[]{ux, vx, uy, vx, uy, vy, ux, vy});
            iconOnDockBackground.setMesh(iconOnDockBackgroundMesh);
            drawRect(iconOnDockBackground);
            iconOnDockBackground.setMesh(oriMesh);
        }
        Vector3f rectSize = new Vector3f();
        // The foreground size is read first because it sets the centred viewport below.
        cell.getForegroundRect().getSize(rectSize);
        if (mIsInDock) {
            cell.getForegroundRect().removeFromParent();
            cell.getForegroundRect().updateGeometricState();
        }
        // Camera and viewport are sized to the foreground; with a 201×240 target and a 160×160
        // rect, integer 201/2 = 100 gives leftSide 20 and topSide 40.
        createCamera((int)singleLp.icon_size_with_shadow, (int)singleLp.icon_size_with_shadow);
        float leftSide = width / 2 - rectSize.x / 2;
        float topSide = height / 2 - rectSize.y / 2;
        mViewPort = new ViewPort((int)leftSide, (int)topSide, (int)rectSize.x, (int)rectSize.y);
        drawRect(cell.getForegroundRect());
        if (mIsInDock) {
            cell.addChild(cell.getForegroundRect());
            cell.updateGeometricState();
        }

        // The overlap rect reuses the foreground's camera and centred viewport, and is detached
        // and re-added the same way.
        RectNode foreGroundOverLap = cell.getForegroundOverlapRect();
        if (foreGroundOverLap != null) {
            if (mIsInDock) {
            foreGroundOverLap.removeFromParent();
            foreGroundOverLap.updateGeometricState();
            }
            drawRect(foreGroundOverLap);
            if (mIsInDock) {
                cell.addChild(foreGroundOverLap);
                cell.updateGeometricState();
            }
        }

        // Back to the full target for the name text and the flags, whose placement is not centred
        // on the icon.
        mViewPort = new ViewPort(0, 0, width, height);
        createCamera(width, height);
        TextView nameRect = cell.getAppNameRect();
        // The name is drawn only in single-page mode and only while it is still a child of the
        // cell, so it can be detached and re-added.
        if (nameRect != null && nameRect.getParent() == cell && cell.isShowAppName()
                && Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
            nameRect.removeFromParent();
            nameRect.updateGeometricState();
            RectNode texRect = nameRect.getTextView();
            if (texRect != null) {
                drawRect(texRect);
            }
            cell.addChild(nameRect);
            nameRect.updateGeometricState();
        }
        // Flag 1 needs messagesNumber <= 0 and flag 0 needs messagesNumber > 0, so at most one of
        // the two is drawn.
        RectNode newFlag = cell.getFlagRect(1);
        if (Constants.SINGLE_PAGE_MODE == Constants.sPageMode && cell.isShowMessageFlag() && cell.isNewlyInstalledApp()
                && cell.getItemInfo().messagesNumber <= 0 && newFlag != null && newFlag.isVisible()) {
            if (newFlag != null) {
                newFlag.removeFromParent();
                newFlag.updateGeometricState();
                drawRect(newFlag);
                cell.addChild(newFlag);
                cell.updateGeometricState();
            }
        }
        RectNode numberFlag = cell.getFlagRect(0);
        if (Constants.SINGLE_PAGE_MODE == Constants.sPageMode && cell.isShowMessageFlag() && cell.getItemInfo().messagesNumber > 0
                && numberFlag != null && numberFlag.isVisible()) {
            if (numberFlag != null) {
                numberFlag.removeFromParent();
                numberFlag.updateGeometricState();
                drawRect(numberFlag);
                cell.addChild(numberFlag);
                cell.updateGeometricState();
            }
        }
    }

    /**
     * Unlike the dock path, the foreground, overlap and background rects are drawn without being
     * detached from the cell.
     */
    public void drawCellOnPage(Cell cell ,RenderTarget renderTarget, boolean isFloatPage) {
        LayoutProperty multiLp = Constants.mode(Constants.sPageMode);
        LayoutProperty singleLp = Constants.mode(Constants.SINGLE_PAGE_MODE);

        int width = renderTarget.getWidth();
        int height = renderTarget.getHeight();
        mViewPort = new ViewPort(0, 0, width, height);
        // The camera matches the single-page cell size whatever the current mode is.
        createCamera((int)singleLp.cell_width, (int)singleLp.cell_height);
        mCellToRenderToSurface = cell;
        cell.getSize(size);
        // A cell with zero width or height falls back to the current mode's cell size; the result
        // stays in size for the later side and shadow draws.
        if (size.x == 0 || size.y == 0) {
            size.x = multiLp.cell_width;
            size.y = multiLp.cell_height;
        }

        if (Constants.sIsGaussianTheme) {
            mViewPort = new ViewPort(0, 0, (int)size.x, (int)size.y);
            createCamera((int)size.x, (int)size.y);
            String imageName = "t_blur_background";
            // On a floating page the texture is the second render target of the page's long-press
            // Gaussian rect; the casts expect a Page parent and a TwoPassFilterMaterial.
            if (isFloatPage) {
                RectNode pageShadow = ((Page)mCellToRenderToSurface.getParent()).getLongPressGaussianRect();
                if (pageShadow != null) {
                    TwoPassFilterMaterial filterMaterial = (TwoPassFilterMaterial)pageShadow.getMaterial();
                    imageName = filterMaterial.getSecondRenderTargetName();
                }
            }
            RectNode gaussianBackground = generateRectNode(size.x, size.y, imageName);
            Mesh oriMesh = gaussianBackground.getMesh();
            Mesh gaussianBackMesh = oriMesh.clone();
            gaussianBackMesh.setIsInMeshManager(false);
            mCellToRenderToSurface.getWorldTranslate(cellWorldTranslate);
            // On a floating page the UVs are taken relative to the page shadow rect and then
            // flipped; if the page has no shadow rect, its size stays zero.
            if (isFloatPage) {
                Vector3f pageShadowSize = new Vector3f();
                RectNode pageShadow = ((Page)mCellToRenderToSurface.getParent()).getShadowRect();
                if (pageShadow != null) {
                    pageShadow.getSize(pageShadowSize);
                }
                Utils.getUVOnRect((int)pageShadowSize.x, (int)pageShadowSize.y, cellWorldTranslate.x, cellWorldTranslate.y, cellWorldTranslate.z, false, size.x, size.y, mCellTextureCoordArray);
                Utils.flipRectTextureCoordinate(mCellTextureCoordArray, 8);
            } else {
                Utils.getUVOnScreen(cellWorldTranslate.x, cellWorldTranslate.y, cellWorldTranslate.z, false, size.x, size.y, mCellTextureCoordArray);
            }
            gaussianBackMesh.setTexVertexArray(0, mCellTextureCoordArray);
            gaussianBackground.setMesh(gaussianBackMesh);
            drawRect(gaussianBackground);
            gaussianBackground.setMesh(oriMesh);

            mViewPort = new ViewPort(0, 0, width, height);
            createCamera((int)singleLp.cell_width, (int)singleLp.cell_height);
            // Blending is forced on so the cell background composites over the blur, and the
            // rect's own blend flag is restored afterwards.
            boolean oristatus = cell.getBackgroundRect().getRenderState().isEnableBlend();
            cell.getBackgroundRect().setIsEnableBlend(true);
            drawRect(cell.getBackgroundRect());
            cell.getBackgroundRect().setIsEnableBlend(oristatus);
        } else {
            drawRect(cell.getBackgroundRect());
        }
        // The foreground draws with the full-target viewport and single-page cell camera in both
        // theme branches.
        drawRect(cell.getForegroundRect());

        RectNode foreGroundOverLap = cell.getForegroundOverlapRect();
        if (foreGroundOverLap != null) {
            drawRect(foreGroundOverLap);
        }

        // Same name and flag rules as the dock path, drawn with the viewport and camera already in
        // place.
        TextView nameRect = cell.getAppNameRect();
        if (nameRect != null && nameRect.getParent() == cell && cell.isShowAppName()
                && Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
            nameRect.removeFromParent();
            nameRect.updateGeometricState();
            RectNode texRect = nameRect.getTextView();
            if (texRect != null) {
                drawRect(texRect);
            }
            cell.addChild(nameRect);
            nameRect.updateGeometricState();
        }
        RectNode newFlag = cell.getFlagRect(1);
        if (Constants.SINGLE_PAGE_MODE == Constants.sPageMode && cell.isShowMessageFlag() && cell.isNewlyInstalledApp()
                && cell.getItemInfo().messagesNumber <= 0 && newFlag != null && newFlag.isVisible()) {
            if (newFlag != null) {
                newFlag.removeFromParent();
                newFlag.updateGeometricState();
                drawRect(newFlag);
                cell.addChild(newFlag);
                cell.updateGeometricState();
            }
        }
        RectNode numberFlag = cell.getFlagRect(0);
        if (Constants.SINGLE_PAGE_MODE == Constants.sPageMode && cell.isShowMessageFlag() && cell.getItemInfo().messagesNumber > 0
                && numberFlag != null && numberFlag.isVisible()) {
            if (numberFlag != null) {
                numberFlag.removeFromParent();
                numberFlag.updateGeometricState();
                drawRect(numberFlag);
                cell.addChild(numberFlag);
                cell.updateGeometricState();
            }
        }
    }

    /**
     * Draws a frame around an 18-px-wide layout: left strip x 0–18, top and bottom x 18–90, right
     * strip x 90–108, each 72 rows tall from row top. Without the Gaussian theme one 18×72 texture
     * fills only the left slot.
     */
    public void drawSide(int top) {
        if (Constants.sIsGaussianTheme) {
            drawLeftSide(top);
            drawTopSide(top);
            drawRightSide(top);
            drawBottomSide(top);
        } else {
            createCamera(18, 72);
            RectNode side = generateRectNode(18, 72, ResourceValue.path("flip_anim_side.png"));
            mViewPort = new ViewPort(0, top, 18, 72);
            drawRect(side);
        }
    }

    /**
     * Draws a shadow background in a region starting cellImageHeight + 72 rows up from the
     * viewport origin, above the 72-row side strips.
     */
    public void drawShadowBackground(boolean isFloatPage, int cellImageWidth, int cellImageHeight) {
        LayoutProperty multiLp = Constants.mode(Constants.sPageMode);

        if (!mIsInDock) {
            createCamera(cellImageWidth, cellImageHeight);
            mViewPort = new ViewPort(0, cellImageHeight + 72, cellImageWidth, cellImageHeight);
            RectNode iconOnPageShooterShadowBackground;
            // A floating page samples folder_shadow.png, or with the Gaussian theme the page's
            // second blur target, using UVs relative to the page shadow rect.
            if (isFloatPage) {
                String imageName = ResourceValue.path("folder_shadow.png", true);
                if (Constants.sIsGaussianTheme) {
                    RectNode pageShadow = ((Page)mCellToRenderToSurface.getParent()).getLongPressGaussianRect();
                    if (pageShadow != null) {
                        TwoPassFilterMaterial filterMaterial = (TwoPassFilterMaterial)pageShadow.getMaterial();
                        imageName = filterMaterial.getSecondRenderTargetName();
                    }
                }
                iconOnPageShooterShadowBackground = generateRectNode(cellImageWidth, cellImageHeight, imageName);
            } else {
                iconOnPageShooterShadowBackground = generateRectNode(cellImageWidth, cellImageHeight, ResourceValue.path("background.png"));
            }
            Mesh oriMesh = iconOnPageShooterShadowBackground.getMesh();
            Mesh iconOnPageShooterShadowBackgroundMesh = oriMesh.clone();
            iconOnPageShooterShadowBackgroundMesh.setIsInMeshManager(false);
            mCellToRenderToSurface.getWorldTranslate(cellWorldTranslate);
            if (isFloatPage) {
                Vector3f pageShadowSize = new Vector3f();
                RectNode pageShadow = ((Page)mCellToRenderToSurface.getParent()).getShadowRect();
                if (pageShadow != null) {
                    pageShadow.getSize(pageShadowSize);
                }
                // Here the floating-page UVs are not flipped, while the screen-sampled background
                // below is flipped, the reverse of drawCellOnPage.
                Utils.getUVOnRect((int)pageShadowSize.x, (int)pageShadowSize.y, cellWorldTranslate.x, cellWorldTranslate.y, cellWorldTranslate.z, false, size.x - PAGE_SHADOW_IMG_LEFT_RIGHT_PADDING, size.y, mCellTextureCoordArray);
            } else {
                Utils.getUVOnScreen(cellWorldTranslate.x, cellWorldTranslate.y, cellWorldTranslate.z, false, size.x, size.y, mCellTextureCoordArray);
                Utils.flipRectTextureCoordinate(mCellTextureCoordArray, 8);
            }
            iconOnPageShooterShadowBackgroundMesh.setTexVertexArray(0, mCellTextureCoordArray);
            iconOnPageShooterShadowBackground.setMesh(iconOnPageShooterShadowBackgroundMesh);
            drawRect(iconOnPageShooterShadowBackground);
            iconOnPageShooterShadowBackground.setMesh(oriMesh);
        } else {
            // The dock region is cell_width × dock_height of the current mode, and size is
            // overwritten to match before the UVs are computed.
            createCamera((int) multiLp.cell_width, (int) multiLp.dock_height);
            RectNode iconOnDockShooterShadowBackground = generateRectNode(multiLp.cell_width, multiLp.dock_height, ResourceValue.path("background.png"));
            mViewPort = new ViewPort(0, (int)multiLp.dock_height + 72, (int)multiLp.cell_width, (int)multiLp.dock_height);
            Mesh oriMesh = iconOnDockShooterShadowBackground.getMesh();
            Mesh iconOnDockShooterShadowBackgroundMesh = oriMesh.clone();
            iconOnDockShooterShadowBackgroundMesh.setIsInMeshManager(false);
            mCellToRenderToSurface.getWorldTranslate(cellWorldTranslate);
            size.x = multiLp.cell_width;
            size.y = multiLp.dock_height;
            Utils.getUVOnScreen(cellWorldTranslate.x, cellWorldTranslate.y, cellWorldTranslate.z, false, size.x, size.y, mCellTextureCoordArray);
            Utils.flipRectTextureCoordinate(mCellTextureCoordArray, 8);
            iconOnDockShooterShadowBackgroundMesh.setTexVertexArray(0, mCellTextureCoordArray);
            iconOnDockShooterShadowBackground.setMesh(iconOnDockShooterShadowBackgroundMesh);
            drawRect(iconOnDockShooterShadowBackground);
            iconOnDockShooterShadowBackground.setMesh(oriMesh);
        }
    }

    /**
     * Nodes without a material are skipped. MVP data is computed only when the material asks for
     * it, and only from mCellCamera.
     */
    public void drawRect(SceneNode renderToTarget) {
        Material material = renderToTarget.getMaterial();
        if (material == null) {
            return;
        }
        if (material.mUseMVPMatrix) {
            renderToTarget.calculateMVPMatrixData(mCellCamera);
        }
        int x = mViewPort.x();
        int y = mViewPort.y();
        int width = mViewPort.w();
        int height = mViewPort.h();
        // The viewport comes only from mViewPort, so a caller must set it before each draw.
        GLES20.glViewport(x, y, width, height);

        // apply and restore bracket the draw, so each node's render-state changes last only for
        // its own draw.
        renderToTarget.getRenderState().apply(renderToTarget.getRUParam());
        material.create();
        // Texture slots 0–2 are loaded from the node's first three texture names.
        material.addTexture(0, renderToTarget.getTextureName(0));
        material.addTexture(1, renderToTarget.getTextureName(1));
        material.addTexture(2, renderToTarget.getTextureName(2));
        material.draw(renderToTarget, renderToTarget.getMesh(), false);
        renderToTarget.getRenderState().restore();
    }

    private void createCamera(int width, int height) {
        // Each call makes a new camera.
        mCellCamera = new Camera(width, height);
        float distance = 20;
        float DEG_TO_RAD = 57.295776f;
        // vertical field of view that exactly covers the given height at the camera distance
        float theta = 2 * DEG_TO_RAD * FastMath.atan2(height / 2.f, distance);
        // Aspect is width/height. The camera sits at z = 20 looking at the origin with near 1 and
        // far 50, so nodes at z = 0 fill the viewport's height. For height 72, atan2(36, 20) ≈
        // 1.064, which scales to about 121.9.
        mCellCamera.setFrustumPerspective(theta, mCellCamera.getWidth() / (float) mCellCamera.getHeight(), 1, 50);
        mCellCamera.setLocation(new Vector3f(0, 0, distance));
        mCellCamera.lookAt(new Vector3f(0, 0, 0), Vector3f.UNIT_Y);
    }


    /**
     * Draws the prepared render-target image, named by the dock or page constant, as one full-size
     * rect with a matching camera and viewport.
     */
    public void drawCellImgTo(int imageWidth, int imageHeight) {
        Constants.mode(Constants.SINGLE_PAGE_MODE);
        RectNode mIconOnPageShooterPingPongResultRect =  RectNode.createSimpleTextureRect("IconOnPageShooterPingPongRect", imageWidth, imageHeight, 0.0f, true);
        Material material = MaterialDef.createMaterial("TextureModularColorMaterial");
        if (mIsInDock) {
            mIconOnPageShooterPingPongResultRect.setImageName(Constants.ICON_ONDOCK_SHOOTER_PREPARE_RENDER_TARGET_NAME);
        } else {
            mIconOnPageShooterPingPongResultRect.setImageName(Constants.ICON_ONPAGE_SHOOTER_PREPARE_RENDER_TARGET_NAME);
        }
        mIconOnPageShooterPingPongResultRect.setMaterial(material);
        mIconOnPageShooterPingPongResultRect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        // This rect uses a VBO, while generateRectNode's helper rects do not.
        mIconOnPageShooterPingPongResultRect.getRenderState().setIsUseVBO(true);
        mIconOnPageShooterPingPongResultRect.updateGeometricState();

        createCamera(imageWidth, imageHeight);
        mViewPort = new ViewPort(0, 0, imageWidth, imageHeight);
        drawRect(mIconOnPageShooterPingPongResultRect);
    }

    private RectNode generateRectNode(float width, float height, String imageName) {
        // The previous helper rect is cleared first, so a rect returned earlier is not used after
        // the next call.
        if (mRectNode != null) {
            mRectNode.clear(true);
            mRectNode = null;
        }
        RectNode rect =  RectNode.createSimpleTextureRect("IconShooterRect", width, height, 0.0f, true);
        // A white colour with a modulating material leaves the texture's colours as they are.
        Material material = MaterialDef.createMaterial("TextureModularColorMaterial");
        rect.setImageName(imageName);
        rect.setMaterial(material);
        rect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        rect.getRenderState().setIsUseVBO(false);
        mRectNode = rect;
        return rect;
    }

    /**
     * Samples an 18-wide, full-cell-height blurred strip at the cell's left edge and squeezes it
     * into the 18×72 left slot.
     */
    private void drawLeftSide(int top) {
        int sideWidth = 18;
        int sideHeight = (int) size.y;
        RectNode side = generateRectNode(sideWidth, sideHeight, "t_blur_background");
        Mesh oriMesh = side.getMesh();
        Mesh sideMesh = oriMesh.clone();
        sideMesh.setIsInMeshManager(false);

        mCellToRenderToSurface.getWorldTranslate(cellWorldTranslate);
        Vector3f sideCenter = new Vector3f();
        // The centre moves to the edge plus half the strip; for x = 0 and size.x = 200, -100 + 9 =
        // -91.
        sideCenter.x = cellWorldTranslate.x - size.x / 2 + sideWidth / 2;
        sideCenter.y = cellWorldTranslate.y;
        sideCenter.z = cellWorldTranslate.z;
        Utils.getUVOnScreen(sideCenter.x, sideCenter.y, sideCenter.z, true, sideWidth, sideHeight, mCellTextureCoordArray);
        sideMesh.setTexVertexArray(0, mCellTextureCoordArray);
        side.setMesh(sideMesh);

        createCamera(sideWidth, sideHeight);
        mViewPort = new ViewPort(0, top, 18, 72);
        drawRect(side);
        side.setMesh(oriMesh);
    }

    /**
     * Samples a full-width, 18-tall strip at the cell's upper edge into the 72×18 slot at x 18.
     */
    private void drawTopSide(int top) {
        int sideWidth = (int) size.x;
        int sideHeight = 18;
        RectNode side = generateRectNode(sideWidth, sideHeight, "t_blur_background");
        Mesh oriMesh = side.getMesh();
        Mesh sideMesh = oriMesh.clone();
        sideMesh.setIsInMeshManager(false);

        mCellToRenderToSurface.getWorldTranslate(cellWorldTranslate);
        Vector3f sideCenter = new Vector3f();
        sideCenter.x = cellWorldTranslate.x;
        // For y = 0 and size.y = 240, 120 - 9 = 111.
        sideCenter.y = cellWorldTranslate.y + size.y / 2 - sideHeight / 2;
        sideCenter.z = cellWorldTranslate.z;
        Utils.getUVOnScreen(sideCenter.x, sideCenter.y, sideCenter.z, true, sideWidth, sideHeight, mCellTextureCoordArray);
        sideMesh.setTexVertexArray(0, mCellTextureCoordArray);
        side.setMesh(sideMesh);

        createCamera(sideWidth, sideHeight);
        mViewPort = new ViewPort(18, top, 72, 18);
        drawRect(side);
        side.setMesh(oriMesh);
    }

    /**
     * Mirror of drawLeftSide: the centre is the right edge minus 9, drawn into the slot at x 90.
     */
    private void drawRightSide(int top) {
        int sideWidth = 18;
        int sideHeight = (int) size.y;
        RectNode side = generateRectNode(sideWidth, sideHeight, "t_blur_background");
        Mesh oriMesh = side.getMesh();
        Mesh sideMesh = oriMesh.clone();
        sideMesh.setIsInMeshManager(false);

        mCellToRenderToSurface.getWorldTranslate(cellWorldTranslate);
        Vector3f sideCenter = new Vector3f();
        sideCenter.x = cellWorldTranslate.x + size.x / 2 - sideWidth / 2;
        sideCenter.y = cellWorldTranslate.y;
        sideCenter.z = cellWorldTranslate.z;
        Utils.getUVOnScreen(sideCenter.x, sideCenter.y, sideCenter.z, true, sideWidth, sideHeight, mCellTextureCoordArray);
        sideMesh.setTexVertexArray(0, mCellTextureCoordArray);
        side.setMesh(sideMesh);

        createCamera(sideWidth, sideHeight);
        mViewPort = new ViewPort(90, top, 18, 72);
        drawRect(side);
        side.setMesh(oriMesh);
    }

    /**
     * The centre is the lower edge plus 9, drawn 54 rows above top so the strip's upper edge meets
     * the 72-row frame height.
     */
    private void drawBottomSide(int top) {
        int sideWidth = (int) size.x;
        int sideHeight = 18;
        RectNode side = generateRectNode(sideWidth, sideHeight, "t_blur_background");
        Mesh oriMesh = side.getMesh();
        Mesh sideMesh = oriMesh.clone();
        sideMesh.setIsInMeshManager(false);

        mCellToRenderToSurface.getWorldTranslate(cellWorldTranslate);
        Vector3f sideCenter = new Vector3f();
        sideCenter.x = cellWorldTranslate.x;
        sideCenter.y = cellWorldTranslate.y - size.y / 2 + sideHeight / 2;
        sideCenter.z = cellWorldTranslate.z;
        Utils.getUVOnScreen(sideCenter.x, sideCenter.y, sideCenter.z, true, sideWidth, sideHeight, mCellTextureCoordArray);
        sideMesh.setTexVertexArray(0, mCellTextureCoordArray);
        side.setMesh(sideMesh);

        createCamera(sideWidth, sideHeight);
        mViewPort = new ViewPort(18, top + 72 - 18, 72, 18);
        drawRect(side);
        side.setMesh(oriMesh);
    }
}
