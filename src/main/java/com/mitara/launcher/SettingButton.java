/*
 * Draws a settings button as a scene node with two looks: a single rect textured with a composed
 * "up" bitmap, or a stack of four rects (background, gear, pressed overlay, inner shadow), each on
 * its own layer. createButtonComposeImage registers the composed up and down textures, and
 * create() builds both looks; create() must run before any touch, tap or press call, since those
 * dereference the rect fields unguarded. Touches and press changes swap the two looks through
 * changeSettingBtnParent, and a tap builds one shared animation in settingButtonClickAnimation.
 * While that field is non-null, touches are swallowed and further taps are ignored.
 */
package com.mitara.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.mitara.launcher.animations.q;
import com.mitara.launcher.data.b_2;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.ai;
import com.mitara.smengine.bu;
import com.mitara.smengine.c.h;
import com.mitara.smengine.cm;
import com.mitara.smengine.cp;
import com.mitara.smengine.cr;
import com.mitara.smengine.ct;
import com.mitara.smengine.f;
import com.mitara.smengine.x;

import java.util.ArrayList;

public class SettingButton extends SceneNode{
    static final dm log = dm.a(SettingButton.class);
    private static final String mButtonUpImageName = "***settingbuttonup***";
    private static final String mButtonDownImageName = "***settingbuttondown***";

    /**
     * Chooses which sequence handleTap runs: true runs the SETTING_BUTTON_UP sequence and false
     * runs SETTING_BUTTON_DOWN.
     */
    public boolean buttonAlreadyDown = false;
    /**
     * Duration passed with the click animation to the launcher and to the page-title update.
     */
    private float animationTime = 0.6f;
    /**
     * Non-null from the moment handleTap builds it; animationIsRunning and the tap guard test only
     * this field.
     */
    f settingButtonClickAnimation;
    private RectNode mSettingBtnBG;
    RectNode mSettingBtnPressedBG;
    private RectNode mSettingBtnGear;
    private RectNode mSettingBtnInnerShadow;
    /**
     * Tracks whether the four-part stack is attached (true) or the single composed rect is
     * (false), so repeated calls with the same state do nothing.
     */
    private boolean mPreStatus = false;
    RectNode mDisplayRect;
    boolean mIsClicked = false;

    public SettingButton(String nodeName) {
        super(nodeName);
        initListener();
    }

    private void initListener() {
        setOnClickListener(new hb(this));
    }

    private void createDisplayRect( ) {
        // The button size from b_2.h(b_2.aB).setting_button is used for both width and height, so
        // the rect is square.
        mDisplayRect = RectNode.createSimpleTextureRect("settingButtonRect", b_2.h(b_2.aB).setting_button, b_2.h(b_2.aB).setting_button, 0.0f,true);
        mDisplayRect.setImageName(mButtonUpImageName);
        addChild(mDisplayRect);
        mDisplayRect.updateGeometricState();
        mDisplayRect.setRenderQueue(1);
        mDisplayRect.getRenderState().h(true);
        mDisplayRect.getRenderState().j(true);
        mDisplayRect.getRenderState().b(2);
        mDisplayRect.getRenderState().c(true);
        mDisplayRect.getRenderState().a(-1.0f, -2.0f);
        // The layer comes from the dock's lay status, the same lookup that create and updateLayer
        // use, so the composed rect shares layer b with the background part.
        int secondLayer = dv.c().n().getLayStatus();
        ds layer = dq.c().c(secondLayer);
        mDisplayRect.setLayer(layer.b);
    }

