package com.mitara.launcher.view;

import android.content.ContentValues;
import android.graphics.Bitmap;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.Utils;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.Texture;
import com.mitara.smengine.TextureManager;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.mymaterial.TextureBlendModularColorMaterial;
import java.util.ArrayList;

/**
 * One launcher cell built from many optional RectNode layers. Any layer field may be null, so
 * every method checks a field before touching it.
 */
public class Cell extends BaseNode {

    protected int mLayerStatus;
    protected LayoutProperty mLayoutProp;

    private static final LOG log = LOG.getInstance(Cell.class);


    protected RectNode mDisplayRect;

    protected RectNode mBackgroundRect;
    protected RectNode mBackgroundAlphaRect;
    protected RectNode mBackgroundGaussianRect;
    protected RectNode mBackgroundOverlayCover;
    protected RectNode mDisplayOutterShadowRect;

    protected RectNode mForegroundRect;
    protected RectNode mForegroundOverlapRect;

    protected RectNode mFlagMessageRect;
    protected RectNode mFlagNewRect;

    protected FlagDismissAnimation mFlagNewAnim;
    protected FlagDismissAnimation mFlagMessageAnim;

    protected RectNode mLongPressTextRect;
    protected TextView mAppNameRect;
    protected RectNode mCellIntoPageEditModeAnimationCover;
    protected DownloadView mDownloadView;
    protected ActiveIconView mActiveIconView;
    protected ItemInfo mItemInfo;
    protected String mForegroundImageName;

    protected RectNode mMultiSelectedCoverRect;
    protected RectNode mMultiSelectedCoverBackgroundRect;

