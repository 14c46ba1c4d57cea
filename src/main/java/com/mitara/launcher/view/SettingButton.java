/*
 * Draws and animates the dock's setting button, which toggles between an up state and a down
 * state. It is shown two ways. At rest, one rect shows a texture composed in code from three
 * bitmaps. During a press or an animation, four separate layers (background, gear, pressed
 * background, inner shadow) are attached instead so each can be tweened on its own. create() must
 * run before any touch, tap or layer swap, because those paths use the layer nodes without null
 * checks. A click or tap runs handleTap. It starts one timeline at a time, locks keys and touch,
 * and on completion flips buttonAlreadyDown, restores the composed rect and unlocks.
 */
package com.mitara.launcher.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.mitara.home.tracker.LauncherAgent;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherTracker;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.animations.DockViewAnimation;
import com.mitara.launcher.animations.PageAnimation;
import com.mitara.launcher.data.Constants;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.Image;
import com.mitara.smengine.Notification;
import com.mitara.smengine.NotificationManager;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.Texture;
import com.mitara.smengine.TextureManager;
import com.mitara.smengine.TouchEvent;
import com.mitara.smengine.World;
import com.mitara.smengine.mymaterial.MaterialDef;

import java.util.ArrayList;

public class SettingButton extends SceneNode{
    private static final LOG log = LOG.getInstance(SettingButton.class);
    /**
     * True once the down animation has completed, false again after the up animation completes;
     * handleTap reads it to pick the branch, so it changes only in the timeline listeners.
     */
    public boolean buttonAlreadyDown = false;
    /**
     * Non-null exactly while a toggle timeline is running; both completion listeners null it, and
     * handleTap and animationIsRunning use it as the busy flag.
     */
    private AnimationTimeLine settingButtonClickAnimation;
    /**
     * Duration in seconds passed to showStatusBarText when the button goes down.
     */
    private float animationTime = 0.6f;

    /**
     * Texture-manager keys for the two composed textures; createButtonComposeImage registers them
     * and mDisplayRect switches between them by name.
     */
    private static final String mButtonDownImageName = "***settingbuttondown***";
    private static final String mButtonUpImageName = "***settingbuttonup***";

    private RectNode mDisplayRect;

    private RectNode mSettingBtnBG;
    private RectNode mSettingBtnGear;
    private RectNode mSettingBtnInnerShadow;
    private RectNode mSettingBtnPressedBG;
    /**
     * Tracks which set is attached: false means the composed mDisplayRect, true means the four
     * layer nodes. It starts false to match createDisplayRect adding mDisplayRect as a child.
     */
    private boolean mPreStatus = false;
    /**
     * Set by a click and cleared at the start of each press, so releasing the press after a click
     * does not tear down the layers the click animation is using.
     */
    private boolean mIsClicked = false;

    public SettingButton(String name) {
        super(name);
        initListener();
    }