    private void createButtonComposeImage() {
        // Each call loads fresh source bitmaps, which are recycled at the end; only the two
        // composed bitmaps stay, wrapped as textures.
        Bitmap bg = x.a(gz.a("setting_button/editBtn_bg.png"));
        int width = bg.getWidth();
        int height = bg.getHeight();
        Bitmap gear = x.a(gz.a("setting_button/editBtn_gear.png"));
        Bitmap inShadow = x.a(gz.a("setting_button/editBtn_inShadow.png"));
        Bitmap bmpClicked = Bitmap.createBitmap(width, height, bg.getConfig());
        Canvas canvasClicked = new Canvas(bmpClicked);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvasClicked.drawBitmap(bg, 0, 0, paint);
        canvasClicked.save();
        // Canvas rotation turns about the point (width/2, width/2): for a 96-pixel-wide image the
        // gear is drawn at (-48,-48), so its center sits on the pivot and it turns 60 degrees in
        // place.
        canvasClicked.translate(width/2 , width/2);
        canvasClicked.rotate(60.0f);

        // Integer division runs before the float conversion, so an odd width such as 97 gives -48,
        // not -48.5.
        float left = -width/2;
        float top = -width/2;
        paint.setFilterBitmap(true);
        canvasClicked.drawBitmap(gear, left, top, paint);
        // restore drops the translate and rotate so the inner shadow is drawn unrotated at the
        // origin.
        canvasClicked.restore();
        paint.setFilterBitmap(false);
        canvasClicked.drawBitmap(inShadow, 0, 0, paint);
        cm textureClicked = new cm(bmpClicked);
        cp texClicked = ct.n().a();
        // The down texture is registered under mButtonDownImageName; calling this method again, as
        // applyTheme does, registers a new texture under the same name.
        texClicked.b(mButtonDownImageName);
        texClicked.a(mButtonDownImageName, textureClicked);
        textureClicked.c(true);

        Bitmap bmpNormal = Bitmap.createBitmap(width, height, bg.getConfig());
        Canvas canvasNormal = new Canvas(bmpNormal);
        Paint paintNormal = new Paint();
        canvasNormal.drawBitmap(bg, 0, 0, paintNormal);

        // The normal image keeps the gear unrotated and has no inner shadow, unlike the clicked
        // one.
        canvasNormal.drawBitmap(gear, 0, 0, paintNormal);
        cm textureNormal = new cm(bmpNormal);
        cp texNormal = ct.n().a();
        texNormal.b(mButtonUpImageName);
        texNormal.a(mButtonUpImageName, textureNormal);
        textureNormal.c(true);

        // release the source bitmaps
        bg.recycle();
        gear.recycle();
        inShadow.recycle();
    }

    /**
     * down=true detaches the composed rect and attaches the four parts; down=false reverses that,
     * and the geometric state is refreshed after either swap.
     */
    final void changeSettingBtnParent(boolean down) {
        if (mPreStatus != down) {
            mPreStatus = down;
            if (down) {
                // click
                addChild(mSettingBtnBG);
                addChild(mSettingBtnGear);
                addChild(mSettingBtnPressedBG);
                addChild(mSettingBtnInnerShadow);
                mDisplayRect.removeFromParent();
            } else {
                // normal
                mSettingBtnBG.removeFromParent();
                mSettingBtnGear.removeFromParent();
                mSettingBtnPressedBG.removeFromParent();
                mSettingBtnInnerShadow.removeFromParent();
                addChild(mDisplayRect);
            }
            updateGeometricState();
        }
    }

