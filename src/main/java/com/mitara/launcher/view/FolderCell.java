/*
 * Draws a folder cell whose face is a 2 × 2 grid of up to four content icons rendered offscreen.
 * create() first builds a shared square perspective camera and a render target registered as a
 * texture under mForegroundImageName. It then makes one textured rect per icon, each placed in a
 * quarter of that target, and marks the icons for drawing before handing over to Cell's own
 * creation. Whenever that mark is set, drawSpecialsForCell renders the icon rects into the target
 * through the camera once and clears the mark. Opening the folder builds a FolderPageView for its
 * FolderInfo and passes it to MainView.
 */
package com.mitara.launcher.view;

import android.graphics.Paint;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.FolderInfo;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.Utils;
import com.mitara.smengine.Camera;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderState;
import com.mitara.smengine.RenderTarget;
import com.mitara.smengine.Texture;
import com.mitara.smengine.TextureManager;
import com.mitara.smengine.World;
import com.mitara.smengine.math.FastMath;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.mymaterial.TextureBlendModularColorMaterial;

public class FolderCell extends Cell {

    public static final String FOLDER_ICON_CAMERA_NAME = "folderIconCamera";

    private final static LOG log = LOG.getInstance(FolderCell.class);

    private static final int FOLDER_ICON_ROW = 2;
    private static final int FOLDER_ICON_COL = 2;

    private RenderTarget mIconsRenderTarget;

    /**
     * Slots fill from index 0 in content order; slots past the folder's item count stay null and
     * are skipped when drawing.
     */
    private RectNode[] mIconRects = new RectNode[FOLDER_ICON_ROW * FOLDER_ICON_COL];
    private boolean mIsIconsNeedDisplay = false;
    private Camera mFolderIconCamera;

    public FolderCell(String name, ItemInfo info, LayoutProperty prop, Paint paint) {
        super(name, info, prop, paint);
        // 2 is the folder item type
        if (2 != info.itemType) {
            throw new RuntimeException("Iteminfo type is not FOLDER!");
        }
    }

    public FolderCell(String name, boolean useCellRenderTarget, int row, int col, float z, ItemInfo item,
            LayoutProperty prop) {
        super(name, useCellRenderTarget, row, col, z, item, prop);
        if (2 != item.itemType) {
            throw new RuntimeException("Iteminfo type is not FOLDER!");
        }
    }

    @Override
    public void draw(Camera camera) {
        super.draw(camera);
    }

    private void createForegroundRenderTarget() {
        // Built once; later calls keep the existing target and its texture registration.
        if (mIconsRenderTarget == null) {
            long id = World.uid();
            mForegroundImageName = mItemInfo.generateIconTextureName();
            mIconsRenderTarget = new RenderTarget(getName() + id + "_renderTargetFore",
                    (int) (mLayoutProp.icon_size_with_shadow),
                    (int) (mLayoutProp.icon_size_with_shadow));
            mIconsRenderTarget.setClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            Texture tex = new Texture(mIconsRenderTarget);
            mIconsRenderTarget.setUseMipmap(true);
            mIconsRenderTarget.setGenMipmap(false);
            Texture.setTextureState(new Texture.State(4, 1, 1, 1));
            TextureManager tm = World.getInstance().getTextureManager();
            // Registering the render-target texture under mForegroundImageName lets any node
            // naming that image sample the offscreen icons.
            tm.setTexture(mForegroundImageName, tex);
        }
    }

    private void createFolderIconRects() {
        int size = FOLDER_ICON_ROW * FOLDER_ICON_COL;
        FolderInfo folder = (FolderInfo) mItemInfo;
        // Example: a folder of 3 items builds rects 0–2, while one of 7 items builds only 4, from
        // the first four entries in contents.
        if (folder.contents.size() < size) {
            size = folder.contents.size();
        }
        for (int i = 0; i < size; ++i) {
            mIconRects[i] = createIconRect(folder.contents.get(i), i);
        }
    }

    private RectNode createIconRect(ItemInfo item, int index) {
        // only application (0) and shortcut (1) items may sit in a folder
        if (item.itemType != 0 && item.itemType != 1) {
            throw new RuntimeException("Icon in folder should be ITEM_TYPE_APPLICATION or ITEM_TYPE_SHORTCUT");
        }
        RectNode rect = RectNode.createSimpleTextureRect(getName() + "_foreIcon",
                                mLayoutProp.icon_size_with_shadow, mLayoutProp.icon_size_with_shadow, 0.0f, false);
        RenderState rs = rect.getRenderState();
        rs.setIsClear(false);
        rs.setIsEnableBlend(false);
        rs.setIsPolygonOffset(true);
        rs.setPolygonOffsetFactorUnits(-1, -2);
        rs.setIsUseVBO(true);
        // The viewport needs the render target, which create() builds before the rects; without
        // the target the rect gets no viewport.
        if (mIconsRenderTarget != null) {
            int rowWidth = (int) (mIconsRenderTarget.getWidth() / (float) FOLDER_ICON_COL);
            int rowHeight = (int) (mIconsRenderTarget.getHeight() / (float) FOLDER_ICON_ROW);
            // Placement is row-major in quarters. For a 100-pixel target each quarter is 50 × 50,
            // so index 1 lands at (50, 0), index 2 at (0, 50) and index 3 at (50, 50).
            int x = (index % FOLDER_ICON_COL) * rowWidth;
            int y = (index / FOLDER_ICON_COL) * rowHeight;
            rect.setViewPort(x, y, rowWidth, rowHeight);
        }

        rect.setRenderQueue(4);
        rect.setRenderTarget(mIconsRenderTarget);
        LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
        rect.setLayer(cellLayer.CELL_FOREGROUND_LAYER + 10);
        loadIconTexture(rect, item);
        return rect;
    }

