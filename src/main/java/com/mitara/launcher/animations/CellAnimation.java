/*
 * Animates one launcher cell during an uninstall drag: moving it above the trash, rocking it there
 * in a loop, dropping it into the trash, or sending it back to its page or the dock.
 * handleAnimation switches on CELL_ANIMATION. MOVE_TO_TRASH tweens the cell above the trash and,
 * when it completes, starts ROCK_WHEN_UNINSTALL, whose RockAnimationListener rebuilds and restarts
 * an identical cycle for as long as isPageCellInRockStatus stays true.
 * emergencyBrakeWhenCellIsRock and stopRock clear that flag, finish both timelines and reset the
 * rotation; stopRock then adds BACK_TO_PARENT_VIEW only if setIsCancelAction(true) was called
 * before it. FALL_INTO_TRASH and BACK_TO_PARENT_VIEW add their animation to a timeline the caller
 * passes as element 0 of params.
 */
package com.mitara.launcher.animations;

import com.mitara.launcher.LOG;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.CellConvertAnimation;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.Page;
import com.mitara.launcher.view.TrashView;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.BoundingRect;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.math.Vector3f;

import java.util.ArrayList;

/**
 * Holds the per-cell animation state; the constructor keeps only the cell, so every animation here
 * tweens mCell except MOVE_TO_TRASH, which moves the cell passed in params.
 */
public class CellAnimation extends IAnimation {
    private static final LOG log = LOG.getInstance(CellAnimation.class);

    private Cell mCell;

    /**
     * Set true just before a rock timeline starts; RockAnimationListener reads it at the end of
     * each cycle to decide whether to start another, so clearing it is how the loop ends.
     */
    private boolean isPageCellInRockStatus = false;

    /**
     * Non-null while a rock cycle exists; ROCK_WHEN_UNINSTALL throws if this is still set, so it
     * must be nulled by the brake or the listener before rocking again.
     */
    private AnimationTimeLine cellRockAnimTimeLine = null;
    /**
     * Set while the move-to-trash tween runs and cleared in that tween's onComplete before rocking
     * starts.
     */
    private AnimationTimeLine cellMoveToTrashTimeLine = null;

    public CellAnimation(Cell currentCell, ItemInfo itemInfo) {
        this.mCell = currentCell;
    }

    public enum CELL_ANIMATION {
        MOVE_TO_TRASH,
        ROCK_WHEN_UNINSTALL,
        FALL_INTO_TRASH,
        BACK_TO_PARENT_VIEW
    }

    /**
     * Read only by stopRock, which uses it to decide whether the cell animates back to its parent.
     */
    private boolean isCancelAction = false;