    public void create() {
        createButtonComposeImage();
        createDisplayRect();

        // One texture object receives each part's image name through b() before that name is set
        // on its rect.
        cp texture = ct.n().a();
        int settingButtonSize = (int) b_2.h(b_2.aB).setting_button;

        mSettingBtnBG = RectNode.createSimpleTextureRect(gz.a("setting_button/editBtn_bg.png"), settingButtonSize, settingButtonSize, 0.0f, true);
        mSettingBtnBG.setRenderQueue(1);
        mSettingBtnBG.getRenderState().j(true);
        mSettingBtnBG.getRenderState().b(2);
        mSettingBtnBG.getRenderState().h(true);
        mSettingBtnBG.getRenderState().a(-1.0f, -2.0f);
        texture.b(gz.a("setting_button/editBtn_bg.png"));
        mSettingBtnBG.setImageName(gz.a("setting_button/editBtn_bg.png"));
        int status = dv.c().n().getLayStatus();
        ds layer = dq.c().c(status);
        mSettingBtnBG.setLayer(layer.b);

        mSettingBtnPressedBG = RectNode.createSimpleTextureRect(gz.a("setting_button/editBtn_pressed_bg.png"), settingButtonSize, settingButtonSize, 0.0f, true);
        mSettingBtnPressedBG.setRenderQueue(1);
        mSettingBtnPressedBG.getRenderState().j(true);
        mSettingBtnPressedBG.getRenderState().b(2);
        mSettingBtnPressedBG.getRenderState().h(true);
        mSettingBtnPressedBG.getRenderState().a(-1.0f, -2.0f);
        texture.b(gz.a("setting_button/editBtn_pressed_bg.png"));
        mSettingBtnPressedBG.setImageName(gz.a("setting_button/editBtn_pressed_bg.png"));
        // The pressed overlay and the inner shadow use TextureModularColorMaterial, so their
        // setColor calls and color tweens change what is drawn.
        mSettingBtnPressedBG.setMaterial(h.a("TextureModularColorMaterial"));
        mSettingBtnPressedBG.setLayer(layer.c);

        mSettingBtnGear = RectNode.createSimpleTextureRect(gz.a("setting_button/editBtn_gear.png"), settingButtonSize, settingButtonSize, 0.0f, true);
        mSettingBtnGear.setRenderQueue(1);
        mSettingBtnGear.getRenderState().j(true);
        mSettingBtnGear.getRenderState().h(true);
        mSettingBtnGear.getRenderState().a(-1.0f, -2.0f);
        mSettingBtnGear.getRenderState().b(2);
        texture.b(gz.a("setting_button/editBtn_gear.png"));
        mSettingBtnGear.setImageName(gz.a("setting_button/editBtn_gear.png"));
        mSettingBtnGear.setLayer(layer.d);

        mSettingBtnInnerShadow = RectNode.createSimpleTextureRect(gz.a("setting_button/editBtn_inShadow.png"), settingButtonSize, settingButtonSize, 0.0f, true);
        mSettingBtnInnerShadow.setRenderQueue(1);
        mSettingBtnInnerShadow.getRenderState().j(true);
        mSettingBtnInnerShadow.getRenderState().b(2);
        mSettingBtnInnerShadow.getRenderState().h(true);
        mSettingBtnInnerShadow.getRenderState().a(-1.0f, -2.0f);
        texture.b(gz.a("setting_button/editBtn_inShadow.png"));
        mSettingBtnInnerShadow.setImageName(gz.a("setting_button/editBtn_inShadow.png"));
        mSettingBtnInnerShadow.setMaterial(h.a("TextureModularColorMaterial"));
        // The inner shadow starts at color 0,0,0,0; the down sequence tweens it from this value to
        // 1,1,1,1.
        mSettingBtnInnerShadow.setColor(0.0f, 0.0f, 0.0f, 0.0f);
        mSettingBtnInnerShadow.setLayer(layer.e);
        // Bounds are centered on the node: a size of 100 gives -50..50 on each axis, and an odd
        // size such as 75 gives -37..37 after integer division.
        setLocalBoundingVolume(-settingButtonSize/2, -settingButtonSize/2, settingButtonSize/2, settingButtonSize/2);
        updateGeometricState();
    }