    public void loadIconTexture(RectNode rect, ItemInfo itemInfo) {
        if (itemInfo.itemType != 0 && itemInfo.itemType != 1) {
            throw new RuntimeException("Icon in folder should be ITEM_TYPE_APPLICATION or ITEM_TYPE_SHORTCUT");
        }
        TextureManager textureManager = World.getInstance().getTextureManager();
        String iconName = itemInfo.generateIconTextureName();
        // Icon textures are shared by name: a texture is loaded only when the manager has none,
        // and the rect is pointed at the name either way.
        Texture texture = textureManager.getTexture(iconName);
        if (texture == null) {
            Utils.loadIconToTexture(itemInfo, iconName, false);
        }
        rect.setImageName(iconName);
    }

    public void createIconCamera() {
        // The camera is looked up by a fixed name, so the first folder cell creates it and later
        // ones reuse that instance from the camera manager.
        if (mFolderIconCamera == null) {
            Camera camera = World.getInstance().getCameraManager().getCamera(FOLDER_ICON_CAMERA_NAME);
            if (camera == null) {
                camera = new Camera((int) mLayoutProp.icon_size_with_shadow, (int) mLayoutProp.icon_size_with_shadow);
                float z = 20.0f;
                // radians to degrees
                float angle = 57.295776f * FastMath.atan2(mLayoutProp.icon_size_with_shadow / 2,  z);

                // A near plane of 1 and a far plane of 50 enclose the z = 0 plane the camera looks
                // at, which is 20 units away.
                camera.setFrustumPerspective(angle * 2, (float)camera.getWidth() / camera.getHeight(), 1, 50);
                camera.setLocation(new Vector3f(0, 0, z));
                camera.lookAt(new Vector3f(0, 0, 0), Vector3f.UNIT_Y);
                World.getInstance().getCameraManager().setCamera(FOLDER_ICON_CAMERA_NAME, camera);
            }

            mFolderIconCamera = camera;
        }
    }

    @Override
    protected void drawSpecialsForCell(boolean isGenBackgroundForAll) {
        // Whether or not isGenBackgroundForAll is set, icons are drawn into the target only when
        // marked, and the mark then drops so later frames reuse the rendered texture.
        if (isGenBackgroundForAll) {
            if (mIsIconsNeedDisplay) {
                for (RectNode iconRect : mIconRects) {
                    if (null != iconRect) {
                        iconRect.draw(mFolderIconCamera);
                    }
                }
                mIconsRenderTarget.setGenMipmap(false);
                mIsIconsNeedDisplay = false;
            }
        } else {
            if (mIsIconsNeedDisplay) {
                for (RectNode iconRect : mIconRects) {
                    if (null != iconRect) {
                        iconRect.draw(mFolderIconCamera);
                    }
                }
                mIconsRenderTarget.setGenMipmap(false);
                mIsIconsNeedDisplay = false;
            }
        }
    }

    /**
     * Only redraws the existing icon rects on the next drawSpecialsForCell; it does not rebuild
     * them from the folder contents.
     */
    public void needUpdateIconsDisplay() {
        mIsIconsNeedDisplay = true;
        setNeedDisplay();
    }

    @Override
    public void create() {
        // Order matters: the camera and render target must exist before the icon rects, whose
        // viewport and target come from them, and the mark is set before Cell.create() runs.
        if (!mIsCellContentInited) {
            createIconCamera();
            createForegroundRenderTarget();
            createFolderIconRects();
            needUpdateIconsDisplay();
            super.create();
        }
    }

    @Override
    protected void createForegroundRect() {
        mForegroundRect = RectNode.createSimpleTextureRect(getName() +
                "_fore", mLayoutProp.icon_size_with_shadow,mLayoutProp.icon_size_with_shadow, 0.0f, true);
        TextureBlendModularColorMaterial material = (TextureBlendModularColorMaterial) MaterialDef
                .createMaterial("TextureBlendModularColorMaterial");
        material.setBlendColor(Constants.sIconBlendColor,
                Constants.sIconBlendColor, Constants.sIconBlendColor, 1.0f);
        mForegroundRect.setMaterial(material);
        mForegroundRect.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        setForegroundProperty(true);
        LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
        mForegroundRect.setLayer(cellLayer.CELL_FOREGROUND_LAYER);
    }

    public void onOpen() {
        FolderPageView folder = new FolderPageView("folder_" + mItemInfo.id + "_pageview",
                (FolderInfo) mItemInfo);
        MainView.getInstance().onOpenFolder(folder);
    }
}
