/*
 * Plays the launcher's icon-sort transition: each grid slot of the visible pages gets a cube that
 * flips half a turn while the sort starts and flips back when it ends.
 * prepareGenerateSpecialCubeForIconSort locks input and clears the multi-selection. It scrolls to
 * the first screen when needed and refreshes the cells, then calls doSortAnimation; for the
 * Gaussian theme it first fades the background out. doSortAnimation collects the pages, pushes
 * their title shadows back and builds the cubes into mTimeline, whose listener tells
 * HandleIconSort when the animation begins and ends. prepareFinishIconSort reuses the same page
 * list, cubes and mTimeline to flip back, restores titles and icons, removes the cubes and unlocks
 * input. The page list, cube list, active-icon list and title shadow scale carry state between the
 * two phases, so the finish phase has to follow the start phase.
 */
package com.mitara.launcher.animations;

import com.mitara.launcher.LOG;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.actions.sort.HandleIconSort;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.DockView;
import com.mitara.launcher.view.LayerManager;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.Page;
import com.mitara.launcher.view.PageView;
import com.mitara.launcher.view.PageWithRenderTarget;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.Event;
import com.mitara.smengine.RenderTarget;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Transform;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.util.TempVars;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of one sort session across its start and finish phases, so the same instance has
 * to serve both.
 */
public class IconSortAnimation extends IAnimation {
    private static LOG log = LOG.getInstance(IconSortAnimation.class);
    /**
     * Pages taking part in the sort. doSortAnimation sets it, leaving out pages of status 1 or 2,
     * and getGaussianBackAnim reloads it. It is null until one of them runs.
     */
    private ArrayList<Page> mIconSortAnimationPageList;
    /**
     * Timeline shared by the dock and cube animations of one phase; doSortAnimation and
     * prepareFinishIconSort each create a new one, and its completion listener sets it back to
     * null.
     */
    private AnimationTimeLine mTimeline;
    /**
     * Cells that had an active icon view when the cubes were built or updated; their edit-mode
     * covers are shown again and the list emptied when the finish timeline completes.
     */
    private ArrayList<Cell> mActiveIconList = new ArrayList<Cell>();
    /**
     * One cube node per grid slot, each drawn once per page; index i here matches cell index i in
     * every page's cell list.
     */
    private ArrayList<SpecialDrawMultiTimesCubeNode> mAllDrawMultiTimesCubeList = new ArrayList<SpecialDrawMultiTimesCubeNode>();
    /**
     * Depth (z scale) of a cube while flat, at the start and end of each flip; the scale tweens
     * raise it to 1 mid-flip, while x and y come from the cell scale.
     */
    private float CUBE_INIT_SCALE = 0.1f;
    /**
     * Distance a cube shadow sits behind its cube along z; it also gives the perspective factor
     * para = (|cameraZ| + 60) / |cameraZ|, e.g. 1060 / 1000 = 1.06 for a camera 1000 units away.
     */
    private final static float CUBE_SHADOW_TRANSLATE_DELTA = 60f;
    /**
     * Same push-back for title shadows: with the camera 1000 units away para = 1500 / 1000 = 1.5,
     * so a shadow at world x 100 moves to x 150 and grows 1.5 times, keeping its place and size on
     * screen.
     */
    private final static float TITLE_SHADOW_TRANSLATE_DELTA = 500f;
    /**
     * Title back shadow scale read before doSortAnimation enlarges it; prepareFinishIconSort
     * writes it back on every page, so the value read on the last page handled is the one
     * restored.
     */
    private Vector3f mTitleBackShadowScale = new Vector3f();

