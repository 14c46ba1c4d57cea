/*
 * Coordinates the animations of a launcher's page grid while a cell is dragged, dropped, moved
 * into the dock or uninstalled, and also drives home-key scrolling and unlock animations.
 * Collision and uninstall notifications arrive through handleNotification, and engine events are
 * scheduled with a delay so that only the latest collision is acted on. handleMyAnimationNotify
 * then chooses between a linked shift, a push into a page or a pull out of a page. These steps
 * share bookkeeping fields: the last collided page and cell, the first page with an empty slot,
 * and the current collision data. resetPageViewAnimationInfo clears those fields.
 * initUnlockAnimation must run before playUnlockAnimation, because the flag it sets is what lets
 * playUnlockAnimation start the animation for the current page style.
 */
package com.mitara.launcher.view;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.actions.UninstallApp;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.theme.ChangeThemeHandler;
import com.mitara.launcher.theme.ThemeManager;
import com.mitara.smengine.Animation.AnimationListener;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.CollisionData;
import com.mitara.smengine.Event;
import com.mitara.smengine.Notification;
import com.mitara.smengine.NotificationManager;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.util.GeomUtil;

import java.util.ArrayList;

/**
 * Implements NotificationManager.Observer so that handleNotification receives the
 * "cellCollideEnter", "cellCollideExit" and "relayoutByUninstall" notifications; onRemove does
 * nothing.
 */
public class AnimationController implements NotificationManager.Observer{
	private static final LOG log = LOG.getInstance(AnimationController.class);
    
    public static final float DELAY = 0.35000002f;
    /**
     * The timing constants from here on are written as a base value times 0.5f, so each effective
     * value is half its base. For example, CELL_CONVERT_TIME is 0.2 * 0.5 = 0.1 and
     * ANIMATION_DURATION is 0.8 * 0.5 = 0.4. The exceptions are the pass-1 translate and scale
     * values further down, which are used as they stand.
     */
    public static final float CELL_CONVERT_TIME = 0.2f * 0.5f;
    public static final float ANIMATION_DURATION = 0.8f * 0.5f;
    public static final float CELL_OPEN_APP_DOWN_ANIM_DURATION = 0.2f * 0.5f;
    public static final float TRASH_UP_ANIM_DURATION = 0.6f * 0.5f;
    public static final float TRASH_DOWN_ANIM_DURATION = 0.6f * 0.5f;
    public static final float CELL_LONG_PRESSED_END_ANIM_DURATION = 0.6f * 0.5f;
    public static final float CELL_LONG_PRESSED_ANIM_DURATION = 0.4f * 0.5f;
    public static final float CELL_BACK_APP_UP_ANIM_DURATION = 0.4f * 0.5f;
    public static final float CELL_BACK_APP_UP_ANIM_DELAY = 0.4f * 0.5f;
    public static final float CELL_UNINSTALL_END_ANIM_DURATION = 0.6f * 0.5f;
    public static final float CELL_UNINSTALL_CLEAN_EMPTY_PAGE_ANIM_DURATION = 0.6f * 0.5f;
    public static final float CELL_UNPRESSED_ANIM_DURATION = 0.2f * 0.5f;
    public static final float RESET_CELL_BACKGROUND_TIME = 0.6f * 0.5f;
    /**
     * Works out to 1.2 * 0.5 = 0.6.
     */
    public static final float CHANGE_SCREEN_DELAY_DURATION = 1.2f * 0.5f;
	/**
	 * Duration of the one-page scroll in changeScreenAnimation: 0.8 * 0.5 = 0.4.
	 */
	private static final float CHANGE_SCREEN_ANIMATION_DURATION = 0.8f * 0.5f;
	/**
	 * Delay passed to _re_post_changeScreen when a screen change completes: 0.8 * 0.5 = 0.4.
	 */
	private static final float CHANGE_SCREEN_RE_POST_DELAY_DURATION = 0.8f * 0.5f;
    /**
     * Used for the scroll back to the drop target page in handleCellUpOnPageNotify and for the
     * cleanEmptyScreen time on uninstall relayout. It works out to 0.6 * 0.5 = 0.3.
     */
    public static final float PAGE_VIEW_SCROLL_DURATION = 0.6f * 0.5f;
    public static final float REMOVE_EMPTY_CELL_ANIM_DURATION = 0.4f * 0.5f;
    public static final float CREATE_EMPTY_CELL_WHEN_COLLIDE_EMPTY_CELL_ANIM_DURATION = 0.2f * 0.5f;
    public static final float CREATE_EMPTY_CELL_WHEN_COLLIDE_NOT_EMPTY_CELL_ANIM_DURATION = 0.4f * 0.5f;
    public static final float CELL_LONG_PRESSED_TITLE_SHOW_ANIM_DURATION = 0.4f * 0.5f;
    public static final float CELL_LONG_PRESSED_TITLE_DISAPPEAR_ANIM_DURATION = 0.2f * 0.5f;
    public static final float CELL_PRESSED_SHADOW_DELAY = 0.1f * 0.5f;
    public static final float CELL_INTO_PAGE_EDIT_MODE_ANIM_DELAY = 0.0f * 0.5f;
    public static final float CELL_INTO_PAGE_EDIT_MODE_ANIM_DURATION = 0.9f * 0.5f;
    public static final float CELL_MOVE_TO_TRASH_DURATION = 0.4f * 0.5f;
    public static final float SETTING_BUTTON_ANIM_TIME = 0.6f * 0.5f;
    public static final float SETTING_INFO_BAR_ANIM_TIME = 0.9f * 0.5f;
    public static final float SETTING_PAGE_TITLE_ANIM_TIME = 1.2f * 0.5f;
    
    public static final float MUTI_SELECT_LONG_PRESSED_ANIM_TIME = 0.8f * 0.5f;
    public static final float MUTI_SELECT_LONG_PRESSED_COVER_END_ANIM_DELAY_TIME = 0.5f * 0.5f;
    public static final float MUTI_SELECT_LONG_PRESSED_COVER_END_ANIM_TIME = 0.3f * 0.5f;
    public static final float MUTI_SELECT_LONG_PRESSED_END_ANIM_TIME = 0.8f * 0.5f;
    public static final float MUTI_SELECT_SHOW_SELECT_COVER_ANIM_TIME = 0.6f * 0.5f;
    public static final float MUTI_SELECT_SHOW_SELECT_COVER_DELAY_TIME = 0.2f * 0.5f;
    public static final float MULTI_SELECT_SPREADOUT_ANIM_TIME = 1.4f * 0.5f;
    
    public static final float MUTI_SELECT_HIDE_SELECT_COVER_ANIM_TIME = 0.6f * 0.5f;
    public static final float SORT_BUBBLE_SHOW = 0.4f * 0.5f;
    public static final float SORT_BUBBLE_HIDE = 0.36f * 0.5f;
    public static final float SORT_BUTTON_MOVE_TIME = 0.5f * 0.5f;
    public static final float SORT_BUTTON_MOVE_DELAY = 0.08f * 0.5f;
    public static final float SORT_CONFIRM_BUTTON_TIME = 0.6f * 0.5f;
    public static final float ICON_SORT_FINISH_ROTATE_ANIM_DURATION = 2.0f * 0.5f;
    public static final float ICON_SORT_PREPARE_ROTATE_ANIM_DURATION = 1.6f * 0.5f;
    public static final float DOCK_ICON_MOVE_TIME = 0.5f * 0.5f;
    public static final float SWITCH_PAGE_MODEL_SHOW_PAGE_TITLE_ANIM_TIME = 0.56f * 0.5f;
    public static final float SWITCH_PAGE_MODEL_SHOW_APP_NAME_ANIM_TIME = 0.56f * 0.5f;
    public static final float SWITCH_PAGE_MODEL_SHOW_APP_FLAG_ANIM_TIME = 0.56f * 0.5f;
    public static final float SWITCH_PAGE_MODEL_HIDE_PAGE_TITLE_ANIM_TIME = 0.56f * 0.5f;
    public static final float SWITCH_PAGE_MODEL_HIDE_APP_NAME_ANIM_TIME = 0.56f * 0.5f;
    public static final float SWITCH_PAGE_MODEL_HIDE_APP_FLAG_ANIM_TIME = 0.56f * 0.5f;
    public static final float SWITCH_PAGE_MODEL_ANIM_TIME = 0.56f * 0.5f;
    
    /**
     * Duration of the multi-page home-key scroll to screen 0 in scrollToLeft: 0.72 * 0.5 = 0.36.
     */
    public static final float HOME_KEY_ANIM_DURATION = 0.72f * 0.5f;
    /**
     * Pass 1 of the first-screen home-key bounce lasts 0.1 and pass 2 lasts 0.3, so the whole
     * bounce runs for 0.4.
     */
    public static final float SPECIAL_HOME_KEY_PASS1_ANIM_DURATION = 0.2f * 0.5f;
    public static final float SPECIAL_HOME_KEY_PASS2_ANIM_DURATION = 0.6f * 0.5f;
    /**
     * Pass 1 shifts the page parent by this many units along x, and pass 2 moves it back. The
     * scale value below is passed to sinkPageAndShowDotView for the same pass.
     */
    public static final float SPECIAL_HOME_KEY_PASS1_ANIM_TRANSLATE = 40.0f;
    public static final float SPECIAL_HOME_KEY_PASS1_ANIM_SCALE = 0.995f;
    public static final float PAGE_SINK_ANIM_DURATION = 0.2f * 0.5f;
    public static final float PAGE_UNSINK_ANIM_DURATION = 0.4f * 0.5f;
    public static final float SLIDE_DOCK_PAGE_ZOOM_OUT_ANIM_DURATION = 0.2f * 0.5f;
    public static final float SLIDE_DOCK_PAGE_ZOOM_IN_ANIM_DURATION = 0.6f * 0.5f;
    /**
     * Settle time between a collide-enter notification and handling it: 0.4 * 0.5 = 0.2. A new
     * collide-enter before then cancels the pending handling and starts the wait again.
     */
    public static final float COLLIDED_POST_DELAY_DURATION = 0.4f * 0.5f;

    /**
     * Page the dragged cell was assigned to at the last handled collision, written by
     * saveLastTimeCollided. It is the head of the cell range that a later pull shifts back.
     */
    public Page mLastTimeCollidedPage;
    public Page mCurrentCollidedPage;
    public Page mFirstGoNextTouchedPage;
    /**
     * Sign of the direction of the pending screen change: a negative value scrolls to the previous
     * screen index and any other value scrolls to the next one. It is also handed to
     * _re_post_changeScreen when the scroll completes.
     */
    private int mChangeScreenToward;
    /**
     * First page with an empty slot, as found by cellPushAnimation or by the linked branch of
     * handleMyAnimationNotify. It is the tail of the range for a pull. cellPullAnimation,
     * cellPullWhenCellIntoDockFromPage and resetPageViewAnimationInfo set it back to null.
     */
    public Page mFirstHasEmptyPage;
    /**
     * Collision pair currently being handled. Collide-enter sets it and collide-exit clears it,
     * and collide-exit removes the pending handling event at the same time. The handling code and
     * the data-list builders read it unchecked, so it must be non-null whenever they run.
     */
    private CollisionData mCurrentCollideData;
    private AnimationTimeLine mChangeScreenAnimationTimeline;
    /**
     * The three multi-page animations count as running while their field is non-null. Each one's
     * onComplete listener sets the field back to null, and hasAnimationPlaying checks all three.
     */
    private MultiPageAnimation mMultiPageAnimation;
    private MultiPageHasEmptyCellAnimation mMultiPageHasEmptyPageAnimation;
    private MultiPageHasEmptyCellRevertAnimation mMultiPageHasEmptyPageRevertAnimation;
    private AnimationTimeLine mScrollTo;
    /**
     * Unlock animations described by XML assets. Page style 1 uses the nine-cell asset and page
     * style 2 uses the sixteen-cell asset, and changeUnlockAnimationEffect can replace either one.
     */
    private UnlockAnimationXML mLauncherAnimation16 = new UnlockAnimationXML("unlock16.xml");
    private UnlockAnimationXML mLauncherAnimation9 = new UnlockAnimationXML("unlock9.xml");
    private PageView mPageView;

    /**
     * Flag set from outside through setHasAnimationPlaying. While it is true,
     * prepareToChangeScreen schedules nothing and handleMyAnimationNotify does nothing.
     */
    private boolean mHasAnimationPlaying = false;
    public static final String UNLOCK16_XML_NAME = "unlock16.xml";
    public static final String UNLOCK9_XML_NAME = "unlock9.xml";
    /**
     * Gate between the two unlock steps: initUnlockAnimation sets it and refuses to run again
     * while it is set, and playUnlockAnimation clears it and only starts an animation when it was
     * set.
     */
    private boolean mUnlockAnimationHasInit = false;
    /**
     * Pages just outside the visible window that are forced to render while a multi-page animation
     * runs. generateNeedForceRenderPageList fills it in onBegin and cleanNeedForceRenderPageList
     * empties it in onComplete.
     */
    private ArrayList<Page> mNeedForceRenderPageList = new ArrayList<Page>();
    
    /**
     * Reports running as soon as either unlock animation holds a timeline, whatever the current
     * page style is.
     */
    public boolean isUnLockAnimationRunning(){
        boolean isRunning = false;
        if(mLauncherAnimation9.getTimeLine() != null || mLauncherAnimation16.getTimeLine() != null){
            isRunning = true;
        }else{
            isRunning = false;
        }
        return isRunning;
    }
    
    /**
     * Each argument replaces its effect on its own. A null argument keeps the current effect and
     * is only logged, so both effects always stay non-null.
     */
    public void changeUnlockAnimationEffect(UnlockAnimationXML newEffect9, UnlockAnimationXML newEffect16){
        if(newEffect9 != null){
            mLauncherAnimation9 = newEffect9;
        }else{
            log.error("####### newEffect9 is null....");
        }
        if(newEffect16 != null){
            mLauncherAnimation16 = newEffect16;
        }else{
            log.error("####### newEffect16 is null....");
        }
    }
    
