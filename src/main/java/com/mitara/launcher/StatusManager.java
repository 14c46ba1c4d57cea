/*
 * Keeps the launcher's current states as bits in one int, one ON_ constant per bit.
 * setLauncherStatus turns a bit on or off and, only on a real change, tells every registered
 * listener; the can* checks report that an action is blocked when any bit of a fixed mask is set.
 * getInstance lazily creates the shared instance, whose constructor registers a listener that
 * posts an Event on each change and runs the pending DatabaseHandler.PackageTask list once
 * updating, adding or uninstalling apps is allowed. A static block maps each bit value back to its
 * constant name for the debug logs.
 */
package com.mitara.launcher;

import com.mitara.launcher.data.DatabaseHandler;
import com.mitara.launcher.view.MainView;
import com.mitara.smengine.Event;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatusManager {
    private static final LOG log = LOG.getInstance(StatusManager.class);

    // status list
    public static final int ON_PAGE_SCROLL = 1 << 0;
    public static final int ON_DRAG_OBJECT = 1 << 1;
    public static final int ON_GRID_SWITCH = 1 << 2;
    public static final int ON_CHANGE_THEME_ANIMATING = 1 << 3;
    public static final int ON_PAGE_DOING_FLOATING_ANIM = 1 << 4;
    public static final int ON_PAGE_HAS_FLOAT = 1 << 5;
    public static final int ON_CELL_IN_TRASH = 1 << 6;
    public static final int ON_PAGE_IS_RESET = 1 << 7;
    public static final int ON_TOUCH_IN_WINDOW = 1 << 8;
    public static final int ON_ALL_CELL_RESET_BACKGROUND_ANIMATION = 1 << 9;
    public static final int ON_CANCEL_UNINSTALL = 1 << 10;
    public static final int ON_UPDATE_APP = 1 << 11;
    public static final int ON_HAVE_APP_WAITING_UPDATE = 1 << 12;
    public static final int ON_CLICK_ANIMATION_RUNNING = 1 << 13;
    public static final int ON_SETTING_BTN_ANIMATION = 1 << 14;
    public static final int ON_EDIT_MODEL = 1 << 15;
    public static final int ON_CELL_UNINSTALL_ANIMATION = 1 << 16;
    public static final int ON_UNLOCK_SCREEN_ANIMATION_RUNNING = 1 << 17;
    public static final int ON_UNLOCK_ANIM_PAGE_INIT = 1 << 18;
    public static final int ON_ICON_SORT_PREVIEW = 1 << 19;
    public static final int ON_ICON_SORT_RUNNING = 1 << 20;
    public static final int ON_SLIDE_DOCK_ANIMATION = 1 << 21;
    public static final int ON_PAGE_OR_DOCK_IS_UNSINK = 1 << 22;
    public static final int ON_LOCALE_CHANGED = 1 << 23;
    public static final int ON_FOLDER_HAS_OPEN = 1 << 24;
    public static final int ON_FOLDER_DOING_ANIM = 1 << 25;

    /**
     * Order in which dumpStatus reports the set flags.
     */
    public static final int[] STATUS_ARR = new int[]{
        ON_PAGE_SCROLL,
        ON_DRAG_OBJECT,
        ON_GRID_SWITCH,
        ON_CHANGE_THEME_ANIMATING,
        ON_PAGE_DOING_FLOATING_ANIM,
        ON_PAGE_HAS_FLOAT,
        ON_CELL_IN_TRASH,
        ON_PAGE_IS_RESET,
        ON_TOUCH_IN_WINDOW,
        ON_ALL_CELL_RESET_BACKGROUND_ANIMATION,
        ON_CANCEL_UNINSTALL,
        ON_UPDATE_APP,
        ON_HAVE_APP_WAITING_UPDATE,
        ON_CLICK_ANIMATION_RUNNING,
        ON_SETTING_BTN_ANIMATION,
        ON_EDIT_MODEL,
        ON_CELL_UNINSTALL_ANIMATION,
        ON_UNLOCK_SCREEN_ANIMATION_RUNNING,
        ON_UNLOCK_ANIM_PAGE_INIT,
        ON_ICON_SORT_PREVIEW,
        ON_ICON_SORT_RUNNING,
        ON_SLIDE_DOCK_ANIMATION,
        ON_PAGE_OR_DOCK_IS_UNSINK,
        ON_LOCALE_CHANGED,
        ON_FOLDER_HAS_OPEN,
        ON_FOLDER_DOING_ANIM,
    };

    /**
     * Any of these bits blocks touch-down; ON_PAGE_SCROLL is not among them, so a scroll alone
     * does not block a touch.
     */
    private static final int TOUCH_DOWN_FLAG = ON_GRID_SWITCH | ON_CHANGE_THEME_ANIMATING | ON_PAGE_DOING_FLOATING_ANIM
            | ON_CELL_IN_TRASH | ON_PAGE_IS_RESET | ON_CANCEL_UNINSTALL | ON_UPDATE_APP | ON_CLICK_ANIMATION_RUNNING
            | ON_SETTING_BTN_ANIMATION | ON_UNLOCK_SCREEN_ANIMATION_RUNNING | ON_UNLOCK_ANIM_PAGE_INIT
            | ON_ICON_SORT_RUNNING | ON_SLIDE_DOCK_ANIMATION;
    /**
     * Blocking masks for the other can* checks; each action is allowed only while none of its bits
     * is set.
     */
    private static final int UNINSTALL_APP_FLAG = ON_PAGE_SCROLL | ON_DRAG_OBJECT | ON_GRID_SWITCH
            | ON_CHANGE_THEME_ANIMATING | ON_PAGE_DOING_FLOATING_ANIM | ON_PAGE_IS_RESET
            | ON_ALL_CELL_RESET_BACKGROUND_ANIMATION | ON_CANCEL_UNINSTALL | ON_SETTING_BTN_ANIMATION
            | ON_ICON_SORT_PREVIEW | ON_ICON_SORT_RUNNING | ON_SLIDE_DOCK_ANIMATION;
    private static final int UPDATA_AND_ADD_APP_FLAG = ON_PAGE_SCROLL | ON_DRAG_OBJECT | ON_GRID_SWITCH
            | ON_CHANGE_THEME_ANIMATING | ON_PAGE_DOING_FLOATING_ANIM | ON_PAGE_HAS_FLOAT | ON_CELL_IN_TRASH
            | ON_PAGE_IS_RESET | ON_ALL_CELL_RESET_BACKGROUND_ANIMATION | ON_CANCEL_UNINSTALL
            | ON_SETTING_BTN_ANIMATION | ON_CELL_UNINSTALL_ANIMATION | ON_ICON_SORT_PREVIEW | ON_ICON_SORT_RUNNING
            | ON_SLIDE_DOCK_ANIMATION;
    private static final int SWITCH_PAGE_FLAG = ON_PAGE_SCROLL | ON_DRAG_OBJECT | ON_GRID_SWITCH
            | ON_CHANGE_THEME_ANIMATING | ON_PAGE_DOING_FLOATING_ANIM | ON_PAGE_HAS_FLOAT | ON_UPDATE_APP
            | ON_CLICK_ANIMATION_RUNNING | ON_SETTING_BTN_ANIMATION | ON_CELL_UNINSTALL_ANIMATION
            | ON_UNLOCK_SCREEN_ANIMATION_RUNNING | ON_UNLOCK_ANIM_PAGE_INIT | ON_SLIDE_DOCK_ANIMATION
            | ON_PAGE_OR_DOCK_IS_UNSINK;
    private static final int PRESS_HOME_KEY_FLAG = ON_PAGE_SCROLL | ON_DRAG_OBJECT | ON_GRID_SWITCH
            | ON_CHANGE_THEME_ANIMATING | ON_PAGE_DOING_FLOATING_ANIM | ON_CELL_IN_TRASH | ON_PAGE_IS_RESET
            | ON_TOUCH_IN_WINDOW | ON_CANCEL_UNINSTALL | ON_CLICK_ANIMATION_RUNNING | ON_SETTING_BTN_ANIMATION
            | ON_CELL_UNINSTALL_ANIMATION | ON_UNLOCK_SCREEN_ANIMATION_RUNNING | ON_UNLOCK_ANIM_PAGE_INIT
            | ON_ICON_SORT_PREVIEW | ON_ICON_SORT_RUNNING | ON_SLIDE_DOCK_ANIMATION | ON_PAGE_OR_DOCK_IS_UNSINK;

    /**
     * Lazily created by getInstance; it is also public, so code outside can replace it.
     */
    public static StatusManager mStatusManager;

    private ArrayList<onLauncherStatusChangedListener> mLauncherStatusChangedListeners;

    /**
     * Marked volatile so every thread reads the most recent value written to the state bits.
     */
    private volatile int mLauncherStatus = 0;

    public static final Map<Integer, String> statusNameMap = new HashMap<Integer, String>();
    static {
        Class<?> cl = StatusManager.class;
        Field fields[] = cl.getFields();
        StatusManager obj = new StatusManager();
        for (Field f : fields) {
            try {
                String key = f.getName();
                String type = f.getType().getName();
                if (key != null && type.equals("int") && key.startsWith("ON_")) {
                    int value = f.getInt(obj);
                    log.info("DEBUG", "StatusManager key [" + key + "], value [" + value + "]");
                    statusNameMap.put(value, key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs every flag still set, and only when debug logging is on.
     */
    public void dumpStatus() {
        if (LOG.ENABLE_DEBUG) {
            for (int i = 0; i < STATUS_ARR.length; i++) {
                int status = STATUS_ARR[i];
                if (getLauncherStatus(status)) {
                    String statusName = statusNameMap.get(status);
                    log.error("status error, " + statusName + " is true");
                }
            }
        }
    }

    private StatusManager() {
        // The listener ignores which flag changed; after every change its Event runs the pending
        // package tasks if either updating/adding or uninstalling is allowed.
        registerLauncherStatusChangedListener(new onLauncherStatusChangedListener() {

            @Override
            public void onLauncherStatusChanged(int status) {
                new Event(100) {
                    @Override
                    public void run() {

                        if (canUpdateAndAddApp() || canUninstallApp()) {
                            DatabaseHandler.PackageTask.handleTaskList();
                        }

                    }
                }.send(0.0F);
            }
        });
    }

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static StatusManager getInstance() {
        if (mStatusManager == null) {
            mStatusManager = new StatusManager();
        }
        return mStatusManager;
    }

    /**
     * Blocked when any TOUCH_DOWN_FLAG bit is set or the page view reports a running animation;
     * without a page view only the flags decide.
     */
    public boolean canHandleTouchDown() {
        boolean handleTouch = false;
        if (!(MainView.getInstance().getPageView() == null)) {
            handleTouch = !MainView.getInstance().getPageView().getAnimationController().hasAnimationPlaying();
        } else {
            handleTouch = true;
        }
        return ((mLauncherStatus & TOUCH_DOWN_FLAG) != 0) || (!handleTouch) ? false : true;
    }

    public boolean canUpdateAndAddApp() {
        // ON_PAGE_HAS_FLOAT blocks updating and adding but not uninstalling, since
        // UNINSTALL_APP_FLAG does not contain it.
        return (mLauncherStatus & UPDATA_AND_ADD_APP_FLAG) == 0;
    }

    public boolean canUninstallApp() {
        return (mLauncherStatus & UNINSTALL_APP_FLAG) == 0;
    }

    public boolean canSWitchPage() {
        return (mLauncherStatus & SWITCH_PAGE_FLAG) == 0;
    }

    public boolean canHomeKeyScrollToLeft() {
        return (mLauncherStatus & PRESS_HOME_KEY_FLAG) == 0;
    }

    /**
     * Creates the list on first use; a listener already registered, as judged by equals, is not
     * added twice.
     */
    public void registerLauncherStatusChangedListener(onLauncherStatusChangedListener l) {
        if (mLauncherStatusChangedListeners == null) {
            mLauncherStatusChangedListeners = new ArrayList<onLauncherStatusChangedListener>();
        }
        if (!mLauncherStatusChangedListeners.contains(l)) {
            mLauncherStatusChangedListeners.add(l);
        }
    }

    public void unRegisterLauncherStatusChangedListener(onLauncherStatusChangedListener l) {
        if (mLauncherStatusChangedListeners != null) {
            mLauncherStatusChangedListeners.remove(l);
        }
    }

    public int getLauncherStatus() {
        return mLauncherStatus;
    }

    /**
     * Clears all bits at once without notifying any listener.
     */
    public void reset() {
        this.mLauncherStatus = 0;
    }

    /**
     * Expects a single-flag key; setting a bit that is already set, or clearing one that is
     * already clear, changes nothing and fires no callbacks, and listeners run on the caller's
     * thread.
     */
    public void setLauncherStatus(int key, boolean isOn) {
        if (getLauncherStatus(key) != isOn) {
            String statusName = statusNameMap.get(key);
            if (LOG.ENABLE_DEBUG) {
                log.info("DEBUG", "setLauncherStatus status [" + statusName + "], value [" + isOn + "]");
            }
            if (isOn)
                mLauncherStatus |= key;
            else
                mLauncherStatus &= ~key;
            if (mLauncherStatusChangedListeners != null) {
                for (onLauncherStatusChangedListener l : mLauncherStatusChangedListeners) {
                    l.onLauncherStatusChanged(key);
                }
            }
        }

    }

    /**
     * True only when all bits of status are set, so a mask of 0 always returns true.
     */
    public boolean getLauncherStatus(int status) {
        if ((mLauncherStatus & status) == status) {
            return true;
        }
        return false;
    }

    public interface onLauncherStatusChangedListener {
        public void onLauncherStatusChanged(int status);
    }
}