    /**
     * Builds one cube per grid slot and schedules its flip on mTimeline. It needs mTimeline and
     * the filtered page list already set, and every page must hold at least cellCount cells, since
     * cell i is read from each page.
     */
    private void generateSpecialDrawMultiTimesCube() {
        // With no pages the cube list stays empty, so the later update and removal loops do
        // nothing.
        if (mIconSortAnimationPageList.size() == 0) {
            log.error("### current screen ");
            return;
        }
        // Called before sPageStyle is read: style 2 gives 16 slots, any other style 9.
        Constants.getPropertyByStyle();
        int cellCount = 9;
        if (Constants.sPageStyle == 2) {
            cellCount = 16;
        }
        // Page scale sizes the cube shadow; the first cell of the first page gives every cube its
        // x and y scale.
        Vector3f pageScale = mIconSortAnimationPageList.get(0).getScale();
        int times = mIconSortAnimationPageList.size();
        // allTimesPageCellList.get(j).get(i) is cell i on page j, the layout the loops below walk.
        ArrayList<ArrayList<Cell>> allTimesPageCellList = new ArrayList<ArrayList<Cell>>();
        for (int i = 0; i < times; i++) {
            ArrayList<Cell> allPageCellCurrentTimes = mIconSortAnimationPageList.get(i).getAllPageCell();
            allTimesPageCellList.add(allPageCellCurrentTimes);
        }
        Vector3f scale = allTimesPageCellList.get(0).get(0).getScale();
        for(int i = 0; i < cellCount; i++) {
            // The second argument is the page count, so the node holds one draw position and image
            // per page; every part created below is sized with the same count.
            SpecialDrawMultiTimesCubeNode drawMultiTimesCubeNode = new SpecialDrawMultiTimesCubeNode("SpecailDrawMultiTimesCube" + i, times);
            drawMultiTimesCubeNode.create();
            drawMultiTimesCubeNode.getCube().setScale(scale.x, scale.y, CUBE_INIT_SCALE);
            drawMultiTimesCubeNode.createCubeShadow(pageScale.x, pageScale.y, times);
            if(!Constants.sIsGaussianTheme) {
                drawMultiTimesCubeNode.createOrUpdateActiveIconEditCover(times);
            }
            drawMultiTimesCubeNode.createCubeBackFaceRect(times);
            // The snapshot UV comes from cell i of the first page only, at the origin row and
            // column that refreshPageRenderTarget reset; the pages differ only by the texture name
            // set per draw below.
            int rowIndex = allTimesPageCellList.get(0).get(i).getOriginRowIndex();
            int colIndex = allTimesPageCellList.get(0).get(i).getOriginColIndex();
            RenderTarget.UV uv = allTimesPageCellList.get(0).get(i).getRenderTarget().getUV(rowIndex , colIndex);
            drawMultiTimesCubeNode.createEditModeCellSnapShot(uv, times);
            for(int j = 0; j < times; j++) {
              Cell currentCell = allTimesPageCellList.get(j).get(i);
              String currentTimesPageCellBackgroundName = currentCell.getBackgroundImageName();
              Vector3f cellOffsetPos = new Vector3f();
              // Draw j of this cube is placed at cell i's world position on page j, so one node
              // covers the same slot on every page.
              currentCell.getWorldTranslate(cellOffsetPos);
              
              drawMultiTimesCubeNode.getCube().setDrawPositionOffset(j,cellOffsetPos);
              drawMultiTimesCubeNode.getCube().setDrawImageName(j, ResourceValue.path("flip_anim_side.png"));
              float cameraZ = World.getInstance().getCameraManager().getMainCamera().getLocation().z;
              // Factor for a shadow 60 units further from the camera: scaling its x and y offset
              // by para keeps it under the cube on screen, e.g. |cameraZ| 1200 gives 1260 / 1200 =
              // 1.05, so an offset x of 200 becomes 210; z stays as is because the shadow's own
              // translate sets the depth.
              float para = (Math.abs(cameraZ) + CUBE_SHADOW_TRANSLATE_DELTA) / Math.abs(cameraZ);     
              Vector3f shadowRectScale = drawMultiTimesCubeNode.getCubeShadow().getScale();
              float f = shadowRectScale.x * para;
              float f1 = shadowRectScale.y * para;
              drawMultiTimesCubeNode.getCubeShadow().setTranslate(0f, 0f, -CUBE_SHADOW_TRANSLATE_DELTA);
              Vector3f cubeShadowOffsetPos = new Vector3f(cellOffsetPos.x * para, cellOffsetPos.y * para, cellOffsetPos.z);
              drawMultiTimesCubeNode.getCubeShadow().setDrawPositionOffset(j, cubeShadowOffsetPos);
              drawMultiTimesCubeNode.getCubeBackFaceRect().setDrawPositionOffset(j, cellOffsetPos);
              drawMultiTimesCubeNode.getCubeBackFaceRect().setDrawImageName(j, currentTimesPageCellBackgroundName);
              String cellSnapShotImageName = mIconSortAnimationPageList.get(j).getTextureName(0);
              drawMultiTimesCubeNode.getSnapShotRect().setDrawPositionOffset(j, cellOffsetPos);
              drawMultiTimesCubeNode.getSnapShotRect().setDrawImageName(j, cellSnapShotImageName);
              // Cells with an active icon are recorded for restoring at the end; outside the
              // Gaussian theme their own cover is hidden and the cube's cover is drawn at the same
              // position.
              if(currentCell.getActiveIconView() != null) {
                  mActiveIconList.add(currentCell);                    
                  if(!Constants.sIsGaussianTheme) {
                      currentCell.hideCellIntoPageEditModeAnimationCover(null, -1f);
                      drawMultiTimesCubeNode.getActiveIconEditModeCover().setDrawPositionOffset(j, cellOffsetPos);
                  }
              }
            }
            // Each cube joins the scene root, and the root's geometric state is updated at once so
            // the new node's transforms are current before the timeline first draws it.
            World.getInstance().getSceneManager().getRootNode().addChild(drawMultiTimesCubeNode);
            mAllDrawMultiTimesCubeList.add(drawMultiTimesCubeNode);
            //force update
            World.getInstance().getSceneManager().getRootNode().updateGeometricState();
        }      
        // Start offset between neighbouring cubes: 9 cubes at 0.03 s spread their starts over 0.24
        // s, 16 at 0.017 s over 0.255 s, so both grids take about the same total time.
        float delay = 0.03f;
        if(Constants.sPageStyle == 2) {
            delay = 0.017f;
        }
        float duration = 0.8f;
        // For cube j, shifted by j*delay with duration 0.8 s: the half turn runs from 0 to 0.8 s,
        // depth grows from 0.1 to 1 between 0.12 and 0.24 s and shrinks back between 0.56 and 0.68
        // s, so the cube is thick only through the middle of the flip.
        for(int j = 0; j < mAllDrawMultiTimesCubeList.size(); j++) {
            final SpecialDrawMultiTimesCubeNode sp = mAllDrawMultiTimesCubeList.get(j);
            
            SceneNodeTweenAnimation animRotate = new SceneNodeTweenAnimation(sp.getCube());
            animRotate.setEasingInOutType(3);
            animRotate.setRotateAxis(new Vector3f(0.0f, 1.0f, 0.0f));
            animRotate.setFromTo(2, 0.0f, (float)Math.PI);
            animRotate.setDuration(duration);
            // Frames of kind 2, the kind the rotation was set up with, pass the current angle; the
            // shadow is rescaled to it with the same perspective factor, read from the camera on
            // each frame.
            animRotate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAfterUpdateOneFrameWithData(SceneNode sn, int type, float[] dataValue) {
                    if(type == 2) {
                        float rotateAngle = dataValue[0];
                        float cameraZ = World.getInstance().getCameraManager().getMainCamera().getLocation().z;
                        float para = (Math.abs(cameraZ) + CUBE_SHADOW_TRANSLATE_DELTA) / Math.abs(cameraZ);
                        sp.updateShadowScale(rotateAngle, para);                        
                    }
                };
            });
            mTimeline.setAnimation(j*delay, animRotate);
            