    public void handleTap(boolean isLongPress) {
    	if (dm.b)
            log.c("DEBUG","SettingButton, handleTap");
        // No animation is started when b_2.aj equals b_2.aB; the log calls this single-page mode.
        if (b_2.aj == b_2.aB) {
            if (dm.b)
                log.d("DEBUG","handleTap error by current mode is SINGLE_PAGE_MODE");
        } else if (settingButtonClickAnimation != null) {
            if (dm.b)
                log.d("DEBUG","handle animation now !");
        } else {
            dv launcher = dv.c();
            PageView pageView = launcher.m();
            DockView dockView = launcher.n();
            // A single animation object is shared by the button tweens, the dock, the launcher and
            // the page title, so they all run on one timeline.
            settingButtonClickAnimation = new f();
            if (buttonAlreadyDown) {
                hl.b().a(32768, true);
                if (dm.b)
                    log.c("DEBUG","buttonAlreadyDown true !");
                launcher.J();
                launcher.I();
                // The dock's bubble-hide animation is started only when sortBubbles exists.
                if (launcher.n().sortBubbles != null) {
                    dockView.handleAnimation(q.HIDE_BUBBLE_FOR_SORT, 0.18f, null);
                }
                ArrayList anims = new ArrayList();
                anims.add(settingButtonClickAnimation);
                this.handleAnimation(hh.SETTING_BUTTON_UP, anims);
                launcher.a(settingButtonClickAnimation,animationTime);
                // The four-part stack is attached before the dock and title animations are queued,
                // so the gear and shadow tweens act on attached nodes.
                changeSettingBtnParent(true);
                dockView.handleAnimation(q.HIDE_SORT_BUTTON, 0.3f, anims);
                pageView.upgradePageTitle(com.mitara.launcher.animations.aj.TITLE_SHOW_NAME,
                        settingButtonClickAnimation, animationTime);
                // The completion callback differs by branch: hc here and hd in the other branch.
                settingButtonClickAnimation.a(new hc(this));
                launcher.l();
            } else {
                hl.b().a(32768, true);
                if (dm.b)
                    log.c("DEBUG","buttonAlreadyDown false !");

                launcher.J();
                launcher.I();
                launcher.a(settingButtonClickAnimation,animationTime, 0);

                ArrayList anims = new ArrayList();
                anims.add(settingButtonClickAnimation);
                changeSettingBtnParent(true);
                this.handleAnimation(hh.SETTING_BUTTON_DOWN, anims);
                dockView.setSortButtonVisibleStatus(true);
                dockView.handleAnimation(q.SHOW_SORT_BUTTON, 0.3f, anims);
                pageView.upgradePageTitle(com.mitara.launcher.animations.aj.TITLE_SHOW_EYE_AND_LOCK, settingButtonClickAnimation, animationTime);
                settingButtonClickAnimation.a(new hd(this));
                launcher.k();
            }
            ai settingButtonStatus = new ai();
            // Records buttonAlreadyDown as it stands at tap time, 1 for true and 0 for false,
            // under the key "settingButtonStatus".
            settingButtonStatus.a(Integer.valueOf(buttonAlreadyDown ? 1 : 0));
            com.mitara.smengine.aj.a().a("settingButtonStatus", settingButtonStatus);

            // j() is called after every tween has been added; on a long press g() is also called
            // on the same animation.
            settingButtonClickAnimation.j();
            if (isLongPress) {
                settingButtonClickAnimation.g();
            }
        }
    }

    @Override
    public boolean onTouchEvent(cr mae) {
        // Any event arriving while the click animation exists is consumed with no visual change.
        if (animationIsRunning()) {
            return true;
        }
        // engine event codes
        switch (mae.g()) {
        // Codes 3 and 12 from g() restore the normal look; code 6 runs a non-long-press tap; any
        // other code falls through to the e() action.
        case 3:
        case 12:
            changeSettingBtnParent(false);
            break;
        case 6:
            handleTap(false);
            break;
        default:
            switch (mae.e()) {
            // Actions 0 and 1 show the pressed stack at full overlay color; action 2 goes back to
            // the composed rect.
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
            default:
                break;
            }
            break;
        }
        // Every event is reported as handled, including ones that match no case.
        return true;
    }