    public void setIsCancelAction(boolean isCancel) {
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "setIsCancelAction flag [" + isCancel + "]");
        }
        this.isCancelAction = isCancel;
    }

    /**
     * The rock flag is cleared before the rock timeline is finished, because RockAnimationListener
     * starts a new cycle whenever it still sees the flag true on completion.
     */
    public void emergencyBrakeWhenCellIsRock() {
        if (LOG.ENABLE_DEBUG) {
            log.info("emergencyBrakeWhenCellIsRock begin !");
        }

        if (LOG.ENABLE_DEBUG) {
            log.info("isPageCellInRockStatus to be false");
        }
        if (cellMoveToTrashTimeLine != null) {
            cellMoveToTrashTimeLine.forceFinish();
        }
        isPageCellInRockStatus = false;

        if (cellRockAnimTimeLine != null) {
            cellRockAnimTimeLine.forceFinish();
            cellRockAnimTimeLine = null;
        }

        // Rotation about z goes back to zero, undoing the tilt of up to two degrees left by the
        // rock tweens.
        mCell.setRotation(new Float(0), new Vector3f(0, 0, 1));
        mCell.updateGeometricState();
    }

    /**
     * Requires a non-null timeline, otherwise IllegalArgumentException; when canceling, the return
     * animation is added to that timeline, so the caller is expected to start it.
     */
    public void stopRock(AnimationTimeLine timeLine, float time) {
        if (timeLine == null) {
            throw new IllegalArgumentException("stop rock need time line !");
        }
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "stopRock set isPageCellInRockStatus == false, cell " + mCell.getName());
        }
        emergencyBrakeWhenCellIsRock();
        if (isCancelAction) {
            ArrayList<Object> params = new ArrayList<Object>();
            params.add(timeLine);
            handleAnimation(CELL_ANIMATION.BACK_TO_PARENT_VIEW, time, params);
        } else {
            if (LOG.ENABLE_DEBUG) {
                log.error("DEBUG", "isCancelAction is false !");
            }
        }
    }

    /**
     * Passes null params, which fits only ROCK_WHEN_UNINSTALL; the other three cases read
     * params.get(0) and throw on null.
     */
    public void handleAnimation(CELL_ANIMATION anim, final float time) {
        handleAnimation(anim, time, null);
    }

    public void handleAnimation(CELL_ANIMATION anim, final float time, ArrayList<Object> params) {
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "handleAnimation [" + anim.name() + "]");
        }
        switch (anim) {
            case MOVE_TO_TRASH: {
                // This only logs; a null or empty list still reaches params.get(0) further down
                // and throws there.
                if (params == null || params.size() == 0) {
                    if (LOG.ENABLE_DEBUG) {
                        log.error("DEBUG", "params is null, when execute MOVE_TO_TRASH");
                    }
                }

                // A move that is still running is finished and any rocking is stopped, so the new
                // move starts from a rest state and ROCK_WHEN_UNINSTALL won't find a leftover rock
                // timeline.
                if (cellMoveToTrashTimeLine != null) {
                    cellMoveToTrashTimeLine.forceFinish();
                    cellMoveToTrashTimeLine = null;
                    emergencyBrakeWhenCellIsRock();
                }

                TrashView trash = MainView.getInstance().getDockView().getTrashView();
                // If the trash is not in FLOAT_UP status, its float-up animation is forced to its
                // end, and one is created first when none exists, before the trash location is
                // read below.
                if (false == trash.getStatus(TrashView.STATUS.FLOAT_UP)) {
                    if (LOG.ENABLE_DEBUG) {
                        log.info("MOVE_TO_TRASH trash anim is running or not do anim !");
                    }
                    if (trash.getAnimation().trashFloatUpAnim != null) {
                        trash.getAnimation().trashFloatUpAnim.forceFinish();
                    } else {
                        trash.handleAnimation(TrashAnimation.TRASH_ANIMATION.TRASH_FLOAT_UP, time);
                        trash.getAnimation().trashFloatUpAnim.forceFinish();
                    }
                }

                cellMoveToTrashTimeLine = new AnimationTimeLine();

                // The moved cell comes from params, while the rocking that follows on completion
                // acts on mCell.
                Cell uninstallCell = (Cell) params.get(0);
                Vector3f trash_loc = MainView.getInstance().getDockView().getTrashView().getLocation();
                float trashHeight = Constants.mode(Constants.sPageMode).trash_height;
                Vector3f scale = uninstallCell.getWorldTransform().getScale();
                float iconHeight = Constants.mode(Constants.sPageMode).icon_size_origin;
                iconHeight *= scale.x;

                SceneNodeTweenAnimation trash_anim = new SceneNodeTweenAnimation(uninstallCell);
                Vector3f from = uninstallCell.getLocation();
                // The target centres the icon just above the trash: trash y plus half the trash
                // height plus half the scaled icon height. With trash_height 100, icon_size_origin
                // 96 and scale.x 0.5, iconHeight is 48 and to.y is trash y + 50 + 24 = trash y +
                // 74.
                Vector3f to = new Vector3f(trash_loc.x, trash_loc.y + trashHeight / 2f + iconHeight
                                / 2f, trash_loc.z);
                trash_anim.setDuration(time);
                trash_anim.setEasingInOutType(14);
                trash_anim.setFromTo(0, from.x, from.y, from.z, to.x, to.y, to.z);
                // On completion the move timeline is emptied and nulled before rocking starts,
                // which keeps the ROCK_WHEN_UNINSTALL guard from throwing.
                trash_anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onComplete() {
                        cellMoveToTrashTimeLine.clearAllAnmiation();
                        cellMoveToTrashTimeLine = null;
                        handleAnimation(CELL_ANIMATION.ROCK_WHEN_UNINSTALL, time);
                    }
                });

                cellMoveToTrashTimeLine.setAnimation(0, trash_anim);
                cellMoveToTrashTimeLine.start();
                break;
            }
            case FALL_INTO_TRASH: {
                // Clearing the flag makes the rock loop stop at the end of its current cycle; the
                // running rock timeline is not finished here.
                if (isPageCellInRockStatus) {
                    isPageCellInRockStatus = false;
                }

                AnimationTimeLine timeLine = null;
                // A null list, an empty list or a wrong element type is caught and printed, which
                // leaves timeline null so the check below throws.
                try {
                    timeLine = (AnimationTimeLine)params.get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (timeLine == null) {
                    throw new IllegalArgumentException("FALL_INTO_TRASH animation lose time line");
                }
                // This tween is not started here; it runs at offset 0 when the caller's timeline
                // runs.
                SceneNodeTweenAnimation cell_fall_anim = new SceneNodeTweenAnimation(mCell);
                cell_fall_anim.setDuration(time);
                cell_fall_anim.setEasingInOutType(13);
                Vector3f from = mCell.getLocation();
                Vector3f to = MainView.getInstance().getDockView().getTrashView().getLocation();
                cell_fall_anim.setFromTo(0, from.x, from.y, from.z, to.x, to.y, to.z);
                cell_fall_anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onStart() {
                        // The trash render queue changes only in the Gaussian theme, but
                        // onComplete sets it back to 1 in every theme.
                        if (Constants.sIsGaussianTheme) {
                            MainView.getInstance().getDockView().getTrashView().setRenderQueue(3);
                        }
                    }

                    @Override
                    public void onComplete() {
                        MainView.getInstance().getDockView().getTrashView().setRenderQueue(1);
                    }
                });
                timeLine.setAnimation(0, cell_fall_anim);
                break;
            }
            case ROCK_WHEN_UNINSTALL: {
                // 2 degrees, in radians
                float rockAngle = 0.034906585f;
                float offset = 2.0f;
                float interval_time = 0.07f;
                // The location is cloned so the rock centre stays fixed while the tweens move the
                // cell; the listener reuses this same point for every later cycle.
                Vector3f loc = mCell.getLocation().clone();
                // The cell is placed at the first keyframe up front (tilted by minus the angle,
                // shifted left and up by offset), so the first tween starts without a jump.
                mCell.setRotation(new Float(-rockAngle), new Vector3f(0, 0, 1));
                mCell.setTranslate(loc.x - offset, loc.y + offset, loc.z);
                mCell.updateGeometricState();

                if (cellRockAnimTimeLine != null) {
                    throw new IllegalArgumentException("error status for cellRockAnimTimeLine is not null !");
                }
                cellRockAnimTimeLine = new AnimationTimeLine();

                // One cycle lasts 4 × 0.07 = 0.28 s. The translations run from top-left to
                // bottom-right at 0 s, then to top-right at 0.07 s, to bottom-left at 0.14 s and
                // back to top-left at 0.21 s. The two-value tweens swing the angle from minus to
                // plus at 0.07 s and back at 0.21 s, so the cycle ends where it began.
                SceneNodeTweenAnimation cell_move_anim_1 = new SceneNodeTweenAnimation(mCell);
                cell_move_anim_1.setDuration(interval_time);
                cell_move_anim_1.setEasingInOutType(12);
                cell_move_anim_1.setFromTo(0, loc.x - offset, loc.y + offset, loc.z, loc.x + offset,
                        loc.y - offset, loc.z);
                cellRockAnimTimeLine.setAnimation(0f * interval_time, cell_move_anim_1);

                SceneNodeTweenAnimation rock_step2_anim = new SceneNodeTweenAnimation(mCell);
                rock_step2_anim.setDuration(interval_time);
                rock_step2_anim.setEasingInOutType(12);
                rock_step2_anim.setFromTo(2, new Float(-rockAngle).floatValue(), new Float(
                        rockAngle).floatValue());
                cellRockAnimTimeLine.setAnimation(1f * interval_time, rock_step2_anim);

                SceneNodeTweenAnimation cell_move_anim_2 = new SceneNodeTweenAnimation(mCell);
                cell_move_anim_2.setDuration(interval_time);
                cell_move_anim_2.setEasingInOutType(12);
                cell_move_anim_2.setFromTo(0, loc.x + offset, loc.y - offset, loc.z, loc.x + offset,
                        loc.y + offset, loc.z);
                cellRockAnimTimeLine.setAnimation(1f * interval_time, cell_move_anim_2);

                SceneNodeTweenAnimation cell_move_anim_3 = new SceneNodeTweenAnimation(mCell);
                cell_move_anim_3.setDuration(interval_time);
                cell_move_anim_3.setEasingInOutType(12);
                cell_move_anim_3.setFromTo(0, loc.x + offset, loc.y + offset, loc.z, loc.x - offset,
                        loc.y - offset, loc.z);
                cellRockAnimTimeLine.setAnimation(2f * interval_time, cell_move_anim_3);

                SceneNodeTweenAnimation rock_step4_anim = new SceneNodeTweenAnimation(mCell);
                rock_step4_anim.setDuration(interval_time);
                rock_step4_anim.setEasingInOutType(12);
                rock_step4_anim.setFromTo(2, new Float(rockAngle).floatValue(), new Float(
                        -rockAngle).floatValue());
                cellRockAnimTimeLine.setAnimation(3f * interval_time, rock_step4_anim);

                SceneNodeTweenAnimation cell_move_anim_4 = new SceneNodeTweenAnimation(mCell);
                cell_move_anim_4.setDuration(interval_time);
                cell_move_anim_4.setEasingInOutType(15);
                cell_move_anim_4.setFromTo(0, loc.x - offset, loc.y - offset, loc.z, loc.x - offset,
                        loc.y + offset, loc.z);
                cellRockAnimTimeLine.setAnimation(3f * interval_time, cell_move_anim_4);

                // The listener gets the same base location, so each rebuilt cycle rocks around the
                // original spot.
                RockAnimationListener listener = new RockAnimationListener(loc);
                cellRockAnimTimeLine.setAnimationListener(listener);
                // The flag is set before start so that the first completion already continues the
                // loop.
                isPageCellInRockStatus = true;
                cellRockAnimTimeLine.start();
                break;
            }
            case BACK_TO_PARENT_VIEW: {
                // A null params list throws NullPointerException here, and a null element throws
                // the IllegalArgumentException below.
                AnimationTimeLine executeTimeLine = (AnimationTimeLine) params.get(0);
                if (executeTimeLine == null) {
                    throw new IllegalArgumentException("BACK_TO_PARENT_VIEW need time line !");
                }
                AnimationTimeLine backAnimTimeLine = new AnimationTimeLine();
                // Page items go back to their previous Page; dock items are re-inserted into the
                // dock and animated to their slot.
                if (mCell.getItemInfo().isDockItem() == false) {

                    // The previous parent must exist and be a Page, otherwise a RuntimeException
                    // stops the return.
                    SceneNode target = mCell.getPreParent();
                    if (target == null) {
                        throw new RuntimeException("ERROR,cell back to target is not NULL!!!!!!!!!!!");
                    }
                    if (!(target instanceof Page)) {
                        throw new RuntimeException(
                                "ERROR,target is not page,dock cell back to unknown Parent!!!!!!!!!!!");
                    }

                    Page targetPage = (Page) target;

                    // The cell's own row and column are applied again through setRowCol, and then
                    // the page re-sorts its children so the cell is back in its grid slot.
                    int targetRowIndex = mCell.getRowIndex();
                    int targetColIndex = mCell.getColIndex();
                    // reset RowIndex and ColIndex to PageCell

                    mCell.setRowCol(targetRowIndex, targetColIndex);
                    targetPage.reSortChildren();

                    // In single-page mode the name label comes back and a narrowed dock scale is
                    // reset to 1 before cellUpReturnToPage builds the return timeline, which
                    // replaces the empty one created above.
                    if (Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
                        if (Constants.SHOW_APP_NAME) {
                            mCell.enableShowAppName(true);
                        }
                        if (mCell.getCellDockStatus().getNarrowed()) {
                            mCell.setScale(1.0f, 1.0f, 1.0f);
                        }
                        mCell.updateGeometricState();
                    }
                    backAnimTimeLine = mCell.cellUpReturnToPage(targetPage, time);

                } else {
                    // The cell is added to the dock list and renumbered before the slot positions
                    // are read, so its cell index selects its new location; toLoc stays null when
                    // the array is empty or the index is out of range, and setFromTo then throws.
                    Vector3f toLoc = null;
                    // reset CellIndex ColIndex to dockcell
                    MainView.getInstance().getDockView().addDockCellToList(mCell);
                    MainView.getInstance().getDockView().updateDockCellIndex();
                    Vector3f[] locArr = MainView.getInstance().getDockView().getCellLocation(false, Constants.sPageMode);
                    if (locArr.length > 0) {
                        if (mCell.getCellIndex() < locArr.length) {
                            toLoc = locArr[mCell.getCellIndex()];
                        }
                    }
                    Vector3f from = mCell.getLocation();
                    SceneNodeTweenAnimation moveAnim = new SceneNodeTweenAnimation(mCell);
                    moveAnim.setDuration(time);
                    moveAnim.setEasingInOutType(25);
                    moveAnim.setFromTo(0, from.x, from.y, from.z, toLoc.x, toLoc.y, toLoc.z);
                    // This tween starts at once instead of waiting for executeTimeLine.
                    moveAnim.start();

                    BoundingRect br = MainView.getInstance().getDockView().getDockCellBoundingRect();
                    // The cell takes the dock-cell bounding rectangle as its local bounds.
                    mCell.setLocalBoundingVolume(br.getMinPoint().x, br.getMinPoint().y, br.getMaxPoint().x, br.getMaxPoint().y);
                    if (Constants.SHOW_APP_NAME
                            && Constants.sPageMode == Constants.SINGLE_PAGE_MODE) {
                        mCell.enableShowAppName(true);
                    }
                    // One shared timeline collects the dock relayout, the cell broadening and the
                    // slot-to-dock conversion, and the listener below is attached to it.
                    ArrayList<Object> parameters = new ArrayList<Object>();
                    backAnimTimeLine = new AnimationTimeLine();
                    parameters.add(backAnimTimeLine);

                    MainView.getInstance().getDockView()
                            .handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.RELAYOUT_BY_UP, time, parameters);
                    MainView.getInstance().getDockView()
                            .handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.CELL_BROADED, time, parameters);
                    CellConvertAnimation.ConvertAnimSlotToDock(backAnimTimeLine, mCell, time);
                }
                // When the return finishes, hardware keys and touch input are unlocked and the
                // launcher status flag is cleared; post effect is turned off only for dock items.
                backAnimTimeLine.setAnimationListener(new Animation.AnimationListener() {
                    public void onComplete() {
                        if(mCell.getItemInfo().isDockItem()) {
                            mCell.setDrawWithPostEffect(false);
                        }
                        StatusManager.getInstance().setLauncherStatus(2, false);
                        MainView.getInstance().unLockHardKey();
                        MainView.getInstance().unLockTouchEvent();
                    }
                });
                // The return timeline is added at offset 0 of the caller's timeline and is not
                // started here.
                executeTimeLine.setAnimation(0, backAnimTimeLine);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Ends or repeats the rock loop: on completion it drops the timeline if the flag is false,
     * otherwise it builds an identical cycle with a new listener, so rocking continues until the
     * flag is cleared.
     */
    class RockAnimationListener extends Animation.AnimationListener {

        private Vector3f loc = null;
        final float rockAngle = 2.0f;
        final float offset = 2.0f;
        final float interval_time = 0.07f;

        public RockAnimationListener(Vector3f location) {
            loc = location;
        }

        public void onComplete() {
            // Nulling here lets a later ROCK_WHEN_UNINSTALL pass its guard.
            if (isPageCellInRockStatus == false) {
                cellRockAnimTimeLine.clearAllAnmiation();
                cellRockAnimTimeLine = null;
            } else {
                // The field is replaced with the new cycle's timeline, so the brake always
                // finishes whichever cycle is current.
                cellRockAnimTimeLine.clearAllAnmiation();
                cellRockAnimTimeLine = new AnimationTimeLine();

                // Same keyframes and timing as the first cycle in ROCK_WHEN_UNINSTALL; a change to
                // one schedule has to be made in both places.
                SceneNodeTweenAnimation cell_move_anim_1 = new SceneNodeTweenAnimation(mCell);
                cell_move_anim_1.setDuration(interval_time);
                cell_move_anim_1.setEasingInOutType(12);
                cell_move_anim_1.setFromTo(0, loc.x - offset, loc.y + offset, loc.z, loc.x + offset,
                        loc.y - offset, loc.z);
                cellRockAnimTimeLine.setAnimation(0f * interval_time, cell_move_anim_1);

                // rotation angles are 2 degrees, in radians
                SceneNodeTweenAnimation rock_step2_anim = new SceneNodeTweenAnimation(mCell);
                rock_step2_anim.setDuration(interval_time);
                rock_step2_anim.setEasingInOutType(12);
                rock_step2_anim.setFromTo(2, new Float(-0.034906585f).floatValue(), new Float(
                        0.034906585f).floatValue());
                cellRockAnimTimeLine.setAnimation(1f * interval_time, rock_step2_anim);

                SceneNodeTweenAnimation cell_move_anim_2 = new SceneNodeTweenAnimation(mCell);
                cell_move_anim_2.setDuration(interval_time);
                cell_move_anim_2.setEasingInOutType(12);
                cell_move_anim_2.setFromTo(0, loc.x + offset, loc.y - offset, loc.z, loc.x + offset,
                        loc.y + offset, loc.z);
                cellRockAnimTimeLine.setAnimation(1f * interval_time, cell_move_anim_2);

                SceneNodeTweenAnimation cell_move_anim_3 = new SceneNodeTweenAnimation(mCell);
                cell_move_anim_3.setDuration(interval_time);
                cell_move_anim_3.setEasingInOutType(12);
                cell_move_anim_3.setFromTo(0, loc.x + offset, loc.y + offset, loc.z, loc.x - offset,
                        loc.y - offset, loc.z);
                cellRockAnimTimeLine.setAnimation(2f * interval_time, cell_move_anim_3);

                SceneNodeTweenAnimation rock_step4_anim = new SceneNodeTweenAnimation(mCell);
                rock_step4_anim.setDuration(interval_time);
                rock_step4_anim.setEasingInOutType(12);
                rock_step4_anim.setFromTo(2, new Float(0.034906585f).floatValue(), new Float(
                        -0.034906585f).floatValue());
                cellRockAnimTimeLine.setAnimation(3f * interval_time, rock_step4_anim);

                SceneNodeTweenAnimation cell_move_anim_4 = new SceneNodeTweenAnimation(mCell);
                cell_move_anim_4.setDuration(interval_time);
                cell_move_anim_4.setEasingInOutType(15);
                cell_move_anim_4.setFromTo(0, loc.x - offset, loc.y - offset, loc.z, loc.x - offset,
                        loc.y + offset, loc.z);
                cellRockAnimTimeLine.setAnimation(3f * interval_time, cell_move_anim_4);

                // Each cycle gets its own listener carrying the same base location, so the loop
                // keeps going one cycle at a time.
                RockAnimationListener listener = new RockAnimationListener(loc);
                cellRockAnimTimeLine.setAnimationListener(listener);

                // Starting immediately after setup makes the next cycle follow the previous one
                // with no gap.
                cellRockAnimTimeLine.start();
            }
        }

    }

}