    private void initListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(SceneNode v) {
                // Clicks are ignored entirely in single-page mode, matching the same guard in
                // handleTap.
                if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
                    if (LOG.ENABLE_DEBUG)
                        log.info("DEBUG", "SettingButton onClick return by current mode is SINGLE_PAGE_MODE");
                    return;
                }
                if (MainView.getInstance().isEditMode()) {
                    // In edit mode with cells selected, a click only clears the selection and does
                    // not toggle the button.
                    if (MainView.getInstance().getPageView().mMultiSelectNode.mSelectedCellList.size() > 0) {
                        // The loop always takes element 0, so it relies on clearCellSelected
                        // shrinking mSelectedCellList; otherwise it would never end.
                        while (MainView.getInstance().getPageView().mMultiSelectNode.mSelectedCellList.size() > 0) {
                            Cell c = MainView.getInstance().getPageView().mMultiSelectNode.mSelectedCellList.get(0);
                            c.clearCellSelected();
                            if (LOG.ENABLE_DEBUG)
                                log.info("### mMultiSelectNode.mSelectedCellList > 0 remove 1, size = " + MainView.getInstance().getPageView().mMultiSelectNode.mSelectedCellList.size());
                        }
                        return;
                    }
                }
                else {
                    LauncherAgent.event("A260003");
                }
                // Marked before handleTap so setPressed(false) keeps the layered nodes attached
                // for the animation.
                mIsClicked = true;
                handleTap(false);
            }
        });
    }

    /**
     * Builds the single rect that shows a composed texture while the button is idle. The up
     * texture must already be registered, which is why create() composes the images first.
     */
    private void createDisplayRect() {
        // Both sides come from the same setting_button value, so the rect is square.
        float    w        = Constants.mode(Constants.SINGLE_PAGE_MODE).setting_button;
        float    h        = Constants.mode(Constants.SINGLE_PAGE_MODE).setting_button;

        boolean isPosPolygonOffset = true;
        mDisplayRect = RectNode.createSimpleTextureRect("settingButtonRect", w, h, 0.0f, isPosPolygonOffset);
        mDisplayRect.setImageName(mButtonUpImageName);
        addChild(mDisplayRect);
        mDisplayRect.updateGeometricState();

        mDisplayRect.setRenderQueue(1);
        mDisplayRect.getRenderState().setIsPolygonOffset(true);
        mDisplayRect.getRenderState().setIsEnableBlend(true);
        mDisplayRect.getRenderState().setBlendMode(2);
        mDisplayRect.getRenderState().setIsUseVBO(true);
        // Same offset factor and units as the four layer nodes in create(), so both sets draw in
        // the same depth order against the dock.
        mDisplayRect.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        int layerStatus = MainView.getInstance().getDockView().getLayStatus();
        LayerManager.DockLayer dockLayer = LayerManager.getInstance().getDockLayer(layerStatus);
        // Uses the background layer for the current dock layer status; updateLayer repeats this
        // when that status changes.
        mDisplayRect.setLayer(dockLayer.DOCK_SETTING_BTN_BG_LAYER);
    }
    
    /**
     * Composes two square textures of side setting_button (truncated to int, for example 96.7
     * becomes 96). Down is the background, then the gear turned 60 degrees about the centre, then
     * the inner shadow. Up is the background and the unturned gear, with no shadow.
     */
    private void createButtonComposeImage() {
        int w = (int)Constants.mode(Constants.SINGLE_PAGE_MODE).setting_button;
        int h = (int)Constants.mode(Constants.SINGLE_PAGE_MODE).setting_button;

        Bitmap settingBtnBgBitmap = Image.getBitmap(ResourceValue.path("setting_button/editBtn_bg.png"));
        Bitmap settingBtnGearBitmap = Image.getBitmap(ResourceValue.path("setting_button/editBtn_gear.png"));
        Bitmap settingBtnInShadow = Image.getBitmap(ResourceValue.path("setting_button/editBtn_inShadow.png"));

        // Reuses the background bitmap's config so the composed bitmap matches its pixel format.
        Bitmap newBitmap = Bitmap.createBitmap(w, h, settingBtnBgBitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        Paint p = new Paint();
        p.setAntiAlias(true);

        Rect settingRect = new Rect(0, 0, w, h);
        int bgImgW = settingBtnBgBitmap.getWidth();
        int bgImgH = settingBtnBgBitmap.getHeight();
        canvas.drawBitmap(settingBtnBgBitmap, new Rect(0, 0, bgImgW, bgImgH), settingRect, p);
        canvas.save();
        // Moves the origin to the centre so the rotation pivots there. With w = 96 the origin
        // moves to (48, 48) and the gear goes into (-48, -48, 48, 48), filling the square again.
        canvas.translate(w / 2, w / 2);
        canvas.rotate(60);
        int x = -w / 2;
        int y = -w / 2;
        p.setFilterBitmap(true);
        int gearImgW = settingBtnGearBitmap.getWidth();
        int gearImgH = settingBtnGearBitmap.getHeight();
        canvas.drawBitmap(settingBtnGearBitmap, new Rect(0, 0, gearImgW, gearImgH), new Rect(x, y, w / 2, h / 2), p);
        // Restores the unrotated canvas so the shadow is drawn straight over the full square.
        canvas.restore();
        p.setFilterBitmap(false);
        int shadowImgW = settingBtnInShadow.getWidth();
        int shadowImgH = settingBtnInShadow.getHeight();
        canvas.drawBitmap(settingBtnInShadow, new Rect(0, 0, shadowImgW, shadowImgH), settingRect, p);
        
        Texture t = new Texture(newBitmap);
        TextureManager tm = World.getInstance().getTextureManager();
        // Any texture already under this name is deleted before the new one is set, so applyTheme
        // can call this again and replace the old texture.
        tm.deleteTexture(mButtonDownImageName);
        tm.setTexture(mButtonDownImageName, t);
        t.setCanRecycle(true);

        Bitmap newBitmap2 = Bitmap.createBitmap(w, h, settingBtnBgBitmap.getConfig());
        Canvas canvas2 = new Canvas(newBitmap2);
        Paint p2 = new Paint();
        canvas2.drawBitmap(settingBtnBgBitmap, new Rect(0, 0, bgImgW, bgImgH), settingRect, p2);
        canvas2.drawBitmap(settingBtnGearBitmap, new Rect(0, 0, gearImgW, gearImgH), settingRect, p2);
        
        Texture t2 = new Texture(newBitmap2);
        TextureManager tm2 = World.getInstance().getTextureManager();
        tm2.deleteTexture(mButtonUpImageName);
        tm2.setTexture(mButtonUpImageName, t2);
        t2.setCanRecycle(true);
        // The source bitmaps are only needed for drawing and are recycled here; the textures keep
        // the composed bitmaps.
        settingBtnBgBitmap.recycle();
        settingBtnGearBitmap.recycle();
        settingBtnInShadow.recycle();
    }

    /**
     * Swaps between the composed rect and the four layer nodes. The mPreStatus guard makes
     * repeated calls with the same value do nothing, so children are never added twice. All four
     * layer nodes must exist, so create() has to run first.
     */
    private void changeSettingBtnParent(boolean down) {
        if (mPreStatus != down) {
            mPreStatus = down;
            if (down) {
                addChild(mSettingBtnBG);
                addChild(mSettingBtnGear);
                addChild(mSettingBtnPressedBG);
                addChild(mSettingBtnInnerShadow);
                mDisplayRect.removeFromParent();
            } else {
                mSettingBtnBG.removeFromParent();
                mSettingBtnGear.removeFromParent();
                mSettingBtnPressedBG.removeFromParent();
                mSettingBtnInnerShadow.removeFromParent();
                addChild(mDisplayRect);
            }
            // Refreshes transforms and bounds after the child set changes.
            updateGeometricState();
        }
    }
    
    /**
     * Sets up the button: composes the textures, creates the display rect, then builds the four
     * layer nodes. All nodes share the same square size, blend and polygon-offset settings and get
     * their own dock layer.
     */
    public void create() {
        createButtonComposeImage();
        createDisplayRect();

        TextureManager tm = World.getInstance().getTextureManager();
        int w = (int)Constants.mode(Constants.SINGLE_PAGE_MODE).setting_button;
        int h = (int)Constants.mode(Constants.SINGLE_PAGE_MODE).setting_button;
        mSettingBtnBG = RectNode.createSimpleTextureRect(ResourceValue.path("setting_button/editBtn_bg.png"), w, h, 0.0f, true);
        mSettingBtnBG.setRenderQueue(1);
        mSettingBtnBG.getRenderState().setIsEnableBlend(true);
        mSettingBtnBG.getRenderState().setBlendMode(2);
        mSettingBtnBG.getRenderState().setIsPolygonOffset(true);
        mSettingBtnBG.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        // Drops any cached texture under this path before the node is bound to it; the same step
        // is repeated for each of the four layer images.
        tm.deleteTexture(ResourceValue.path("setting_button/editBtn_bg.png"));
        mSettingBtnBG.setImageName(ResourceValue.path("setting_button/editBtn_bg.png"));
        int layerStatus = MainView.getInstance().getDockView().getLayStatus();
        LayerManager.DockLayer dockLayer = LayerManager.getInstance().getDockLayer(layerStatus);
        mSettingBtnBG.setLayer(dockLayer.DOCK_SETTING_BTN_BG_LAYER);

        mSettingBtnPressedBG = RectNode.createSimpleTextureRect(ResourceValue.path("setting_button/editBtn_pressed_bg.png"), w, h, 0.0f, true);
        mSettingBtnPressedBG.setRenderQueue(1);
        mSettingBtnPressedBG.getRenderState().setIsEnableBlend(true);
        mSettingBtnPressedBG.getRenderState().setBlendMode(2);
        mSettingBtnPressedBG.getRenderState().setIsPolygonOffset(true);
        mSettingBtnPressedBG.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        tm.deleteTexture(ResourceValue.path("setting_button/editBtn_pressed_bg.png"));
        mSettingBtnPressedBG.setImageName(ResourceValue.path("setting_button/editBtn_pressed_bg.png"));
        // The pressed background and inner shadow get a material that takes a node colour, because
        // their fades are done by tweening that colour.
        mSettingBtnPressedBG.setMaterial(MaterialDef.createMaterial("TextureModularColorMaterial"));
        mSettingBtnPressedBG.setLayer(dockLayer.DOCK_SETTING_BTN_PRESSED_BG_LAYER);

        mSettingBtnGear = RectNode.createSimpleTextureRect(ResourceValue.path("setting_button/editBtn_gear.png"), w, h, 0.0f, true);
        mSettingBtnGear.setRenderQueue(1);
        mSettingBtnGear.getRenderState().setIsEnableBlend(true);
        mSettingBtnGear.getRenderState().setIsPolygonOffset(true);
        mSettingBtnGear.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        mSettingBtnGear.getRenderState().setBlendMode(2);
        tm.deleteTexture(ResourceValue.path("setting_button/editBtn_gear.png"));
        mSettingBtnGear.setImageName(ResourceValue.path("setting_button/editBtn_gear.png"));
        mSettingBtnGear.setLayer(dockLayer.DOCK_SETTING_BTN_GEAR_LAYER);
        
        mSettingBtnInnerShadow = RectNode.createSimpleTextureRect(ResourceValue.path("setting_button/editBtn_inShadow.png"), w, h, 0.0f, true);
        mSettingBtnInnerShadow.setRenderQueue(1);
        mSettingBtnInnerShadow.getRenderState().setIsEnableBlend(true);
        mSettingBtnInnerShadow.getRenderState().setBlendMode(2);
        mSettingBtnInnerShadow.getRenderState().setIsPolygonOffset(true);
        mSettingBtnInnerShadow.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        tm.deleteTexture(ResourceValue.path("setting_button/editBtn_inShadow.png"));
        mSettingBtnInnerShadow.setImageName(ResourceValue.path("setting_button/editBtn_inShadow.png"));
        mSettingBtnInnerShadow.setMaterial(MaterialDef.createMaterial("TextureModularColorMaterial"));
        // The shadow starts with an all-zero colour; the down animation tweens it to all ones and
        // the up animation back to zero.
        mSettingBtnInnerShadow.setColor(0.0f, 0.0f, 0.0f, 0.0f);
        mSettingBtnInnerShadow.setLayer(dockLayer.DOCK_SETTING_BTN_INNER_SHADOW_LAYER);
        
        // Bounds are centred on the node's origin, for example (-48, -48, 48, 48) for a side of
        // 96, which matches the centred geometry of the rects.
        setLocalBoundingVolume(-w / 2, -h / 2, w / 2, h / 2);

        updateGeometricState();
    }

    /**
     * Toggles the button. Down shows the sort button and the eye-and-lock title; up hides the sort
     * button and restores the title name. Both branches lock hard keys and touch until the
     * timeline completes. Calls made while single-page mode is on, or while a timeline is still
     * running, are ignored. With forImmediatelyFinish the timeline is forced to its end right
     * after it starts.
     */
    public void handleTap(boolean forImmediatelyFinish) {
        if (LOG.ENABLE_DEBUG)
            log.info("DEBUG", "SettingButton, handleTap");
        if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
            if (LOG.ENABLE_DEBUG)
                log.error("DEBUG", "handleTap error by current mode is SINGLE_PAGE_MODE");
            return;
        }
        if (settingButtonClickAnimation != null) {
            if (LOG.ENABLE_DEBUG)
                log.error("DEBUG", "handle animation now !");
            return;
        }
        MainView mainView = MainView.getInstance();
        PageView pageView = mainView.getPageView();
        DockView dockView = mainView.getDockView();
        settingButtonClickAnimation = new AnimationTimeLine();
        // Going up from the down state. The shared timeline is passed in params so the button,
        // dock and title animations all run on one timeline.
        if (buttonAlreadyDown) {
            StatusManager.getInstance().setLauncherStatus(16384, true);
            if (LOG.ENABLE_DEBUG)
                log.info("DEBUG", "buttonAlreadyDown true !");
            mainView.lockHardKey();
            mainView.lockTouchEvent();

            ArrayList<Object> params = new ArrayList<Object>();
            params.add(settingButtonClickAnimation);
            handleAnimation(
                    SETTING_ANIMATION.SETTING_BUTTON_UP,
                    params);

            mainView.hideStatusBarText(settingButtonClickAnimation, 0.45f);

            // Switches to the layer nodes so the gear, shadow and pressed background can be
            // tweened; the listener switches back when done.
            changeSettingBtnParent(true);
            dockView.handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.HIDE_SORT_BUTTON,
                    0.3f, params);
            pageView.upgradePageTitle(PageAnimation.PAGE_ANIMATION.TITLE_SHOW_NAME, settingButtonClickAnimation, 0.6f);
            settingButtonClickAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onComplete() {
                    // Completion of the up branch: resets the state, restores the composed up
                    // image and unlocks input. This is the only place buttonAlreadyDown becomes
                    // false.
                    MainView.getInstance().getDockView().setSortButtonVisibleStatus(false);
                   buttonAlreadyDown = false;
                   settingButtonClickAnimation = null;
                   changeSettingBtnParent(false);
                   mDisplayRect.getRenderState().setBlendMode(2);
                   mDisplayRect.setImageName(mButtonUpImageName);
                   MainView.getInstance().unLockHardKey();
                   MainView.getInstance().unLockTouchEvent();
                   StatusManager.getInstance().setLauncherStatus(
                           16384, false);
                   StatusManager.getInstance().setLauncherStatus(
                           32768, false);
                }
            });
            mainView.showStatusBar();
        } else {
            LauncherTracker.getInstance().onEventClickEditButton();
            StatusManager.getInstance().setLauncherStatus(16384, true);
            if (LOG.ENABLE_DEBUG)
                log.info("DEBUG", "buttonAlreadyDown false !");
            mainView.lockHardKey();
            mainView.lockTouchEvent();

            // Going down: the status bar text is shown over animationTime (0.6 s).
            mainView.showStatusBarText(settingButtonClickAnimation, animationTime, 0);

            ArrayList<Object> params = new ArrayList<Object>();
            params.add(settingButtonClickAnimation);
            changeSettingBtnParent(true);
            handleAnimation(
                    SETTING_ANIMATION.SETTING_BUTTON_DOWN,
                    params);
            dockView.setSortButtonVisibleStatus(true);
            dockView.handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.SHOW_SORT_BUTTON,
                    0.3f, params);
            pageView.upgradePageTitle(PageAnimation.PAGE_ANIMATION.TITLE_SHOW_EYE_AND_LOCK, settingButtonClickAnimation, 0.6f);
            settingButtonClickAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onComplete() {
                    // Completion of the down branch: shows the composed down image, which carries
                    // the 60-degree gear and shadow baked in, so it matches the tweened end state.
                    buttonAlreadyDown = true;
                    settingButtonClickAnimation = null;
                    changeSettingBtnParent(false);
                    mDisplayRect.setImageName(mButtonDownImageName);
                    MainView.getInstance().unLockHardKey();
                    MainView.getInstance().unLockTouchEvent();
                    StatusManager.getInstance().setLauncherStatus(
                            16384,
                            false);
                    StatusManager.getInstance().setLauncherStatus(
                            32768,
                            true);
                    MainView.getInstance().updateStatusBarText(0);
                }
            });
        }

        Notification settingButtonStatus = new Notification();
        // Posted before the listeners run, so the value is the state before this tap: 1 when the
        // tap starts from the down state, 0 otherwise.
        settingButtonStatus.addData(buttonAlreadyDown ? new Integer(1) : new Integer(0));
        NotificationManager.getCurrentNotificationManager().postNotification
        ("settingButtonStatus", settingButtonStatus);

        settingButtonClickAnimation.start();

        if (forImmediatelyFinish) {
            settingButtonClickAnimation.forceFinish();
        }
    }

    @Override
    public boolean onTouchEvent(TouchEvent event) {
        // Touches are consumed but ignored while a toggle timeline runs, so the layer nodes are
        // not swapped under the animation; the method always returns true.
        if (!animationIsRunning()) {
            switch (event.getType()) {
                case 3:
                case 12:
                    // These event types restore the composed rect; type 6 runs the tap toggle
                    // instead.
                    changeSettingBtnParent(false);
                    break;
                case 6:
                   handleTap(false);
                   break;
                default:
                    // For other events the move-in/out state decides: states 0 and 1 show the
                    // layers with the pressed background at full colour, and state 2 restores the
                    // composed rect.
                    switch (event.getTouchMoveInOutState()) {
                    case 0:
                        changeSettingBtnParent(true);
                        mSettingBtnPressedBG.setVisibility(true);
                        mSettingBtnPressedBG.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                        break;
                    case 1:
                        changeSettingBtnParent(true);
                        mSettingBtnPressedBG.setVisibility(true);
                        mSettingBtnPressedBG.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                        break;
                    case 2:
                        changeSettingBtnParent(false);
                        break;
                    }
                break;
            }
        }
        return true;
    }

    public enum SETTING_ANIMATION {
        SETTING_BUTTON_DOWN,
        SETTING_BUTTON_UP
    }

    /**
     * Adds the button's own tweens to the timeline passed as params[0]. If params is empty or
     * holds another type, the cast fails silently and timeLine stays null. Every tween is placed
     * at offset 0, so all of them start together.
     */
    public void handleAnimation(SETTING_ANIMATION animation, ArrayList<Object> params) {
        switch (animation) {
            case SETTING_BUTTON_DOWN: {
                AnimationTimeLine timeLine = null;
                try {
                    timeLine = (AnimationTimeLine) params.get(0);
                }catch (Exception e) {
                }

                if (LOG.ENABLE_DEBUG)
                    log.info("DEBUG", "SETTING_BUTTON_DOWN begin");
                SceneNodeTweenAnimation gear_anim = new SceneNodeTweenAnimation(mSettingBtnGear);
                // The gear and shadow tweens last 0.3 s; the pressed-background fade lasts 2 * 0.3
                // / 3 = 0.2 s.
                float time =0.3f;
                gear_anim.setDuration(time);
                gear_anim.setEasingInOutType(14);
                // The gear tweens from 0 to -1.0471976, which is numerically -π/3, the same size
                // as the 60-degree turn baked into the down texture.
                gear_anim.setFromTo(2,  new Float(0.0f).floatValue(), new Float(-1.0471976f).floatValue());
                timeLine.setAnimation(0,gear_anim);

                SceneNodeTweenAnimation inner_anim = new SceneNodeTweenAnimation(mSettingBtnInnerShadow);
                inner_anim.setDuration(time);
                inner_anim.setEasingInOutType(14);
                inner_anim.setFromTo(3, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f);
                settingButtonClickAnimation.setAnimation(0,inner_anim);

                // The pressed background is forced visible at full colour before its fade starts,
                // so the fade always runs from a known value even without a preceding press.
                mSettingBtnPressedBG.setVisibility(true);
                mSettingBtnPressedBG.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                SceneNodeTweenAnimation un_pressed_anim = new SceneNodeTweenAnimation(mSettingBtnPressedBG);
                un_pressed_anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // Hidden once faded, so a later press starts from a hidden node.
                        mSettingBtnPressedBG.setVisibility(false);
                    }
                });
                un_pressed_anim.setDuration(2.0f * time / 3);
                un_pressed_anim.setEasingInOutType(14);
                un_pressed_anim.setFromTo(3, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);
                settingButtonClickAnimation.setAnimation(0,un_pressed_anim);
            }
            break;

            case SETTING_BUTTON_UP: {
                if (LOG.ENABLE_DEBUG)
                    log.info("DEBUG", "SETTING_BUTTON_UP begin");
                AnimationTimeLine timeLine = null;
                try {
                    timeLine = (AnimationTimeLine) params.get(0);
                } catch (Exception e) {
                }
                float time = 0.3f;
                SceneNodeTweenAnimation gear_anim = new SceneNodeTweenAnimation(mSettingBtnGear);
                gear_anim.setDuration(time);
                gear_anim.setEasingInOutType(14);
                // Mirror of the down branch: the gear goes back to 0 and the shadow colour returns
                // to all zeros.
                gear_anim.setFromTo(2,  new Float(-1.0471976f).floatValue(), new Float(0.0f).floatValue());
                timeLine.setAnimation(0,gear_anim);
                SceneNodeTweenAnimation inner_anim = new SceneNodeTweenAnimation(mSettingBtnInnerShadow);
                inner_anim.setDuration(time);
                inner_anim.setEasingInOutType(14);
                inner_anim.setFromTo(3, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);
                settingButtonClickAnimation.setAnimation(0,inner_anim);

                // The pressed-background fade is added only when it is still visible, for example
                // after a press that happened just before the tap.
                if (mSettingBtnPressedBG.isVisible()) {
                    mSettingBtnPressedBG.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    SceneNodeTweenAnimation un_pressed_anim = new SceneNodeTweenAnimation(mSettingBtnPressedBG);
                    un_pressed_anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onComplete() {
                            super.onComplete();
                            mSettingBtnPressedBG.setVisibility(false);
                        }
                    });
                    un_pressed_anim.setDuration(2.0f * time / 3);
                    un_pressed_anim.setEasingInOutType(14);
                    un_pressed_anim.setFromTo(3, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);
                    settingButtonClickAnimation.setAnimation(0,un_pressed_anim);
                }
            }
            break;
        }
    }

    /**
     * Rebuilds both composed textures under the same names, so mDisplayRect picks up the new theme
     * without changing its image name, then requests a redraw.
     */
    public void applyTheme() {
        createButtonComposeImage();
        setNeedDisplay();
    }

    public boolean animationIsRunning() {
        return settingButtonClickAnimation != null;
    }
    @Override
    public void setPressed(boolean pressed) {
        // On press (false to true): clears the click flag and shows the layers with the pressed
        // background at full colour.
        if (!isPressed() && pressed) {
            mIsClicked = false;
            changeSettingBtnParent(true);
            mSettingBtnPressedBG.setVisibility(true);
            mSettingBtnPressedBG.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        } else if (isPressed() && !pressed) {
            // On release: the composed rect is restored only if no click was registered during
            // this press; after a click, handleTap's listener restores it instead.
            if (!mIsClicked) {
                changeSettingBtnParent(false);
            }
        }
        // The base state is updated last, so the isPressed() checks above see the previous value.
        super.setPressed(pressed);
    }

    @Override
    public void updateLayer() {
        super.updateLayer();
        int layerStatus = MainView.getInstance().getDockView().getLayStatus();
        LayerManager.DockLayer dockLayer = LayerManager.getInstance().getDockLayer(layerStatus);
        if (mDisplayRect != null) {
            mDisplayRect.setLayer(dockLayer.DOCK_SETTING_BTN_BG_LAYER);
        }
        if (mSettingBtnBG != null) {
            mSettingBtnBG.setLayer(dockLayer.DOCK_SETTING_BTN_BG_LAYER);
        }
        if (mSettingBtnPressedBG != null) {
            mSettingBtnPressedBG.setLayer(dockLayer.DOCK_SETTING_BTN_PRESSED_BG_LAYER);
        }
        if (mSettingBtnGear != null) {
            mSettingBtnGear.setLayer(dockLayer.DOCK_SETTING_BTN_GEAR_LAYER);
        }
        if (mSettingBtnInnerShadow != null) {
            mSettingBtnInnerShadow.setLayer(dockLayer.DOCK_SETTING_BTN_INNER_SHADOW_LAYER);
        }
    }
}
