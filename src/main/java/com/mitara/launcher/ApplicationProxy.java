/*
 * Runs the launcher's application-wide startup and shutdown. onCreate measures the hardware and
 * display, fills the global Constants, and initialises the data stores, preferences and themes. It
 * then registers broadcast receivers and settings content observers, and onTerminate releases them
 * again. Receivers and observers turn system broadcasts and settings changes into Constants
 * updates or Event objects for the World engine, usually followed by a GL redraw request. The
 * static modelInitDone flag gates observer callbacks until startup is done, and messageBuffer
 * holds new-message intents until handleCacheMessageIntent replays them.
 */
package com.mitara.launcher;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.mitara.home.Launcher;
import com.mitara.home.net.NetStatusUtil;
import com.mitara.home.net.StatusReceiver;
import com.mitara.launcher.actions.NumFlagWhiteList;
import com.mitara.launcher.animations.PageScrollAnimationList;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.DatabaseProvider;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.InterfaceDefine;
import com.mitara.launcher.data.LauncherPreferences;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.launcher.data.SystemPreInstallApps;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.data.setting.SettingDB;
import com.mitara.launcher.receiver.LauncherReceiver;
import com.mitara.launcher.theme.ThemeManager;
import com.mitara.launcher.view.CalendarView;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.PageView;
import com.mitara.launcher.view.TextView;
import com.mitara.launcher.view.WeatherView;
import com.mitara.smengine.Event;
import com.mitara.smengine.World;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ApplicationProxy {

    /**
     * Custom broadcast actions handled by mLockScreenReceiver: ACTION_KEYGUARD_ON takes the same
     * path as screen off, and ACTION_KEYGUARD_TO_DISMISS the same path as user present.
     */
    public static final String ACTION_KEYGUARD_TO_DISMISS = "action_keyguard_to_dismiss";
    public static final String ACTION_KEYGUARD_ON = "action_keyguard_on";
    /**
     * Action and extra read by mActivityBroadcastReceiver; the extra holds the resumed activity's
     * name, which is compared against this app's package name as a prefix.
     */
    public static final String ACTION_ACTIVITY_RESUMED
            = "android.intent.action.ACTIVITY_RESUMED";
    public static final String EXTRA_ACTIVITY_NAME = "android.intent.extra.activiti_name";

    private final static LOG log = LOG.getInstance(ApplicationProxy.class);
    private static final String TAG = "ApplicationProxy";

    public static volatile int PROC_ID = 0;
    public static volatile boolean localeChanged = false;

    public static ArrayList<Intent> intentBuffer = new ArrayList<Intent>();
    /**
     * Static, so once onCreate sets it the flag stays true for the process; content observer
     * callbacks drop every change while it is false.
     */
    private static boolean modelInitDone = false;

    private Application application = null;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this proxy; every settings observer delivers onChange through it.
     */
    Handler mH = new Handler();

    public ApplicationProxy(Application application) {
        super();
        this.application = application;
    }

    /**
     * The order matters. Hardware flags and product config are set first, and stores and
     * preferences are initialised before theme setup. Screen metrics feed Constants.init before
     * the text paints are built. modelInitDone is set just before the observers are registered, so
     * settings callbacks only run against initialised Constants.
     */
    public void onCreate () {
        Utils.preLoadImage(application);
        debugHardware(application);
        initProductConfig();
        DatabaseProvider.init(application);
        LauncherPreferences.getInstance().init(application);
        SystemPreInstallApps.init(application);
        ThemeManager.initThemeOrder(application);
        LauncherTracker.getInstance().init(application);
        verifyMode();
        registerReceiver();
        ThemeManager.initThemeWhenStartup(application);
        // Indices come from getScreenSize(): [0] portrait width, [2] density, [3] full screen
        // height. Example: a 1080x2160 metric with a real height of 2280 at density 3.0 calls
        // Constants.init with 1080, 2280 and 3.0, plus the status bar height for that density.
        float[] screenSize = getScreenSize();
        Constants.init(application, (int)screenSize[0], (int)screenSize[3],  screenSize[2],
                getStatusBarHeight(application, screenSize[2])
                 );
        // Overwrites screen_height with the full height from index [3], including any area beyond
        // the metrics height.
        Constants.screen_height = (int)screenSize[3];

        TextView.initTextPaints();

        modelInitDone = true;
        registerObserver();
        // Seeds the cached network state once at startup; later changes reach StatusReceiver by
        // other paths.
        StatusReceiver.networkConnected = NetStatusUtil.isNetworkConnected();
        NumFlagWhiteList.init(application);
    }

    /**
     * Both steps unregister objects registered in onCreate, so this is only valid after onCreate
     * has run, and only once.
     */
    public void onTerminate () {
        unregisterContentObserver();
        unregisterReceiver();
    }

    /**
     * Starts from the framework's config_showNavigationBar bool, if that resource exists. A system
     * property read through reflection then overrides it: "1" forces no bar and "0" forces a bar,
     * while any other value or a missing one keeps the resource result. Example: resource true and
     * property "1" gives false. A reflection failure is logged and the resource value is kept.
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return hasNavigationBar;
    }

    /**
     * Sets product flags in Constants from the board name and screen size, then logs the result.
     */
    private void initProductConfig() {
        String board = Utils.getBoard();
        // A null board becomes empty, so the lower-case comparison below cannot throw and simply
        // fails to match.
        if (board == null) {
            board = "";
        }
        if (board.toLowerCase().equals("msm8916")) {
            Constants.IS_U1_BOARD = true;
        }
        Point screenSize = getScreenSize(application);
        // The width is a third of the current display width, using integer division, and the
        // height is three times that. Example: 1080 gives 360 by 1080, and 1081 also gives 360 by
        // 1080, because the remainder is dropped.
        Constants.ICON_CELL_SHOOTER_SURFACE_WIDTH = screenSize.x /3;
        Constants.ICON_CELL_SHOOTER_SURFACE_HEIGHT = Constants.ICON_CELL_SHOOTER_SURFACE_WIDTH * 3;
        log.error("### width = " + Constants.ICON_CELL_SHOOTER_SURFACE_WIDTH + " height = "
                + Constants.ICON_CELL_SHOOTER_SURFACE_HEIGHT);

        Constants.IS_NAVIGATION_BAR = hasNavigationBar(application);
        if (Constants.IS_NAVIGATION_BAR) {
            log.error("### has navigation bar !!!!");
        } else {
            log.error("### no navigation bar !!!!");
        }

        log.error("DEBUG", "[" + Constants.IS_DSDS + "], ["
                + Constants.IS_US + "], [" + Constants.IS_JP + "]");
    }

    /**
     * Labels passed with each key to createAndRegisterObserver; whichever label is given, the key
     * is watched at setting_base_uri with the key appended.
     */
    private static final String TYPE_GLOBAL = "Global";
    private static final String TYPE_SYSTEM = "System";

    /**
     * The observer forwards its key to onConfigChanged on mH, but only after modelInitDone is set.
     * It is registered with notifyForDescendants false, so only the exact key URI triggers it. If
     * registration throws, the trace is printed and the observer is still returned and stored.
     */
    private ContentObserver createAndRegisterObserver(final String configKey, String type) {
        ContentObserver obs = new ContentObserver(mH) {
            @Override
            public void onChange(boolean selfChange) {
                if (modelInitDone) {
                    onConfigChanged(configKey);
                }
            }
        };
        try {
            Uri uri = getUriByName(configKey);
            application.getContentResolver().registerContentObserver(uri, false, obs);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        return obs;
    }

    private void verifyMode() {
    }

    /**
     * True while a load is in progress; it is cleared by setLoading(false) or by the delayed
     * MESSAGE_LOAD_COMPLETE about 3000 ms after setLoading(true).
     */
    private boolean mIsLoading = false;

    /**
     * Each call with true queues another delayed clear, and earlier queued messages are not
     * removed. Example: calls at t=0 s and t=2 s make the first message clear the flag at t=3 s.
     */
    public void setLoading(boolean isLoading) {
        mIsLoading = isLoading;
        if (mIsLoading) {
            mHandler.sendEmptyMessageDelayed(MESSAGE_LOAD_COMPLETE, 3000);
        }
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    private final int MESSAGE_LOAD_COMPLETE = 0;
    /**
     * Bound to the constructing thread's looper. It handles the load-complete timeout and also
     * runs the calendar-update runnables posted by mDateTimeReceiver.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_LOAD_COMPLETE:
                    mIsLoading = false;
                    break;
            }
        }
    };

    /**
     * Each key string is passed verbatim to onConfigChanged, which dispatches on the same
     * literals, so renaming a key means changing both places. Each observer is kept in a field so
     * unregisterContentObserver can release it.
     */
    private void registerObserver() {
        mLabelObserver = createAndRegisterObserver("launcher_hide_lable",TYPE_SYSTEM);
        mBadgeObserver = createAndRegisterObserver("launcher_hide_badge", TYPE_SYSTEM);
        mSweepObserver = createAndRegisterObserver("launcher_badge_swipe_clean", TYPE_SYSTEM);
        mLockscreenWallpaperObserver = createAndRegisterObserver("lockscreen_background",TYPE_SYSTEM);

        mObsBaseMode = createAndRegisterObserver("launcher_mode", TYPE_GLOBAL);
        mObsCmpMode = createAndRegisterObserver("multi_block_mode", TYPE_GLOBAL);
        mObsOpenApp = createAndRegisterObserver("fast_launch_app_on", TYPE_GLOBAL);
        mObsFlipAnim = createAndRegisterObserver("launcher_flip_animation", TYPE_GLOBAL);
        mHandHabitObserver = createAndRegisterObserver("one_hand_mode", TYPE_GLOBAL);
        mObsUnlockAnim = createAndRegisterObserver("launcher_unlock_animation_enabled", TYPE_GLOBAL);
        mObsScrollAnim = createAndRegisterObserver("launcher_page_animation", TYPE_GLOBAL);
        mObsSwitchAnim = createAndRegisterObserver("launcher_switching_orientation", TYPE_GLOBAL);
        mObsVoiceAssit = createAndRegisterObserver("voice_assit_by_menu", TYPE_GLOBAL);

        mTemperatureTypeObserver = createAndRegisterObserver("temperature_unit", TYPE_SYSTEM);
        mObsUseFingerPrint = createAndRegisterObserver("use_fingerprint_in_launcher", TYPE_GLOBAL);

        mObsEnableSyncIcon = createAndRegisterObserver(InterfaceDefine.ENABLE_SYNC_APP_ICON, TYPE_GLOBAL);
        mObsEnableCellular = createAndRegisterObserver("enable_cellular", TYPE_GLOBAL);
    }

    /**
     * One field per observed key, assigned in registerObserver and released in
     * unregisterContentObserver; null until registerObserver runs.
     */
    private ContentObserver mHandHabitObserver;
    private ContentObserver mLabelObserver;
    private ContentObserver mBadgeObserver;
    private ContentObserver mSweepObserver;
    private ContentObserver mLockscreenWallpaperObserver;
    private ContentObserver mObsBaseMode;
    private ContentObserver mObsCmpMode;
    private ContentObserver mObsOpenApp;
    private ContentObserver mObsFlipAnim;
    private ContentObserver mObsUnlockAnim;
    private ContentObserver mObsScrollAnim;
    private ContentObserver mObsSwitchAnim;
    private ContentObserver mObsVoiceAssit;
    private ContentObserver mTemperatureTypeObserver;
    private ContentObserver mObsUseFingerPrint;
    private ContentObserver mObsEnableSyncIcon;
    private ContentObserver mObsEnableCellular;

    /**
     * Releases every observer field from registerObserver; relies on onCreate having assigned
     * them.
     */
    private void unregisterContentObserver() {
        ContentResolver resolver = application.getContentResolver();
        resolver.unregisterContentObserver(mLabelObserver);
        resolver.unregisterContentObserver(mBadgeObserver);
        resolver.unregisterContentObserver(mSweepObserver);
        resolver.unregisterContentObserver(mHandHabitObserver);
        resolver.unregisterContentObserver(mObsBaseMode);
        resolver.unregisterContentObserver(mObsCmpMode);
        resolver.unregisterContentObserver(mObsOpenApp);
        resolver.unregisterContentObserver(mObsFlipAnim);
        resolver.unregisterContentObserver(mObsUnlockAnim);
        resolver.unregisterContentObserver(mLockscreenWallpaperObserver);
        resolver.unregisterContentObserver(mObsScrollAnim);
        resolver.unregisterContentObserver(mObsSwitchAnim);
        resolver.unregisterContentObserver(mObsVoiceAssit);
        resolver.unregisterContentObserver(mTemperatureTypeObserver);
        resolver.unregisterContentObserver(mObsUseFingerPrint);
        resolver.unregisterContentObserver(mObsEnableSyncIcon);
        resolver.unregisterContentObserver(mObsEnableCellular);
    }

    /**
     * The returned Event plays the page view's unlock animation and requests a redraw. If MainView
     * or its page view is absent when it runs, it does nothing.
     */
    private Event createUnlockAnimationEvent (){
        Event event = new Event(100) {

            @Override
            public void run() {
                if (LOG.ENABLE_DEBUG) {
                    log.error("### play unlock animation.");
                }
                MainView mainView = MainView.getInstance();
                if(mainView != null && mainView.getPageView() != null) {
                    MainView.getInstance().getPageView().unlockScreenAnimation();
                    World.getInstance().updateGLView();
                }

            }
        };
        return event;
    }

    /**
     * The returned Event ends any running or prepared unlock animation at once through the page
     * view's animation controller, then redraws. It does nothing without MainView or a page view.
     */
    private Event createForceFinishUnlockAnimationEvent (){
        Event event = new Event(100) {

            @Override
            public void run() {
                if (LOG.ENABLE_DEBUG) {
                    log.error("### forceFinish unlock animation.");
                }
                MainView mainView = MainView.getInstance();
                if(mainView != null && mainView.getPageView() != null) {
                    PageView pageView = mainView.getPageView();
                    if (pageView != null) {
                        pageView.getAnimationController().forceFinishUnlockAnimation();
                        World.getInstance().updateGLView();
                    }
                }

            }
        };
        return event;
    }

    /**
     * Unlike the other factories, this has immediate effects when called: it cancels in-progress
     * motion in the engine's input manager and removes the Launcher's pending emergency unlock
     * event. The returned Event later cancels MainView's touch handling, prepares the unlock
     * animation, logs whether the controller reports it initialised, and redraws.
     */
    public Event createInitUnlockAnimationEvent (){
        World.getInstance().getInputManager().forceCancelMotionEvent();
        Launcher.getInstance().removeEmergencyUnlockEvent();
        Event e = new Event(100) {

            @Override
            public void run() {
                log.error("### init unlock animation event run");
                if(LOG.ENABLE_DEBUG) {
                    log.error("### init unlock anmiation ####");
                }
                MainView mainView = MainView.getInstance();
                if(mainView != null && mainView.getPageView() != null) {
                    if (LOG.ENABLE_DEBUG) {
                        log.error("DEBUG", "### cancel previous uncompleted touch event " +
                                "while init unlock anmiation###");
                    }
                    mainView.forceCancelMotionEvent();
                    mainView.getPageView().initUnlockScreenAnimation();
                    if(mainView.getPageView().getAnimationController().isUnlockAnimationInit()) {
                        log.error("### init unlock animation event result hasInit=true");
                    }else{
                        log.error("### init unlock animation event result hasInit=false");
                    }
                    World.getInstance().updateGLView();

                }
            }

        };
        return e;
    }

    /**
     * The returned Event asks MainView, if present, to prepare for power off; the redraw is
     * requested even without a MainView.
     */
    private Event createPreparePowerOffEvent () {
        Event e = new Event(100){

            @Override
            public void run() {
                if(MainView.getInstance() != null) {
                    MainView.getInstance().preparePowerOff();
                }
                World.getInstance().updateGLView();
            }
        };
        return e;
    }

    /**
     * The returned Event marks the password as not verified, so verification is needed again after
     * the screen locks.
     */
    private Event createClearPasswordEvent () {
        Event e = new Event (100){
            @Override
            public void run() {
                MainView.getInstance().setHasVerifyPassword(false);
                World.getInstance().updateGLView();
            }
        };
        return e;
    }

    /**
     * When an activity outside this app resumes, it asks DatabaseUpdater to remove the new flag
     * for that activity. The activity name is passed as the only element of the extra list. Names
     * starting with this app's package name, and empty names, are ignored.
     */
    private BroadcastReceiver mActivityBroadcastReceiver = new  BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Launcher.getInstance() == null){
                log.error("DEBUG", "mActivityBroadcastReceiver Launcher.getInstance() == null");
                return;
            }
            String action = intent.getAction();
            if (ACTION_ACTIVITY_RESUMED.equals(action)) {
                String activityName = intent.getStringExtra(EXTRA_ACTIVITY_NAME);
                if (!TextUtils.isEmpty(activityName)
                        && !activityName.startsWith(application.getPackageName())) {
                    ArrayList<Object> extra = new ArrayList<Object>();
                    extra.add(activityName);
                    DatabaseUpdater.updateDatabase(
                            DatabaseUpdater.Action.EVENT_REMOVE_NEW_FLAG_BY_INTENT, null, extra);
                }
            }
        }
    };

    /**
     * Drives the unlock animation across lock and unlock. The screen-off or keyguard-on path
     * prepares the views for power off and, when possible, pre-initialises the unlock animation.
     * The user-present or dismiss path plays that animation, or force-finishes it when the
     * launcher is not the home app.
     */
    private final BroadcastReceiver mLockScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Launcher.getInstance() == null){
                log.error("DEBUG", "mActivityBroadcastReceiver Launcher.getInstance() == null");
                return;
            }
            String action = intent.getAction();
            if (action.equals(ACTION_KEYGUARD_ON) || action.equals(Intent.ACTION_SCREEN_OFF)){
                if(LOG.ENABLE_DEBUG) {
                    log.error("DEBUG", "ACTION_KEYGUARD_ON begin !");
                }

                // Nothing is done on lock while the Launcher's setup-wizard flag is set.
                if (Launcher.getInstance() == null || !Launcher.getInstance().mHasStartSetupWizard) {
                    // Events are sent in this order: prepare power off, then optionally init
                    // unlock animation, then clear password.
                    createPreparePowerOffEvent().send(0);

                    if (!Utils.isHome(Launcher.getInstance().getApplicationContext())) {
                        log.error("### ACTION_KEYGUARD_ON skip init because launcher not home");
                    }else if(Constants.sPageMode != Constants.SINGLE_PAGE_MODE){
                        log.error("### ACTION_KEYGUARD_ON skip init because current mode is not single page");
                    }else {
                        if(LOG.ENABLE_DEBUG) {
                            log.error("#### current is single page mode. prepare do unlock animation init.");
                        }
                        // A missing MainView or page view returns early, which also skips the
                        // clear-password event below.
                        if(MainView.getInstance() == null) {
                            log.error("DEBUG", "ACTION_KEYGUARD_ON MainView.getInstance() is null");
                            return;
                        }else if(MainView.getInstance().getPageView()==null){
                            log.error("DEBUG", "ACTION_KEYGUARD_ON PageView is null !!!");
                            return;
                        }
                        Launcher.getInstance().setLauncherWillPreparePowerOff();
                        createInitUnlockAnimationEvent().send(0);
                    }
                    // Reached whether or not the animation init step ran, unless a view check
                    // above returned early.
                    createClearPasswordEvent().send(0);
                }
            }else if(action.equals(Intent.ACTION_USER_PRESENT)
                    || action.equals("action_keyguard_to_dismiss")){
                if(LOG.ENABLE_DEBUG) {
                    log.error("DEBUG", "ACTION_KEYGUARD_TO_DISMISS begin !");
                }
                if (Launcher.getInstance() != null) {
                    // The emergency unlock event is removed before any animation decision, so it
                    // is cancelled even when no animation plays.
                    Launcher.getInstance().removeEmergencyUnlockEvent();
                    boolean needPlayUnlockAnim = Utils.isHome(Launcher.getInstance().getApplicationContext());
                    if (needPlayUnlockAnim) {
                        needPlayUnlockAnim = true;
                    }
                    if(needPlayUnlockAnim){
                        if(LOG.ENABLE_DEBUG) {
                            log.error("### ACTION_KEYGUARD_TO_DISMISS,launcher is home.");
                        }
                        // Outside single-page mode, a home launcher plays no unlock animation and
                        // sends no event.
                        if(Constants.sPageMode == Constants.SINGLE_PAGE_MODE){
                            if(MainView.getInstance() == null) {
                                log.error("DEBUG", "ACTION_KEYGUARD_TO_DISMISS MainView.getInstance() is null");
                                return;
                            }else if(MainView.getInstance().getPageView()==null){
                                log.error("DEBUG", "ACTION_KEYGUARD_TO_DISMISS PageView is null !!!");
                                return;
                            }
                            if(Constants.ENABLE_UNLOCK_ANIMATION){
                            }
                            // Initialises the animation first if the lock path did not, for
                            // example when no lock broadcast passed the checks, so the play event
                            // always has a prepared animation.
                            if(!MainView.getInstance().getPageView().getAnimationController().isUnlockAnimationInit()){
                                createInitUnlockAnimationEvent().send(0);
                            }
                            Event event = createUnlockAnimationEvent();
                            event.send(0);
                        }
                    }else{
                        // When the launcher is not home, any animation prepared on lock is
                        // finished at once instead of played.
                        createForceFinishUnlockAnimationEvent().send(0);
                    }
                } else {
                    log.error("mLockScreenReceiver execute error, Launcher.getInstance() is null");
                }
            }
        }
    };

    /**
     * Refreshes the wallpaper in MainView only when the Launcher's ENABLE_RECEIVER is set and the
     * Gaussian theme is active; otherwise the broadcast is ignored.
     */
    private final BroadcastReceiver mWallpaperChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Launcher.getInstance() == null){
                log.error("DEBUG", "mWallpaperChangeReceiver Launcher.getInstance() == null");
                return;
            }
            if (MainView.getInstance() == null){
                log.error("DEBUG", "mWallpaperChangeReceiver MainView.getInstance() == null");
                return;
            }
            if (Launcher.getInstance() != null && Launcher.getInstance().ENABLE_RECEIVER
                    && MainView.getInstance() != null) {
                if(Constants.sIsGaussianTheme && MainView.getInstance() != null){
                    MainView.getInstance().changeWallpaper();
                }
            }
        }
    };

    /**
     * Registers all six receivers on the Application context; unregisterReceiver releases the same
     * six.
     */
    private void registerReceiver() {
        IntentFilter packageIntentFilter = new IntentFilter();
        packageIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageIntentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package URI as data, and an IntentFilter with actions but no
        // data scheme does not match intents that have data. This line is what lets
        // packageIntentReceiver receive them.
        packageIntentFilter.addDataScheme("package");
        registerReceiver(packageIntentReceiver, packageIntentFilter);

        IntentFilter fil = new IntentFilter();
        fil.addAction(Intent.ACTION_SCREEN_OFF);
        fil.addAction(Intent.ACTION_USER_PRESENT);
        fil.addAction(ACTION_KEYGUARD_TO_DISMISS);
        fil.addAction(ACTION_KEYGUARD_ON);
        registerReceiver(mLockScreenReceiver, fil);

        IntentFilter wpl = new IntentFilter();
        wpl.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(mWallpaperChangeReceiver, wpl);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ACTIVITY_RESUMED);
        registerReceiver(mActivityBroadcastReceiver, filter);

        IntentFilter newMessageFilter = new IntentFilter();
        newMessageFilter.addAction("com.mitara.launcher.new_message");
        registerReceiver(mNewMessageReceiver, newMessageFilter);

        IntentFilter dateFilter = new IntentFilter();
        // The first action here is the one setDateChangeIntent schedules through AlarmManager, so
        // the daily alarm comes back into mDateTimeReceiver.
        dateFilter.addAction("smartisan.intent.action.update_calendar_date");
        dateFilter.addAction(Intent.ACTION_DATE_CHANGED);
        dateFilter.addAction(Intent.ACTION_TIME_CHANGED);
        dateFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(mDateTimeReceiver, dateFilter);
    }


    /**
     * Handles package added, changed and removed broadcasts through the filter built in
     * registerReceiver().
     */
    private LauncherReceiver packageIntentReceiver = new LauncherReceiver();

    private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        application.registerReceiver(receiver, filter);
    }

    /**
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered, so this must follow registerReceiver() and run once.
     */
    private void unregisterReceiver() {
        unregisterReceiver(mLockScreenReceiver);
        unregisterReceiver(mWallpaperChangeReceiver);
        unregisterReceiver(mActivityBroadcastReceiver);
        unregisterReceiver(mNewMessageReceiver);
        unregisterReceiver(packageIntentReceiver);
        unregisterReceiver(mDateTimeReceiver);
    }

    private void unregisterReceiver(BroadcastReceiver receiver) {
        application.unregisterReceiver(receiver);
    }

    /**
     * Replays buffered new-message intents through mNewMessageReceiver in arrival order, removing
     * each from the head before dispatching it. An exception from one intent is swallowed so the
     * rest still replay. Replay only delivers once Launcher exists with ENABLE_RECEIVER set;
     * otherwise onReceive appends each removed intent back to messageBuffer.
     */
    public void handleCacheMessageIntent () {
        int count = messageBuffer.size();
        if (count == 0) {
            return;
        }
        while ((count > 0)) {
            try {
                Intent intent = messageBuffer.remove(0);
                if (intent != null) {
                    mNewMessageReceiver.onReceive(LauncherApplication.getInstance(), intent);
                }
            } catch (Exception e) {
            }
            count = messageBuffer.size();
        }
        messageBuffer.clear();
    }
    /**
     * Written by mNewMessageReceiver and drained by handleCacheMessageIntent; a plain list with no
     * locking.
     */
    private List<Intent> messageBuffer = new ArrayList<Intent>();
    /**
     * Delivers new-message intents to LauncherModel when the Launcher exists with ENABLE_RECEIVER
     * set, and otherwise queues them in messageBuffer. Intents with a null action are dropped.
     */
    public BroadcastReceiver mNewMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("com.mitara.launcher.new_message")) {
                if (Launcher.getInstance() != null && Launcher.getInstance().ENABLE_RECEIVER) {
                    LauncherModel.handleOnNewMessage(intent);
                } else {
                    messageBuffer.add(intent);
                }
            }
        }
    };

    /**
     * Keeps the calendar and weather icons in step with the clock and requests a redraw after
     * either path; does nothing until both Launcher and MainView exist.
     */
    private final BroadcastReceiver mDateTimeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Launcher.getInstance() == null || MainView.getInstance() == null) {
                return;
            }

            String action = intent.getAction();
            if (LOG.ENABLE_DEBUG) {
                long time = System.currentTimeMillis();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);

                log.error("DEBUG", "mDateTimeReceiver, action:" + action
                        + ", time:" + calendar.get(Calendar.DATE)
                        +"--"+calendar.get(Calendar.HOUR_OF_DAY)
                        +":"+calendar.get(Calendar.MINUTE)
                        +":"+calendar.get(Calendar.SECOND));
            }
            // The daily alarm path defers the update to mHandler. It re-arms the next alarm only
            // when a calendar icon view is active.
            if (action.equals("smartisan.intent.action.update_calendar_date")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The cast assumes getActiveIconView returns a CalendarView or null for
                        // that package.
                        CalendarView cv = (CalendarView) MainView.getInstance()
                                .getActiveIconView(CalendarView.PACKAGE_NAME);
                        if (cv != null) {
                            cv.updateCalendar();
                            setDateChangeIntent();
                        }
                    }
                });

            } else if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)
                    || action.equals(Intent.ACTION_DATE_CHANGED)) {

                CalendarView cv = (CalendarView) MainView.getInstance()
                        .getActiveIconView(CalendarView.PACKAGE_NAME);
                if (cv != null) {
                    cv.onTimeChange();
                    setDateChangeIntent();
                }
                WeatherView wv = (WeatherView) MainView.getInstance()
                        .getActiveIconView(WeatherView.PACKAGE_NAME);
                if (wv != null) {
                    wv.onTimeChange();
                }
            }
            World.getInstance().updateGLView();
        }

    };

    /**
     * The currently scheduled alarm and its intent, kept so the next setDateChangeIntent call can
     * cancel the earlier alarm first.
     */
    private PendingIntent mPendingIntent;
    private Intent mDateChangeIntent;

    /**
     * Arms a single wake-up alarm at Utils.getNextDayTriggerTime that broadcasts the calendar
     * update action. mDateTimeReceiver then calls this method again, so the alarm re-arms itself
     * each day while a calendar icon exists. The earlier PendingIntent is cancelled first. Request
     * code 0 with FLAG_UPDATE_CURRENT means repeated calls resolve to the same broadcast identity.
     */
    public void setDateChangeIntent() {
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "setDateChangeIntent");
        }

        final Context context = LauncherApplication.getInstance();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            try {
                if (mPendingIntent != null) {
                    mPendingIntent.cancel();
                    mPendingIntent = null;
                }

                if (mDateChangeIntent != null) {
                } else {
                    mDateChangeIntent = null;
                }
            } catch (Exception e) {
            }
            mDateChangeIntent = new Intent("smartisan.intent.action.update_calendar_date");
            mDateChangeIntent.putExtra("ttt", 2);
            mPendingIntent = PendingIntent.getBroadcast(context, 0, mDateChangeIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // RTC_WAKEUP uses wall-clock time and wakes the device; on newer Android versions
            // set() may deliver with some delay.
            alarmManager.set(AlarmManager.RTC_WAKEUP, Utils.getNextDayTriggerTime(),
                    mPendingIntent);
        }
    }

    /**
     * Force-stops the named package through the ActivityManager via the InvisibleApi helper.
     */
    public void forceStop() {
        ActivityManager am = (ActivityManager) application.getSystemService(
                Context.ACTIVITY_SERVICE);
        InvisibleApi.forceStopPackage(am, "com.mitara.home");
    }

    public void setEnableStatusbarMessage(boolean enable) { }

    /**
     * Base for every observed settings key; getUriByName appends the key as the last path segment.
     */
    private static final Uri setting_base_uri = Uri.parse("content://com.mitara.launcher.exportprovider/");

    /**
     * Runs on mH for each observed key change after startup and dispatches on the key string. Most
     * branches refresh a Constants value from settings. View changes are wrapped in an Event for
     * the World event manager. Changes that arrive while MainView is absent return early and are
     * not applied here.
     */
    public void onConfigChanged (String type) {
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "==========================================");
            log.error("DEBUG", "| onConfigChanged begin, type == " + type);
            log.error("DEBUG", "==========================================");
        }

        if(MainView.getInstance() == null) {
            log.error("DEBUG", "MainView.getInstance is null when onConfigChanged !");
            return;
        }
        LauncherApplication.getInstance().getContentResolver();

        if ("launcher_hide_lable".equals(type)) {
            boolean bLauncherState = LauncherPreferences.isHideAppTitle();
            boolean bSystemState = LauncherPreferences.getHideAppTitleFromSystem(LauncherApplication.getInstance());
            // Acts only when the stored preference and the system value differ; SHOW_APP_NAME is
            // then recomputed from isHideAppTitle and pushed to the page and dock views.
            if(bLauncherState != bSystemState) {
                Constants.SHOW_APP_NAME = !LauncherPreferences.isHideAppTitle();
                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG", "SHOW_APP_NAME ==> " + Constants.SHOW_APP_NAME);
                }
                Event event = new Event(100) {

                    @Override
                    public void run() {
                        MainView.getInstance().getPageView().resetEnableShowAppName(Constants.SHOW_APP_NAME);
                        MainView.getInstance().getDockView().enableShowAppName(Constants.SHOW_APP_NAME);
                        World.getInstance().updateGLView();
                    }
                };
                World.getInstance().getEventManager().sendEvent(event);
            }

        } else if ("launcher_hide_badge".equals(type) || "launcher_badge_swipe_clean".equals(type)) {
            LauncherPreferences.getEnableSweepMessageFlagFromSystem(LauncherApplication.getInstance());
            boolean b = LauncherPreferences.isHideMessageFlag();
            boolean bSystemState = LauncherPreferences.getHideMessageFlagFromSystem(LauncherApplication.getInstance());

            // The sweep flag is refreshed only when the badge states differ. The view event is
            // sent only if SHOW_MESSAGE_FLAG actually flips. Example: SHOW_MESSAGE_FLAG true and
            // isHideMessageFlag now true gives false, which differs, so all pages update their
            // flags.
            if(b != bSystemState) {
                Constants.ENABLE_SWEEP_MESSAGE_FLAG = LauncherPreferences.enableSweepMessageFlag();

                if (LOG.ENABLE_DEBUG) {
                    log.error("DEBUG", "ENABLE_SWEEP_MESSAGE_FLAG ==> "
                        + Constants.ENABLE_SWEEP_MESSAGE_FLAG);
                }

                if (Constants.SHOW_MESSAGE_FLAG != !LauncherPreferences.isHideMessageFlag()) {
                    Constants.SHOW_MESSAGE_FLAG = !LauncherPreferences.isHideMessageFlag();
                    Event event = new Event(100) {

                        @Override
                        public void run() {
                            MainView.getInstance().updateFlagVisibilityForAllPage();
                        }
                    };
                    World.getInstance().getEventManager().sendEvent(event);
                }
            }
        } else if ("launcher_mode".equals(type)) {
            // This key is observed, but its change is not acted on here.
            return;
        } else if ("multi_block_mode".equals(type)) {
            // Only marks the model dirty; no view work is done at this point.
            LauncherModel.setDirtyMode(true);
        } else if ("one_hand_mode".equals(type)) {
            if(Launcher.getInstance() != null) {
                LauncherSettings.updateHandHabit(Launcher.getInstance());
                Launcher.getInstance().handHabitChanged = true;
            }
        } else if ("launcher_page_animation".equals(type)) {
            // The animation list is notified after the new type is stored, so it reads the updated
            // value; the default is 0.
            Constants.SCROLL_ANIMATION_TYPE = LauncherSettings.readSetting("launcher_page_animation", 0);
            PageScrollAnimationList.onScrollAnimationTypeChanged();
        } else if ("launcher_switching_orientation".equals(type)) {
            Constants.SLIDE_DOCK_ACTION_TYPE = LauncherSettings.readSetting("launcher_switching_orientation", 0);
        } else if ("voice_assit_by_menu".equals(type)) {
            Constants.VOICE_ASSIT_BY_MENU = LauncherSettings.readSetting("voice_assit_by_menu", 0);
        } else if ("fast_launch_app_on".equals(type)) {
            // Only a stored 1 enables it; the default 0 or any other value disables it.
            Constants.OPEN_APP_IN_MULTI_PAGE_MODE = LauncherSettings.readSetting("fast_launch_app_on", 0) == 1;
        } else if ("launcher_flip_animation".equals(type)) {
            // The default is 1, so a missing setting leaves the flip animation enabled.
            Constants.ENABLE_LAUNCH_FLIP_ANIMATION = LauncherSettings.readSetting("launcher_flip_animation", 1) == 1;
        } else if ("launcher_unlock_animation_enabled".equals(type)) {
            // Accepts "true" or "1" as enabled; anything else, including the default "false",
            // disables it. Example: "1" enables it and "yes" does not.
            String unlockAnim = SettingDB.readString("launcher_unlock_animation_enabled", "false");
            boolean enabled = "true".equals(unlockAnim);
            if (!enabled) {
                enabled = "1".equals(unlockAnim);
            }
            Constants.ENABLE_UNLOCK_ANIMATION = enabled;
        } else if ("lockscreen_background".equals(type)) {
            return;
        } else if ("temperature_unit".equals(type)){
            WeatherView wv = (WeatherView) MainView.getInstance().getActiveIconView(WeatherView.PACKAGE_NAME);
            if (wv != null) {
                wv.onTemperatureTypeChange();
            }
        } else if (InterfaceDefine.ENABLE_SYNC_APP_ICON.equals(type)) {
            // Refreshes the network and status state after reading the flag, then tries a fetch
            // only when syncing is enabled.
            Constants.ENABLE_SYNC_APP_ICON = LauncherSettings.readSetting(InterfaceDefine.ENABLE_SYNC_APP_ICON, false);
            StatusReceiver.updateNetStatus();
            StatusReceiver.updateStatus();
            log.error("A140", "setConfigFromSystemSettings ENABLE_SYNC_APP_ICON = " + Constants.ENABLE_SYNC_APP_ICON);
            if (Constants.ENABLE_SYNC_APP_ICON) {
                StatusReceiver.tryToFetch(false);
            }
        } else if ("enable_cellular".equals(type)) {
            // Same refresh sequence as the sync-icon branch, driven by the cellular flag with a
            // default of false.
            Constants.ENABLE_CELLULAR = SettingDB.readBool("enable_cellular", false);
            StatusReceiver.updateNetStatus();
            StatusReceiver.updateStatus();
            if (Constants.ENABLE_CELLULAR) {
                StatusReceiver.tryToFetch(false);
            }
        }
    }

    /**
     * Returns the default display's size in its current orientation as reported by
     * Display.getSize, which can exclude system decor areas.
     */
    private static Point getScreenSize (Context context) {
        WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point result = new Point();
        display.getSize(result);
        return result;
    }

    /**
     * Normalises the size to portrait, so the shorter metric side is the width. For one
     * manufacturer, the height is replaced by the raw or real height through reflection, keeping
     * the metric value if that fails. Index [3] is then raised to the real display's longer side
     * when that is larger. Example: landscape metrics of 2160x1080 with a real size of 2280x1080
     * give width 1080, height 2160 and full height 2280.
     */
    private float[] getScreenSize () {
        // width, height, density, full screen height
        float[] result = new float[4];
        WindowManager w = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        int widthPixels;
        int heightPixels;
        if (metrics.heightPixels > metrics.widthPixels) {
            widthPixels = metrics.widthPixels;
            heightPixels = metrics.heightPixels;
        } else {
            widthPixels = metrics.heightPixels;
            heightPixels = metrics.widthPixels;
        }

        if ("Meizu".equals(Build.MANUFACTURER)) {
            if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
                try {
                    heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
                } catch (Exception e) {
                }
            } else if (Build.VERSION.SDK_INT >= 17) {
                try {
                    Point realSize = new Point();
                    Display.class.getMethod("getRealSize", Point.class).invoke(d, realSize);
                    heightPixels = realSize.y;
                } catch (Exception e) {
                }
            }
        }

        int screenHeightPixels = heightPixels;
        int realHeightPixels = getRealDisplayHeight(d);
        if (realHeightPixels > 0 && realHeightPixels > screenHeightPixels) {
            screenHeightPixels = realHeightPixels;
        }

        result[0] = widthPixels;
        result[1] = heightPixels;
        result[2] = metrics.density;
        result[3] = screenHeightPixels;

        return result;
    }

    /**
     * The fallback is 48 dp, or 24 dp in gesture navigation mode (navigation_mode 2). A framework
     * dimen of the matching name replaces the fallback when it exists. Example: density 3.0 gives
     * fallback values of 144 px and 72 px.
     */
    private int getBottomSystemInset(Context context, float density) {
        int bottomInset = (int)(48 * density);
        String resName = null;
        int navigationMode = 0;
        try {
            navigationMode = Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0);
        } catch (Exception e) {
        }
        if (navigationMode == 2){
            resName = "navigation_bar_gesture_height";
            bottomInset = (int)(24 * density);
        }else {
            resName = "navigation_bar_height";
        }
        int resId = context.getResources().getIdentifier(resName, "dimen", "android");
        if (resId > 0) {
            bottomInset = context.getResources().getDimensionPixelSize(resId);
        }
        return bottomInset;
    }

    /**
     * The fallback is 25 dp truncated to an int, used only when the framework has no
     * status_bar_height dimen. Example: density 2.75 gives 68 px.
     */
    private int getStatusBarHeight(Context context, float density){
        int statusBarHeight = (int)(25 * density);
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
        }
        return statusBarHeight;
    }

    public static Uri getUriByName(String name){
        return Uri.withAppendedPath(setting_base_uri, name);
    }

    /**
     * Keeps the OpenGL ES support flags in Constants, with 3.0 support implying 2.0 without a
     * second query. Everything else collected here is only logged.
     */
    private static void debugHardware(Context context) {
        Constants.IS_OPENGL_3 = supportOpenGLES30(context);
        if(Constants.IS_OPENGL_3) {
            Constants.IS_OPENGL_2 = true;
        }else {
            Constants.IS_OPENGL_2 = supportOpenGLES20(context);
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metric);

        float density = metric.density;
        int widthPixels = metric.widthPixels;
        int heightPixels = metric.heightPixels;


        Resources resources = context.getResources();
        Configuration configuration =  resources.getConfiguration();
        int screenWidthDp = configuration.screenWidthDp;
        int screenHeightDp = configuration.screenHeightDp;
        int smallestScreenWidthDp = configuration.smallestScreenWidthDp;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        String openGLVersion = configurationInfo.getGlEsVersion();


        log.error("DEBUG", "##### Hardware Info #####");
        log.error("DEBUG", "IS_OPENGL_2    ["+Constants.IS_OPENGL_2+"]");
        log.error("DEBUG", "IS_OPENGL_3    ["+Constants.IS_OPENGL_3+"]");

        log.error("DEBUG", "DENSITY        ["+density+"]");
        log.error("DEBUG", "WIDTH PIXELS   ["+widthPixels+"]");
        log.error("DEBUG", "HEIGHT PIXELS  ["+heightPixels+"]");

        log.error("DEBUG", "WIDTH DP       ["+screenWidthDp+"]");
        log.error("DEBUG", "HEIGHT DP      ["+screenHeightDp+"]");
        log.error("DEBUG", "SMALLEST W DP  ["+smallestScreenWidthDp+"]");
        log.error("DEBUG", "OPENGL VERSION ["+openGLVersion+"]");

    }

    /**
     * Returns the longer side of the real display size, so the result does not depend on
     * orientation. Returns -1 below API 17 or when the reflective call fails, which getScreenSize
     * treats as no value.
     */
    private int getRealDisplayHeight(Display display) {
        int ret = -1;
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                int h = realSize.y;
                int w = realSize.x;
                ret = h>=w ? h:w;
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    /**
     * reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower 16.
     * Comparing against 0x20000 therefore means at least 2.0, and a device reporting 0x30002
     * passes both checks.
     */
    public static boolean supportOpenGLES20(Context context){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo =  activityManager.getDeviceConfigurationInfo();
        return (configurationInfo.reqGlEsVersion >= 0x20000);
    }
    public static boolean supportOpenGLES30(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo =  activityManager.getDeviceConfigurationInfo();
        return (configurationInfo.reqGlEsVersion >= 0x30000);
    }

}