    public boolean isUnlockAnimationInit(){
        return mUnlockAnimationHasInit;
    }
    
    /**
     * Calls playUnlockAnimation first, so that an animation which was initialised but never
     * started begins before being ended. It then force-finishes the timeline for the current page
     * style. Page styles other than 1 and 2 finish nothing here.
     */
    public void forceFinishUnlockAnimation(){
        playUnlockAnimation();
        if(LOG.ENABLE_DEBUG){
            log.error("#### forceFinishUnlockAnimation");
        }
        if(Constants.sPageStyle == 1){
            if(mLauncherAnimation9.getTimeLine() != null){
                mLauncherAnimation9.getTimeLine().forceFinish();    
            }
        }else if(Constants.sPageStyle == 2){
            if(mLauncherAnimation16.getTimeLine() != null){
                mLauncherAnimation16.getTimeLine().forceFinish();    
            }
        }
    }
    
    public AnimationController(PageView pv){
        mPageView = pv;
    }

    /**
     * Handles to the pending engine events, kept so that they can be removed from the event
     * manager before they fire.
     */
    private Event mChangeScreenAnimationEvent = null;
    private Event mHandleMyNotifyAnimationEvent = null;
    /**
     * When the event fires with a cell still selected, beforeSwitchScreen first detaches the cell
     * and stops other work, then the page scrolls. With no selected cell it only scrolls.
     */
    private Event createChangeScreenAnimationEvent(){
        Event e = new Event(100){
            @Override
            public void run() {
                if(mPageView.getSelectedCell() != null){
                	beforeSwitchScreen();
                }
                changeScreenAnimation();
            }
            
        };
        return e;
    }

    /**
     * Fires the collision path of handleMyAnimationNotify once the settle delay has passed without
     * a newer collide-enter or a collide-exit.
     */
    private Event createHandleMyNotifyAnimationEvent(){
        Event e = new Event(100){
            @Override
            public void run() {
                handleMyAnimationNotify(0);
            }
            
        };
        return e;
    }
    
    /**
     * Records the page of the dragged cell and the row and column of the collider. While the cell
     * sits under the page view, its Page is read from the pre-parent. The position is copied into
     * the placeholder cell rather than keeping a reference, so later moves of the collider do not
     * change the recorded slot.
     */
    private void saveLastTimeCollided(){
        if(PageView.sIsInstanceFromPageView(mPageView.getSelectedCell().getParent())){
            mLastTimeCollidedPage = (Page)mPageView.getSelectedCell().getPreParent();
        }else{
            mLastTimeCollidedPage = (Page)mPageView.getSelectedCell().getParent();
        }
        Cell collider = (Cell)mCurrentCollideData.getColliderNode();
        mLastTimeCollidedCell.setRowCol(collider.getRowIndex(), collider.getColIndex());

    }

    /**
     * The target index is the current index plus or minus one depending on mChangeScreenToward;
     * for example, current 2 with a negative direction gives 1. A scroll that is still running is
     * force-finished first, so only one change timeline exists at a time. Both kill and completion
     * clear the change flags.
     */
    private void changeScreenAnimation(){
        int currentScreenIndex = mPageView.getScreenIndex();
        int toIndex;
        if(mChangeScreenToward < 0){
            toIndex = currentScreenIndex - 1;
        }else{
            toIndex = currentScreenIndex + 1;
        }
        if(mChangeScreenAnimationTimeline != null){
            mChangeScreenAnimationTimeline.forceFinish();
            mChangeScreenAnimationTimeline = null;
        }
        mPageView.sinkPageAndShowDotView(mPageView.getScreenCount(), currentScreenIndex);
        // Only onComplete re-posts the change through _re_post_changeScreen with the same
        // direction and a delay of 0.4, so a cell kept at the edge goes on paging. A killed scroll
        // stops without re-posting.
        mChangeScreenAnimationTimeline = mPageView.scrollTo(toIndex, CHANGE_SCREEN_ANIMATION_DURATION, false, new AnimationListener(){
			@Override
			public void onKill() {
				afterSwitchScreen();
			    mIsChangeScreen = false;
			    mReceivedChangeScreen = false;
			    mChangeScreenAnimationTimeline = null;
			}
            @Override
            public void onComplete(){
                super.onComplete();
            	afterSwitchScreen();
                mIsChangeScreen = false;
                mReceivedChangeScreen = false;
                mChangeScreenAnimationTimeline = null;
                mPageView._re_post_changeScreen(mChangeScreenToward, CHANGE_SCREEN_RE_POST_DELAY_DURATION);
            }
        });

        mChangeScreenAnimationTimeline.start();
    }

    
    /**
     * Closes the gaps left by uninstalled cells and adds the resulting animations to the timeline
     * passed in at offset 0. Type 1, logged as trash, refills the trash cell's old slot with an
     * empty cell and detaches that cell. Any other type shifts the cells after each removed cell
     * back by one. Both paths compact empty screens using the given time, and both end by clearing
     * the drag bookkeeping.
     */
    public void relayoutPageCell(ArrayList<Cell> removedCellsList, float time, AnimationTimeLine timeline, int uninstallType){
        if(LOG.ENABLE_DEBUG){
            log.info("############# relayoutPageCell start. ");
        }
        // In the trash path this value is dereferenced directly, so for type 1 a cell must be
        // waiting in the trash.
        Cell waitingUninstallPc = MainView.getInstance().getDockView().getTrashView().getWaitingUninstallAppInfo();
        if(uninstallType == 1){
            if(LOG.ENABLE_DEBUG){
                log.info("### uninstall type is Trash.");
            }
            if(LOG.ENABLE_DEBUG){
                log.info("#### waitingUninstallPc from trash name =  " + waitingUninstallPc.getAppName());
            }
            // The slot is refilled only when the cell's previous parent is a Page. The empty cell
            // is created with animation and the page is re-sorted so that its child order matches
            // the new grid.
            if(waitingUninstallPc.getPreParent() instanceof Page){
                int targetRowIndex = waitingUninstallPc.getRowIndex();
                int targetColIndex = waitingUninstallPc.getColIndex();
                Page preParent = (Page)waitingUninstallPc.getPreParent();
                // On completion, page backgrounds are reset with an animation unless the page is
                // in multi-page mode without the theme's reset flag. The Gaussian theme skips the
                // reset in every mode.
                preParent.createEmptyCell(targetRowIndex, targetColIndex, true, new AnimationListener(){
                    @Override
                    public void onComplete() {
                        if(Constants.sPageMode == Constants.MULTI_PAGE_MODE && 
                                !ThemeManager.mNeedResetBackgroundInMultiPageMode){
                            // do nothing
                        }else{
                            if(!Constants.sIsGaussianTheme){
                                mPageView.resetAllPageBackground().start();
                            }
                        }
                    }
                    
                });
                preParent.reSortChildren();
            }
            
            // cleanEmptyScreen can return null when there is nothing to animate, and only a
            // non-null result is added.
            AnimationTimeLine result = mPageView.cleanEmptyScreen(time);
            if(result != null){
                timeline.setAnimation(0, result);
            }
            // The cell is moved under the page view, hidden and then removed, so that it is out of
            // every page before the grid is used again.
            waitingUninstallPc.changeAncestor(mPageView);
            waitingUninstallPc.setVisibility(false);
            waitingUninstallPc.removeFromParent();
        }else{
            if(LOG.ENABLE_DEBUG){
                log.info("### uninstall type is ADB.");
            }
            // Copying into a local list lets a null argument behave like an empty one.
            ArrayList<Cell> list = new ArrayList<Cell>();
            if(removedCellsList != null){
                list.addAll(removedCellsList);
            }
            for(int i=0; i<list.size(); i++){                
                Cell cell = list.get(i);
                if(cell != null){
                    if(cell.getCellHasAnimationStatus(Cell.CELL_IN_MULTI_SELECT)){
                        cell.clearCellSelected();
                    }
                    // Before each cell, pending events are cleared and all running shifts and
                    // background resets are forced to their end. Each cell's shift therefore
                    // starts from a settled layout.
                    clearAllAnimationEventInQueue();
                    allAnimationForceFinish();
                    mPageView.forceFinishAllPageResetBackgroundAnimation();
                    // needForceFinish is true for every cell except the last when more than one
                    // was removed. For example, with three cells the values are true, true and
                    // false, so only the last cell's shift ends up in the returned timeline and
                    // the earlier ones jump to their final state at once.
                    if(list.size() > 1){
                        uninstallCellFromAdb(cell, timeline, i<list.size()-1);
                    }else{
                        uninstallCellFromAdb(cell, timeline, false);
                    }                
                    cell.changeAncestor(mPageView);
                    cell.setVisibility(false);
                    cell.removeFromParent();
                }
            }

            AnimationTimeLine result = mPageView.cleanEmptyScreen(time);
            if(result != null){
                timeline.setAnimation(0, result);
            }            
        }
        resetPageViewAnimationInfo();
    }
    
    /**
     * Forces each of the three multi-page animations and any screen-change scroll to its end. This
     * method does not clear the fields itself.
     */
    public void allAnimationForceFinish(){        
        if(mMultiPageHasEmptyPageAnimation != null){
            mMultiPageHasEmptyPageAnimation.getTimeLine().forceFinish();
        }
        if(mMultiPageHasEmptyPageRevertAnimation != null){
            mMultiPageHasEmptyPageRevertAnimation.getTimeLine().forceFinish();
        }
        if(mMultiPageAnimation != null){
            mMultiPageAnimation.getTimeLine().forceFinish();
        }
        if(mChangeScreenAnimationTimeline != null){
            mChangeScreenAnimationTimeline.forceFinish();
        }
    }

    /**
     * Runs a collision test for the dragged cell at its drop point. If the cell's world x lies at
     * or beyond half the window width on either side, it is held at the last touch point, clamped
     * so that the whole cell width stays on screen. For example, with a window width of 1080 and a
     * cell width of 200, the screen x is clamped to the range 100 to 980. The collision runs
     * against the current float page when launcher status 32 is set and against the page view
     * otherwise.
     */
    public void forceCollideWith(){
    	Cell selectedCell = mPageView.getSelectedCell();
    	log.info("################ force collided!!!!!!!!!!!!!!!!!!!!");
    	Vector3f pos = new Vector3f();
    	selectedCell.getWorldTranslate(pos);
		float cellWorldX = pos.x;
    	if(cellWorldX >= Constants.window_width / 2 || cellWorldX <= -Constants.window_width / 2){
	    	float screenX = MainView.getInstance().getScreenXYForFastUp().x;
			float screenY = MainView.getInstance().getScreenXYForFastUp().y;
			Vector3f size = new Vector3f();
			selectedCell.getSize(size);
			if(screenX < size.x / 2){
				screenX = size.x / 2;
			}
			if(screenX > Constants.window_width - size.x / 2){
				screenX = Constants.window_width - size.x / 2;
			}
            log.info("### screenX = " + screenX + " screenY = "+ screenY);
			Vector3f fingerPos = new Vector3f();
			// Converts the top-left-origin screen point into the centred coordinates the scene
			// uses, which is why the off-screen test above compares against plus and minus half
			// the width.
			GeomUtil.convertLeftTopPointToMidPointCoordinate(screenX, screenY, Constants.window_width, Constants.window_height, fingerPos);
			selectedCell.setFixedCenter(fingerPos);
    	}
        // The geometry is refreshed so that the collision test sees the fixed centre set above.
        mPageView.forceUpdateGeometricState();
        if(StatusManager.getInstance().getLauncherStatus(32)){
            MainView.getInstance().getFloatPageNode().getCurrentFloatPage().collideWith(selectedCell);
        }else{
            mPageView.collideWith(selectedCell);
        }
        
    	// Clears the fixed centre so that normal dragging placement applies again.
    	selectedCell.setFixedCenter(null);
    }
    