            SceneNodeTweenAnimation animScale = new SceneNodeTweenAnimation(sp.getCube());
            animScale.setEasingInOutType(15);
            animScale.setFromTo(1, scale.x, scale.y, CUBE_INIT_SCALE, scale.x, scale.y, 1f);
            animScale.setDuration(0.15f*duration);
            animScale.setPreserveNodeScale(false);
            mTimeline.setAnimation(0.15f*duration + j*delay, animScale);
            
            SceneNodeTweenAnimation animDelayScale;
            animDelayScale = new SceneNodeTweenAnimation(sp.getCube());
            animDelayScale.setEasingInOutType(15);
            animDelayScale.setFromTo(1, scale.x, scale.y, 1f, scale.x, scale.y, CUBE_INIT_SCALE);
            animDelayScale.setDuration(0.15f*duration);
            animDelayScale.setPreserveNodeScale(false);
            mTimeline.setAnimation(0.7f*duration + j*delay, animDelayScale);
        }
    }
    
    /**
     * Detaches and clears every cube and empties the cube list. The page list is kept for the
     * Gaussian theme, where the back animation's completion listener in prepareFinishIconSort
     * clears it.
     */
    public void removeSpecialCube() {
        for(int i = 0; i < mAllDrawMultiTimesCubeList.size(); i++) {
            SpecialDrawMultiTimesCubeNode cube = mAllDrawMultiTimesCubeList.get(i);
            cube.removeFromParent();
            cube.clear(true);
        }
        mAllDrawMultiTimesCubeList.clear();
        if(!Constants.sIsGaussianTheme) {
            mIconSortAnimationPageList.clear();
        }
    }

    /**
     * Start of the sort phase: raises launcher status flag 1048576 and locks hard keys and touch;
     * prepareFinishIconSort clears the flag and unlocks input.
     */
    public void prepareGenerateSpecialCubeForIconSort() {
        StatusManager.getInstance().setLauncherStatus(1048576, true);
        MainView.getInstance().lockHardKey();
        MainView.getInstance().lockTouchEvent();      
        // The loop always takes index 0 and relies on clearCellSelected taking that cell out of
        // getAllSelectedCellList, since nothing else shrinks the list.
        if(MainView.getInstance().getPageView().mMultiSelectNode.getAllSelectedCellList().size() > 0) {
            while (MainView.getInstance().getPageView().mMultiSelectNode.getAllSelectedCellList().size() > 0) {
                Cell c = MainView.getInstance().getPageView().mMultiSelectNode.getAllSelectedCellList().get(0);
                c.clearCellSelected();
            }
        }
        int screenIndex = MainView.getInstance().getPageView().getScreenIndex();
        // Away from screen 0 the pages are sunk with the dot view shown and scrolled to screen 0
        // over 0.36 s; the cubes are built only in the scroll's completion, so cell positions are
        // read with the first screen in place.
        if(screenIndex > 0) {
            MainView.getInstance().getPageView().sinkPageAndShowDotView(MainView.getInstance().getPageView().getScreenCount(), screenIndex);
            // We need make others page back to origin position
            AnimationTimeLine scrollTimeline = new AnimationTimeLine();
            AnimationTimeLine scrollto = MainView.getInstance().getPageView().scrollTo(0, 0.36f, false, null);
            scrollTimeline.setAnimation(0, scrollto);
            scrollTimeline.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onComplete() {
                    // Both branches refresh the cells first; the Gaussian theme then fades the
                    // background out with getGaussianBackAnim(false) and starts the sort only when
                    // that fade completes.
                    if (Constants.sIsGaussianTheme) {
                        refreshPageRenderTarget();
                        new Event(100) {
                            @Override
                            public void run() {
                                AnimationTimeLine backTimeline = getGaussianBackAnim(false);
                                backTimeline.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onComplete() {
                                        doSortAnimation();
                                    };
                                });
                                backTimeline.start();
                            }
                        }.send(0f);
                    } else {
                        refreshPageRenderTarget();
                        new Event(100) {
                            @Override
                            public void run() {
                                doSortAnimation();
                            }
                        }.send(0f);
                    }
                }
            });
            scrollTimeline.start();
        } else {
            // Same sequence as the scroll completion above, run at once when already on screen 0.
            if (Constants.sIsGaussianTheme) {
                refreshPageRenderTarget();
                new Event(100) {
                    @Override
                    public void run() {
                        AnimationTimeLine backTimeline = getGaussianBackAnim(false);
                        backTimeline.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onComplete() {
                                doSortAnimation();
                            };
                        });
                        backTimeline.start();
                    }
                }.send(0f);
            } else {
                refreshPageRenderTarget();
                new Event(100) {
                    @Override
                    public void run() {
                        doSortAnimation();
                    }
                }.send(0f);
            }
        }
    }

    /**
     * Calls resetOriIndexToIndex and setNeedDisplay on every cell of every page in the window,
     * then asks the GL view to update; the cubes later take their snapshot UVs from these origin
     * indices.
     */
    private void refreshPageRenderTarget() {
        ArrayList<Page> allPages = MainView.getInstance().getPageView().getAllPagesInWindow();
        int times = allPages.size();
        for (int i = 0; i < times; i++) {
            ArrayList<Cell> allPageCellCurrentTimes = allPages.get(i).getAllPageCell();
            for (int j = 0; j < allPageCellCurrentTimes.size(); j++) {
                allPageCellCurrentTimes.get(j).resetOriIndexToIndex();
                allPageCellCurrentTimes.get(j).setNeedDisplay();
            }
        }
        World.getInstance().updateGLView();
    }

    /**
     * Builds and starts the start-phase timeline: dock buttons, title shadow push-back, then the
     * cube flips. It runs from the events posted after refreshPageRenderTarget.
     */
    private void doSortAnimation() {
        mTimeline = new AnimationTimeLine();
        MainView mainView = MainView.getInstance();
        DockView dockView = mainView.getDockView();
        HandleIconSort sortAction = HandleIconSort.getInstance();
        int sortType = sortAction.sortType;
        log.error("doSortAnimation action [" + sortAction.actionType + "], sortType [" + sortType + "]");
        // actionType 1 to 4 switches the dock's sort buttons and 100 its confirm buttons, also
        // passing sortType; prepareFinishIconSort does the reverse pair. mTimeline goes in params
        // with the flag false, and other action types add no dock animation.
        switch (sortAction.actionType) {
            case 1:
            case 2:
            case 3:
            case 4: {
                List<Object> params = new ArrayList<Object>();
                params.add(mTimeline);
                params.add(false);
                float time = 0.3f;
                dockView.handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.SWITCH_SORT_BUTTON_STATUS, time, params);
                break;
            }
            case 100: {
                List<Object> params = new ArrayList<Object>();
                params.add(mTimeline);
                params.add(false);
                params.add(sortType);
                float time = 0.3f;
                dockView.handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.SWITCH_SORT_CONFIRM_BUTTON_STATUS, time, params);
                break;
            }
            default:
                break;
        }
        mIconSortAnimationPageList = MainView.getInstance().getPageView().getAllPagesInWindow();
        // Pages of status 1 or 2 are gathered first and removed afterwards, since removing inside
        // the index loop would skip the page that follows each removal.
        ArrayList<Page> needRemovedList = new ArrayList<Page>();
        for(int i = 0; i < mIconSortAnimationPageList.size(); i++) {
            Page p = mIconSortAnimationPageList.get(i);
            int status = p.getPageStatus();
            if(status == 2 || status == 1) {
                needRemovedList.add(p);
            }
        }
        for(int i = 0; i < needRemovedList.size(); i++) {
            Page needRemoveP = needRemovedList.get(i);
            mIconSortAnimationPageList.remove(needRemoveP);
        }
        float cameraZ = World.getInstance().getCameraManager().getMainCamera().getLocation().z;
        // For each page the cube drawing is turned on, the title's render rect goes to layer 1,
        // its back shadow to layer 0 and batched shadow drawing is off; the finish phase restores
        // these from LayerManager.
        for(int i = 0; i < mIconSortAnimationPageList.size(); i++) {
            PageWithRenderTarget p = (PageWithRenderTarget)mIconSortAnimationPageList.get(i);
            p.setNeedDrawSpecialCube(true);
            p.getTitleView().getRenderRect().setLayer(1);
            p.getTitleView().getBackShadow().setLayer(0);
            p.getTitleView().setDrawTitleShadowWithBatch(false);
            mTitleBackShadowScale = p.getTitleView().getBackShadow().getScale();
            Vector3f titleShadowWorldPos = new Vector3f();
            p.getTitleView().getBackShadow().getWorldTranslate(titleShadowWorldPos);
            // The title shadow is pushed 500 units back and its world position and size are
            // multiplied by para so it projects as before; see TITLE_SHADOW_TRANSLATE_DELTA for an
            // example.
            float para = (Math.abs(cameraZ) + TITLE_SHADOW_TRANSLATE_DELTA) / Math.abs(cameraZ);
            float newX = titleShadowWorldPos.x * para;
            float newY = titleShadowWorldPos.y * para;
            float newScaleX = mTitleBackShadowScale.x * para;
            float newScaleY = mTitleBackShadowScale.y * para;
            
            // The target is worked out in world space and brought into the title view's local
            // space through the inverse world transform; only x and y are used, z is set to -500
            // directly.
            Transform t = p.getTitleView().getWorldTransform();
            Transform tinv = t.inverse();
            // resultL and inputL live in the borrowed TempVars, so release has to come after
            // setTranslate, their last use.
            TempVars tempVars = TempVars.get();
            Vector3f resultL = tempVars.vect1;
            Vector3f inputL = tempVars.vect2;
            inputL.set(newX, newY, -TITLE_SHADOW_TRANSLATE_DELTA);
            resultL = tinv.transformVector(inputL, resultL);

            p.getTitleView().getBackShadow().setTranslate(resultL.x, resultL.y, -TITLE_SHADOW_TRANSLATE_DELTA);
            p.getTitleView().getBackShadow().setScale(newScaleX, newScaleY, 1f);
            tempVars.release();
            p.updateGeometricState();
        }
        // Cubes are built only after mTimeline exists and the page list is filtered, as
        // generateSpecialDrawMultiTimesCube adds to the one and reads the other.
        generateSpecialDrawMultiTimesCube();
        mTimeline.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onStart() {
                // On U1 boards HandleIconSort hears that the animation began 0.1 s after start,
                // through an Event; elsewhere it is told at once.
                if(Constants.IS_U1_BOARD) {
                    new Event(100) {
                        @Override
                        public void run() {
                            notifyFirstAnimAlreadyRunning();
                        }
                    }.send(0.1f);
                } else {
                    notifyFirstAnimAlreadyRunning();
                }
            }

            private void notifyFirstAnimAlreadyRunning() {
                HandleIconSort.getInstance().handleMsgSortAnimBegin(2, null);
            }

            @Override
            public void onComplete() {
                mTimeline = null;
                HandleIconSort.getInstance().handleMsgForSortAnimEnd(2);
            }
        });
        mTimeline.start();
    }

    /**
     * Start of the finish phase. It reuses the page list and cubes from the start phase; while
     * mIconSortAnimationPageList is still null the loop below throws NullPointerException.
     */
    public void prepareFinishIconSort() {
        mTimeline = new AnimationTimeLine();
        MainView mainView = MainView.getInstance();
        DockView dockView = mainView.getDockView();
        HandleIconSort sortAction = HandleIconSort.getInstance();
        int actionType = sortAction.actionType;
        // The dock buttons switch back: 1 to 4 now switch the confirm buttons and 100 the sort
        // buttons, both with the flag true.
        switch (actionType) {
            case 1:
            case 2:
            case 3:
            case 4: {
                List<Object> params = new ArrayList<Object>();
                params.add(mTimeline);
                params.add(true);
                float time = 0.3f;
                dockView.handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.SWITCH_SORT_CONFIRM_BUTTON_STATUS, time, params);
                break;
            }
            case 100: {
                List<Object> params = new ArrayList<Object>();
                int sortType = sortAction.sortType;
                params.add(mTimeline);
                params.add(true);
                float time = 0.3f;
                dockView.handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.SWITCH_SORT_BUTTON_STATUS, time, params);
                break;
            }
            default:
                break;
        }
        for(int i = 0; i < mIconSortAnimationPageList.size(); i++) {
            PageWithRenderTarget p = (PageWithRenderTarget)mIconSortAnimationPageList.get(i);
            p.setNeedDrawSpecialCube(true);
        }
        // Adds the reverse flips to mTimeline, so it has to come after the new timeline is created
        // above.
        updateSpecialDrawMultiTimesCube();
        mTimeline.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onComplete() {
                // Undoes each page change from doSortAnimation: cube drawing off, title layers
                // from page layer 0 of LayerManager, shadow scale from mTitleBackShadowScale,
                // shadow translate back to the origin and batched drawing back on.
                for(int i = 0; i < mIconSortAnimationPageList.size(); i++) {
                    ((PageWithRenderTarget)mIconSortAnimationPageList.get(i)).setNeedDrawSpecialCube(false);
                    LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(0);
                    mIconSortAnimationPageList.get(i).getTitleView().getRenderRect().setLayer(pageLayer.TITLE_VIEW_RENDER_RECT_LAYER);
                    mIconSortAnimationPageList.get(i).getTitleView().getBackShadow().setLayer(pageLayer.TITLE_BACK_SHADOW_LAYER);
                    mIconSortAnimationPageList.get(i).getTitleView().getBackShadow().setScale(mTitleBackShadowScale.x, mTitleBackShadowScale.y, 1f);
                    mIconSortAnimationPageList.get(i).getTitleView().getBackShadow().setTranslate(0f, 0f, 0f);
                    mIconSortAnimationPageList.get(i).updateGeometricState();
                    mIconSortAnimationPageList.get(i).getTitleView().setDrawTitleShadowWithBatch(true);
                }
                // The cubes go before the active icons' covers are shown again, and the active
                // list is emptied for the next session.
                removeSpecialCube();
                mTimeline = null;
                for(int i = 0; i < mActiveIconList.size(); i++) {
                    Cell c = mActiveIconList.get(i);
                    c.showCellIntoPageEditModeAnimationCover(null, -1f);
                    c.setShowCellIntoPageEditModeAnimationCover(true);
                }               
                mActiveIconList.clear();
                HandleIconSort sortAction = HandleIconSort.getInstance();
                final int actionType = sortAction.actionType;
                // For the Gaussian theme input stays locked and the status flag set until the
                // background fade-in ends; otherwise both happen right away.
                if(Constants.sIsGaussianTheme) {
                    AnimationTimeLine backTimeline = getGaussianBackAnim(true);
                    backTimeline.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onComplete() {
                            // Cleared here, after getGaussianBackAnim has reloaded the list and
                            // the page fades have ended.
                            mIconSortAnimationPageList.clear();
                            // 1 to 4 unlock touch only, 100 unlocks hard keys and touch, other
                            // values unlock nothing.
                            switch (actionType) {
                                case 1:
                                case 2:
                                case 3:
                                case 4: {
                                    MainView.getInstance().unLockTouchEvent();
                                    break;
                                }
                                case 100: {
                                    MainView.getInstance().unLockHardKey();
                                    MainView.getInstance().unLockTouchEvent();
                                    break;
                                }
                                default:
                                    break;
                            }
                            StatusManager.getInstance().setLauncherStatus(1048576, false);
                            // Out of sort mode, scroll back to the last screen
                            if (HandleIconSort.getInstance().sortType == 2) {
                                int screenCount = MainView.getInstance().getPageView().getScreenCount();
                                PageView pv = MainView.getInstance().getPageView();
                                pv.sinkPageAndShowDotView(pv.getScreenCount(),pv.getScreenIndex());
                                AnimationTimeLine scrollto = MainView.getInstance().getPageView().scrollTo(screenCount - 1, 0.36f, false, null);
                                scrollto.start();
                            }
                        }
                    });
                    backTimeline.start();
                } else {
                    // Out of sort mode, scroll back to the last screen
                    if (sortAction.sortType == 2) {
                        int screenCount = MainView.getInstance().getPageView().getScreenCount();
                        PageView pv = MainView.getInstance().getPageView();
                        pv.sinkPageAndShowDotView(pv.getScreenCount(),pv.getScreenIndex());
                        AnimationTimeLine scrollto = MainView.getInstance().getPageView().scrollTo(screenCount - 1, 0.36f, false, null);
                        scrollto.start();
                    }
                    StatusManager.getInstance().setLauncherStatus(1048576, false);
                    // Unlocks as in the Gaussian branch; 101 is accepted without unlocking, and
                    // any other value outside 1 to 4 and 100 throws IllegalArgumentException from
                    // inside this completion listener.
                    switch (actionType) {
                        case 1:
                        case 2:
                        case 3:
                        case 4: {
                            MainView.getInstance().unLockTouchEvent();
                            break;
                        }
                        case 100:
                        case 101: {
                            log.error("unLockHardKey for sort confirm finish");
                            if(sortAction.actionType == 100) {
                                MainView.getInstance().unLockHardKey();
                                MainView.getInstance().unLockTouchEvent();
                            }
                            break;
                        }
                        default:
                            throw new IllegalArgumentException("unknown sort action [" + sortAction.actionType + "]");
                    }
                }
            }
        });
        mTimeline.start();
    }
    
    /**
     * Builds, without starting, a timeline with base length du = 3 s that fades the background and
     * animates the Gaussian parts of status bar, dock and pages. With show false the background
     * fades out from 0 to 0.75 s; with show true it fades in from 2.25 to 3 s.
     */
    private AnimationTimeLine getGaussianBackAnim(boolean show) {
        // Reloads the page list from the whole window, without the status filter of
        // doSortAnimation, replacing the list held before.
        mIconSortAnimationPageList = MainView.getInstance().getPageView().getAllPagesInWindow();
        float du = 3f;
        AnimationTimeLine timeline = new AnimationTimeLine();
        SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(MainView.getInstance().getBackground());
        float fromC = 1f;
        float toC = 0f;
        if (show) {
            fromC = 0f;
            toC = 1f;
            anim.setDuration(0.25f * du);
            timeline.setAnimation(0.75f * du, anim);
        } else {
            anim.setDuration(0.25f * du);
            timeline.setAnimation(0, anim);
        }
        // Kind 3 tweens four equal values from fromC to toC: 1 to 0 when hiding, 0 to 1 when
        // showing.
        anim.setFromTo(3, fromC, fromC, fromC, fromC, toC, toC, toC, toC);
        timeline.setAnimation(0, MainView.getInstance().getStatusBar().getGaussianBackAnimForIconSort(show, du));
        timeline.setAnimation(0, MainView.getInstance().getDockView().getGaussianBackAnimForIconSort(show, du));

        // When hiding, static Gaussian rendering and the title Gaussian rects are switched off
        // before the timeline starts; when showing they come back only in the completion listener
        // below.
        if (!show) {
            // Hide gaussian rects first.
            MainView.getInstance().getStatusBar().setUseStaticGaussian(false);
            MainView.getInstance().getDockView().setUseStaticGaussian(false);
            for(int i = 0; i < mIconSortAnimationPageList.size(); i++) {
                PageWithRenderTarget p = (PageWithRenderTarget)mIconSortAnimationPageList.get(i);
                p.setUseStaticGaussian(false);
                p.getTitleView().getGaussianRect().setVisibility(false);
                p.getTitleView().setDrawTitleShadowWithBatch(false);
            }
        }
        // Each page gets blending with blend mode 2 and adds its own animation at 0 s; blending is
        // turned off again only when a show completes.
        for(int i = 0; i < mIconSortAnimationPageList.size(); i++) {
            PageWithRenderTarget p = (PageWithRenderTarget)mIconSortAnimationPageList.get(i);
            p.setIsEnableBlend(true);
            p.getRenderState().setBlendMode(2);
            SceneNodeTweenAnimation panim = p.getGaussianBackAnimForIconSort(show, du);
            timeline.setAnimation(0, panim);
        }
        // The listener sits on the background animation, so with show true it fires at 3 s, when
        // the fade-in ends.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onComplete() {
                if (show) {
                    MainView.getInstance().getStatusBar().setUseStaticGaussian(true);
                    MainView.getInstance().getDockView().setUseStaticGaussian(true);
                    for(int i = 0; i < mIconSortAnimationPageList.size(); i++) {
                        PageWithRenderTarget p = (PageWithRenderTarget)mIconSortAnimationPageList.get(i);
                        p.setUseStaticGaussian(true);
                        if (p.getTitleView() != null) {
                            p.getTitleView().getGaussianRect().setVisibility(true);
                            p.getTitleView().setDrawTitleShadowWithBatch(true);
                        }
                        p.setIsEnableBlend(false);
                    }
                }
            };
        });
        return timeline;
    }

    /**
     * Flips the existing cubes back over the cells in their new places. It creates no cubes, so
     * its loops are bounded by the cube list built in generateSpecialDrawMultiTimesCube and need
     * each page to hold at least that many cells.
     */
    private void updateSpecialDrawMultiTimesCube() {
        if(mIconSortAnimationPageList.size() == 0) {
            return;
        }
        if(Constants.sPageStyle == 2) {
            
        }
        
        int times = mIconSortAnimationPageList.size();
        ArrayList<ArrayList<Cell>> allTimesPageCellList = new ArrayList<ArrayList<Cell>>();
        for (int i = 0; i < times; i++) {
            ArrayList<Cell> allPageCellCurrentTimes = mIconSortAnimationPageList.get(i).getAllPageCell();
            allTimesPageCellList.add(allPageCellCurrentTimes);
        }

        // For each slot the snapshot UV is re-read from the first page's cell at its origin
        // indices, and each per-page draw moves to where cell i on page j now stands; the back
        // face keeps the image set when the cube was built.
        for(int i = 0; i < mAllDrawMultiTimesCubeList.size(); i++) {
            Cell c = allTimesPageCellList.get(0).get(i);
            int oriRow = c.getOriginRowIndex();
            int oriCol = c.getOriginColIndex();
            RenderTarget.UV uv = c.getRenderTarget().getUV(oriRow , oriCol);
            mAllDrawMultiTimesCubeList.get(i).updateCellSnapShotUV(uv);

              SpecialDrawMultiTimesCubeNode drawMultiTimesCubeNode = mAllDrawMultiTimesCubeList.get(i);
              for(int j = 0; j < times; j++) {
                Cell currentCell = allTimesPageCellList.get(j).get(i);
                currentCell.getBackgroundImageName();
                Vector3f cellOffsetPos = new Vector3f();
                currentCell.getWorldTranslate(cellOffsetPos);
                
                drawMultiTimesCubeNode.getCube().setDrawPositionOffset(j,cellOffsetPos);
                drawMultiTimesCubeNode.getCube().setDrawImageName(j, ResourceValue.path("flip_anim_side.png"));
                
                drawMultiTimesCubeNode.getCubeBackFaceRect().setDrawPositionOffset(j, cellOffsetPos);
                String cellSnapShotImageName = mIconSortAnimationPageList.get(j).getTextureName(0);
                drawMultiTimesCubeNode.getSnapShotRect().setDrawPositionOffset(j, cellOffsetPos);
                drawMultiTimesCubeNode.getSnapShotRect().setDrawImageName(j, cellSnapShotImageName);
                // Covers follow the cells that now hold an active icon, and slots without one get
                // a null offset outside the Gaussian theme. The contains check keeps cells added
                // when the cubes were built from being listed twice.
                if(currentCell.getActiveIconView() != null) {
                    if(!Constants.sIsGaussianTheme) {
                        drawMultiTimesCubeNode.getActiveIconEditModeCover().setDrawPositionOffset(j, cellOffsetPos);
                    }
                    if(!mActiveIconList.contains(currentCell)) {
                        mActiveIconList.add(currentCell);
                    }
                } else {
                    if(!Constants.sIsGaussianTheme) {
                        drawMultiTimesCubeNode.getActiveIconEditModeCover().setDrawPositionOffset(j, null);
                    }
                }
              }
        }
        //get the right scale of current cell object
        Vector3f currentScale = allTimesPageCellList.get(0).get(0).getScale();    
        float delay = 0.03f;
        if(Constants.sPageStyle == 2) {
            delay = 0.017f;
        }
        // Flip back over 1.0 s: rotation from -π to 0 starts from the pose the first flip ended
        // in, since -π and π about y are the same orientation. Depth grows from 0.1 to 1 between
        // 0.15 and 0.25 s and shrinks between 0.7 and 0.8 s, each shifted by j*delay.
        float duration = 1.0f;
        for(int j = 0; j < mAllDrawMultiTimesCubeList.size(); j++) {
            final SpecialDrawMultiTimesCubeNode sp = mAllDrawMultiTimesCubeList.get(j);
            
            SceneNodeTweenAnimation animRotate = new SceneNodeTweenAnimation(sp.getCube());
            animRotate.setEasingInOutType(3);
            animRotate.setRotateAxis(new Vector3f(0.0f, 1.0f, 0.0f));
            animRotate.setFromTo(2, (float)(-Math.PI), 0.0f);
            animRotate.setDuration(duration);
            // The shadow follows the angle on each frame, as in the first flip.
            animRotate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAfterUpdateOneFrameWithData(SceneNode sn, int type, float[] dataValue) {
                    if(type == 2) {
                        float rotateAngle = dataValue[0];
                        float cameraZ = World.getInstance().getCameraManager().getMainCamera().getLocation().z;
                        float para = (Math.abs(cameraZ) + CUBE_SHADOW_TRANSLATE_DELTA) / Math.abs(cameraZ);
                        sp.updateShadowScale(rotateAngle, para);                        
                    }
                };
            });
            mTimeline.setAnimation(j*delay, animRotate);
            
            SceneNodeTweenAnimation animScale = new SceneNodeTweenAnimation(sp.getCube());
            animScale.setEasingInOutType(14);
            animScale.setFromTo(1, currentScale.x, currentScale.y, CUBE_INIT_SCALE, currentScale.x, currentScale.y, 1f);
            animScale.setDuration(0.1f*duration);
            animScale.setPreserveNodeScale(false);
            mTimeline.setAnimation(0.15f*duration + j*delay, animScale);
            
            SceneNodeTweenAnimation animDelayScale;
            animDelayScale = new SceneNodeTweenAnimation(sp.getCube());
            animDelayScale.setEasingInOutType(13);
            animDelayScale.setFromTo(1, currentScale.x, currentScale.y, 1f, currentScale.x, currentScale.y, CUBE_INIT_SCALE);
            animDelayScale.setDuration(0.1f*duration);
            animDelayScale.setPreserveNodeScale(false);
            mTimeline.setAnimation(0.7f*duration + j*delay, animDelayScale);
        }
    }
}