    private Vector4f mCurrentColor = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);

    // Render queue 3 is the post-effect queue, 1 the normal one.
    public void setPostEffectQueue(boolean needPostEffect, int post_layer_name) {
        if (mDisplayRect != null) {
            if (needPostEffect) {
                mDisplayRect.setRenderQueue(3);
            } else {
                mDisplayRect.setRenderQueue(1);
            }
            mDisplayRect.getRenderState().setPostLayer(post_layer_name);
        }

        if (mBackgroundGaussianRect != null) {
            mBackgroundGaussianRect.getRenderState().setPostLayer(post_layer_name);
        }
        if (mBackgroundAlphaRect != null) {
            mBackgroundAlphaRect.getRenderState().setPostLayer(post_layer_name);
        }

        if (mBackgroundRect != null) {
            if (needPostEffect) {
                mBackgroundRect.setRenderQueue(3);
            } else {
                setBackgroundProperty(true);
            }
            mBackgroundRect.getRenderState().setPostLayer(post_layer_name);
        }

        if (mBackgroundOverlayCover != null) {
            if (needPostEffect) {
                mBackgroundOverlayCover.setRenderQueue(3);
            } else {
                mBackgroundOverlayCover.setRenderQueue(1);
            }
        }

        if (mDisplayOutterShadowRect != null) {
            if (needPostEffect) {
                mDisplayOutterShadowRect.setRenderQueue(3);
            } else {
                mDisplayOutterShadowRect.setRenderQueue(1);
            }
            mDisplayOutterShadowRect.getRenderState().setPostLayer(post_layer_name);
        }

        if (mForegroundRect != null) {
            if (needPostEffect) {
                mForegroundRect.setRenderQueue(3);
            } else {
                setForegroundProperty(false);
            }
            mForegroundRect.getRenderState().setPostLayer(post_layer_name);
        }

        if (mForegroundOverlapRect != null) {
            if (needPostEffect) {
                mForegroundOverlapRect.setRenderQueue(3);
            } else {
                setForegroundOverlapProperty(false);
            }
            mForegroundOverlapRect.getRenderState().setPostLayer(post_layer_name);
        }

        if (mDownloadView != null) {
            if (needPostEffect) {
                mDownloadView.getStaticRect().setRenderQueue(3);
            } else {
                setDownloadStaticRectProperty(false);
            }
            mDownloadView.getStaticRect().getRenderState().setPostLayer(post_layer_name);
        }

        if (mFlagMessageRect != null) {
            if (needPostEffect) {
                mFlagMessageRect.setRenderQueue(3);
            } else {
                setFlagMessageProperty();
            }
            mFlagMessageRect.getRenderState().setPostLayer(post_layer_name);
        }

        if (mFlagNewRect != null) {
            if (needPostEffect) {
                mFlagNewRect.setRenderQueue(3);
            } else {
                setFlagNewProperty();
            }
            mFlagNewRect.getRenderState().setPostLayer(post_layer_name);
        }

        if (mAppNameRect != null) {
            if (needPostEffect) {
                mAppNameRect.setRenderQueue(3);
            } else {
                mAppNameRect.setRenderQueue(1);
            }
            mAppNameRect.getRenderState().setPostLayer(post_layer_name);
        }

        if (mLongPressTextRect != null) {
            if (needPostEffect) {
                mLongPressTextRect.setRenderQueue(3);
            } else {
                mLongPressTextRect.setRenderQueue(1);
            }
            mLongPressTextRect.getRenderState().setPostLayer(post_layer_name);
        }

        if (mActiveIconView != null && mCellIntoPageEditModeAnimationCover != null) {
            if (needPostEffect) {
                mCellIntoPageEditModeAnimationCover.setRenderQueue(3);
            } else {
                mCellIntoPageEditModeAnimationCover.setRenderQueue(1);
            }
        }
        if (mActiveIconView != null) {
            if (needPostEffect) {
                mActiveIconView.setRenderQueue(3);
            } else {
                mActiveIconView.setRenderQueue(1);
            }
            mActiveIconView.setPostLayer(post_layer_name);
        }
        if (mMultiSelectedCoverRect != null && mMultiSelectedCoverRect != null) {
            if (needPostEffect) {
                mMultiSelectedCoverRect.setRenderQueue(3);
            } else {
                mMultiSelectedCoverRect.setRenderQueue(1);
            }
        }

        if (mMultiSelectedCoverBackgroundRect != null && mMultiSelectedCoverBackgroundRect != null) {
            if (needPostEffect) {
                mMultiSelectedCoverBackgroundRect.setRenderQueue(3);
            } else {
                mMultiSelectedCoverBackgroundRect.setRenderQueue(1);
            }
        }

        // Runs after every layer has switched, so one redisplay and transform update covers the
        // whole cell.
        setNeedDisplay();
        updateGeometricState();
    }

    /**
     * Changes only the post layer and leaves every render queue as it is. The overlay cover,
     * edit-mode cover, active icon and multi-select covers are not touched here.
     */
    public void setPostLayer(int post_layer_name) {
        if (mDisplayRect != null) {
            mDisplayRect.getRenderState().setPostLayer(post_layer_name);
        }
        if (mBackgroundGaussianRect != null) {
            mBackgroundGaussianRect.getRenderState().setPostLayer(post_layer_name);
        }
        if (mBackgroundAlphaRect != null) {
            mBackgroundAlphaRect.getRenderState().setPostLayer(post_layer_name);
        }
        if (mBackgroundRect != null) {
            mBackgroundRect.getRenderState().setPostLayer(post_layer_name);
        }

        if (mDisplayOutterShadowRect != null) {
            mDisplayOutterShadowRect.getRenderState().setPostLayer(post_layer_name);
        }
        if (mForegroundRect != null) {
            mForegroundRect.getRenderState().setPostLayer(post_layer_name);
        }
        if (mForegroundOverlapRect != null) {
            mForegroundOverlapRect.getRenderState().setPostLayer(post_layer_name);
        }
        if (mDownloadView != null) {
            mDownloadView.getStaticRect().getRenderState().setPostLayer(post_layer_name);
        }
        if (mFlagMessageRect != null) {
            mFlagMessageRect.getRenderState().setPostLayer(post_layer_name);
        }
        if (mFlagNewRect != null) {
            mFlagNewRect.getRenderState().setPostLayer(post_layer_name);
        }
        if (mAppNameRect != null) {
            mAppNameRect.getRenderState().setPostLayer(post_layer_name);
        }
        if (mLongPressTextRect != null) {
            mLongPressTextRect.getRenderState().setPostLayer(post_layer_name);
        }
    }

    /**
     * The app name is a TextView, so the flag goes on its inner text node's render state.
     */
    public void setAllDisplayRectPost(boolean bPost) {
        if (mDisplayRect != null) {
            mDisplayRect.getRenderState().setIsPostRender(bPost);
        }
        if (mBackgroundRect != null) {
            mBackgroundRect.getRenderState().setIsPostRender(bPost);
        }
        if (mForegroundRect != null) {
            mForegroundRect.getRenderState().setIsPostRender(bPost);
        }
        if (mForegroundOverlapRect != null) {
            mForegroundOverlapRect.getRenderState().setIsPostRender(bPost);
        }
        if (mDownloadView != null) {
            mDownloadView.getStaticRect().getRenderState().setIsPostRender(bPost);
        }
        if (mAppNameRect != null) {
            mAppNameRect.getTextView().getRenderState().setIsPostRender(bPost);
        }
        if (mFlagMessageRect != null) {
            mFlagMessageRect.getRenderState().setIsPostRender(bPost);
        }
        if (mFlagNewRect != null) {
            mFlagNewRect.getRenderState().setIsPostRender(bPost);
        }
    }

    public RectNode getForegroundRect() {
        return mForegroundRect;
    }

    public RectNode getForegroundOverlapRect() {
        return mForegroundOverlapRect;
    }

    /**
     * Null info is accepted. A null packageName is only logged and the item is still kept, so
     * setLockStatus can later pass a null package on.
     */
    public void setItemInfo(ItemInfo info) {
        mItemInfo = info;
        if (mItemInfo != null && mItemInfo.packageName == null) {
            log.error("DEBUG", "Ooops, field packageName is null when 'setItemInfo'");
        }
    }

    /**
     * No-op here.
     */
    public void clearCell() {}

    /**
     * Does nothing without item info. The texture key comes from the item id, e.g. id 42 gives
     * "42_fore". With false, only the texture is reloaded and the existing rects get their
     * properties re-applied.
     */
    public void updateForegroundRect(boolean bCreateForegroundRect) {
        if (mItemInfo != null) {
            mForegroundImageName = mItemInfo.id + "_fore";
            final String imageName = mForegroundImageName;
            Utils.loadIconToTexture(mItemInfo, imageName, true);

            if (bCreateForegroundRect) {
                // Needs mLayoutProp and mLayerStatus set beforehand, since size and layer come
                // from them.
                mForegroundRect = RectNode.createSimpleTextureRect(getName() + "_fore", mLayoutProp.icon_size_with_shadow,
                   mLayoutProp.icon_size_with_shadow, 0.0f, true);

                TextureBlendModularColorMaterial m = (TextureBlendModularColorMaterial) MaterialDef.createMaterial("TextureBlendModularColorMaterial");
                m.setBlendColor(Constants.sIconBlendColor, Constants.sIconBlendColor, Constants.sIconBlendColor, 1.0f);

                mForegroundRect.setMaterial(m);

                mForegroundRect.setColor(1.0f, 1.0f, 1.0f, 1.0f);

                LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
                mForegroundRect.setLayer(cellLayer.CELL_FOREGROUND_LAYER);
            }

            setForegroundProperty(true);
            if (bCreateForegroundRect) {
                // The overlap rect is built only together with a new foreground rect.
                createForegroundOverlapRect();
            }

            if (LOG.ENABLE_DEBUG) {
                log.info("cell id [" + mItemInfo.id + "], name [" + mItemInfo.title + "], isNew [" + mItemInfo.isNewlyInstalled + "]");
            }


            // A newly installed item gets the new flag and its download state on every refresh.
            // createFlagNewRect ignores repeat calls.
            if (mItemInfo.isNewlyInstalled) {
                createFlagNewRect();
                initDownloadState();
            }

            // The dimming overrides the white color above: 0.45 in edit mode, 0.1 on a hidden
            // page. In any other case the current color stays.
            if (Constants.sIsGaussianTheme) {
                if (mForegroundRect != null) {
                    if (MainView.getInstance().isEditMode()) {
                        mForegroundRect.setColor(0.45f, 0.45f, 0.45f, 0.45f);
                    } else if (getParent() instanceof com.mitara.launcher.view.Page
                            && ((com.mitara.launcher.view.Page) this.getParent()).isPageHidden()) {
                        mForegroundRect.setColor(0.1f, 0.1f, 0.1f, 0.1f);
                    }
                }
                if (mForegroundOverlapRect != null) {
                    if (MainView.getInstance().isEditMode()) {
                        mForegroundOverlapRect.setColor(0.45f, 0.45f, 0.45f, 0.45f);
                    } else if (getParent() instanceof com.mitara.launcher.view.Page
                            && ((com.mitara.launcher.view.Page) this.getParent()).isPageHidden()) {
                        mForegroundOverlapRect.setColor(0.1f, 0.1f, 0.1f, 0.1f);
                    }
                }
            }
        }
    }

    // Flag type 0 is the message flag, 1 the new-app flag.
    public RectNode getFlagRect(int type) {
        RectNode result = null;
        switch (type) {
            case 0:
                result = mFlagMessageRect;
                break;

            case 1:
                result = mFlagNewRect;
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * Builds at most one new flag. None is made while a message count is positive, so the message
     * flag takes precedence.
     */
    public void createFlagNewRect() {
        if (mItemInfo == null) {
            log.error("createFlagNewRect failed by mItemInfo is null");
            return;
        }

        if (mFlagNewRect == null && mItemInfo.isNewlyInstalled && mItemInfo.messagesNumber <= 0) {
            // Sized from the layout of the current page mode, not from mLayoutProp.
            final LayoutProperty lp = Constants.mode(Constants.sPageMode);
            final float W = lp.flag_new_width;
            final float H = lp.flag_new_height;
            mFlagNewRect = RectNode.createSimpleTextureRect(getName() + "_flagnew", W, H, 0, true);
            Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
            mFlagNewRect.setMaterial(m);

            // Attached only in single-page mode. In other modes the node is built hidden and has
            // no parent.
            if (Constants.SINGLE_PAGE_MODE == Constants.sPageMode) {
                addChild(mFlagNewRect);
            } else {
                mFlagNewRect.setVisibility(false);
            }

            setFlagNewProperty();

            // The cell origin is its center. For example, offset_x 70, width 20 and cell_width 100
            // give 70 + 10 - 50 = 30. Offset_y 5, height 20 and cell_height 100 give 5 + 5 - 50 =
            // -40.
            mFlagNewRect.setTranslate(lp.flag_new_offset_x + lp.flag_new_width / 2 - lp.cell_width / 2,
                                            lp.flag_new_offset_y + lp.flag_new_height / 4 - lp.cell_height / 2, 0);

            mFlagNewRect.setColor(mCurrentColor.x, mCurrentColor.y, mCurrentColor.z, mCurrentColor.w);

            mFlagNewRect.updateGeometricState();
            mFlagNewAnim = new FlagDismissAnimation(1, "flaganim", this, W, H);

            doLayout();

            // Update the object view.
            World.getInstance().updateGLView();

            // The new flag shares the message flag's rect layer. Its dismiss animation uses its
            // own layer.
            LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
            int LAYER = cellLayer.FLAG_MESSAGE_RECT_LAYER;
            mFlagNewRect.setLayer(LAYER);
            LAYER = cellLayer.FLAG_NEW_ANIMATION;
            mFlagNewAnim.setLayer(LAYER);

            // Enable mipmap for the flag texture
            mFlagNewRect.getMaterial().setIsUseMipmap(0, true);
            mFlagNewRect.getMaterial().setTextureState(0, new Texture.State(5, 1, 1, 1));
        }
    }

    /**
     * Type 0 clears the message flag and writes the zero count to the database. Type 1 clears the
     * new flag. Other values do nothing.
     */
    public void clearFlag(int type) {
        switch (type) {
            case 0:
                clearFlagMessage(true);
                break;

            case 1:
                clearFlagNew();
                break;

            default:
                break;
        }
    }

    /**
     * Only item type 0 persists newlyInstalled = 0. Any other item type returns before
     * clearFlagNewRect, so its flag node stays. With no item info, the node is still removed.
     */
    public void clearFlagNew() {
        if (mItemInfo != null) {
            switch (mItemInfo.itemType) {
                case 0:
                    if (LOG.ENABLE_DEBUG) {
                        log.info("DEBUG", "isNewlyInstalled set false by clearFlagNew, name [" + mItemInfo.title + "], pkg [" + mItemInfo.packageName + "], cmp [" + mItemInfo.componentName + "]");
                    }
                    mItemInfo.isNewlyInstalled = false;

                    ContentValues values = new ContentValues();
                    values.put("_id", mItemInfo.id);
                    values.put("newlyInstalled", 0);

                    ArrayList<ContentValues> dataList = new ArrayList<ContentValues>();
                    dataList.add(values);
                    DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_UPDATE_ITEM, dataList);
                    break;

                default:
                    return;
            }
        }

        clearFlagNewRect();
    }

    /**
     * Safe to call repeatedly. Nulling both fields lets createFlagNewRect build them again.
     */
    public void clearFlagNewRect() {
        if (mFlagNewRect != null) {
            mFlagNewRect.removeFromParent();
        }
        mFlagNewRect = null;

        if (mFlagNewAnim != null) {
            mFlagNewAnim.removeFromParent();
        }
        mFlagNewAnim = null;
    }

    /**
     * With updatedb false, only the nodes are dropped. The in-memory count and the database keep
     * their values, which lets a caller swap in a rect for a new count.
     */
    public void clearFlagMessage(boolean updatedb) {
        if (mItemInfo != null && updatedb) {
            mItemInfo.messagesNumber = 0;

            ContentValues values = new ContentValues();
            values.put("_id", mItemInfo.id);
            values.put("messagesNumber", 0);

            ArrayList<ContentValues> dataList = new ArrayList<ContentValues>();
            dataList.add(values);

            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "clearFlagMessage --> EVENT_UPDATE_ITEM");
            }

            DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_UPDATE_ITEM, dataList);
        }

        if (mFlagMessageRect != null) {
            mFlagMessageRect.removeFromParent();
            mFlagMessageRect.clear(true);
        }
        mFlagMessageRect = null;

        if (mFlagMessageAnim != null) {
            mFlagMessageAnim.removeFromParent();
            mFlagMessageAnim.clear(true);
        }
        mFlagMessageAnim = null;
    }

    private void setFlagNewProperty() {
        if (mFlagNewRect != null) {
            mFlagNewRect.setRenderQueue(1);
            mFlagNewRect.setImageName(ResourceValue.path("newapp.png", true));
            // Negative offset factor and units pull the flag's depth toward the viewer. With depth
            // test on, the coplanar icon then does not hide it.
            mFlagNewRect.getRenderState().setIsPolygonOffset(true);
            mFlagNewRect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
            mFlagNewRect.getRenderState().setIsEnableBlend(true);
            mFlagNewRect.getRenderState().setIsEnableDepthTest(true);
            mFlagNewRect.getRenderState().setBlendMode(2);
            mFlagNewRect.setRenderTarget(null);
            mFlagNewRect.setViewPort(null);
        }
    }

    /**
     * Needs mItemInfo whenever the rect exists. The image name matches the texture key registered
     * in updateFlagMessageNumber, e.g. count 3 gives "flag_message3".
     */
    private void setFlagMessageProperty() {
        if (mFlagMessageRect != null) {
            mFlagMessageRect.setRenderQueue(1);
            mFlagMessageRect.setImageName("flag_message" + mItemInfo.messagesNumber);
            mFlagMessageRect.getRenderState().setIsPolygonOffset(true);
            mFlagMessageRect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
            mFlagMessageRect.getRenderState().setIsEnableBlend(true);
            mFlagMessageRect.getRenderState().setIsEnableDepthTest(true);
            mFlagMessageRect.getRenderState().setBlendMode(2);
            mFlagMessageRect.setRenderTarget(null);
            mFlagMessageRect.setViewPort(null);
        }
    }

    /**
     * A cell without a parent is a programming error and throws. A parent that is not a Page
     * always yields unlocked.
     */
    public void setLockStatus() {
        if (null != mItemInfo) {
            String pkg = mItemInfo.packageName;

            if (getParent() == null) {
                throw new IllegalArgumentException("set cell lock status, but cell don't have parent !");
            }

            boolean lock = false;
            if (getParent() instanceof Page) {
                Page page = (Page) getParent();
                boolean targetPageIsFloatAndLock = false;
                FloatPageNode node = MainView.getInstance().getFloatPageNode();
                if (null != node) {
                    Page floatPage = node.getCurrentFloatPage();
                    // Page state 2 means locked.
                    if (floatPage != null && floatPage == page && node.getPageOriState() == 2) {
                        targetPageIsFloatAndLock = true;
                    }
                }

                // The float page's original state wins over the page's own status. Either one at 2
                // locks the package.
                if (targetPageIsFloatAndLock) {
                    lock = true;
                } else {
                    if (page.getPageStatus() == 2) {
                        lock = true;
                    }
                }
            }
            Launcher.getInstance().setPackageLockStatus(lock, pkg);
            // The lock state is pushed first, then the package is unlocked for the session if a
            // password was verified.
            if (MainView.getInstance().isVerifyPassword()) {
                Launcher.getInstance().sessionUnlockPackage(pkg);
            }
        }
    }

    /**
     * The whole update, including storing the count, is skipped while the message dismiss
     * animation plays.
     */
    public void updateFlagMessageNumber(final int number) {
        if (mFlagMessageAnim == null || !mFlagMessageAnim.isOnPlaying()) {
            if (Constants.SHOW_MESSAGE_FLAG) {
                setShowMessageFlag(true);
            } else {
                setShowMessageFlag(false);
            }
            if (mItemInfo != null) {
                mItemInfo.messagesNumber = number;
            }
            // A count of zero or below clears the flag and persists 0.
            if (number <= 0) {
                clearFlagMessage(true);
            } else {
                // The old rect and animation are dropped before a fresh pair is built for the new
                // count.
                clearFlagMessage(false);
                createFlagMessageRect();
                Texture texture = World.getInstance().getTextureManager().getTexture("flag_message" + number);
                // The badge texture is built once per count and then reused from the texture
                // manager under the same key.
                if (texture == null) {
                    Bitmap bt = Utils.getMessageBitmap(MainView.getInstance().getContext(), number);
                    texture  = new Texture(bt);
                    TextureManager tm = World.getInstance().getTextureManager();
                    texture.setCanRecycle(true);
                    tm.setTexture("flag_message" + number, texture);
                    texture.setIsUseMipmap(true);
                    texture.setTextureState(5, 1, 1, 1);
                    texture.bind();
                }
                setFlagMessageProperty();
                // The rect is scaled to half the texture's pixel size, e.g. a 64x40 texture gives
                // scale 32x20.
                mFlagMessageRect.setScale(texture.getWidth() / 2.0f, texture.getHeight() / 2.0f, 1.0f);
                float x = getFlagMessageRectX();
                float y = getFlagMessageRectY();
                mFlagMessageRect.setTranslate(x, y, 0);
                createFlagMessageAnim(number);
            }
            // Layout and GL refresh run in both branches, so clearing also redraws.
            doLayout();
            // Update the object view.
            World.getInstance().updateGLView();
         }
    }

    private void createFlagMessageAnim(int number) {
        // Counts above 999 share the key 1000, e.g. 1500 looks up 1000. The map must hold an entry
        // for the clamped value, or wh is null and the next line fails.
        number = number > 999 ? 1000 : number;
        int[] wh = Utils.sMsgNumUvMap.get(new Integer(number));
        if (LOG.ENABLE_DEBUG) {
            log.info("@@@@ flag size = " + wh[0] + ", " + wh[1] + "@@@@");
        }
        // The animation gets the badge size from the map and the same position as the message
        // rect.
        mFlagMessageAnim = new FlagDismissAnimation(0, "flaganim", this, wh[0], wh[1]);
        float nameStartX = getFlagMessageRectX();
        float nameStartY = getFlagMessageRectY();
        mFlagMessageAnim.setTranslate(nameStartX, nameStartY, 0);
        mFlagMessageAnim.updateGeometricState();
        LayerManager.CellLayer cellLayer = LayerManager.getInstance().getCellLayer(mLayerStatus);
        int LAYER = cellLayer.FLAG_MESSAGE_ANIMATION_LAYER;
        mFlagMessageAnim.setLayer(LAYER);
    }

}