    /**
     * Builds, without starting, the drop timeline. It cancels pending collision handling and
     * forces a final collision at the drop point. It then picks the target page and, if that page
     * is off screen or a scroll is running, scrolls back to it. Finally it animates the cell onto
     * the page and resets backgrounds according to page mode and theme.
     */
    private AnimationTimeLine handleCellUpOnPageNotify(){
    	mReceivedChangeScreen = false;
    	removeDelayHandleEvent();
        Cell selectedCell = mPageView.getSelectedCell();
        Page parent = null;
        forceCollideWith();
        if(PageView.sIsInstanceFromPageView(selectedCell.getParent())){
            parent = (Page)selectedCell.getPreParent();
        }else{
            parent = (Page)selectedCell.getParent();
        }
        if(parent == null){
            if(LOG.ENABLE_DEBUG){
                log.info("### parent = null");
            }
        }else{
            if(LOG.ENABLE_DEBUG){
                log.info("## parent != null");
            }
        }
        // Collision listeners are reset after the forced collision so that later drags start
        // fresh.
        mPageView.resetCollisionListenerForPageCell();

        AnimationTimeLine result = new AnimationTimeLine();
        int targetScreenIndex = MainView.getInstance().getPageView().getScreenIndex(parent);
        int screenCount = MainView.getInstance().getPageView().getScreenCount();
        int currentScreenIndex = MainView.getInstance().getPageView().getScreenIndex();
        // When the target page is the current screen and no scroll is running, empty screens are
        // cleaned immediately. Otherwise pages sink and the view scrolls to the target over 0.3,
        // and the cleaning happens when that scroll completes.
        if(currentScreenIndex == targetScreenIndex && !mPageView.scrollAnimationIsRunning()){
            MainView.getInstance().getPageView().cleanEmptyScreenNoAnimation();
        }else{
            MainView.getInstance().getPageView().sinkPageAndShowDotView(screenCount, currentScreenIndex);
            if(LOG.ENABLE_DEBUG){
                log.info("### targetScreenIndex = " + targetScreenIndex);
            }
            float screenScrollDuration = PAGE_VIEW_SCROLL_DURATION;
            AnimationTimeLine screenScroll = MainView.getInstance().getPageView().scrollTo(targetScreenIndex, screenScrollDuration, false, new AnimationListener(){
                @Override
                public void onComplete() {
                    MainView.getInstance().getPageView().cleanEmptyScreenNoAnimation();
                }
            });
            result.setAnimation(0, screenScroll);
        }

        // The cell's move onto its page takes 0.3. The background resets below are added to this
        // same timeline so that they play together with it.
        AnimationTimeLine cellUpaAnimationTimeline = selectedCell.cellUpOnPageView(parent, 0.3f, true, null);        
        selectedCell.setRenderBgToRenderTargetAndBatchDraw(false, true);
        if(!Constants.sIsGaussianTheme){
            float delay = 0;
            // In single-page mode the target page's background and, while the cell is under the
            // page view, the cell's own background are reset with animation. Every other page is
            // reset at once.
            if(Constants.sPageMode == Constants.SINGLE_PAGE_MODE){
                AnimationTimeLine targetPageResetBackgroundTimeLine = parent.reSetBackgroundImage();
                if(targetPageResetBackgroundTimeLine != null){
                    cellUpaAnimationTimeline.setAnimation(delay, targetPageResetBackgroundTimeLine);
                }
                
                if(PageView.sIsInstanceFromPageView(selectedCell.getParent())){
                    AnimationTimeLine selectedTimeline = selectedCell.reSetBackground();
                    if(selectedTimeline != null){
                        cellUpaAnimationTimeline.setAnimation(delay, selectedTimeline);
                    }
                }
                
                //reset other page to be normal mode.
                ArrayList<Page> shownPageList = mPageView.getPageList();
                for(int i=0; i<shownPageList.size(); i++){
                    Page p = (Page)shownPageList.get(i);
                    if(p != parent){
                        p.reSetBackgroundImageNoAnimation();
                    }
                }
            }else if(Constants.sPageMode == Constants.MULTI_PAGE_MODE){
                // In multi-page mode backgrounds are reset only when the theme flag asks for it.
                // If another animation is still playing, the reset is pushed back by 0.6.
                if(ThemeManager.mNeedResetBackgroundInMultiPageMode){
                    log.info("##### reset background multi page mode");
                    if(hasAnimationPlaying()){
                        log.info("######## delay resetBackground");
                        delay = 0.6f;
                    }
                    
                    if(PageView.sIsInstanceFromPageView(selectedCell.getParent())){
                        AnimationTimeLine selectedTimeline = selectedCell.reSetBackground();
                        if(selectedTimeline != null){
                            cellUpaAnimationTimeline.setAnimation(delay, selectedTimeline);
                        }
                    }
                    cellUpaAnimationTimeline.setAnimation(delay, mPageView.resetAllPageBackground());
                }
            }
        }else{
            // With the Gaussian theme only single-page mode resets anything, and it does so
            // without animation.
            if(Constants.sPageMode == Constants.SINGLE_PAGE_MODE){
                mPageView.resetAllPageBackgroundNoAnimation();
                if(PageView.sIsInstanceFromPageView(selectedCell.getParent())){
                    selectedCell.reSetBackgroundNoAnimation();
                }
            }
        }
        
        // The scroll, when there is one, and the cell's move both sit at offset 0 of the returned
        // timeline.
        result.setAnimation(0, cellUpaAnimationTimeline);
        return result;
    }
    
    /**
     * Sets mIsChangeScreen, which blocks new screen-change scheduling, collision handling and
     * cancelChangeScreen until the scroll ends. The dragged cell is moved under the page view, so
     * it is no longer a child of any Page during the scroll, and the other code reads its Page
     * through getPreParent.
     */
    private void beforeSwitchScreen(){
    	mIsChangeScreen = true;
        clearAllAnimationEventInQueue();
    	mPageView.getSelectedCell().changeAncestor(mPageView);
    	allAnimationForceFinish();
    }
    
    private void afterSwitchScreen(){
    	mPageView.resetCollisionListenerForPageCell();
    }
    
    /**
     * True only when no non-full page exists after the collided page and the page count has
     * reached the maximum for the current mode. For example, with a maximum of 9 and nine full
     * pages, the callers return without pushing because no new page may be created.
     */
    public boolean isReachedMaxPageCountAndDisableCreateNewPage(Page collidedPage){
        Page firstHasEmptyPageAfterCollided = mPageView.getFirstPageNotFullAfterCollidedPage(collidedPage);
        boolean isFull = false;
        if(firstHasEmptyPageAfterCollided == null && mPageView.getPageCount() >= MainView.getMaxPageCount(Constants.sPageMode)){
            isFull = true;
        }else{
            int pageIndex = mPageView.getPageIndex(firstHasEmptyPageAfterCollided);
            if(LOG.ENABLE_DEBUG){
                log.info("### first has empty page index = " + pageIndex);
            }
            isFull = false;
        }
        return isFull;
    }
    
    /**
     * Cancels both kinds of pending event and clears the received flag. It does not touch
     * mIsChangeScreen, so a scroll that has already started runs on.
     */
    public void clearAllAnimationEventInQueue(){
        removeDelayHandleEvent();
        World.getInstance().getEventManager().removeEvent(mChangeScreenAnimationEvent);
        mReceivedChangeScreen = false;
        mChangeScreenAnimationEvent = null;
    }
    
    /**
     * Placeholder cells used only to hold a row and column. A value of -1, -1 means unset, and
     * code elsewhere tests for exactly that pair.
     */
    public Cell mFirstEmptyCell = new Cell("FirstEmptyCell", false, -1, -1, 0.0f, null, null);
    public Cell mLastTimeCollidedCell = new Cell("LastTimeCollidedCell", false, -1, -1, 0.0f, null, null);
    public Cell mCurrentCollidedCell = new Cell("CurrentTouchedCell", false, -1, -1, 0.0f, null, null);
    
    /**
     * Sets all drag bookkeeping back to its unset state so that the next collision starts without
     * a recorded head, tail or first empty slot.
     */
    public void resetPageViewAnimationInfo(){
        mLastTimeCollidedPage = null;
        mCurrentCollidedPage = null;
        mFirstGoNextTouchedPage = null;
        mFirstHasEmptyPage = null;
        mCurrentCollideData = null;
        mCurrentCollidedCell.setRowCol(-1, -1);
        mLastTimeCollidedCell.setRowCol(-1, -1);
        mFirstEmptyCell.setRowCol(-1, -1);
        if(mPageView.getSelectedCell() != null){
            mPageView.getSelectedCell().clearCellAnimationStatus();
        }
        mMultiPageHasEmptyAnimationCellList = null;
        mMultiPageHasEmptyRevertAnimationCellList.clear();

    }
    
    /**
     * Entry point for a drop on the pages. It clears pending events and any partial push or pull
     * bookkeeping before building the drop timeline, and the caller must start the returned
     * timeline.
     */
    public AnimationTimeLine cellUpOnPage(){
        if(LOG.ENABLE_DEBUG){
            log.info("DEBUG", "########### cell_up_on_page ####");
        }
        clearAllAnimationEventInQueue();
        resetPageViewAnimationInfo();
        return handleCellUpOnPageNotify();
    }
    
    /**
     * The direction is stored even when the request is ignored. A change is scheduled only when no
     * change is running and no animation is flagged, and any earlier pending events are removed
     * first so that one change event at most is queued.
     */
    public void prepareToChangeScreen(int toward, float delayDuration){
        mChangeScreenToward = toward;
        if(!mIsChangeScreen && !mHasAnimationPlaying){
            clearAllAnimationEventInQueue();
            removeDelayHandleEvent();
            mReceivedChangeScreen = true;
            mChangeScreenAnimationEvent = createChangeScreenAnimationEvent();
            World.getInstance().getEventManager().sendEvent(mChangeScreenAnimationEvent, delayDuration);
        }else{
            mReceivedChangeScreen =false;
        }
    }
    
    /**
     * Works only before the scroll begins; once mIsChangeScreen is set, the change runs to its
     * end.
     */
    public void cancelChangeScreen(){
        if(!mIsChangeScreen){
            World.getInstance().getEventManager().removeEvent(mChangeScreenAnimationEvent);
            mReceivedChangeScreen = false;
            mChangeScreenAnimationEvent = null;
            mPageView.resetCollisionListenerForPageCell();
        }
    }
    
    /**
     * While a theme change, a trash animation or an uninstall is in progress, or a cell is waiting
     * in the trash, this method only logs. It also returns early when unlock animation is
     * disabled, in multi-page mode, or when already initialised. Otherwise it stops slide, sink,
     * dot and cell-up animations and prepares the style's unlock animation on the current page,
     * then pauses launcher events.
     */
    public void initUnlockAnimation(boolean needDelayForWizard){
        if(ChangeThemeHandler.getInstance().isChangeThemeAnimating()){
            if(LOG.ENABLE_DEBUG){
                log.error("##### Do not Init launcher because now is changing theme!!!!");
            }
        }else if(MainView.getInstance().getDockView().getTrashView().isTrashAnimRunning() || 
                UninstallApp.isUninstallAppRunning() || 
                MainView.getInstance().getDockView().getTrashView().getWaitingUninstallAppInfo() != null){
            if(LOG.ENABLE_DEBUG){
                log.error("##### Do not Init launcher because now is uninstalling!!!!");
            }
            if(MainView.getInstance().getDockView().getTrashView().getWaitingUninstallAppInfo() != null){
                log.error("##### Do not Init launcher because now is uninstalling!!!! something is on trash");
            }
        }else{
            if(!Constants.ENABLE_UNLOCK_ANIMATION){
                log.error("### init unlock animation blocked: ENABLE_UNLOCK_ANIMATION=false");
                if(LOG.ENABLE_DEBUG){
                    log.error("### init unlock animation setting is disable unlock animation,return");
                }
                return;
            }
            if(Constants.sPageMode == Constants.MULTI_PAGE_MODE){
                log.error("### init unlock animation blocked: current mode is MULTI_PAGE_MODE");
                return;
            }
            if(mUnlockAnimationHasInit){
                if(LOG.ENABLE_DEBUG){
                    log.error("### mUnlockAnimationHasInit has been true,return");
                }
                return;
            }
            // The flag is set before the animation is prepared, so a second call during set-up
            // returns at the check above.
            mUnlockAnimationHasInit = true;
            StatusManager.getInstance().setLauncherStatus(262144, true);
            mPageView.forceFinishSlideAndSinkAnimation();
            MainView.getInstance().getDockView().getDotView().forceKillAllDotAnimation();
            MainView.getInstance().getDockView().getDotView().setVisibility(false);
            if(mPageView.getSelectedCell() != null){
                mPageView.getSelectedCell().forceFinishCellOnUpAnimationTimeLine();
            }
            Page currentpage = mPageView.getPageByIndex(mPageView.getScreenIndex());
            if(Constants.sPageStyle == 1){
                if(mLauncherAnimation9 != null && mLauncherAnimation9.getTimeLine() != null){
                    mLauncherAnimation9.getTimeLine().forceFinish();    
                }
                mLauncherAnimation9.setDelayForWizard(needDelayForWizard);
                mLauncherAnimation9.init(currentpage);
            }else if(Constants.sPageStyle == 2){
                if(mLauncherAnimation16 != null && mLauncherAnimation16.getTimeLine() != null){
                    mLauncherAnimation16.getTimeLine().forceFinish();    
                }
                mLauncherAnimation16.setDelayForWizard(needDelayForWizard);
                mLauncherAnimation16.init(currentpage);
            }else{
                throw new RuntimeException("### init unlock animaton unKnown sPageStyle.");
            }
            // Launcher events stay paused after this point; the no-play branches of
            // playUnlockAnimation are where they are resumed.
            Launcher.getInstance().setPauseEventStatus(true);
        }
    }
    
    /**
     * Without a prior initUnlockAnimation, nothing plays. The theme-change, trash and disabled
     * branches resume launcher events and restart event type 101, while the last branch only
     * restarts event type 101. With initialisation, it clears the gate and status, switches to
     * single-page layout and starts the style's animation on the page in the window.
     */
    public void playUnlockAnimation(){
        if(!mUnlockAnimationHasInit){
            if(ChangeThemeHandler.getInstance().isChangeThemeAnimating()){
            	Launcher.getInstance().setPauseEventStatus(false);
            	World.getInstance().getEventManager().setEventStartByType(101);
            	if(LOG.ENABLE_DEBUG){
                    log.error("### isChangeTheme do not play unlock animation.");
                }
            }else if(MainView.getInstance().getDockView().getTrashView().isTrashAnimRunning() || 
                    UninstallApp.isUninstallAppRunning() ){
            	Launcher.getInstance().setPauseEventStatus(false);
            	World.getInstance().getEventManager().setEventStartByType(101);
            	if(LOG.ENABLE_DEBUG){
                    log.error("### trash isTrashAnimRunning(),do not play unlock animation.");
                }
            }else{
                if(!Constants.ENABLE_UNLOCK_ANIMATION){
                	Launcher.getInstance().setPauseEventStatus(false);
                	World.getInstance().getEventManager().setEventStartByType(101);
                    if(LOG.ENABLE_DEBUG){
                        log.error("### play unlock animation setting is disable unlock animation,return");
                    }
                    return;
                }else{
	                log.error("### mUnlockAnimationHasInit == false, do not play unlock animation");
	                World.getInstance().getEventManager().setEventStartByType(101);
	                return;
                }
            }
        }else{
            mUnlockAnimationHasInit = false;
            StatusManager.getInstance().setLauncherStatus(262144, false);
            if(Constants.sPageStyle == 1){
                if(mLauncherAnimation9.isPlaying() && !mLauncherAnimation9.isInit()){
                    if(mLauncherAnimation9.isPlaying()){
                        throw new RuntimeException("### unlock9 is playing.");
                    }else{
                        throw new RuntimeException("### unlock9 not init.");
                    }
                }
                // The mode switch comes before the page lookup, which is specific to single-page
                // mode. If no page is in the window, the method throws.
                Constants.mode(Constants.SINGLE_PAGE_MODE);
                Page currentpage = mPageView.getCurrentPageInWindowForSinglePageMode();
                if(currentpage == null){
                    throw new RuntimeException("### unlock not found a page in window");
                }
                log.error("### play unlock animation start unlock9");
                mLauncherAnimation9.start(currentpage);
            }else if(Constants.sPageStyle == 2){
                if(mLauncherAnimation16.isPlaying() && !mLauncherAnimation16.isInit()){
                    if(mLauncherAnimation16.isPlaying()){
                        throw new RuntimeException("### unlock16 is playing.");
                    }else{
                        throw new RuntimeException("### unlock16 not init.");
                    }
                }
                Constants.mode(Constants.SINGLE_PAGE_MODE);
                Page currentpage = mPageView.getCurrentPageInWindowForSinglePageMode();
                if(currentpage == null){
                    throw new RuntimeException("### unlock not found a page in window");
                }
                log.error("### play unlock animation start unlock16");
                mLauncherAnimation16.start(currentpage);
            }else{
            	World.getInstance().getEventManager().setEventStartByType(101);
                throw new RuntimeException("### play unlock animaton unKnown sPageStyle.");
            }
        }
    }