    public void handleAnimation(hh type, ArrayList anims) {
        switch (type) {
        // Only the first element of anims is used; handleTap always passes a one-element list
        // holding settingButtonClickAnimation, so clickAnimation and that field are the same
        // object.
        case SETTING_BUTTON_DOWN: {
            f clickAnimation = null;
            try {
                clickAnimation = (f)anims.get(0);
            } catch (Exception e){
            }
            if (dm.b)
                log.c("DEBUG", "SETTING_BUTTON_DOWN begin");

            bu tweenGear = new bu(mSettingBtnGear);
            tweenGear.b(0.3f);
            tweenGear.a(14);
            // The end value -1.0471976 equals -π/3, the same magnitude as the 60-degree turn drawn
            // into the composed down bitmap.
            tweenGear.a(2, new Float(0.0f).floatValue(),new Float(-1.0471976f).floatValue());
            clickAnimation.a(0.0f, tweenGear);

            bu tweenInnerShadow = new bu(mSettingBtnInnerShadow);
            tweenInnerShadow.b(0.3f);
            tweenInnerShadow.a(14);
            // The eight values run from the shadow's starting color 0,0,0,0 to 1,1,1,1.
            tweenInnerShadow.a(3, 0.0f,0.0f,0.0f,0.0f,1.0f,1.0f,1.0f,1.0f);
            settingButtonClickAnimation.a(0.0f, tweenInnerShadow);

            mSettingBtnPressedBG.setVisibility(true);
            mSettingBtnPressedBG.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            bu tweenPressedBG = new bu(mSettingBtnPressedBG);
            tweenPressedBG.a(new he(this));
            // 2.0f * 0.3f / 3.0f is 0.2, two thirds of the 0.3 duration used by the gear and
            // shadow tweens, so the overlay finishes first.
            tweenPressedBG.b(2.0f * 0.3f / 3.0f);
            tweenPressedBG.a(14);
            tweenPressedBG.a(3, 1.0f,1.0f,1.0f,1.0f,0.0f,0.0f,0.0f,0.0f);
            settingButtonClickAnimation.a(0.0f, tweenPressedBG);
        }
            break;
        case SETTING_BUTTON_UP: {
            if (dm.b)
                log.c("DEBUG", "SETTING_BUTTON_UP begin");
            f clickAnimation = null;
            try {
                clickAnimation = (f)anims.get(0);
            } catch(Exception e) {
            }
            bu tweenGear = new bu(mSettingBtnGear);
            tweenGear.b(0.3f);
            tweenGear.a(14);
            // Mirrors the down sequence: the gear goes from -π/3 back to 0 and the shadow from
            // 1,1,1,1 to 0,0,0,0.
            tweenGear.a(2, new Float(-1.0471976f).floatValue(),new Float(0.0f).floatValue());
            clickAnimation.a(0.0f, tweenGear);

            bu tweenInnerShadow = new bu(mSettingBtnInnerShadow);
            tweenInnerShadow.b(0.3f);
            tweenInnerShadow.a(14);
            tweenInnerShadow.a(3, 1.0f,1.0f,1.0f,1.0f,0.0f,0.0f,0.0f,0.0f);
            settingButtonClickAnimation.a(0.0f, tweenInnerShadow);

            // The pressed overlay is faded with callback hf only when it is visible at that
            // moment.
            if (mSettingBtnPressedBG.isVisible()) {
                mSettingBtnPressedBG.setColor(1.0f, 1.0f, 1.0f, 1.0f);

                bu tweenPressedBG = new bu(mSettingBtnPressedBG);
                tweenPressedBG.a(new hf(this));
                tweenPressedBG.b(2.0f * 0.3f / 3.0f);
                tweenPressedBG.a(14);
                tweenPressedBG.a(3, 1.0f,1.0f,1.0f,1.0f,0.0f,0.0f,0.0f,0.0f);
                settingButtonClickAnimation.a(0.0f, tweenPressedBG);
            }
        }
            break;
        default:
            break;
        }
    }

    public void applyTheme() {
        // Rebuilds both composed textures under the same image names, then calls setNeedDisplay on
        // this node.
        createButtonComposeImage();
        setNeedDisplay();
    }

    public boolean animationIsRunning() {
        return settingButtonClickAnimation != null;
    }

    @Override
    public void setPressed(boolean pressed) {
        // isPressed() still reports the old state here, because super.setPressed runs last; the
        // press-down branch therefore runs only on a false-to-true change.
        if (!isPressed() && pressed) {
            mIsClicked = false;
            changeSettingBtnParent(true);
            mSettingBtnPressedBG.setVisibility(true);
            mSettingBtnPressedBG.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        } else if (isPressed() && !pressed && !mIsClicked) {
            changeSettingBtnParent(false);
        }
        super.setPressed(pressed);
    }

    @Override
    public void updateLayer() {
        super.updateLayer();
        int status = dv.c().n().getLayStatus();
        ds layer = dq.c().c(status);
        // Null checks let this run before create() has built the rects, in which case only the
        // super call takes effect.
        if (mDisplayRect != null) {
            mDisplayRect.setLayer(layer.b);
        }
        if (mSettingBtnBG != null) {
            mSettingBtnBG.setLayer(layer.b);
        }
        if (mSettingBtnPressedBG != null) {
            mSettingBtnPressedBG.setLayer(layer.c);
        }
        if (mSettingBtnGear != null) {
            mSettingBtnGear.setLayer(layer.d);
        }
        if (mSettingBtnInnerShadow != null) {
            mSettingBtnInnerShadow.setLayer(layer.e);
        }
    }
}
