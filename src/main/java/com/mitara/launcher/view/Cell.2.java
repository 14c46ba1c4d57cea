package com.mitara.launcher.view;

import com.mitara.home.Launcher;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.theme.ChangeThemeHandler;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.Camera;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.Texture;
import com.mitara.smengine.TextureManager;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.mymaterial.TwoTextureDifferentTexCoordMaterial;

/**
 * A grid cell of the launcher page, placed by row and column from the layout property. During a
 * theme change it builds a rotating cube of three copies of itself and a sliding skew shadow;
 * removeChangeThemeNode tears both down again.
 */
public class Cell extends BaseNode {
    protected LayoutProperty mLayoutProp;

    protected RectNode mBackgroundRect;
    protected RectNode mForegroundOverlapRect;
    protected RectNode mDisplayRect;
    protected int mRowIndex = -1;
    protected int mColIndex = -1;
    protected float mZ;
    protected ItemInfo mItemInfo;
    protected DownloadView mDownloadView;
    protected ActiveIconView mActiveIconView;
    protected String mBackgroundImageName;
    protected String mForegroundImageName;
    protected Cell[] mThemesCell = null;
    protected boolean mIsThemeAnimCell = false;
    protected Camera mCellCamera;
    protected SceneNode mRotateParent;

    protected SceneNode mSkewNode;
    /**
     * Builds a cube turn for this cell: copy 0 shows the current theme, copy 1 the new theme on a
     * side face, copy 2 a back face that is only seen near the end. The whole cube turns 90
     * degrees about Y, towards the side the four finger swipe came from. It must be followed by
     * removeChangeThemeNode, which moves the new theme textures over to the plain names.
     */
    public AnimationTimeLine getCubeCellAnimation(float duration) {
        mThemesCell = new Cell[3];
        float fromRotate;
        Vector3f fromTran;
        float toRotate;
        Vector3f toTran;
        float nRotate;
        Vector3f scaleRotatePivotCurrent;
        float adjustAngle;
        float adjustNext;
        Vector3f scaleRotatePivotNext; // original pos
        boolean needAdjust = true;
        // Layers are drawn above the cell content and differ per cell. With 4 columns and 6 rows
        // the base is 96. Swiping from the left, row 0 col 0 gets 96 + 1 - (0 + 4 * 3) = 85. From
        // the right, row 1 col 2 gets 96 + 1 - (4 + 2 * 3) = 87.
        int startLayer = mLayoutProp.page_cell_col_num * mLayoutProp.page_cell_row_num * 4;
        boolean changeFromLeft = ChangeThemeHandler.RequireChangeFrom.FOUR_FINGER_LEFT
                    == ChangeThemeHandler.getInstance().getRequireChangeFrom();
        if (changeFromLeft) {
            fromRotate = 90.0f;
            // The new face sits half a cell to the side and half a cell back, turned 90 degrees.
            // With the front face at z 0 it forms one side of a cube of edge cell_width.
            fromTran = new Vector3f(mLayoutProp.cell_width / 2, 0, -mLayoutProp.cell_width / 2);
            toRotate = 180.0f;
            toTran = new Vector3f(0, 0, -mLayoutProp.cell_width);
            nRotate = -90.0f;
            adjustAngle = -10.0f; // back to pos
            scaleRotatePivotCurrent = new Vector3f(mLayoutProp.cell_width / 2, 0, 0); // change to icon cocenter
            adjustNext = 1.0f;
            scaleRotatePivotNext = new Vector3f(-mLayoutProp.cell_width / 2, 0, 0); // original pos
            startLayer += 1 -
                    (getRowIndex() * mLayoutProp.page_cell_col_num + (mLayoutProp.page_cell_col_num - getColIndex()) * 3);
            // Integer division. With 4 columns, cells in columns 0 and 1 skip the small tilt of
            // the old face when swiping from the left.
            if (mColIndex < mLayoutProp.page_cell_col_num / 2) {
                needAdjust = false;
            }
        } else {
            nRotate = 90.0f; // next cell prapare
            fromRotate = -90.0f;
            fromTran = new Vector3f(-mLayoutProp.cell_width / 2, 0, -mLayoutProp.cell_width / 2);
            toRotate = -180.0f;
            toTran = new Vector3f(0, 0, -mLayoutProp.cell_width);
            adjustAngle = 10.0f; // back to pos
            scaleRotatePivotCurrent = new Vector3f(-mLayoutProp.cell_width / 2, 0, 0); // change to icon cocenter
            adjustNext = -1.0f;
            scaleRotatePivotNext = new Vector3f(mLayoutProp.cell_width / 2, 0, 0); // original pos
            startLayer += 1 - (getRowIndex() * mLayoutProp.page_cell_col_num + getColIndex() * 3);
            // Swiping from the right, only columns above col_num / 2 skip the tilt. With 4 columns
            // that is column 3 alone.
            if (mColIndex > mLayoutProp.page_cell_col_num / 2) {
                needAdjust = false;
            }
        }
        final int Themes = 3; // the number of themes. 0:old 1:new 2:next(old)
        boolean isNewGaussianTheme = Constants.sIsGaussianTheme;
        boolean isOldGaussianTheme = MainView.getInstance()
                    .getStatusBar().getStatusBar().getMaterial()
                    instanceof TwoTextureDifferentTexCoordMaterial;
        // sIconBlendColor and sIsGaussianTheme are global. They are switched to the old theme's
        // values (i == 0) or the new theme's values (i > 0) while each copy is created, and put
        // back after the loop.
        float oldColor = Constants.sIconBlendColor;
        for (int i = 0; i < Themes; i++) {
            if (i == 0) {
                if (isNewGaussianTheme) {
                    Constants.sIsGaussianTheme = false;
                }
                if (isOldGaussianTheme) {
                    Constants.sIsGaussianTheme = true;
                }
            } else {
                Constants.sIconBlendColor =
                        Constants.getIconBlendColor(Launcher.getInstance(),
                                                    ChangeThemeHandler.getInstance().
                                                    getThemeToChange());
                if (isNewGaussianTheme) {
                    Constants.sIsGaussianTheme = true;
                }
                if (isOldGaussianTheme) {
                    Constants.sIsGaussianTheme = false;
                }
            }
            mThemesCell[i] = new Cell("themeCell" + i,
                    true, // use renderTarget
                    mRowIndex, mColIndex, mZ, mItemInfo, mLayoutProp);
            mThemesCell[i].mIsThemeAnimCell = true;
            mThemesCell[i].setDrawNewFlagAndTextToRenderTarget(true);
            mThemesCell[i].setCamera(mCellCamera);
            if (1 == i) {
                // Only the new theme copy gets the temporary paint. Its text texture is created
                // under the "target/--/" prefix, so it does not replace the current theme's text
                // texture.
                mThemesCell[i].setAppNamePaint(com.mitara.launcher.view.TextView.sAppPaintTemp);
                Texture.sTextFlag = "target/--/";
            } else {
                Texture.sTextFlag = "";
            }
            mThemesCell[i].create();
            mThemesCell[i].updateGeometricState();
            mThemesCell[i].setAllDisplayRectEnableDepthTest(true);
            mThemesCell[i].setAllDisplayRectPost(true);
            // Copy 0 goes above everything else on the page. Copy 1 at +10 is drawn over copy 2 at
            // +8.
            if (i == 0) {
                mThemesCell[i].increaseCellContentLayer(startLayer);
                // installed items skip the foreground overlap setup below
                if (mItemInfo == null || mItemInfo.installed) {
                    continue;
                }
                mThemesCell[i].setDownloadState(mThemesCell[i].mDownloadView.getDownloadState());
            } else if (1 == i) {// this should on top of 2
                mThemesCell[i].increaseCellContentLayer(10);
                mThemesCell[i].setVisibility(false); // will visibile later in animation
                if (mItemInfo == null || mItemInfo.installed) {
                    continue;
                }
                mThemesCell[i].setDownloadState(mThemesCell[i].mDownloadView.getDownloadState());
            } else if (2 == i) {
                mThemesCell[i].increaseCellContentLayer(8);
                mThemesCell[i].setVisibility(false);
                // The back face never shows download progress.
                if (mItemInfo != null && !mItemInfo.installed) {
                    mThemesCell[i].mDownloadView.setVisibility(false);
                }
            }

            // Every copy reuses the live composed texture of the active icon and hides its own
            // active icon view.
            if (mThemesCell[i].mForegroundOverlapRect != null && mActiveIconView != null) {
                String tname = mActiveIconView.getComposeTextureName();
                mThemesCell[i].mForegroundOverlapRect.setImageName(tname);
                if (mThemesCell[i].mActiveIconView != null) {
                    mThemesCell[i].mActiveIconView.setVisibility(false);
                }
            }
        }
        Constants.sIconBlendColor = oldColor;
        mThemesCell[0].setBackgroundImageName(mBackgroundImageName);
        mThemesCell[1].setBackgroundImageName("target/--/" + mBackgroundImageName);
        boolean needChange = ChangeThemeHandler.getInstance().getThemeToChange().useIconLightShadow;
        boolean isUsingAppInfoLightShadowString = needChange;
        boolean isLightTheme = (Constants.ICON_TYPE == Constants.IconType.Light);
        // The foreground is switched to the prefixed new theme texture only when the new theme's
        // light-shadow setting differs from the current icon type.
        if (isUsingAppInfoLightShadowString != isLightTheme) {
            mThemesCell[1].setForegroundImageName("target/--/" + mForegroundImageName);
        }

        SceneNode rotateNodeT = new SceneNode("themeNode1");
        rotateNodeT.addChild(mThemesCell[1]);
        // 0.017453292 is pi / 180, turning degrees into radians.
        rotateNodeT.setRotation(0.017453292f * fromRotate, new Vector3f(0, 1, 0));
        rotateNodeT.setTranslate(fromTran.x, fromTran.y, fromTran.z);

        String name = "rotateParent_" + mRowIndex + "_" + mColIndex;
        mRotateParent = new SceneNode(name);
        if (mThemesCell[2] != null) {
           mThemesCell[2].setBackgroundImageName("target/--/" + mBackgroundImageName);
           mThemesCell[2].setContentVisibility(false);
           mThemesCell[2].mBackgroundRect.setVisibility(true);
           mThemesCell[2].mDisplayRect.setVisibility(true);
           SceneNode rotateNodeN = new SceneNode("themeNode2");
           rotateNodeN.addChild(mThemesCell[2]);
           rotateNodeN.setRotation(0.017453292f * toRotate, new Vector3f(0, 1, 0));
           rotateNodeN.setTranslate(toTran.x, toTran.y, toTran.z);
           mRotateParent.addChild(rotateNodeN);
        }
        mRotateParent.addChild(rotateNodeT);
        mRotateParent.addChild(mThemesCell[0]);

        // The pivot is the centre of the cube, half a cell behind the front face, so the faces
        // turn around one axis.
        mRotateParent.setScaleRotatePivot(0, 0, -mLayoutProp.cell_width / 2); // rotae cocentr
        addChild(mRotateParent);

        mRotateParent.getRenderState().setIsEnableDepthTest(false);
        mRotateParent.getRenderState().setIsPostRender(true);
        mRotateParent.setIsUpdateBoundingVolume(false);
        updateGeometricState();
        AnimationTimeLine timeLine = new AnimationTimeLine();
        SceneNodeTweenAnimation animR = new SceneNodeTweenAnimation(mRotateParent);
        animR.setDuration(1.0f * duration);
        animR.setEasingInOutType(30);
        animR.setRotateAxis(new Vector3f(0.0f, 1.0f, 0.0f));
        // The cube turns from 0 to nRotate degrees, -90 from the left and +90 from the right, over
        // the full duration.
        animR.setFromTo(
                2, new Float(0.0f).floatValue(),
                new Float(0.017453292f * nRotate).floatValue());
        animR.setName(name + "_tween");
        timeLine.setAnimation(0.0f, animR);
        timeLine.setName(name);

        // adjust the original one
        if (needAdjust) {
            mThemesCell[0].setScaleRotatePivot(scaleRotatePivotCurrent.x,
                    scaleRotatePivotCurrent.y, scaleRotatePivotCurrent.z);
            mThemesCell[0].updateGeometricState();
            SceneNodeTweenAnimation animO = new SceneNodeTweenAnimation(mThemesCell[0]);
            animO.setRotateAxis(new Vector3f(0.0f, 1.0f, 0.0f));
            animO.setDuration(0.3f);
            animO.setEasingInOutType(15);
            animO.setFromTo(
                    2, new Float(0.0f).floatValue(),
                    new Float(0.017453292f * adjustAngle).floatValue());
            // The tilt starts at 0.6 and lasts 0.3. These times are not scaled by duration, unlike
            // the other tweens.
            timeLine.setAnimation(0.6f, animO);
        }

        mThemesCell[2].setScaleRotatePivot(scaleRotatePivotNext.x,
                scaleRotatePivotNext.y, scaleRotatePivotNext.z);
        mThemesCell[2].updateGeometricState();
        SceneNodeTweenAnimation animNext = new SceneNodeTweenAnimation(mThemesCell[2]);
        animNext.setRotateAxis(new Vector3f(0.0f, 1.0f, 0.0f));
        animNext.setDuration(0.1f * duration * 1.0f);
        animNext.setEasingInOutType(15);
        animNext.setFromTo(
                2, new Float(0.0f).floatValue(),
                new Float(0.017453292f * adjustNext).floatValue());
        // The back face nudges 1 degree over the last tenth. With duration 1 it runs from 0.9 to
        // 1.0, ending together with the cube turn.
        timeLine.setAnimation(0.9f * duration * 1.0f, animNext);

        // Restores the global flag, which the loop left at the value it set for the last copy.
        if (isNewGaussianTheme) {
            Constants.sIsGaussianTheme = true;
        } else {
            Constants.sIsGaussianTheme = false;
        }
        // Copies drawn with a Gaussian theme need blending on their display rect.
        if (Constants.sIsGaussianTheme) {
            mThemesCell[1].mDisplayRect.setIsEnableBlend(true);
            mThemesCell[1].mDisplayRect.getRenderState().setBlendMode(2);
            mThemesCell[2].mDisplayRect.setIsEnableBlend(true);
            mThemesCell[2].mDisplayRect.getRenderState().setBlendMode(2);
        }
        if (isOldGaussianTheme) {
            mThemesCell[0].mDisplayRect.setIsEnableBlend(true);
            mThemesCell[0].mDisplayRect.getRenderState().setBlendMode(2);
        }
        World.getInstance().updateGLView();
        animR.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onStart() {
                // Once the turn starts, the cell's own content is hidden so only the cube copies
                // show. At the end only copy 1, the new theme, stays visible until
                // removeChangeThemeNode.
                setContentVisibility(false); // anim is begin so hide for animation icon
                mThemesCell[1].setVisibility(true); // show the new theme cell
                mThemesCell[2].setVisibility(true); // show the next cell
            }

            @Override
            public void onComplete() {
                mThemesCell[0].setVisibility(false); // hide the old cell
                mThemesCell[2].setVisibility(false);
            }
        });
        return timeLine;
    }

    /**
     * Only valid after getCubeCellAnimation and before removeChangeThemeNode. Outside that window
     * mThemesCell is null.
     */
    public void disableCubeOriginCellBlend() {
        mThemesCell[0].mDisplayRect.setIsEnableBlend(false);
    }
    /**
     * Builds a shadow quad under the cell. Its offset, height and horizontal skew step through
     * keyframes while it fades in and out.
     */
    public AnimationTimeLine getSkewNodeAnimation() {
        float edgeLeft = -66;
        float edgeRight = 66;
        float edgeTop = 14;
        float edgeBottom = -68;

        Mesh mesh = new Mesh("skewMesh");
        // A quad 132 wide, from y 14 down to y -68, drawn as two triangles. Texture v is 1 at the
        // top edge.
        float[] skewVertices = {
                edgeLeft, edgeTop, 0.0f, // edge top
                edgeLeft, edgeBottom, 0.0f, // edge bottom
                edgeRight, edgeBottom, 0.0f,
                edgeRight, edgeTop, 0.0f
            };

        short[] skewIndex = {
                0, 1, 2,
                0, 2, 3
            };
        float[] texcooridByte = {
                0f, 1f,
                0f, 0f,
                1f, 0f,
                1f, 1f
            };
        mesh.create(skewVertices, texcooridByte, skewIndex, null, true);

        mSkewNode = new SceneNode("skewMeshNode");

        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        mSkewNode.setMesh(mesh);
        mSkewNode.setMaterial(m);
        mSkewNode.setImageName(ResourceValue.path("skew_shadow.png"));

        mSkewNode.getRenderState().setIsEnableBlend(true);
        mSkewNode.getRenderState().setIsEnableDepthTest(false);
        mSkewNode.getRenderState().setIsPolygonOffset(true);
        // A negative polygon offset moves the shadow towards the camera so it is not hidden by the
        // cell it overlaps.
        mSkewNode.getRenderState().setPolygonOffsetFactorUnits(-1.0f, -2.0f);
        mSkewNode.getRenderState().setIsPostRender(true);

        // from top to bottom, from left to right
        int layerCount = mLayoutProp.page_cell_col_num * mLayoutProp.page_cell_row_num * 2;
        // Earlier cells, reading top to bottom and left to right, get higher layers. With 4
        // columns and 6 rows, row 1 col 2 gets 48 - 6 = 42.
        int layer = layerCount - (getRowIndex() * mLayoutProp.page_cell_col_num + getColIndex());
        mSkewNode.setLayer(layer);
        mSkewNode.setRenderQueue(1);
        addChild(mSkewNode);

        float timeBase = 1f;
        float[] du = new float[3];
        du[0] = 0.10f * timeBase;
        du[1] = 0.08f * timeBase;
        du[2] = 0.06f * timeBase;

        // Each row closer to the top sits 3 units higher. With 6 rows, row 0 is 18 above
        // -cell_height / 2.
        float t = -mLayoutProp.cell_height / 2 + (mLayoutProp.page_cell_row_num - getRowIndex()) * 3;
        Vector3f[] trans = new Vector3f[4];
        trans[0] = new Vector3f(-60, t, 0);
        trans[1] = new Vector3f(0, t, 0);
        trans[2] = new Vector3f(37, t, 0);
        trans[3] = new Vector3f(40, t, 0);

        Vector3f[] scale = new Vector3f[4];
        scale[0] = new Vector3f(1, 0.5f, 1);
        scale[1] = new Vector3f(1, 1.0f, 1);
        scale[2] = new Vector3f(1, 0.78f, 1);
        scale[3] = new Vector3f(1, 0.48f, 1);

        Vector2f[] skew = new Vector2f[4];
        skew[0] = new Vector2f(57, 0);
        skew[1] = new Vector2f(0, 0);
        skew[2] = new Vector2f(-36, 0);
        skew[3] = new Vector2f(-64, 0);

        int start = 0;
        mSkewNode.setTranslate(trans[start].x, trans[start].y, trans[start].z);
        mSkewNode.setScale(scale[start].x, scale[start].y, scale[start].z);
        mSkewNode.setSkewX(skew[start].x);
        mSkewNode.updateGeometricState();
        mSkewNode.setVisibility(true);

        AnimationTimeLine timeLine = new AnimationTimeLine();
        float begin = 0.02f;
        float origAlpha = 0.6f;
        float shadowAlpha = 0;
        SceneNodeTweenAnimation animAlpha1 = new SceneNodeTweenAnimation(mSkewNode);
        animAlpha1.setDuration(begin);
        // The fourth component fades from 0 to 0.6 over the first 0.02.
        animAlpha1.setFromTo(
                3, 1f, 1, 1, shadowAlpha,
                1, 1, 1, origAlpha);
        timeLine.setAnimation(0, animAlpha1);

        // Each pass tweens translate, scale and skew from keyframe i to i + 1 in parallel. begin
        // then moves on by du[i], so the passes play back to back: 0.02 to 0.12, then 0.12 to
        // 0.20.
        for (int i = start; i < (du.length - 1); ++i) {
            int from = i;
            int to = i + 1;
            SceneNodeTweenAnimation trans1 = new SceneNodeTweenAnimation(mSkewNode);
            trans1.setDuration(du[i]);
            trans1.setEasingInOutType(19);
            trans1.setFromTo(
                    0,
                    trans[from].x, trans[from].y, trans[from].z,
                    trans[to].x, trans[to].y, trans[to].z);

            SceneNodeTweenAnimation scale1 = new SceneNodeTweenAnimation(mSkewNode);
            scale1.setPreserveNodeScale(false);
            scale1.setDuration(du[i]);
            scale1.setEasingInOutType(19);
            scale1.setFromTo(
                    1,
                    scale[from].x, scale[from].y, scale[from].z,
                    scale[to].x, scale[to].y, scale[to].z);

            SceneNodeTweenAnimation skew1 = new SceneNodeTweenAnimation(mSkewNode);
            skew1.setDuration(du[i]);
            skew1.setEasingInOutType(19);
            skew1.setFromTo(
                    8,
                    skew[from].x, skew[from].y, skew[to].x, skew[to].y);

            timeLine.setAnimation(begin, trans1);
            timeLine.setAnimation(begin, scale1);
            timeLine.setAnimation(begin, skew1);
            begin += du[i];
        }

        float end = 0.01f;
        SceneNodeTweenAnimation animAlpha2 = new SceneNodeTweenAnimation(mSkewNode);
        animAlpha2.setDuration(end);
        // Fades back out over 0.01, right after the last keyframe step.
        animAlpha2.setFromTo(
                3, 1f, 1, 1, origAlpha,
                1, 1, 1, shadowAlpha);
        timeLine.setAnimation(begin, animAlpha2);


        timeLine.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onStart() {
                if (mSkewNode != null) {
                    mSkewNode.setVisibility(true);
                }
            }
        });
        return timeLine;
    }

    /**
     * Ends a theme change. Textures built under the "target/--/" prefix replace the ones under the
     * plain names, then all cube and shadow nodes are freed. Afterwards mThemesCell, mRotateParent
     * and mSkewNode are null.
     */
    public void removeChangeThemeNode() {
        setContentVisibility(true);
        TextureManager tm = World.getInstance().getTextureManager();
        if (mItemInfo != null) {
            String appName = mItemInfo.title;
            // The flag makes createTextTextureName produce the prefixed name under which copy 1's
            // text was created.
            Texture.sTextFlag = "target/--/";
            tm.deleteTexture(Texture.createTextTextureName(appName));
            Texture.sTextFlag = "";

            String normalTex = mItemInfo.id + "_fore";
            String tarTex = "target/--/" + normalTex;
            Texture iconTexture = tm.getTexture(tarTex);
            // The old icon texture is deleted first and its name reused. The prefixed entry is
            // only removed, because the same Texture object is now registered under the plain
            // name.
            if (iconTexture != null) {
                tm.deleteTexture(normalTex);
                tm.removeTexture(tarTex);
                tm.setTexture(normalTex, iconTexture);
            }
        }

        // Same swap for the background: drop the old texture, move the prefixed one to the plain
        // name, then re-apply it to the cell.
        tm.deleteTexture(mBackgroundImageName);
        Texture texturenew = tm.getTexture("target/--/" + mBackgroundImageName);
        tm.setTexture(mBackgroundImageName, texturenew);
        tm.removeTexture("target/--/" + mBackgroundImageName);
        setBackgroundImageName(mBackgroundImageName);

        World.getInstance().updateGLView();

        if (mSkewNode != null) {
            mSkewNode.removeFromParent();
            mSkewNode.clear(true);
            mSkewNode = null;
        }

        if (mThemesCell != null) {
            for (int i = 0; i < 3; i++) {
                if (mThemesCell[i] != null) {
                    if (mThemesCell[i].getParent() != null) {
                        mThemesCell[i].removeFromParent();
                    }
                    mThemesCell[i].clear(true);
                    // Each copy was created with a render target. Both the target and its texture
                    // are freed here.
                    mThemesCell[i].getRenderTarget().delete(true);
                    tm.deleteTexture(mThemesCell[i].mRenderTargetTextureName);
                    mThemesCell[i].removeAllChildren();
                    mThemesCell[i] = null;
                }
            }
        }
        if (mRotateParent != null) {
            mRotateParent.removeFromParent();
            mRotateParent.clear(true);
            mRotateParent.removeAllChildren();
            mRotateParent = null;
        }

        mThemesCell = null;
    }

    /**
     * Returns null when withAnim is false.
     */
    public AnimationTimeLine getCellChangeThemeAnimation(boolean withAnim, float duration) {
        AnimationTimeLine anim = null;

        if (withAnim) {
            anim = getCubeCellAnimation(duration);
        }

        return anim;
    }
}