    /**
     * True from the moment a screen change is scheduled until it completes, is killed or is
     * cancelled. While it is true, collide-enter notifications are stored but not scheduled for
     * handling.
     */
    private boolean mReceivedChangeScreen = false;
    @Override
    public void handleNotification(String notificationName,
            Notification notification) {
        // Each collide-enter replaces the stored pair and restarts the 0.2 wait, so only the last
        // collision of a quick sweep is handled. For example, crossing three cells within 0.2
        // handles only the third.
        if(notificationName.equals("cellCollideEnter")){
            ArrayList<Object> data = notification.getData();
            if(data.size() > 0){
                mCurrentCollideData = (CollisionData)data.get(0);
                removeDelayHandleEvent();
                if(!mReceivedChangeScreen && !mIsChangeScreen){
                    postDelayHandleEvent();
                }//else: ignore the cellCollideEnter event.
            }
        }else if(notificationName.equals("cellCollideExit")){
            ArrayList<Object> data = notification.getData();
            if(data.size() > 0){
                mCurrentCollideData = null;
                removeDelayHandleEvent();
            }
        }else if(notificationName.equals("relayoutByUninstall")){
            ArrayList<Object> data = notification.getData();
            if(data.size() > 0){
                Integer i = (Integer)data.get(0);
                int result = i.intValue();
                AnimationTimeLine timeLine = (AnimationTimeLine)data.get(1);
                ArrayList<Cell> removedCellslist = (ArrayList<Cell>)data.get(2);
                int uninstallType = (Integer)data.get(3);
                
                if(result == 2){
                    relayoutPageCell(removedCellslist, PAGE_VIEW_SCROLL_DURATION, timeLine, uninstallType);
                }
            }
        }

    }

    @Override
    public void onRemove(String name) {
        
    }

    public boolean isReceivedChangeScreenNotify(){
        return mReceivedChangeScreen;
    }
    
    /**
     * Reacts to the home key when StatusManager allows a scroll to the left. With launcher status
     * 32 the float page handles it as a tap, and single-page mode hands it to the drag layer; both
     * return null. Multi-page mode returns an unstarted timeline: a 0.36 scroll to screen 0, or a
     * bounce when already there. Keys and touch stay locked until that animation completes.
     */
    public AnimationTimeLine scrollToLeft(){
        AnimationTimeLine result = null;
        if(StatusManager.getInstance().canHomeKeyScrollToLeft()){
            if(StatusManager.getInstance().getLauncherStatus(32)){
                MainView.getInstance().getFloatPageNode().handleTap();
            }else if(Constants.sPageMode == Constants.SINGLE_PAGE_MODE){
                DragLayer.getInstance().getPageScrollAnimation().pressedHomeKey();
            }else{
                result = new AnimationTimeLine();
                // Geometry is refreshed before the screen index is read below.
                mPageView.forceUpdateGeometricState();
                if(mPageView.getScreenIndex() != 0){
                    MainView.getInstance().lockHardKey();
                    MainView.getInstance().lockTouchEvent();
                    StatusManager.getInstance().setLauncherStatus(128, true);
                    mPageView.sinkPageAndShowDotView(mPageView.getScreenCount(), mPageView.getScreenIndex());
                    AnimationTimeLine scrollto = mPageView.scrollTo(0, HOME_KEY_ANIM_DURATION, false, new AnimationListener(){
                        @Override
                        public void onStart(){
                           
                        }
                        
                        @Override
                        public void onComplete(){
                            StatusManager.getInstance().setLauncherStatus(128, false);
                            MainView.getInstance().unLockHardKey();
                            MainView.getInstance().unLockTouchEvent();
                        }
                    });
                    result.setAnimation(0, scrollto);
                }else{
                    MainView.getInstance().lockHardKey();
                    MainView.getInstance().lockTouchEvent();
                    StatusManager.getInstance().setLauncherStatus(128, true);
                    
                    mPageView.sinkPageAndShowDotView(mPageView.getScreenCount(), mPageView.getScreenIndex(), 
                            SPECIAL_HOME_KEY_PASS1_ANIM_DURATION, SPECIAL_HOME_KEY_PASS1_ANIM_SCALE);
                    float pass1NeedMoveX = SPECIAL_HOME_KEY_PASS1_ANIM_TRANSLATE;
                    // The start location is read once, and both passes use it, so the bounce
                    // returns exactly to where it began. For example, x goes 0 to 40 and back to
                    // 0.
                    Vector3f v = mPageView.getPageParentForTranslate().getLocation();
                    
                    SceneNodeTweenAnimation pass1 = new SceneNodeTweenAnimation(mPageView.getPageParentForTranslate());
                    pass1.setDuration(SPECIAL_HOME_KEY_PASS1_ANIM_DURATION);
                    pass1.setEasingInOutType(14);
                    pass1.setFromTo(0, v.x, v.y, v.z, v.x + pass1NeedMoveX, v.y, v.z);
                    pass1.setAnimationListener(new AnimationListener(){
                        @Override
                        public void onComplete(){
                            // Pages unsink as pass 1 ends, over the same 0.3 that pass 2 uses to
                            // move back.
                            mPageView.unsinkPageAndhideDotView(SPECIAL_HOME_KEY_PASS2_ANIM_DURATION);
                        }
                    });
                    result.setAnimation(0, pass1);
                    
                    SceneNodeTweenAnimation pass2 = new SceneNodeTweenAnimation(mPageView.getPageParentForTranslate());
                    pass2.setDuration(SPECIAL_HOME_KEY_PASS2_ANIM_DURATION);
                    pass2.setEasingInOutType(14);
                    pass2.setFromTo(0, v.x + pass1NeedMoveX, v.y, v.z, v.x, v.y, v.z);
                    // Pass 2 starts at offset 0.1, right when pass 1 ends. Input is unlocked only
                    // when the whole timeline completes, not at the end of pass 1.
                    result.setAnimation(SPECIAL_HOME_KEY_PASS1_ANIM_DURATION, pass2);
                    result.setAnimationListener(new AnimationListener(){
                        @Override
                        public void onStart(){
                           
                        }
                        
                        @Override
                        public void onComplete(){
                            StatusManager.getInstance().setLauncherStatus(128, false);
                            MainView.getInstance().unLockHardKey();
                            MainView.getInstance().unLockTouchEvent();
                        }
                    });
                    MainView.getInstance().getDockView().getDotView().startAnimation(DotView.DOT_ANIMATION.DOT_SLIDE, 0);
                }
            }
        }
        return result;
    }
    
    /**
     * Overwrites the handle without removing the old event, so callers remove the pending event
     * first; the collide-enter path does this.
     */
    private void postDelayHandleEvent(){
        mHandleMyNotifyAnimationEvent = createHandleMyNotifyAnimationEvent();
        World.getInstance().getEventManager().sendEvent(mHandleMyNotifyAnimationEvent, AnimationController.COLLIDED_POST_DELAY_DURATION);
    }

    private void removeDelayHandleEvent(){
        World.getInstance().getEventManager().removeEvent(mHandleMyNotifyAnimationEvent);
        mHandleMyNotifyAnimationEvent = null;
    }

    /**
     * True from beforeSwitchScreen until the screen-change scroll completes or is killed.
     */
    public boolean mIsChangeScreen = false;
    /**
     * Treats a drop into the dock as a collision between the dragged cell and the last non-empty
     * cell of its own page. Because both are on the same page, handleMyAnimationNotify takes the
     * linked branch: the cells after the dragged cell move back one slot and the dragged cell
     * takes the last occupied slot. If the cell is under the page view with no pre-parent, it
     * returns early. If its page has no non-empty cell, it throws.
     */
    public void cellInToDock(Cell selectedCell){
        clearAllAnimationEventInQueue();
        allAnimationForceFinish();
        if(StatusManager.getInstance().getLauncherStatus(32)
                && StatusManager.getInstance().getLauncherStatus(16)){
            MainView.getInstance().getFloatPageNode().forceFinishFloatPageAnimation();
        }
        removeDelayHandleEvent();
        if(PageView.sIsInstanceFromPageView(selectedCell.getParent())){
            Page selectedCellParent = (Page)selectedCell.getPreParent();
            if(selectedCellParent == null){
                return ;
            }
        }
        selectedCell.getRowIndex();
        selectedCell.getColIndex();
        Page selectedCellParent;
        if(PageView.sIsInstanceFromPageView(selectedCell.getParent())){
            selectedCellParent = (Page)selectedCell.getPreParent();
            // The cell is put back into its page and the page is re-sorted, so that the collision
            // handling below finds it as a page child.
            selectedCell.changeAncestor(selectedCellParent);
            selectedCellParent.reSortChildren();
        }else{
            selectedCellParent = (Page)selectedCell.getParent();
        }
                
        Cell lastNonEmptyCell = selectedCellParent.getLastNonEmptyCell();
        if(lastNonEmptyCell != null){
            mCurrentCollideData = new CollisionData();
            mCurrentCollideData.setCollision(selectedCell, lastNonEmptyCell);
            handleMyAnimationNotify(1);
        }else{
            throw new RuntimeException("### cellIntoDock prepare data,but selected cell parent not found non-empty cell.");
        }
    }
    
    public void cellInToPage(Cell selectedCell){
        
    }
    
    /*
     *  flag = 0: handle a cell collide event;
     *  flag = 1: handle a cell dropped into the dock.
     */
    private void handleMyAnimationNotify(int flag){
        // Flag 1 comes from cellInToDock, and both flags run the same logic here. Nothing happens
        // while mHasAnimationPlaying is set.
        if(!mHasAnimationPlaying){
            // In single-page mode, when every page is invisible and the page count is over its
            // limit, the collision is only logged.
            if(Constants.sPageMode == Constants.SINGLE_PAGE_MODE && mPageView.isAllPageIsInvisible()&& mPageView.isOverPageCountLimited()){
                if(LOG.ENABLE_DEBUG){
                    log.error("#### page is reach max count and all pages are invisible.");
                }
            }else{
                
                // The dragged cell's source page is its pre-parent while it sits under the page
                // view, otherwise the collider's parent. It can be null, and that case is handled
                // by the colliderPage == null branch further down.
                Page colliderPage;
                if(PageView.sIsInstanceFromPageView(mPageView.getSelectedCell().getParent())){
                    colliderPage = (Page)mPageView.getSelectedCell().getPreParent();
                }else{
                    colliderPage = (Page)mCurrentCollideData.getColliderNode().getParent();
                }
                Page collidedPage = (Page)mCurrentCollideData.getCollidedNode().getParent();
                Cell collidedNode = (Cell)mCurrentCollideData.getCollidedNode();
                Cell collider = (Cell)mCurrentCollideData.getColliderNode();

                // A locked or hidden target page is ignored when it has no empty cell or already
                // owns the dragged cell, either directly or as its pre-parent.
                if((collidedPage.isPageLock() || collidedPage.isPageHidden()) && 
                        (((collidedPage.getFirstEmptyCell() == null) || (mPageView.getSelectedCell().getParent() == collidedPage))
                        || (PageView.sIsInstanceFromPageView(mPageView.getSelectedCell().getParent()) && 
                                mPageView.getSelectedCell().getPreParent() == collidedPage))){
                    return;
                }
                
                // A locked or hidden target page is not reshuffled: the dragged cell takes that
                // page's first empty slot, replacing the empty cell there. The gap in the source
                // page is first closed by a pull.
                if(collidedPage.isPageHidden() || collidedPage.isPageLock()){
                    Cell firstEmptyCell = collidedPage.getFirstEmptyCell();
                    int firstEmptyCellRowIndex = firstEmptyCell.getRowIndex();
                    int firstEmptyCellColIndex = firstEmptyCell.getColIndex();
                    if(colliderPage != null){
                        cellPullAnimation();
                    }
                    collidedPage.removePageCell(firstEmptyCell, true);
                    collider.changeAncestor(collidedPage);
                    collider.setRowCol(firstEmptyCellRowIndex, firstEmptyCellColIndex);
                    collidedPage.reSortChildren();
                }else{
                    // With no source page, the target page is the one under the cell's world
                    // position, or the nearest page when none is under it. The cell is then pushed
                    // in, unless every later page is full and no page may be added.
                    if(colliderPage == null){
                        Vector3f cellPos = new Vector3f();
                        mPageView.getSelectedCell().getWorldTranslate(cellPos);
                        Page underPage = mPageView.getPageByTouchPointInWorldCoordinate(cellPos.x, cellPos.y, true);
                        if(underPage == null){
                            underPage = mPageView.getNearestPageFromPointInWorldCoordinate(cellPos.x, cellPos.y);
                        }
                        if(isReachedMaxPageCountAndDisableCreateNewPage(underPage)){
                            return ;
                        }
                        cellPushAnimation();
                        saveLastTimeCollided();
                    }else{
                        // When the source page is locked or hidden, the vacated slot is refilled
                        // with an empty cell so that the page keeps its layout, and the dragged
                        // cell is pushed into the target.
                        if(colliderPage.isPageHidden() || colliderPage.isPageLock()){
                            int colliderRowIndex = collider.getRowIndex();
                            int colliderColIndex = collider.getColIndex();
                            if(isReachedMaxPageCountAndDisableCreateNewPage(collidedPage)){
                                return ;
                            }
                            cellPushAnimation();
                            colliderPage.createEmptyCell(colliderRowIndex, colliderColIndex, true, null);
                            colliderPage.reSortChildren();
                            saveLastTimeCollided();
                        }else{
                            int colliderPageIndex = mPageView.getPageIndex(colliderPage);
                            int collidedPageIndex = mPageView.getPageIndex(collidedPage);
                            // The target page lies before the source page. If a non-full page sits
                            // between them, the cell leaves its source with a pull and enters the
                            // target with a push. Otherwise the cells shift along in a chain.
                            if(collidedPageIndex < colliderPageIndex){
                                Page firstHasEmptyPage = mPageView.getFirstPageNotFullAfterCollidedPage(collidedPage);
                                if(firstHasEmptyPage != null){
                                    int firstHasEmptyCellPageIndexFromCollidedPage = mPageView.getPageIndex(firstHasEmptyPage);
                                    if(firstHasEmptyCellPageIndexFromCollidedPage < colliderPageIndex){
                                        cellPullAnimation();
                                        cellPushAnimation();
                                        saveLastTimeCollided();
                                        return ;
                                    }else{
                                        //create the firstEmptyCell only once.
                                        if(mFirstEmptyCell.getRowIndex() == -1 && mFirstEmptyCell.getColIndex() == -1){
                                            mFirstHasEmptyPage = mPageView.getFirstPageNotFullAfterCollidedPage(collidedPage);
                                            Cell firstEmptyCell = mFirstHasEmptyPage.getFirstEmptyCell();
                                            // The recorded slot is the one before the first empty
                                            // slot, that is, the last occupied one. If the first
                                            // empty slot is index 0, the source page's last slot
                                            // (cell count minus one) is used instead and that page
                                            // becomes the recorded page. For example, a cell count
                                            // of 16 gives index 15.
                                            int firstEmptyCellIndex = Page.getCellIndex(firstEmptyCell.getRowIndex(), firstEmptyCell.getColIndex());
                                            if(firstEmptyCellIndex == 0){
                                                firstEmptyCellIndex = mPageView.getCurrentPageCellCount();
                                                mFirstHasEmptyPage = colliderPage;
                                            }
                                            Vector2f lastNonEmptyCellPos = Page.createRowAndColIndexFromIndex(firstEmptyCellIndex - 1);
                                            mFirstEmptyCell.setRowCol((int)lastNonEmptyCellPos.x, (int)lastNonEmptyCellPos.y);
                                        }
                                        //Cell linked
                                        cellLinkedAnimation();
                                    }
                                }else{
                                    //Cell linked
                                    cellLinkedAnimation();
                                }
                            }else if(collidedPageIndex == colliderPageIndex){
                                //Cell linked
                                cellLinkedAnimation();
                            }else{//collidedPageIndex > colliderPageIndex
                                if(mFirstHasEmptyPage != null){                                
                                    int firstHasEmptyPageIndex = mPageView.getPageIndex(mFirstHasEmptyPage);
                                    if(collidedPageIndex > firstHasEmptyPageIndex){
                                        if(isReachedMaxPageCountAndDisableCreateNewPage(collidedPage)){
                                            return ;
                                        }
                                        cellPullAnimation();
                                        cellPushAnimation();
                                    }else if(collidedPageIndex <= firstHasEmptyPageIndex){
                                        //Cell linked
                                        cellLinkedAnimation();
                                        saveLastTimeCollided();
                                        return ;
                                    }
                                }else{
                                    if(isReachedMaxPageCountAndDisableCreateNewPage(collidedPage)){
                                        return ;
                                    }
                                    cellPullAnimation();
                                    cellPushAnimation();
                                }
                            }
                            // Every handled path that does not return early records the collision,
                            // so that the next pull starts from it.
                            saveLastTimeCollided();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Moves the dragged cell into the collided slot, or into the last occupied slot when the
     * collided cell is empty, and shifts every cell in between by one toward the dragged cell's
     * old slot. In multi-page mode, the title and page shadow layers of the animated pages are
     * lowered by 47 while the animation runs and restored when it completes.
     */
    private void cellLinkedAnimation(){
    	Cell collider = (Cell)mCurrentCollideData.getColliderNode();
    	Cell collided = (Cell)mCurrentCollideData.getCollidedNode();
    	Page colliderPage;
    	// A cell under the page view is put back into its pre-parent first, so that page indexes
    	// and slot ranges are taken from its real page.
    	if(PageView.sIsInstanceFromPageView(collider.getParent())){
    		colliderPage = (Page)collider.getPreParent();
    		collider.changeAncestor(colliderPage);
    		colliderPage.reSortChildren();
    	}else{
    		colliderPage = (Page)collider.getParent();
    	}
        Page collidedPage = (Page)collided.getParent();
    	int collidedCellRowIndex;
    	int collidedCellColIndex;
    	if(collided.isEmptyCell()){
    		Cell firstNonEmptyCell = collidedPage.getLastNonEmptyCell();
    		collidedCellRowIndex = firstNonEmptyCell.getRowIndex();
    		collidedCellColIndex = firstNonEmptyCell.getColIndex();
    	}else{
    		collidedCellRowIndex = collided.getRowIndex();
    		collidedCellColIndex = collided.getColIndex();
    	}
		ArrayList<Cell> pclist = new ArrayList<Cell>();
		ArrayList<Page> pglist = new ArrayList<Page>();
		// The shift lists are built while the collider is still in its source page. Only after
		// that is the collider detached, for a cross-page move, and then placed into the collided
		// page at 1055.
		int toward = getNeedLinkedAnimationDataList(pclist, pglist);
		if(collidedPage != colliderPage){
			collider.changeAncestor(mPageView);
		}
		mMultiPageAnimation = new MultiPageAnimation(mPageView, colliderPage, collidedPage, -1, -1, -1, -1, pclist, pglist, toward, new AnimationListener(){
		    @Override
		    public void onBegin(){
		        for(Page p : mMultiPageAnimation.animationPageList){
		            Page page = p;
		            if(Constants.sPageMode == Constants.MULTI_PAGE_MODE){
		                LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(p.getLayStatus());
		                TitleView tv = (TitleView)page.getTitleView();
	                    if(tv != null){
	                        tv.setDrawTitleShadowWithBatch(false);
	                        SceneNode titleShadow = tv.getBackShadow();
	                        titleShadow.setLayer(pageLayer.TITLE_BACK_SHADOW_LAYER - 47);
	                    }
	                    RectNode pageShadow = page.getShadowRect();
	                    if(pageShadow != null){
	                    	pageShadow.setLayer(pageLayer.PAGE_IN_SWITCH_PAGE_MODE_OUTER_SHADOW_LAYER - 47);
	                    }
		            }
		        }
		        // Neighbouring off-screen pages are forced to render so that cells shifting in
		        // from them are drawn during the animation.
		        generateNeedForceRenderPageList();
		    }
		    @Override
			public void onComplete(){
			    super.onComplete();
			    for(Page p :mMultiPageAnimation.animationPageList){
			        Page page = p;
			        p.reSortChildren();
			        if(Constants.sPageMode == Constants.MULTI_PAGE_MODE){
			            LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(p.getLayStatus());
                        TitleView tv = (TitleView)page.getTitleView();
                        if(tv != null){
                            SceneNode titleShadow = tv.getBackShadow();
                            titleShadow.setLayer(pageLayer.TITLE_BACK_SHADOW_LAYER);
                            tv.setDrawTitleShadowWithBatch(true);
                        }
                        RectNode pageShadow = page.getShadowRect();
                        if(pageShadow != null){
                        	pageShadow.setLayer(pageLayer.PAGE_IN_SWITCH_PAGE_MODE_OUTER_SHADOW_LAYER);
                        }
			        }
			    }
			    cleanNeedForceRenderPageList();
				for(Cell pc : mMultiPageAnimation.mAnimationCellList){
				    pc.setIsInAnimationProgress(false);
				}
				mMultiPageAnimation.mIsPlaying = false;
                mPageView.resetCollisionListenerForPageCell();
				mMultiPageAnimation = null;
			}
		});
		if(collidedPage != colliderPage){
		    collider.changeAncestor(collidedPage);
		}
		// The collider takes the target slot, and every involved page is re-sorted so that child
		// order follows the new rows and columns.
		collider.setRowCol(collidedCellRowIndex, collidedCellColIndex);
		for(int i=0; i<pglist.size(); i++){
		    Page pg = (Page)pglist.get(i);
		    pg.reSortChildren();
		}
    }
    
    /**
     * Fills the page list and the cell list in animation order and returns the direction: 1 when
     * the collider comes after the collided slot, 0 otherwise. On one page, collider 5 and
     * collided 2 give 1 with cells 4, 3, 2, while collider 2 and collided 5 give 0 with cells 3,
     * 4, 5. Across pages, the whole of each page in between is included, and hidden or locked
     * pages are skipped.
     */
    private int getNeedLinkedAnimationDataList(ArrayList<Cell> cellList, ArrayList<Page> pageList){
    	Cell colliderCell = (Cell)mCurrentCollideData.getColliderNode();
    	Cell collidedCell = (Cell)mCurrentCollideData.getCollidedNode();
		Page currentColliderPage;
        if(colliderCell.getParent() instanceof PageView){
            currentColliderPage = (Page)colliderCell.getPreParent();
        }else{
            currentColliderPage = (Page)colliderCell.getParent();
        }
        Page currentCollidedPage = (Page)collidedCell.getParent();

        int colliderPageIndex = mPageView.getPageIndex(currentColliderPage);
        int collidedPageIndex = mPageView.getPageIndex(currentCollidedPage);
        int colliderCellIndex = Page.getCellIndex(colliderCell.getRowIndex(), colliderCell.getColIndex());
        int collidedCellIndex = Page.getCellIndex(collidedCell.getRowIndex(), collidedCell.getColIndex());
        // An empty collided cell counts as the page's last occupied slot, so the shift never
        // reaches into the empty tail of the page.
        if(collidedCell.isEmptyCell()){
        	Cell lastNonEmptyCell = currentCollidedPage.getLastNonEmptyCell();
        	collidedCellIndex = Page.getCellIndex(lastNonEmptyCell.getRowIndex(), lastNonEmptyCell.getColIndex());
        }
        
        if(colliderPageIndex > collidedPageIndex){
            int toward = 1;
	            for(int i=colliderPageIndex; i >= collidedPageIndex; i--){
	                Page pg = (Page)mPageView.getPageByIndex(i);
	                if(!pg.isPageHidden() && !pg.isPageLock()){
		                pageList.add(pg);
		                if(pg == currentColliderPage){
		                    for(int cellIndex = colliderCellIndex - 1; cellIndex >= 0; cellIndex--){
		                        Cell c = pg.getCell(cellIndex);
		                        cellList.add(c);
		                    }
		                }else if(pg == currentCollidedPage){
		                    for(int cellIndex = mPageView.getCurrentPageCellCount() - 1; cellIndex >= collidedCellIndex; cellIndex--){
		                        Cell c = pg.getCell(cellIndex);
		                        cellList.add(c);
		                    }
		                }else {
		                    for(int cellIndex = mPageView.getCurrentPageCellCount() - 1; cellIndex >= 0; cellIndex--){
		                        Cell c = pg.getCell(cellIndex);
		                        cellList.add(c);
		                    }
		                }
	                }
	            }
            
            return toward;
        }else if(colliderPageIndex == collidedPageIndex){
            int toward;
            pageList.add(currentCollidedPage);
            if(colliderCellIndex > collidedCellIndex){
                toward = 1;
                for(int cellIndex = colliderCellIndex - 1; cellIndex >= collidedCellIndex; cellIndex--){
	                Cell c = currentCollidedPage.getCell(cellIndex);
	                cellList.add(c);
                }
            }else{
                toward = 0;
                for(int cellIndex = colliderCellIndex + 1; cellIndex <= collidedCellIndex; cellIndex++){
	                Cell c = currentCollidedPage.getCell(cellIndex);
	                cellList.add(c);
                }
            }
            return toward;
        }else{
            int toward = 0;
            for(int i=colliderPageIndex; i <= collidedPageIndex; i++){
                Page pg = (Page)mPageView.getPageByIndex(i);
                if(!pg.isPageHidden() && !pg.isPageLock()){
	                pageList.add(pg);
	                if(pg == currentColliderPage){
	                    for(int cellIndex = colliderCellIndex + 1; cellIndex <= mPageView.getCurrentPageCellCount() - 1; cellIndex++){
	                        Cell c = pg.getCell(cellIndex);
	                        cellList.add(c);
	                    }
	                }else if(pg == currentCollidedPage){
	                    for(int cellIndex = 0; cellIndex <= collidedCellIndex; cellIndex++){
	                        Cell c = pg.getCell(cellIndex);
	                        cellList.add(c);
	                    }
	                }else{
	                    for(int cellIndex = 0; cellIndex <= mPageView.getCurrentPageCellCount() - 1; cellIndex++){
	                        Cell c = pg.getCell(cellIndex);
	                        cellList.add(c);
	                    }
	                }
                }
            }
            return toward;
        }
    }
    
    public ArrayList<Cell> mMultiPageHasEmptyAnimationCellList = null;
    public ArrayList<Cell> mMultiPageHasEmptyRevertAnimationCellList = new ArrayList<Cell>();
    /**
     * Makes room at the collided slot by shifting the cells from there up to the first empty slot
     * of the first non-full page. If there is no such page, a new screen is created and the search
     * runs again; if it still fails, the method throws. The dragged cell then takes the collided
     * slot and is marked as entering another page. When nothing needs to shift, no animation is
     * created.
     */
    private void cellPushAnimation(){
        Page currentCollidedPage = (Page)mCurrentCollideData.getCollidedNode().getParent();
        Cell collidedCell = (Cell)mCurrentCollideData.getCollidedNode();
    	int collidedCellRowIndex;
    	int collidedCellColIndex;
    	// An empty collided cell means the dragged cell goes into that page's first empty slot
    	// instead of its own position.
    	if(collidedCell.isEmptyCell()){
    		Cell firstEmptyCell = currentCollidedPage.getFirstEmptyCell();
    		collidedCellRowIndex = firstEmptyCell.getRowIndex();
    		collidedCellColIndex = firstEmptyCell.getColIndex();
    	}else{
    		collidedCellRowIndex = collidedCell.getRowIndex();
    		collidedCellColIndex = collidedCell.getColIndex();
    	}

        mFirstHasEmptyPage = mPageView.getFirstPageNotFullAfterCollidedPage(currentCollidedPage);
        if(mFirstHasEmptyPage == null){
            mPageView.createEmptyScreen();
        }
        mFirstHasEmptyPage = mPageView.getFirstPageNotFullAfterCollidedPage(currentCollidedPage);
        if(mFirstHasEmptyPage == null){
            throw new RuntimeException("### createEmptyScreen fail..........");
        }
        Cell firstEmptyCell = mFirstHasEmptyPage.getFirstEmptyCell();

        mFirstEmptyCell.setRowCol(firstEmptyCell.getRowIndex(), firstEmptyCell.getColIndex());

        ArrayList<Cell> pclist = new ArrayList<Cell>();
        ArrayList<Page> pglist = new ArrayList<Page>();
        getNeedPushAnimationDataList(pclist, pglist);

        int firstEmptyCellRowIndex = mFirstEmptyCell.getRowIndex();
        int firstEmptyCellColIndex = mFirstEmptyCell.getColIndex();
        int firstEmptyCellIndex = mFirstHasEmptyPage.getIndex(firstEmptyCellRowIndex, firstEmptyCellColIndex);
        int firstEmptyPageIndex = mPageView.getPageIndex(mFirstHasEmptyPage);
    		// The empty cell at the end of the range is removed before the shift, so that the last
    		// shifted cell can move into its slot.
    		mFirstHasEmptyPage.removePageCell(firstEmptyCell, true);
    		mFirstHasEmptyPage.reSortChildren();
	        if(pclist.size() > 0){
	        	mMultiPageHasEmptyPageAnimation = new MultiPageHasEmptyCellAnimation(mPageView, firstEmptyPageIndex, -1, -1, -1, pclist, pglist, new AnimationListener(){
	    		    @Override
	    		    public void onBegin(){
	    		        for(Page p : mMultiPageHasEmptyPageAnimation.animationPageList){
                            Page page = p;
                            if(Constants.sPageMode == Constants.MULTI_PAGE_MODE){
                                TitleView tv = (TitleView)page.getTitleView();
                                LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(p.getLayStatus());
                                if(tv != null){
                                    tv.setDrawTitleShadowWithBatch(false);
                                    SceneNode titleShadow = tv.getBackShadow();
                                    titleShadow.setLayer(pageLayer.TITLE_BACK_SHADOW_LAYER - 47);
                                }
                            }
                        }
	    		        generateNeedForceRenderPageList();
	    		    }
	    				@Override
	    				public void onComplete(){
	    				    super.onComplete();
	    				    for(Page p : mMultiPageHasEmptyPageAnimation.animationPageList){
	    				        Page page = p;
	    				        LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(p.getLayStatus());
	                            if(Constants.sPageMode == Constants.MULTI_PAGE_MODE){
	                                TitleView tv = (TitleView)page.getTitleView();
		                            if(tv != null){
		                                SceneNode titleShadow = tv.getBackShadow();
		                                titleShadow.setLayer(pageLayer.TITLE_BACK_SHADOW_LAYER);
		                                tv.setDrawTitleShadowWithBatch(true);
		                            }
	                            }
	    				    }
	    					cleanNeedForceRenderPageList();
	    					for(Cell pc : mMultiPageHasEmptyPageAnimation.mAnimationCellList){
	    						pc.setRenderBgToRenderTarget(true);
	    	                    pc.layoutIcon();
	    	                    pc.setNeedDisplay();
	    	                    pc.setIsInAnimationProgress(false);
	    					}
	    					mMultiPageHasEmptyPageAnimation.mIsPlaying = false;
	    					mPageView.resetCollisionListenerForPageCell();
	    					mMultiPageHasEmptyPageAnimation = null;
	    				}
	    			});
	        }
        
    	mPageView.getSelectedCell().changeAncestor(currentCollidedPage);
        mPageView.getSelectedCell().setRowCol(collidedCellRowIndex, collidedCellColIndex);
		mPageView.getSelectedCell().setCellAnimationStatus(Cell.CELL_INTO_OTHER_PAGE);
		for(Page p : pglist){
		    p.reSortChildren();
		}
    }
    
    /**
     * The range runs from the last occupied cell of the first non-full page back to the collided
     * slot, walking pages from the header index down to the collided page and skipping hidden or
     * locked pages. On a single page, last occupied 7 and collided 3 give cells 7, 6, 5, 4, 3.
     */
    private void getNeedPushAnimationDataList(ArrayList<Cell> cellList, ArrayList<Page> pageList){
        Page currentCollidedPage = (Page)mCurrentCollideData.getCollidedNode().getParent();
        Cell collidedCell = (Cell)mCurrentCollideData.getCollidedNode();
        int headerPageIndex = mPageView.getPageIndex(mFirstHasEmptyPage);
        int tailPageIndex = mPageView.getPageIndex(currentCollidedPage);
        
        int headerCellRowIndex;
        int headerCellColIndex;
        Cell headerCell = mFirstHasEmptyPage.getLastNonEmptyCell();
        if(headerCell == null){
            headerCellRowIndex = -1;
            headerCellColIndex = -1;
        }else{
            headerCellRowIndex = headerCell.getRowIndex();
            headerCellColIndex = headerCell.getColIndex();
        }
        int headerCellIndex = Page.getCellIndex(headerCellRowIndex, headerCellColIndex);
        int tailCellIndex = Page.getCellIndex(collidedCell.getRowIndex(), collidedCell.getColIndex());
        
        //Move From headerPageIndex to tailPageIndex.
        for(int i=headerPageIndex; i >= tailPageIndex; i--){
            Page pg = (Page)mPageView.getPageByIndex(i);
            if(!pg.isPageHidden() && !pg.isPageLock()){
                pageList.add(pg);
                if(headerPageIndex == tailPageIndex){
                    for(int cellIndex=headerCellIndex; cellIndex >= tailCellIndex; cellIndex--){
                        Cell c = pg.getCell(cellIndex);
                        cellList.add(c);
                    }
                    // When the head and the tail are on the same page, one pass covers the whole
                    // range.
                    return;
                }else{
                    if(i == headerPageIndex){
                        for(int cellIndex=headerCellIndex; cellIndex >= 0; cellIndex--){
                            Cell c = pg.getCell(cellIndex);
                            cellList.add(c);
                        }
                    }else if(i < headerPageIndex && i > tailPageIndex){
                        for(int cellIndex=mPageView.getCurrentPageCellCount() - 1; cellIndex >= 0; cellIndex--){
                            Cell c = pg.getCell(cellIndex);
                            cellList.add(c);
                        }
                    }else if(i == tailPageIndex){
                        for(int cellIndex=mPageView.getCurrentPageCellCount() - 1; cellIndex >= tailCellIndex; cellIndex--){
                            Cell c = pg.getCell(cellIndex);
                            cellList.add(c);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Closes the gap left by a removed cell within its own page: every later cell moves back one
     * slot, and an empty cell fills the slot the last one left. For example, removed at 4 with the
     * last occupied slot at 9, cells 5 to 9 move to 4 to 8 and slot 9 becomes empty. The move is
     * instant in page-switch mode, with status 16 or 32, or on an invisible page; otherwise it is
     * animated.
     */
    private void uninstallCellFromAdb(Cell uninstallCell, AnimationTimeLine result, boolean needForceFinish){
        if(mMultiPageHasEmptyPageRevertAnimation != null){
            mMultiPageHasEmptyPageRevertAnimation.getTimeLine().forceFinish();
        }
        ArrayList<Cell> pclist = new ArrayList<Cell>();
        ArrayList<Page> pglist = new ArrayList<Page>();
        getUninstallCellFromAdbDataList(uninstallCell, pclist, pglist);
        int currentSelectCellRowIndex = uninstallCell.getRowIndex();
        int currentSelectCellColIndex = uninstallCell.getColIndex();
        // The data-list builder always adds exactly one page, the removed cell's own, so the head
        // and the tail are the same page.
        Page headerPage = pglist.get(0);
        Page tailPage = headerPage;
        uninstallCell.changeAncestor(mPageView);
        if(pclist.size() > 0){
            int createEmptyCellRow = pclist.get(pclist.size() - 1).getRowIndex();
            int createEmptyCellCol = pclist.get(pclist.size() - 1).getColIndex();
           
            boolean needAnimation;
            if(headerPage.isVisiblePage()){
                needAnimation = true;
            }else{
                needAnimation = false;
            }
            if(mPageView.mIsInPageSwitchMode 
                    || StatusManager.getInstance().getLauncherStatus(16) 
                    || StatusManager.getInstance().getLauncherStatus(32)
                    || !needAnimation){
                for(int i=0; i<pclist.size(); i++){
                    Cell c = pclist.get(i);
                    int currRowIndex = c.getRowIndex();
                    int currColIndex = c.getColIndex();
                    int index = Page.getCellIndex(currRowIndex, currColIndex);
                    // Each cell is placed at the preceding slot index and moved straight to that
                    // slot's stored centre point, with its geometry updated at once instead of
                    // animated.
                    int targetPosIndex = Page.getBeforeOfIndex(index);
                    Vector2f targetRowCol = Page.createRowAndColIndexFromIndex(targetPosIndex);
                    c.setRowCol((int)targetRowCol.x, (int)targetRowCol.y);
                    c.setTranslate(Constants.pageCellCenterPoints[targetPosIndex].getX(), Constants.pageCellCenterPoints[targetPosIndex].getY(), Constants.pageCellCenterPoints[targetPosIndex].getZ());
                    c.updateGeometricState();
                }
                tailPage.createEmptyCell(createEmptyCellRow, createEmptyCellCol, false, null);
            }else{
                MainView.getInstance().lockHardKey();
                MainView.getInstance().lockTouchEvent();
                int targetPageIndex = mPageView.getPageIndex(headerPage);
                mMultiPageHasEmptyPageRevertAnimation = new MultiPageHasEmptyCellRevertAnimation(mPageView, targetPageIndex, -1, -1, -1, pclist, pglist, new AnimationListener(){
                    @Override
                    public void onBegin(){
                        for(Page p : mMultiPageHasEmptyPageRevertAnimation.animationPageList){
                            Page page = p;
                            if(Constants.sPageMode == Constants.MULTI_PAGE_MODE){
                                TitleView tv = (TitleView)page.getTitleView();
                                if(tv != null){
                                    tv.setDrawTitleShadowWithBatch(false);
                                }
                            }
                        }
                    }
                    @Override
                    public void onComplete(){
                        super.onComplete();
                        for(Page p : mMultiPageHasEmptyPageRevertAnimation.animationPageList){
                            Page page = p;
                            if(Constants.sPageMode == Constants.MULTI_PAGE_MODE){
                                TitleView tv = (TitleView)page.getTitleView();
                                if(tv != null){
                                    tv.setDrawTitleShadowWithBatch(true);
                                }
                            }
                        }
                        for(Cell pc : pclist){
                            pc.setRenderBgToRenderTarget(true);
                            pc.setNeedDisplay();
                            pc.setIsInAnimationProgress(false);
                        }
                        mMultiPageHasEmptyPageRevertAnimation = null;
                    }
                });
                tailPage.createEmptyCell(createEmptyCellRow, createEmptyCellCol, true, null);
                if(Constants.sPageMode == Constants.MULTI_PAGE_MODE
                        && !ThemeManager.mNeedResetBackgroundInMultiPageMode){
                    // do nothing
                }else{
                    mMultiPageHasEmptyPageRevertAnimation.getTimeLine().setAnimation(0, mPageView.resetAllPageBackground());
                }
                // When forced, the shift is started and ended straight away. Otherwise it is added
                // to the caller's timeline, which starts it.
                if(needForceFinish){
                    mMultiPageHasEmptyPageRevertAnimation.getTimeLine().start();
                    mMultiPageHasEmptyPageRevertAnimation.getTimeLine().forceFinish();
                }else{
                    result.setAnimation(0, mMultiPageHasEmptyPageRevertAnimation.getTimeLine());
                }
            }
            for(Page p : pglist){
                p.reSortChildren();
            }
        }else{
            // With nothing after the removed cell, only its own slot becomes empty; with status 32
            // the empty cell is created without animation.
            if(StatusManager.getInstance().getLauncherStatus(32)){
                tailPage.createEmptyCell(currentSelectCellRowIndex, currentSelectCellColIndex, false, null);
            }else{
                tailPage.createEmptyCell(currentSelectCellRowIndex, currentSelectCellColIndex, true, null);
            }
            tailPage.reSortChildren();
            if(Constants.sPageMode == Constants.SINGLE_PAGE_MODE){
                mPageView.resetAllPageBackgroundNoAnimation();
            }
        }
    }
    
    /**
     * Closes the gap that a cell leaving the float page creates, in the same way as the animated
     * uninstall shift, and starts the animation here. No empty cell is created. Instead the
     * selected cell's row and column are set to the slot at the end of the gap, or to its own slot
     * when no cell follows it.
     */
    public void cellExitFromFloatPage(Cell unstallCell){
        ArrayList<Cell> pclist = new ArrayList<Cell>();
        ArrayList<Page> pglist = new ArrayList<Page>();
        getUninstallCellFromAdbDataList(unstallCell, pclist, pglist);
        int currentSelectCellRowIndex = unstallCell.getRowIndex();
        int currentSelectCellColIndex = unstallCell.getColIndex();
        Page headerPage = pglist.get(0);
        Page tailPage = headerPage;
        unstallCell.changeAncestor(mPageView);
        if(pclist.size() > 0){
            int createEmptyCellRow = pclist.get(pclist.size() - 1).getRowIndex();
            int createEmptyCellCol = pclist.get(pclist.size() - 1).getColIndex();
            int targetPageIndex = mPageView.getPageIndex(headerPage);
            mMultiPageHasEmptyPageRevertAnimation = new MultiPageHasEmptyCellRevertAnimation(mPageView, targetPageIndex, -1, -1, -1, pclist, pglist, new AnimationListener(){
                @Override
                public void onBegin(){
                    for(Page p : mMultiPageHasEmptyPageRevertAnimation.animationPageList){
                        Page page = p;
                        if(Constants.sPageMode == Constants.MULTI_PAGE_MODE){
                            TitleView tv = (TitleView)page.getTitleView();
                            if(tv != null){
                                tv.setDrawTitleShadowWithBatch(false);
                            }
                        }
                    }
                }
                @Override
                public void onComplete(){
                    super.onComplete();
                    for(Page p : mMultiPageHasEmptyPageRevertAnimation.animationPageList){
                        Page page = p;
                        if(Constants.sPageMode == Constants.MULTI_PAGE_MODE){
                            TitleView tv = (TitleView)page.getTitleView();
                            if(tv != null){
                                tv.setDrawTitleShadowWithBatch(true);
                            }
                        }
                    }
                    for(Cell pc : mMultiPageHasEmptyPageRevertAnimation.mAnimationCellList){
                        pc.setRenderBgToRenderTarget(true);
                        pc.layoutIcon();
                        pc.setNeedDisplay();
                        pc.setIsInAnimationProgress(false);
                    }
                    mMultiPageHasEmptyPageRevertAnimation.mIsPlaying = false;
                    mMultiPageHasEmptyPageRevertAnimation = null;
                }
            });
            mMultiPageHasEmptyPageRevertAnimation.getTimeLine().start();
            
            mPageView.getSelectedCell().setRowCol(createEmptyCellRow, createEmptyCellCol);
            for(Page p : pglist){
                p.reSortChildren();
            }
        }else{
            mPageView.getSelectedCell().setRowCol(currentSelectCellRowIndex, currentSelectCellColIndex);
            tailPage.reSortChildren();
        }
    }
    
    /**
     * Lists the cells after the removed cell up to the page's last occupied slot. If the page has
     * no empty cell, the list runs to its last slot. If no occupied cell is found, it ends at slot
     * 0. The page itself is always added as the only page.
     */
    private void getUninstallCellFromAdbDataList(Cell uninstallCell, ArrayList<Cell> cellList, ArrayList<Page> pageList){
        Page currentExitPage = (Page)uninstallCell.getParent();
        int currentRowIndex = uninstallCell.getRowIndex();
        int currentColIndex = uninstallCell.getColIndex();
        int currentIndex = Page.getCellIndex(currentRowIndex, currentColIndex);
        int headOfDataListIndex = currentIndex + 1;
        int tailOfDataListIndex;
        if(currentExitPage.getFirstEmptyCell() == null){
            Constants.mode(Constants.sPageMode);
            tailOfDataListIndex = currentExitPage.getAllPageCell().size() - 1;
        }else{
            Cell lastNonEmptyCell = currentExitPage.getLastNonEmptyCell();
            int lastNonEmptyCellRowIndex;
            int lastNonEmptyCellColIndex;
            if(lastNonEmptyCell == null){
                lastNonEmptyCellRowIndex = 0;
                lastNonEmptyCellColIndex = 0;
            }else{
                lastNonEmptyCellRowIndex = lastNonEmptyCell.getRowIndex();
                lastNonEmptyCellColIndex = lastNonEmptyCell.getColIndex();
            }
            tailOfDataListIndex = Page.getCellIndex(lastNonEmptyCellRowIndex, lastNonEmptyCellColIndex);
        }
        for(int cellIndex=headOfDataListIndex; cellIndex <= tailOfDataListIndex; cellIndex++){
            Cell c = currentExitPage.getCell(cellIndex);
            cellList.add(c);
        }
        pageList.add(currentExitPage);
    }
    
    /**
     * Closes the gap the dragged cell leaves by shifting the cells after it back one slot. An
     * empty cell is created at the slot of the last shifted cell and is added to the shift
     * timeline at offset 0.3. The head page falls back to the first listed page and the tail page
     * to the last one when nothing is recorded. The recorded first empty slot is always cleared at
     * the end.
     */
    private void cellPullAnimation(){
        ArrayList<Cell> pclist = new ArrayList<Cell>();
        ArrayList<Page> pglist = new ArrayList<Page>();
        getNeedPullAnimationDataList(pclist, pglist);
        int currentSelectCellRowIndex = mPageView.getSelectedCell().getRowIndex();
        int currentSelectCellColIndex = mPageView.getSelectedCell().getColIndex();
        // The dragged cell is detached from its page before the shift, so that it is no longer
        // among the page's children while the other cells move.
        mPageView.getSelectedCell().changeAncestor(mPageView);
        Page headerPage = mLastTimeCollidedPage;
        if(headerPage == null){
            headerPage = pglist.get(0);
        }
        Page tailPage = mFirstHasEmptyPage;
        if(tailPage == null){
            tailPage = pglist.get(pglist.size() - 1);
        }
        //prepare information for right animation.
        if(pclist.size() > 0){
            int createEmptyCellRow = pclist.get(pclist.size() - 1).getRowIndex();
            int createEmptyCellCol = pclist.get(pclist.size() - 1).getColIndex();
            int targetPageIndex = mPageView.getPageIndex(headerPage);
            mMultiPageHasEmptyPageRevertAnimation = new MultiPageHasEmptyCellRevertAnimation(mPageView, targetPageIndex, -1, -1, -1, pclist, pglist, new AnimationListener(){
                @Override
                public void onBegin(){
                    for(Page p : mMultiPageHasEmptyPageRevertAnimation.animationPageList){
                        Page page = p;
                        LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(p.getLayStatus());
                        if(Constants.sPageMode == Constants.MULTI_PAGE_MODE){
                            TitleView tv = (TitleView)page.getTitleView();
                            if(tv != null){
                                tv.setDrawTitleShadowWithBatch(false);
                                SceneNode titleShadow = tv.getBackShadow();
                                titleShadow.setLayer(pageLayer.TITLE_BACK_SHADOW_LAYER - 47);
                            }
                        }
                    }
                    generateNeedForceRenderPageList();
                }
                @Override
                public void onComplete(){
                    super.onComplete();
                    for(Page p : mMultiPageHasEmptyPageRevertAnimation.animationPageList){
                        Page page = p;
                        LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(p.getLayStatus());
                        if(Constants.sPageMode == Constants.MULTI_PAGE_MODE){
                            TitleView tv = (TitleView)page.getTitleView();
                            if(tv != null){
                                tv.setDrawTitleShadowWithBatch(true);
                                SceneNode titleShadow = tv.getBackShadow();
                                titleShadow.setLayer(pageLayer.TITLE_BACK_SHADOW_LAYER);
                            }
                        }
                    }
                    cleanNeedForceRenderPageList();
                    for(Cell pc : mMultiPageHasEmptyPageRevertAnimation.mAnimationCellList){
                        pc.setRenderBgToRenderTarget(true);
                        pc.layoutIcon();
                        pc.setNeedDisplay();
                        pc.setIsInAnimationProgress(false);
                    }
                    mMultiPageHasEmptyPageRevertAnimation.mIsPlaying = false;
                    mPageView.resetCollisionListenerForPageCell();
                    mMultiPageHasEmptyPageRevertAnimation = null;
                }
            });
            AnimationTimeLine result = new AnimationTimeLine();
            tailPage.createEmptyCellReturnTimeLine(createEmptyCellRow, createEmptyCellCol, true, 0, null, result);
            mMultiPageHasEmptyPageRevertAnimation.getTimeLine().setAnimation(0.3f, result);
            mMultiPageHasEmptyPageRevertAnimation.getTimeLine().start();
            
            for(Page p : pglist){
                p.reSortChildren();
            }
        }else{
            // With nothing to shift, only the dragged cell's own slot is refilled with an empty
            // cell.
            tailPage.createEmptyCell(currentSelectCellRowIndex, currentSelectCellColIndex, true, null);
            tailPage.reSortChildren();
        }
        
        mFirstHasEmptyPage = null;
        mFirstEmptyCell.setRowCol(-1, -1);
    }
    
    /**
     * With a recorded first empty slot, the range runs from the slot after the last collided cell
     * to that empty slot; a half-set slot throws. Without one, it runs from the slot after the
     * dragged cell to the last occupied slot of its page. If that page is full, it runs to the
     * last grid slot, computed from the layout's row and column counts.
     */
    private void getNeedPullAnimationDataList(ArrayList<Cell> cellList, ArrayList<Page> pageList){
        if(!(mFirstEmptyCell.getRowIndex() == -1 && mFirstEmptyCell.getColIndex() == -1)){
        	if(mFirstEmptyCell.getRowIndex() == -1 || mFirstEmptyCell.getColIndex() == -1){
        		throw new RuntimeException("mfirstEmptyCell value is wrong.....");
        	}
            int lastCollidedPageIndex = mPageView.getPageIndex(mLastTimeCollidedPage);
            int firstHasEmptyPageIndex = mPageView.getPageIndex(mFirstHasEmptyPage);
            
            int headerCellIndex = Page.getCellIndex(mLastTimeCollidedCell.getRowIndex(), mLastTimeCollidedCell.getColIndex());
            int tailCellIndex = Page.getCellIndex(mFirstEmptyCell.getRowIndex(), mFirstEmptyCell.getColIndex());
            
            //Move From lastCollidedPageIndex to firstHasEmptyPageIndex.
            for(int i=lastCollidedPageIndex; i<=firstHasEmptyPageIndex; i++){
                Page pg = (Page)mPageView.getPageByIndex(i);
                if(!pg.isPageHidden() && !pg.isPageLock()){
                    pageList.add(pg);
                    if(mLastTimeCollidedPage == mFirstHasEmptyPage){
                        for(int cellIndex=headerCellIndex + 1; cellIndex<=tailCellIndex; cellIndex++){
                            Cell c = pg.getCell(cellIndex);
                            cellList.add(c);
                        }
                        break;
                    }else{
                        if(pg == mLastTimeCollidedPage){
                            for(int cellIndex=headerCellIndex + 1; cellIndex<=mPageView.getCurrentPageCellCount() - 1; cellIndex++){
                                Cell c = pg.getCell(cellIndex);
                                cellList.add(c);
                            }
                        }else if(pg == mFirstHasEmptyPage){
                            for(int cellIndex=0; cellIndex<=tailCellIndex; cellIndex++){
                                Cell c = pg.getCell(cellIndex);
                                cellList.add(c);
                            }
                        }else {
                            for(int cellIndex=0; cellIndex<=mPageView.getCurrentPageCellCount() - 1; cellIndex++){
                                Cell c = pg.getCell(cellIndex);
                                cellList.add(c);
                            }
                        }
                    }
                }
            }
        }else{
            int currentRowIndex = mPageView.getSelectedCell().getRowIndex();
            int currentColIndex = mPageView.getSelectedCell().getColIndex();
            Page currentExitPage;
            if(PageView.sIsInstanceFromPageView(mPageView.getSelectedCell().getParent())){
                currentExitPage = (Page)mPageView.getSelectedCell().getPreParent();
            }else{
                currentExitPage = (Page)mPageView.getSelectedCell().getParent();
            }
            int currentIndex = Page.getCellIndex(currentRowIndex, currentColIndex);
            int headOfDataListIndex = currentIndex + 1;
            int tailOfDataListIndex;
            if(currentExitPage.getFirstEmptyCell() == null){
                LayoutProperty prop = Constants.mode(Constants.sPageMode);
                tailOfDataListIndex = Page.getCellIndex(prop.page_cell_row_num - 1, prop.page_cell_col_num - 1);
            }else{
                Cell lastNonEmptyCell = currentExitPage.getLastNonEmptyCell();
                int lastNonEmptyCellRowIndex;
                int lastNonEmptyCellColIndex;
                if(lastNonEmptyCell == null){
                    lastNonEmptyCellRowIndex = 0;
                    lastNonEmptyCellColIndex = 0;
                }else{
                    lastNonEmptyCellRowIndex = lastNonEmptyCell.getRowIndex();
                    lastNonEmptyCellColIndex = lastNonEmptyCell.getColIndex();
                }
                tailOfDataListIndex = Page.getCellIndex(lastNonEmptyCellRowIndex, lastNonEmptyCellColIndex);
            }
            for(int cellIndex=headOfDataListIndex; cellIndex <= tailOfDataListIndex; cellIndex++){
                Cell c = currentExitPage.getCell(cellIndex);
                cellList.add(c);
            }
            pageList.add(currentExitPage);
        }
    }
    
    /**
     * Returns false, doing nothing, when no first empty slot is recorded or that slot is on the
     * last collided page. Otherwise it stops all pending work, shifts the cells from after the
     * last collided cell up to the recorded empty slot back one, and returns true. Unlike
     * cellPullAnimation, it creates the empty cell at once instead of through the shift timeline.
     */
    public boolean cellPullWhenCellIntoDockFromPage(){
        if((mFirstEmptyCell.getRowIndex() == -1 && mFirstEmptyCell.getColIndex() == -1) 
                || mFirstHasEmptyPage == mLastTimeCollidedPage){
            return false;
        }
        clearAllAnimationEventInQueue();
        allAnimationForceFinish();
        ArrayList<Cell> pclist = new ArrayList<Cell>();
        ArrayList<Page> pglist = new ArrayList<Page>();
        getNeedPullWhenCellIntoDockFromPageDataList(pclist, pglist);
        Page headerPage = mLastTimeCollidedPage;
        if(headerPage == null){
            headerPage = pglist.get(0);
        }
        Page tailPage = mFirstHasEmptyPage;
        if(tailPage == null){
            tailPage = pglist.get(pglist.size() - 1);
        }
        if(pclist.size() > 0){
            int createEmptyCellRow = pclist.get(pclist.size() - 1).getRowIndex();
            int createEmptyCellCol = pclist.get(pclist.size() - 1).getColIndex();
            int targetPageIndex = mPageView.getPageIndex(headerPage);
            mMultiPageHasEmptyPageRevertAnimation = new MultiPageHasEmptyCellRevertAnimation(mPageView, targetPageIndex, -1, -1, -1, pclist, pglist, new AnimationListener(){
                @Override
                public void onBegin(){
                    for(Page p : mMultiPageHasEmptyPageRevertAnimation.animationPageList){
                        Page page = p;
                        if(Constants.sPageMode == Constants.MULTI_PAGE_MODE){
                            TitleView tv = (TitleView)page.getTitleView();
                            if(tv != null){
                                tv.setDrawTitleShadowWithBatch(false);
                            }
                        }
                    }
                }
                @Override
                public void onComplete(){
                    super.onComplete();
                    for(Page p : mMultiPageHasEmptyPageRevertAnimation.animationPageList){
                        Page page = p;
                        if(Constants.sPageMode == Constants.MULTI_PAGE_MODE){
                            TitleView tv = (TitleView)page.getTitleView();
                            if(tv != null){
                                SceneNode titleShadow = tv.getBackShadow();
                                tv.setDrawTitleShadowWithBatch(true);
                            }
                        }
                    }
                    for(Cell pc : mMultiPageHasEmptyPageRevertAnimation.mAnimationCellList){
                        pc.setRenderBgToRenderTarget(true);
                        pc.layoutIcon();
                        pc.setNeedDisplay();
                        pc.setIsInAnimationProgress(false);
                    }
                    mMultiPageHasEmptyPageRevertAnimation.mIsPlaying = false;
                    mMultiPageHasEmptyPageRevertAnimation = null;
                }
            });
            tailPage.createEmptyCell(createEmptyCellRow, createEmptyCellCol, true, null);
            mMultiPageHasEmptyPageRevertAnimation.getTimeLine().start();
            
            for(Page p : pglist){
                p.reSortChildren();
            }
        }
        mFirstHasEmptyPage = null;
        mFirstEmptyCell.setRowCol(-1, -1);
        return true;
    }

    /**
     * Builds the same range as the recorded-slot branch of getNeedPullAnimationDataList. Its only
     * caller returns early when no slot is recorded, so there is no other branch here.
     */
    private void getNeedPullWhenCellIntoDockFromPageDataList(ArrayList<Cell> cellList, ArrayList<Page> pageList){
        if(!(mFirstEmptyCell.getRowIndex() == -1 && mFirstEmptyCell.getColIndex() == -1)){
            int lastCollidedPageIndex = mPageView.getPageIndex(mLastTimeCollidedPage);
            int firstHasEmptyPageIndex = mPageView.getPageIndex(mFirstHasEmptyPage);
            
            int headerCellIndex = Page.getCellIndex(mLastTimeCollidedCell.getRowIndex(), mLastTimeCollidedCell.getColIndex());
            int tailCellIndex = Page.getCellIndex(mFirstEmptyCell.getRowIndex(), mFirstEmptyCell.getColIndex());
            
            //Move From lastCollidedPageIndex to firstHasEmptyPageIndex.
            for(int i=lastCollidedPageIndex; i<=firstHasEmptyPageIndex; i++){
                Page pg = (Page)mPageView.getPageByIndex(i);
                if(!pg.isPageHidden() && !pg.isPageLock()){
                    pageList.add(pg);
                    if(mLastTimeCollidedPage == mFirstHasEmptyPage){
                        for(int cellIndex=headerCellIndex + 1; cellIndex<=tailCellIndex; cellIndex++){
                            Cell c = pg.getCell(cellIndex);
                            cellList.add(c);
                        }
                        break;
                    }else{
                        if(pg == mLastTimeCollidedPage){
                            for(int cellIndex=headerCellIndex + 1; cellIndex<=mPageView.getCurrentPageCellCount() - 1; cellIndex++){
                                Cell c = pg.getCell(cellIndex);
                                cellList.add(c);
                            }
                        }else if(pg == mFirstHasEmptyPage){
                            for(int cellIndex=0; cellIndex<=tailCellIndex; cellIndex++){
                                Cell c = pg.getCell(cellIndex);
                                cellList.add(c);
                            }
                        }else {
                            for(int cellIndex=0; cellIndex<=mPageView.getCurrentPageCellCount() - 1; cellIndex++){
                                Cell c = pg.getCell(cellIndex);
                                cellList.add(c);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * An animation counts as playing while the external flag is set or while any of the three
     * multi-page animation fields is non-null; each of those fields becomes null in its
     * onComplete.
     */
    public boolean hasAnimationPlaying(){
        if(mHasAnimationPlaying || mMultiPageHasEmptyPageRevertAnimation != null || 
                mMultiPageHasEmptyPageAnimation != null || mMultiPageAnimation != null){
            return true;
        }
        return false;
    }
    
    public void forceFinishScrollTo(){
    	if(mScrollTo != null){
    		mScrollTo.forceFinish();
    		mScrollTo = null;
    	}
    }
    
    public void setHasAnimationPlaying(boolean value){
        mHasAnimationPlaying = value;
    }
    
    public boolean getHasAnimationPlaying(){
    	return mHasAnimationPlaying;
    }
    /**
     * Handles the given collision at once, without the 0.2 settle delay and without the
     * screen-change checks that handleNotification applies.
     */
    public void forceHandleMyAnimation(CollisionData collisionData){
        mCurrentCollideData = collisionData;
    	handleMyAnimationNotify(0);
    	
    }
    /**
     * With more than one screen, marks as forced to render the page after the last page in the
     * window and the page before the first one, when each exists. For example, a window showing
     * pages 2 and 3 forces pages 1 and 4.
     */
    private void generateNeedForceRenderPageList(){
        int screenCount = mPageView.getScreenCount();
        if(screenCount == 1){
            return;
        }else{
            ArrayList<Page> allPagesInWindow = mPageView.getAllPagesInWindow();
            Page lastPageInWindow = allPagesInWindow.get(allPagesInWindow.size() - 1);
            int lastPageIndex = mPageView.getPageIndex(lastPageInWindow);
            Page nextPage = mPageView.getPageByIndex(lastPageIndex + 1);
            if(nextPage != null){
                nextPage.setSceneNodeForceRender(true);
                mNeedForceRenderPageList.add(nextPage);
            }

            Page firstPageInWindow = allPagesInWindow.get(0);
            int firstPageIndex = mPageView.getPageIndex(firstPageInWindow);
            Page prePage = mPageView.getPageByIndex(firstPageIndex - 1);
            if(prePage != null){
                prePage.setSceneNodeForceRender(true);
                mNeedForceRenderPageList.add(prePage);
            }
        }
    }
    
    /**
     * Turns forced rendering off for every recorded page and empties the list, undoing
     * generateNeedForceRenderPageList.
     */
    private void cleanNeedForceRenderPageList(){
        for(int i=0; i<mNeedForceRenderPageList.size(); i++){
            Page currentPage = mNeedForceRenderPageList.get(i);
            currentPage.setSceneNodeForceRender(false);
        }
        mNeedForceRenderPageList.clear();
    }
    
    /**
     * Listener for a cell's push-down animation. At the start it raises the cell's layer status:
     * page status 0 gives 1 and page status 3 gives 3. It also lowers the page's batch shadow
     * layer by 47 and, with the Gaussian theme, the Gaussian rectangle and batch background as
     * well. At completion the cell returns to 0 or 2 respectively. The Gaussian batch background
     * is set to the layer-0 page value rather than the page's own value.
     */
    public static class PushDownAnimationListener extends AnimationListener{
    	private Cell pc;

    	PushDownAnimationListener(Cell pageCell){
    		this.pc = pageCell;
    	}
    	
    	@Override
    	public void onBegin(){
    		pc.setRenderBgToRenderTarget(false);
    		pc.setVisibilityForBatchDrawShadow(true);
    		// The Gaussian background UV and blending are switched on only when the cell is not on
    		// the current float page; onComplete switches them off under the same condition.
    		if(Constants.sIsGaussianTheme){
    		    if(MainView.getInstance().getFloatPageNode() == null || 
    		            MainView.getInstance().getFloatPageNode().getCurrentFloatPage() != pc.getParent()){
                    pc.setUseBackgroundUVGaussian(true);
                    pc.getBackgroundRect().setIsEnableBlend(true);
    		    }
    		}
    		Page page = (Page)pc.getParent();
    		if(page.getLayStatus() == 0){
    		    pc.setLayerStatus(1);
    		}else if(page.getLayStatus() == 3){
    		    pc.setLayerStatus(3);
    		}
            LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(page.getLayStatus());
            page.setBatchShadowLayer(pageLayer.PAGE_BATCH_RENDER_OUTER_SHADOW - 47, false);
    		if(Constants.sIsGaussianTheme){
    		    
    		    page.setGaussianRectLayer(pageLayer.PAGE_GAUSSIAN_BACKGROUND_LAYER - 47, false);
    		    
    		    // The cell joins the post-effect queue only while a float page node exists, and
    		    // leaves it on completion.
    		    if(MainView.getInstance().getFloatPageNode() != null){
    		        pc.setPostEffectQueue(true);
    		    }
                if(page.getBatchBackground() != null){
                    page.getBatchBackground().setLayer(pageLayer.PAGE_IN_GAUSSIAN_BATCH_BACK_GROUND_LAYER - 47);
                }
    		}
			pc.setCellIsPushDown(true);
            pc.setVisibilityForBatchBackground(false);
    	}
    	@Override
		public void onComplete(){
            Page page = (Page)pc.getParent();
            LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(page.getLayStatus());
            page.setBatchShadowLayer(pageLayer.PAGE_BATCH_RENDER_OUTER_SHADOW - 47, true);
			if(Constants.sIsGaussianTheme){
			    LayerManager.PageLayer normalPageLayer = LayerManager.getInstance().getPageLayer(0);
                page.setGaussianRectLayer(pageLayer.PAGE_GAUSSIAN_BACKGROUND_LAYER - 47, true);
                if(page.getBatchBackground() != null){
                    page.getBatchBackground().setLayer(normalPageLayer.PAGE_IN_GAUSSIAN_BATCH_BACK_GROUND_LAYER);
                }
			    if(MainView.getInstance().getFloatPageNode() != null){
			        pc.setPostEffectQueue(false);
			    }
			}
            if(page.getLayStatus() == 0){
                pc.setLayerStatus(0);
            }else if(page.getLayStatus() == 3){
                pc.setLayerStatus(2);
            }
			pc.setRenderBgToRenderTarget(true);
			pc.setCellIsPushDown(false);
	        if(Constants.sIsGaussianTheme){
	            if(MainView.getInstance().getFloatPageNode() == null || 
	                    MainView.getInstance().getFloatPageNode().getCurrentFloatPage() != pc.getParent()){
	                pc.setUseBackgroundUVGaussian(false);
	                pc.setIsEnableBlend(false);
	            }
            }
	        pc.setVisibilityForBatchBackground(true);
    	}
    }
    /**
     * Second push-down listener. It calls the same layer setters as PushDownAnimationListener but
     * with the boolean reversed: true at the start and false at completion. It leaves the cell's
     * own layer status and render flags untouched.
     */
    public static class PushDown2AnimationListener extends AnimationListener{
    	private Cell pc;

    	PushDown2AnimationListener(Cell pageCell){
    		this.pc = pageCell;
    	}
    	
    	@Override
    	public void onBegin(){
            Page page = (Page)pc.getParent();
            LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(page.getLayStatus());
            page.setBatchShadowLayer(pageLayer.PAGE_BATCH_RENDER_OUTER_SHADOW - 47, true);
    		if(Constants.sIsGaussianTheme){
    		    page.setGaussianRectLayer(pageLayer.PAGE_GAUSSIAN_BACKGROUND_LAYER - 47, true);
    		}
    	}
    	@Override
		public void onComplete(){
            Page page = (Page)pc.getParent();
            LayerManager.PageLayer pageLayer = LayerManager.getInstance().getPageLayer(page.getLayStatus());
            page.setBatchShadowLayer(pageLayer.PAGE_BATCH_RENDER_OUTER_SHADOW - 47, false);
    		if(Constants.sIsGaussianTheme){
    		    page.setGaussianRectLayer(pageLayer.PAGE_GAUSSIAN_BACKGROUND_LAYER - 47, false);
    		}
    	}
    }
}
