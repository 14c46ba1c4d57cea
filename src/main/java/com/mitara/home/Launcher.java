/*
 * Runs the home screen as an Android activity whose scene is drawn by a GL engine. onCreate
 * attaches an SMRenderer and a MainView to the GLSurfaceView, shows a loading UI and starts data
 * loading through DatabaseUpdater, passing along the activity's Handler. Startup then moves
 * forward by handler messages: MESSAGE_RENDER_SCENE queues an engine Event that loads the pages,
 * and that Event posts MESSAGE_COMPLETE. MESSAGE_COMPLETE enables receivers, replays any deferred
 * language change, dismisses the loading UI and broadcasts readiness. Lifecycle callbacks queue
 * further Events that resume or pause active icons, release or reinitialize the current screen,
 * finish the unlock animation and apply theme or settings changes. A static self reference and
 * recorded main, GL and DB thread ids let other code reach this activity and assert through
 * verifyThread which thread it is running on.
 */
package com.mitara.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.meizu.flyme.reflect.StatusBarProxy;
import com.mitara.home.net.NetStatusUtil;
import com.mitara.home.net.StatusReceiver;
import com.mitara.home.settings.icons.IconPackManager;
import com.mitara.home.tracker.LauncherAgent;
import com.mitara.launcher.ApplicationProxy;
import com.mitara.launcher.DebugInfoManager;
import com.mitara.launcher.InvisibleApi;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.LauncherModel;
import com.mitara.launcher.LauncherTracker;
import com.mitara.launcher.ResIds;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.actions.ColorThemeChanged;
import com.mitara.launcher.actions.DownloadEmbeddedApp;
import com.mitara.launcher.actions.HandlePushedMsg;
import com.mitara.launcher.actions.MultiUninstallDialog;
import com.mitara.launcher.actions.UninstallApp;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.DBHelper;
import com.mitara.launcher.data.DatabaseHandler;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.LauncherPreferences;
import com.mitara.launcher.data.SystemPreInstallApps;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.data.redirectIcon.RedirectIconInfo;
import com.mitara.launcher.particleconfig.ParticlePropertyView;
import com.mitara.launcher.receiver.LauncherReceiver;
import com.mitara.launcher.theme.ChangeThemeHandler;
import com.mitara.launcher.theme.Theme;
import com.mitara.launcher.theme.ThemeManager;
import com.mitara.launcher.view.CalendarView;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.DockView;
import com.mitara.launcher.view.EditTitleDialog;
import com.mitara.launcher.view.FloatPageNode;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.Page;
import com.mitara.launcher.view.PageView;
import com.mitara.launcher.view.SMGLSurfaceView;
import com.mitara.launcher.view.SMRenderer;
import com.mitara.launcher.view.WeatherView;
import com.mitara.launcher.widget.LoadingUI;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.Event;
import com.mitara.smengine.Notification;
import com.mitara.smengine.World;
import com.mitara.smengine.shadow.ShadowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Launcher extends Activity {
    public static final String EXTRA_ACTIVITY_NAME = "android.intent.extra.activiti_name";
    /**
     * Request codes that onActivityResult switches on. 20 locks the page waiting to be locked
     * after a successful result. 21 unlocks the confirm-password page in multi-page mode. 22 only
     * runs the verify-OK event in multi-page mode.
     */
    public static final int REQUEST_CODE_LOCK_PASSWORD = 20;
    public static final int REQUEST_CODE_VERIFY_PASSWORD = 21;
    public static final int REQUEST_CODE_JUST_VERIFY_PASSWORD = 22;

    public static final int DIRECTION_PREVIOUS = 0;
    public static final int DIRECTION_NEXT = 1;

    public static final String ACTION_ACTIVITY_RESUMED = "android.intent.action.ACTIVITY_RESUMED";
    /**
     * Debounce window in milliseconds used by onNewIntent. A home intent that arrives less than
     * this long after mLastHomeTime returns early and does not scroll.
     */
    private static final int PRESS_HOME_INTERVAL = 500;

    private static final int TRANSACTION_ANIM_SLIDE = 0;
    private static final int TRANSACTION_ANIM_NONE = 1;
    private static final int TRANSACTION_ANIM_PUSH_UP = 2;

    /**
     * Set in onCreate after the views are bound, and cleared in onDestroy only when it still
     * points to the instance being destroyed. getInstance therefore returns null before the first
     * onCreate and after a normal destroy.
     */
    private static Launcher mySelf = null;
    private static LOG log = LOG.getInstance(Launcher.class);

    private MainView mMainView;
    private Activity mContext;
    private SMGLSurfaceView mGLSurfaceView;
    /**
     * OS thread ids taken from Process.myTid(). A value of 0 means the thread has not been
     * recorded yet, and in that case verifyThread logs and skips the check for that environment.
     */
    private int MAIN_THREAD_ID;
    private int GL_THREAD_ID;
    private int DB_THREAD_ID;

    /**
     * Created with the activity. onCreate and showDialog show it, MESSAGE_COMPLETE and
     * showDialog(false) dismiss it, and onDestroy destroys it.
     */
    private LoadingUI mLoadingUI = new LoadingUI();
    /**
     * Updated only when onNewIntent returns early on the debounce or brought-to-front path, so a
     * series of quick home presses keeps pushing the window forward.
     */
    private long mLastHomeTime = 0;

    public  boolean localeChanged = false;
    public  boolean handHabitChanged = false; // Flag to identify the hand habit setting changed
    /**
     * Set just before the setup wizard activity is started and reset if starting it fails.
     * onResume consumes it once to force the unlock animation.
     */
    public boolean mHasStartSetupWizard = false; // Flag to identify the setup wizard has started. 
    public boolean mHasFocus = true;
    /**
     * Stays true from construction until mHandler handles MESSAGE_RENDER_SCENE.
     */
    public volatile boolean DATA_INIT_RUNNING = true;
    /**
     * Stays false until MESSAGE_COMPLETE is handled. While it is false, languageChanged defers its
     * work by setting FORCE_CHANGE_LANGUAGE.
     */
    public volatile boolean ENABLE_RECEIVER = false;
    /**
     * Written by setPauseEventStatus. Clearing it also runs the pending package tasks on the GL
     * thread.
     */
    private volatile boolean needPauseEventByScreenOff = false;
    /**
     * Set at the end of onPause and cleared in onResume. onWindowFocusChanged pauses MainView only
     * when focus is lost while this is true.
     */
    private boolean mPaused = false;
    /**
     * Raised by setLauncherWillPreparePowerOff and cleared by every onResume through
     * setLauncherFinishPowerOff.
     */
    private volatile boolean mLauncherIsPreparingPowerOff = false;

    // Delayed event that finishes the unlock animation if it was initialized but not played yet
    private Event mEmergencyUnlockEvent = null;

    /**
     * Set by onNewIntent when a home press triggers the scroll-to-left animation. While it is
     * true, onResume skips the emergency unlock and the screen reinit, and mReleaseEvent skips its
     * release. onResume clears it after those checks.
     */
    private boolean isHomeKeyScrollToLeft = false;

    public volatile boolean isResumed = false;

    /**
     * Used only to log how long startup took, from onCreate to MESSAGE_COMPLETE.
     */
    private long startUpTime = 0;

    /**
     * Read from preferences in onCreate and cleared when MESSAGE_COMPLETE is handled.
     */
    private boolean isFirstStartup = false;
    public boolean WAIT_QUICK_SETTING = false;
    /**
     * One-shot event supplied from outside. onResume sends it, with a short delay when the
     * Gaussian theme is active, and then nulls it so it fires only once.
     */
    public volatile Event flipAnimEvent = null;

    private Cell lastLaunchApp;

    /**
     * Created lazily by showEditPageTitleDialog and reused afterwards. It is dismissed on every
     * resume and pause.
     */
    private EditTitleDialog mEditPageTitleDialog = null;

    /**
     * Alarm broadcast for the next-day calendar date update. setDateChangeIntent cancels and
     * replaces it each time it runs.
     */
    private PendingIntent mPendingIntent;
    private Intent mDateChangeIntent;

    /**
     * Compared with the local wizard value in the MESSAGE_COMPLETE case. Any other value would
     * make the setup wizard the preferred home and launch it.
     */
    public static final int SETUP_WIZARD_COMPLETE = 1;
    /** message is used to notify handler layer which messages are handled */
    public static final int MESSAGE_INITED = 10;
    /**
     * Of these codes, mHandler acts on MESSAGE_REQUEST_DOWNLOAD_EMBEDDED_APP, MESSAGE_COMPLETE,
     * MESSAGE_CHANGE_THEME, MESSAGE_UNLOCK_TOUCH, MESSAGE_RENDER_SCENE and
     * MESSAGE_COLOR_THEME_CHANGED. It also handles what value 2 by forwarding it to UninstallApp.
     */
    public static final int MESSAGE_LOADED = 11;
    public static final int MESSAGE_COMPLETE = 12;
    public static final int MESSAGE_UNLOCK_TOUCH = 13;
    public static final int MESSAGE_RENDER_SCENE = 14;
    public static final int MESSAGE_COLOR_THEME_CHANGED = 17;
    public static final int MESSAGE_CHANGE_THEME = 18;
    public static final int MESSAGE_REQUEST_DOWNLOAD_EMBEDDED_APP = 111;

    /**
     * Gates strictMode(). When this is false, onCreate installs no StrictMode policies.
     */
    private static boolean DEBUG_STRICT_MODE = false;

    // Set when a language change arrives before startup has finished (ENABLE_RECEIVER is false);
    // the change is then applied when MESSAGE_COMPLETE is handled.
    private static volatile boolean FORCE_CHANGE_LANGUAGE = false;

    /**
     * Bit masks that isSystemAppByPackageName tests, together with FLAG_SYSTEM, against
     * ApplicationInfo.flags. A package with none of the three bits set is reported as not a system
     * app.
     */
    public static final int FLAG_PRIVILEGED = 1073741824;
    public static final int PRIVATE_FLAG_PRIVILEGED = 8;

    /**
     * Selects which recorded thread id verifyThread compares with the calling thread.
     */
    public enum RUNNING_ENV {
        GL,
        DB,
        MAIN
    }

    public static Launcher getInstance() {
        return mySelf;
    }

    public boolean getPauseEventStatus() {
        return needPauseEventByScreenOff;
    }

    /**
     * Clearing the flag asserts that the caller is on the GL thread and then runs
     * DatabaseHandler.PackageTask.handleTaskList. The assertion is skipped while the GL id is
     * still 0. Setting the flag to true only stores it.
     */
    public void setPauseEventStatus(boolean status) {
        if (LOG.ENABLE_DEBUG) log.error("setPauseEventStatus set to " + status);
        needPauseEventByScreenOff = status;

        if (needPauseEventByScreenOff == false) {
            getInstance().verifyThread(RUNNING_ENV.GL);
            if (LOG.ENABLE_DEBUG) log.error("setPauseEventStatus handleTaskList !");
            DatabaseHandler.PackageTask.handleTaskList();
        }
    }

    /**
     * The thread-id accessors are synchronized on this activity, so a setter on one thread is
     * visible to a getter on another.
     */
    synchronized public int getGlThreadId() {
        return GL_THREAD_ID;
    }

    synchronized public void setGlThreadId(int id) {
        GL_THREAD_ID = id;
    }

    synchronized public int getDbThreadId() {
        return DB_THREAD_ID;
    }

    synchronized public void setDbThreadId(int id) {
        DB_THREAD_ID = id;
    }

    synchronized public int getMainThreadId() {
        return MAIN_THREAD_ID;
    }

    synchronized public void setMainThreadId(int id) {
        MAIN_THREAD_ID = id;
    }

    /**
     * Starts the MAIN/HOME intent so the system brings a home activity to the front. A null
     * context does nothing.
     */
    public static void toHome(Context context) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(intent);
        }
    }

    /**
     * Force-stops this package through InvisibleApi and then starts a MAIN/HOME intent so a home
     * activity is launched again. onCreate calls it when it detects a repeated create in the same
     * process, and onDestroy calls it after the static state has been cleared.
     */
    private void rebootLauncher() {
        InvisibleApi.forceStopPackage((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE), "com.mitara.home");
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setFlags(268435456);
        intent.addCategory("android.intent.category.HOME");
        startActivity(intent);
    }

    /**
     * Throws IllegalArgumentException when the calling thread is not the recorded one. For
     * example, with GL_THREAD_ID 1234 and a call from tid 1200, it logs pid, tid and uid and then
     * throws. With GL_THREAD_ID 0 it only logs and returns. A null env always throws.
     */
    public void verifyThread(RUNNING_ENV env) {
        if (env == null) {
            throw new IllegalArgumentException("verifyThread parameter env is null");
        }

        int tid = 0;
        switch(env) {
            case GL:
                if (GL_THREAD_ID == 0) {
                    log.error("DEBUG", "GL_THREAD_ID is 0, GL thread is not startup !");
                    return;
                }

                tid = Process.myTid();
                if (tid != GL_THREAD_ID) {
                    debugTheadId();
                    throw new IllegalArgumentException("current env is not GL thread, GL [" + GL_THREAD_ID + "], tid [" + tid + "]");
                }
                break;
            case DB:
                if (DB_THREAD_ID == 0) {
                    log.error("DEBUG", "DB_THREAD_ID is 0, DB thread is not startup !");
                    return;
                }

                tid = Process.myTid();
                if (tid != DB_THREAD_ID) {
                    debugTheadId();
                    throw new IllegalArgumentException("current env is not DB thread, DB [" + DB_THREAD_ID + "], tid [" + tid + "]");
                }
                break;
            case MAIN:
                if (MAIN_THREAD_ID == 0) {
                    log.error("DEBUG", "MAIN_THREAD_ID is 0, Main thread is not startup !");
                    return;
                }

                tid = Process.myTid();
                if (tid != MAIN_THREAD_ID) {
                    debugTheadId();
                    throw new IllegalArgumentException("current env is not main UI thread. tid [" + tid + "]");
                }
                break;
            default:
                throw new IllegalArgumentException("verifyThread unknown env name ! [" + env.name() + "]");
        }
    }

    /**
     * Logs the current process id, thread id and user id. verifyThread calls it just before
     * throwing on a thread mismatch.
     */
    public static void debugTheadId() {
        int pid = Process.myPid();
        int tid = Process.myTid();
        int uid = Process.myUid();

        log.error("DEBUG", "pid [" + pid + "], tid [" + tid + "], uid [" + uid + "]");
    }

    /**
     * create activity options bundle with custom enter and exit animations
     * @param enter enter animation resource
     * @param exit  exit animation resource
     * @return activity options bundle
     */
    public Bundle createActivityOptions(int enter, int exit) {
        ActivityOptions ao = ActivityOptions.makeCustomAnimation(this, enter, exit);
        Bundle bd = ao.toBundle();
        return bd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log.error("Launcher Activity onCreate !");

        // On API 23 and later, the storage write permission is requested asynchronously with
        // request code 100. Startup goes on without waiting for the user's answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        }

        // StrictMode policies are installed before any disk or database work in this method so
        // that they can observe it.
        strictMode();

        startUpTime = System.currentTimeMillis();

        int mainTid = Process.myTid();

        // 异常处理
        if (ApplicationProxy.PROC_ID != 0 && mainTid == ApplicationProxy.PROC_ID) {
            // PROC_ID holds the main thread id recorded by an earlier onCreate. It goes back to 0
            // only when onDestroy runs for the current instance. Seeing the same id again means
            // this process already hosted a Launcher that was not destroyed normally, so the
            // package is restarted instead of being initialized a second time.
            log.error("DEBUG", "maybe is relaunch activity ! kill launcher");
            rebootLauncher();
            return;
        }
        ApplicationProxy.PROC_ID = mainTid;

        // Recorded before any view or engine setup so that verifyThread(MAIN) works for everything
        // created below.
        setMainThreadId(mainTid);
        if (LOG.ENABLE_DEBUG) log.error("DEBUG", "MAIN_THREAD_ID [" + getMainThreadId() + "]" );

        mContext = this;
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Utils.applyLauncherImmersiveWindow(this, getWindow());// 设置透明底和沉浸式

        setContentView(ResIds.layout.launcher_view);

        log.error("DEBUG", "onCreate set mode sPageMode [" +  Constants.sPageMode + "] to [" + Constants.SINGLE_PAGE_MODE + "]");
        // Every create starts in single-page mode, whatever mode was left in the static field by
        // an earlier instance.
        Constants.sPageMode = Constants.SINGLE_PAGE_MODE;

        ViewGroup rootView = (ViewGroup) findViewById(ResIds.id.rootView);
        ParticlePropertyView.setInstance(new ParticlePropertyView(this, rootView));
        mGLSurfaceView = (SMGLSurfaceView) findViewById(ResIds.id.glview);

        // Published only after the GL view is found, because setLauncherWindowStatus below posts
        // to mGLSurfaceView and other code reaches this activity through getInstance.
        mySelf = this;

        // Forces fullscreen while the loading UI is up. MESSAGE_COMPLETE or onDestroy clears it
        // again.
        setLauncherWindowStatus(true);

        String dialogText = getString(ResIds.string.initializing);

        mLoadingUI.create(this, dialogText);
        mLoadingUI.show();

        // 保存首次使用menu切换页面模式的选择结果
        Constants.FIRST_USE_MENU_KEY_SWITCH_PAGE_MODE = LauncherPreferences.getFirstTimeToUseMenuKeySwitchPageModeResult(this);
        // Verify resources
        ResourceValue.verifyResource();

        // Only when the device reports OpenGL ES 2.0 or later is a renderer attached and mMainView
        // assigned. Otherwise mMainView stays null.
        if (detectOpenGLES20()) {
            mGLSurfaceView.setEGLContextClientVersion(2);//Context version.
            // Requests 8-bit red, green and blue, no alpha, a 16-bit depth buffer and an 8-bit
            // stencil buffer for the EGL surface.
            mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 0, 16, 8);

            //设置当GLSurfaceView 重新显示的时候，将不调用onSurfaceChanged或者onSurfaceCreated。
            mGLSurfaceView.setPreserveEGLContextOnPause(true);
            mGLSurfaceView.setFocusableInTouchMode(true);

            // The World singleton gets its input view, Android context and GL view before the
            // renderer is installed. Rendering can start as soon as setRenderer runs.
            World.getInstance().getInputManager().setView(mGLSurfaceView);
            World.getInstance().setAndroidContext(this);
            World.getInstance().setGLView(mGLSurfaceView);

            SMRenderer r = new SMRenderer(this);

            MainView mainView = new MainView(this);
            // MainView is registered as a singleton and handed to the renderer before setRenderer,
            // so the first frame already has a main view to draw.
            MainView.setInstance(mainView);
            r.setMainView(mainView);
            mMainView = mainView;
            mGLSurfaceView.setRenderer(r);

            // The surface redraws only when a render is requested, not continuously. The code
            // below therefore calls World.getInstance().updateGLView() after changes.
            mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        StatusReceiver.updateNetStatus();
        isFirstStartup = LauncherPreferences.isFirstEnter(getApplicationContext());
        if (LOG.ENABLE_DEBUG) {
            log.error("DEBUG", "prefs_key_first_enter ==> " + isFirstStartup);
        }

        // print all application activity infos, for debug only
        boolean printAllActivity = false;
        // Debug-only listing of every launchable activity's package name and label. The local flag
        // is false, so the loop body does not run.
        if (printAllActivity) {
            List<ResolveInfo> resInfos = LauncherModel.getAllAppsInfo(mContext);
            if (resInfos != null && resInfos.size() > 0) {
                if (LOG.ENABLE_DEBUG) log.error("DEBUG", "print all apps, app count [" + resInfos.size() + "]");
                PackageManager manager = mContext.getPackageManager();
                String pkgName = null;
                String appName = null;
                for (ResolveInfo info : resInfos) {
                    if (info != null) {
                        pkgName = info.activityInfo.packageName;
                        appName = info.loadLabel(manager).toString();
                        if (LOG.ENABLE_DEBUG) log.error("DEBUG", "package name [" + pkgName + "], app name [" + appName + "]");
                    }
                }
            }
        }

        // Raw list passed to the EVENT_INIT_DATA update, with this activity at index 0 and
        // mHandler at index 1. The rest of startup in this class runs from mHandler's
        // MESSAGE_RENDER_SCENE case.
        ArrayList params = new ArrayList();
        params.add(mContext);
        params.add(mHandler);

        DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_INIT_DATA, null, params);

        ShadowManager.getInstance().init();

        // Arms the next-day calendar date alarm on every create.
        setDateChangeIntent();

        // 初始化状态栏颜色
        if (Constants.sIsGaussianTheme && "smartisan_theme_aero".equals(ThemeManager.getCurrentTheme(this).mId)
                && Constants.sGaussianResSuffix.equals("_light")) {
            // The light-suffix status bar color is used only when the Gaussian theme flag is on,
            // the current theme id matches the checked id and the resource suffix is _light. In
            // every other case the theme's default color is used.
            Utils.setStatusBarColor(ThemeManager.getCurrentTheme(this), "_light");
        } else {
            Utils.setStatusBarColor(ThemeManager.getCurrentTheme(this));
        }
    }

    /**
     * Does nothing unless DEBUG_STRICT_MODE is set. When it is set, thread violations are only
     * logged, but leaked SQLite or closeable objects kill the process through penaltyDeath.
     */
    private void strictMode() {
        if (DEBUG_STRICT_MODE) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()   // or .detectAll() for all detectable problems
                    .penaltyLog()
                    .detectAll()
                    .detectCustomSlowCalls()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
        }
    }

    /**
     * reqGlEsVersion keeps the major version in the high 16 bits and the minor version in the low
     * 16 bits. So 0x30000 (3.0) passes the check, and 0x10001 (1.1) fails it.
     */
    private boolean detectOpenGLES20() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // 0x20000 is OpenGL ES 2.0
        return (info.reqGlEsVersion >= 0x20000);
    }

    /**
     * Posted to the GL view's queue so the window change runs on the UI thread after the view is
     * attached. true adds FLAG_FULLSCREEN and false clears it, and all other window flags keep
     * their values.
     */
    public void setLauncherWindowStatus(final boolean flag) {
        mGLSurfaceView.post(new Runnable() {
                @Override
                public void run() {
                    Window win = getWindow();
                    WindowManager.LayoutParams winParams = win.getAttributes();
                    if (flag) {
                        winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    } else {
                        winParams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    win.setAttributes(winParams);
                }
            }
        );
    }

    @Override
    protected void onStop() {
    	if (LOG.ENABLE_DEBUG) log.info("### onStop ###");
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Reset before super.onResume so that an uninstall cancel left over from the last pause
        // does not make onNewIntent ignore the home key.
        UninstallApp.mCancelUninstallWithoutAnimRun = false;
        super.onResume();
        isResumed = true;

        if (LOG.ENABLE_DEBUG) log.info("#### onResume #####");

        DBHelper.initAppSearchInfo();

        Utils.requestSyncWeatherData(this);

        // Does nothing unless an icon-pack change left a refresh pending. In that case every app
        // icon is reloaded behind the loading dialog.
        refreshPendingIconAppearance();

        if (mEditPageTitleDialog != null) {
            mEditPageTitleDialog.dismiss();
        }

        // Consumed once. The dock relayout runs in an engine event because it touches the GL
        // scene.
        if (handHabitChanged) {
            handHabitChanged = false;
            new Event(100) {
                @Override
                public void run() {
                    if (LOG.ENABLE_DEBUG) log.info("handHabitChanged update dock view");
                    if (MainView.getInstance().getDockView() != null) {
                        MainView.getInstance().getDockView().relayoutDockByHandHabitChanged();
                    }
                }
            }.send(0);
        }

        if (LOG.ENABLE_DEBUG) log.info("mHasStartSetupWizard ==> " + mHasStartSetupWizard);

        // 专门判断setupwizard 
        if (mHasStartSetupWizard) {
            // Coming back from the setup wizard forces the unlock animation, unless one is already
            // running.
            mHasStartSetupWizard = false;

            new Event(100) {
                    @Override
                    public void run() {
                        if (LOG.ENABLE_DEBUG) log.info("####  mHasStartSetupWizard == true force run unlock animation ");
                        if (MainView.getInstance() != null && !MainView.getInstance().getPageView().getAnimationController().isUnLockAnimationRunning()) {
                            MainView.getInstance().getPageView().initUnlockScreenAnimation(true);
                            MainView.getInstance().getPageView().unlockScreenAnimation();
                        }
                    }
           }.send(0);
        } else if (isHomeKeyScrollToLeft == false) {
            // Posted only when this resume does not follow a home-key scroll-to-left. onPause
            // removes it again if the activity leaves before it fires.
            postEmergencyUnlockEvent();
        }
        // Read once and reused below. It decides the dirty-mode event, the theme change at the end
        // of onResume and whether animation scales are restored.
        boolean shouldDoChangeThemeAnim = ChangeThemeHandler.getInstance().shouldDoChangeThemeAnim();
        if (LauncherModel.isDirtyMode() || shouldDoChangeThemeAnim) {
            if (LOG.ENABLE_DEBUG) log.error("DEBUG", "isDirtyMode = " + LauncherModel.isDirtyMode() + ", shouldDoChangeThemeAnim = " + shouldDoChangeThemeAnim);
            Event dirtyModeEvent = new Event(100) {
                @Override
                public void run() {
                    MainView mainView = MainView.getInstance();
                    if (mainView == null) {
                        if (LOG.ENABLE_DEBUG) log.error("onResume, LauncherModel is dirty or theme is changed, but nothing to do, by main view is null");
                        return;
                    }
                    // Switch back to single page mode.
                    mainView.setModeToSingleForChangeTheme();
                    //all page's title needs to be delete.
                    List<Page> Pages = mainView.getPageView().getAllPages();
                    if(Pages != null){
                        for(Page p : Pages){
                            if(p != null){
                                p.removePageTitle();
                            }
                        }
                    }
                    //change theme
                    if (shouldDoChangeThemeAnim) {
                        mainView.lockHardKey();
                        mainView.lockTouchEvent();
                    }
                    // The dirty flag is cleared inside the event, not when it is queued. A second
                    // resume before the event runs queues the same work again.
                    if (LauncherModel.isDirtyMode()) {
                        mainView.getDockView().updateUV();
                        handleSettingsChange();
                        LauncherModel.setDirtyMode(false);
                    }
                }
            };
            dirtyModeEvent.setName("dirtyModeEvent");
            // The event is delayed to 1 instead of 0 when launcher status 8192 is set.
            float delay = 0;
            if (StatusManager.getInstance().getLauncherStatus(8192)) {
                delay = 1;
            }
            dirtyModeEvent.send(delay);
    	} else {
            if (StatusManager.getInstance().getLauncherStatus(8192)) {
                new Event(100) {
                    @Override
                    public void run() {
                        // The status is checked again when the event runs, because it may have
                        // changed since the event was queued. Which hide method is used depends on
                        // ENABLE_LAUNCH_FLIP_ANIMATION.
                        if (StatusManager.getInstance().getLauncherStatus(8192)) {
                            if (Constants.ENABLE_LAUNCH_FLIP_ANIMATION) {
                                MainView.getInstance().forceHideCellClickShadow();
                            } else {
                                MainView.getInstance().hideCellClickShadow();
                            }
                        }
                    }
                }.send(0);
            }
        }

        mMainView.onResume();

        // Starts the update check only when NetStatusUtil allows downloads.
        if (NetStatusUtil.isEnableDownload()) {
            Utils.checkUpdate(this, false);
        }
        // With the flip animation on, active icons are resumed after a one-second timer instead of
        // at once.
        if (Constants.ENABLE_LAUNCH_FLIP_ANIMATION) {
            delayResumeActiveIcons();
        } else {
            resumeActiveIcons();
        }

        // A theme change starts only when one is not already animating. Without a pending theme
        // animation, a stored color-theme message is replayed through mHandler.
        if (shouldDoChangeThemeAnim) {
            if (mMainView != null && !ChangeThemeHandler.getInstance().isChangeThemeAnimating()) {
                ChangeThemeHandler.getInstance().setChangeThemeAnimStart();
                changeTheme(ThemeManager.getCurrentTheme(mContext), getString(ResIds.string.theme_changing));
            }
        } else if (ColorThemeChanged.changeThemeMessage != null) {
            log.error("DEBUG", "changeThemeMessage begin from onResume ");
            getMyHandler().sendMessage(ColorThemeChanged.changeThemeMessage);
        }
        // Handles a locale change that was flagged while the activity was in the background.
        if(ApplicationProxy.localeChanged) {
            languageChanged(this);
        }

        // Cancels the screen release that onPause queued, so a quick pause and resume does not
        // release the current screen.
        if (mReleaseEvent != null) {
            World.getInstance().getEventManager().removeEvent(mReleaseEvent);
        }

        // Reinitializes the visible screen, but only when no theme animation or home scroll is
        // pending and page initialization has finished.
        if (!shouldDoChangeThemeAnim && !isHomeKeyScrollToLeft && mMainView != null && mMainView.getPageView() != null && mMainView.getPageInitFinishStatus()) {
            new Event(100) {
                @Override
                public void run() {
                    int screen = MainView.getInstance().getPageView().getScreenIndex();
                    MainView.getInstance().getPageView().initOrReleaseScreen(screen, true);
                }
            }.send(0);
        }
        // Cleared only after all of the checks above have read it for this resume.
        isHomeKeyScrollToLeft = false;

        mPaused = false;

        // Puts back the system animation scales saved under indices 1 and 0, but only when no
        // theme animation is starting.
        if (!shouldDoChangeThemeAnim) {
            restoreAnimationScale(1);
            restoreAnimationScale(0);
        }

        if (mMainView.getPageInitFinishStatus()) {
            LauncherTracker.getInstance().flushAllStatus();
        }

        if (flipAnimEvent != null) {
            if (LOG.ENABLE_DEBUG) log.error("### launcher resume send flip event.");
            if (Constants.sIsGaussianTheme) {
                flipAnimEvent.send(0.05f);
            } else {
                flipAnimEvent.send(0);
            }
            flipAnimEvent = null;
        }

        if (HandlePushedMsg.needShowDialog) {
            HandlePushedMsg.showDialog();
        }
        // A resume cancels any pending power-off preparation flag.
        setLauncherFinishPowerOff();

        if (LOG.ENABLE_DEBUG) log.info("#### onResume Done #####");
        resetStatusBarColor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;

        if (LOG.ENABLE_DEBUG) log.error("### onPause ####");

        if (mMainView != null) {
            // Finishes any running dismiss animation at once instead of leaving it half-played
            // while the activity is hidden.
            mMainView.forceFinishDismissAnimation();
        }

        // Stops the unlock animation from playing while the launcher is not visible.
        removeEmergencyUnlockEvent();

        if (mEditPageTitleDialog != null) {
            mEditPageTitleDialog.dismiss();
        }

        if (MultiUninstallDialog.MULTI_UNINSTALL_PREVIEW_DIALOG != null) {
            MultiUninstallDialog.MULTI_UNINSTALL_PREVIEW_DIALOG.dismiss();
        }

        // The flag is reset first so that cancelling the pending uninstall starts from a known
        // state.
        UninstallApp.mCancelUninstallWithoutAnimRun = false;
        UninstallApp.cancelUninstallWithoutAnim();

        pauseActiveIcons();
        // The current screen is released shortly after pausing. onResume and onNewIntent remove
        // this event if they run first.
        mReleaseEvent.send(0.02f);
        // Set last, so onWindowFocusChanged sees it only after all of the pause work above has
        // been queued.
        mPaused = true;
    }

    /**
     * Regaining focus reapplies the immersive window. Losing focus cancels touch tracking right
     * away in the input manager and, through an event, in MainView. MainView.onPause runs here
     * only when focus is lost after onPause. If focus is lost before onPause, this call does not
     * pause it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        mHasFocus = hasFocus;
        if(hasFocus) {
            Utils.applyLauncherImmersiveWindow(this, getWindow());
        }

        if(!hasFocus) {
            World.getInstance().getInputManager().forceCancelMotionEvent();
            new Event(100) {
                @Override
                public void run() {
                    if (LOG.ENABLE_DEBUG) log.error("DEBUG", "### cancel previous uncompleted touch event while window focus removed###");
                    MainView.getInstance().forceCancelMotionEvent();
                }
            }.send(0);
        }

        if (LOG.ENABLE_DEBUG) log.error("DEBUG", "onWindowFocusChanged = " + hasFocus);
        if (!hasFocus && mPaused) {
            mMainView.onPause();
        }
    }

    public MainView getMainView() {
        return mMainView;
    }

    /**
     * Works in two stages. A missing package, or one with none of the three flag bits set, returns
     * false. Otherwise the result is true only when sourceDir starts with "/system", so a flagged
     * package installed under /data returns false.
     */
    public static boolean isSystemAppByPackageName(Context context, String pkgName) {
        boolean ret = false;

        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 &&
                    (info.flags & Launcher.FLAG_PRIVILEGED) == 0 &&
                    (info.flags & Launcher.PRIVATE_FLAG_PRIVILEGED) == 0)
                return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        try {
            PackageInfo pinfo = pm.getPackageInfo(pkgName, 0);
            if (pinfo != null) {
                String path = pinfo.applicationInfo.sourceDir;
                if ((path != null) && path.startsWith("/system")) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * A null or blank name does nothing. Other names are unlocked for the session through
     * InvisibleApi.
     */
    public void sessionUnlockPackage(String name) {
        if (name == null || name.trim().length() == 0)
            return;

        PackageManager pm = getPackageManager();
        if (pm == null)
            return;

        InvisibleApi.sessionUnlockPackageLPw(pm, name);
    }

    public void sessionUnlockAllPackage() {
        if (LOG.ENABLE_DEBUG) log.info("sessionUnlockAllPackage !!!");
        PackageManager packageManager= getPackageManager();
        if (null == packageManager) {
            return;
        }
        InvisibleApi.sessionUnlockAllPackages(packageManager);
    }

    // isLock true 锁定App  false 解除锁定
    public void setPackageLockStatus(boolean isLock, final List<String> pkgNameList) {
        if (pkgNameList == null || pkgNameList.size() == 0) {
            return;
        }

        int size = pkgNameList.size();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < size; i++) {
            final String pkg = pkgNameList.get(i);
            buffer.append(pkg);
            if (i != (size-1)) {
                buffer.append(";");
            }
        }
        setPackageLockStatus(isLock, buffer.toString());
    }

    // isLock true 锁定App  false 解除锁定, 多个包以 ; 分隔
    public void setPackageLockStatus(boolean isLock, String pkgNameList) {
        if (getInstance() == null) {
            log.error("setPackageLockStatus nothing to do, Launcher Activity is not initialize");
            return;
        }
        PackageManager packageManager = getInstance().getPackageManager();
        if (isLock) {
            if (LOG.ENABLE_DEBUG) log.info("lockPackage " + pkgNameList);
            InvisibleApi.lockPackage(packageManager, pkgNameList);
        } else {
            if (LOG.ENABLE_DEBUG) log.info("unlockPackage " + pkgNameList);
            InvisibleApi.unlockPackage(packageManager, pkgNameList);
        }
    }

    public EditTitleDialog getEditPageTitleDialog(){
        return mEditPageTitleDialog;
    }

    /**
     * The dialog is created on first use and reused for later pages.
     */
    public void showEditPageTitleDialog(Page page){
        if (mEditPageTitleDialog == null) {
            mEditPageTitleDialog = new EditTitleDialog(mContext);
        }

        mEditPageTitleDialog.show(page);
    }

    /**
     * Unlocks all packages for the session. If a confirm-password page is waiting, the event then
     * marks the password as verified before posting "CoverPageClicked" with that page, and clears
     * the waiting page so the notification is not repeated.
     */
    private Event createVerifyOkEvent() {
        Event event = new Event(100) {
            @Override
            public void run() {
                sessionUnlockAllPackage();
                Page page = MainView.getInstance().getPageView().getConfirmPasswordPage();
                if(page != null) {
                    Notification n = new Notification();
                    n.addData(page);
                    MainView.getInstance().setHasVerifyPassword(true);
                    MainView.getInstance().getPageView().getNotificationManager().postNotification("CoverPageClicked", n);
                    MainView.getInstance().getPageView().setConfirmPasswordPage(null);
                }
            }
        };
        return event;
    }

    /**
     * Starts the scroll-to-left timeline only when the animation controller returns one.
     */
    private Event createScrollToLeftEvent() {
        Event event = new Event(100) {
            @Override
            public void run() {
                AnimationTimeLine result = MainView.getInstance().getPageView().getAnimationController().scrollToLeft();
                if (result != null) {
                    result.start();
                }
            }
        };
        return event;
    }

    /**
     * Clears mEmergencyUnlockEvent first, so removeEmergencyUnlockEvent will not try to remove an
     * event that is already running. It acts only if the unlock animation was initialized.
     * ENABLE_UNLOCK_ANIMATION then chooses between playing the animation and jumping to its end.
     */
    private Event createEmergencyUnlockEvent() {
        Event event = new Event(100) {
            @Override
            public void run() {
                log.error("######## emergency unlock animation play");
                mEmergencyUnlockEvent = null;
                if (MainView.getInstance() != null && MainView.getInstance().getPageView() != null
                    && MainView.getInstance().getPageView().getAnimationController().isUnlockAnimationInit()) {
                    if (Constants.ENABLE_UNLOCK_ANIMATION) {
                        MainView.getInstance().getPageView().getAnimationController().playUnlockAnimation();
                    } else {
                        MainView.getInstance().getPageView().getAnimationController().forceFinishUnlockAnimation();
                    }
                }
            }
        };
        return event;
    }

    /**
     * Queued with a 0.1 delay and kept in the field so that onPause can cancel it before it fires.
     */
    private void postEmergencyUnlockEvent() {
        mEmergencyUnlockEvent = createEmergencyUnlockEvent();
        mEmergencyUnlockEvent.setName("EmergencyUnlockEvent");
        mEmergencyUnlockEvent.send(0.1f);
    }

    public void removeEmergencyUnlockEvent() {
        if (mEmergencyUnlockEvent != null) {
            log.error("######## remove emergency unlcok");
            World.getInstance().getEventManager().removeEvent(mEmergencyUnlockEvent);
            mEmergencyUnlockEvent = null;
        }
    }

    /**
     * Page modes other than 1 and 4 count as multi-page. Preferences are reloaded, and page layout
     * work runs only when the complex mode changed. In multi-page mode, the view switches mode
     * around the first page, or null when there are no pages. The float page node is reset first
     * when status 32 is set and 16 is not. Loading-config status is raised only after the null
     * check, so an early return never leaves it stuck on true.
     */
    public void handleSettingsChange() {
        if (LOG.ENABLE_DEBUG) log.info("DEBUG", "handleSettingsChange !");

        boolean isInMultiPageMode = false;
        if ((Constants.sPageMode != 1) && (Constants.sPageMode != 4)) {
            isInMultiPageMode = true;
        }

        MainView mainView = MainView.getInstance();
        if (mainView == null) {
            log.error("DEBUG", "handleSettingsChange main view is null");
            return;
        }

        mainView.setLoadingConfigStatus(true);

        LauncherPreferences preferences = LauncherPreferences.getInstance();
        int oldComplexMode = preferences.getComplexMode();

        preferences.init(this);

        int newComplexMode = preferences.getComplexMode();
        if(oldComplexMode != newComplexMode){
            if (LOG.ENABLE_DEBUG) log.error("DEBUG", "handleSettingsChange oldComplexMode != newComplexMode");
            if (LOG.ENABLE_DEBUG) log.error("DEBUG", "handleSettingsChange oldComplexMode == [" + Constants.getModeName(oldComplexMode) + "]");
            if (LOG.ENABLE_DEBUG) log.error("DEBUG", "handleSettingsChange newComplexMode == [" + Constants.getModeName(newComplexMode) + "]");
            if (LOG.ENABLE_DEBUG) log.error("DEBUG", "handleSettingsChange currMode       == [" + Constants.getModeName(Constants.sPageMode) + "]");
            PageView pageView = mainView.getPageView();
            if (isInMultiPageMode) {
                Page targetPage = null;
                if (pageView.getPageList().size() > 0) {
                    targetPage = pageView.getPageList().get(0);
                }
                if (targetPage == null && LOG.ENABLE_DEBUG) {
                    log.info("DEBUG", "updatePageModeAndView targetPage is null");
                }

                if (StatusManager.getInstance().getLauncherStatus(32) &&
                        !StatusManager.getInstance().getLauncherStatus(16)) {
                    FloatPageNode floatPageNode = mainView.getFloatPageNode();
                    if (floatPageNode != null) {
                        mainView.getFloatPageNode().resetPageNoAnimation();
                    }
                }
                pageView.switchPageMode(targetPage);
            }

            if (LOG.ENABLE_DEBUG) log.info("DEBUG", "mPageView.getPageViewAnimation().initPageLocation()");
            pageView.getPageViewAnimation().initPageLocation();
        }

        if (LOG.ENABLE_DEBUG) log.info("DEBUG", "handleSettingsChange() done");
        mainView.setLoadingConfigStatus(false);
    }

    public GLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    /**
     * A home intent first cancels any pending page lock or password confirmation and stops there.
     * Otherwise, a scroll to the leftmost page happens only when the launcher was already in
     * front, outside the 500 ms window, on the home screen and not cancelling an uninstall.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Utils.checkDefaultHome(getInstance());
        if (LOG.ENABLE_DEBUG) log.error("onNewIntent");

        MainView mainView = MainView.getInstance();
        if (mainView == null) {
            if (LOG.ENABLE_DEBUG) log.error("onNewIntent", "mainView is null");
            return;
        }

        PageView pageView = mainView.getPageView();
        if (pageView == null) {
            if (LOG.ENABLE_DEBUG) log.error("onNewIntent", "pageView is null");
            return;
        }

        if (pageView.getAnimationController().getHasAnimationPlaying()) {
            if (LOG.ENABLE_DEBUG) log.error("onNewIntent", "getHasAnimationPlaying is true");
            return;
        }

        Page pageWait = pageView.getWaitingToLockPage();
        Page pageConfirm = pageView.getConfirmPasswordPage();
        if (pageWait != null || pageConfirm != null) {
            MainView.getInstance().getPageView().setWaitingToLockPage(null);//不再锁定
            MainView.getInstance().getPageView().setConfirmPasswordPage(null);
            if (LOG.ENABLE_DEBUG) log.error("onNewIntent", "pageWait [" + pageWait + "], pageConfirm [" + pageConfirm + "]");
            return;
        }

        // FLAG_ACTIVITY_BROUGHT_TO_FRONT is set when the launcher was brought up from another app.
        // Its absence means the home key was pressed on the home screen itself.
        boolean alreadyOnHome = ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // Example: a brought-to-front intent at t=1000 sets mLastHomeTime to 1000. A press at
        // t=1300 is only 300 ms later, so it returns and moves the mark to 1300. A press at t=2000
        // is 700 ms later, so it scrolls.
        if (!alreadyOnHome || (System.currentTimeMillis() - mLastHomeTime < PRESS_HOME_INTERVAL)) {
            mLastHomeTime = System.currentTimeMillis();
            if (LOG.ENABLE_DEBUG) log.info("DEBUG", "System.currentTimeMillis() - mLastHomeTime ="+ (System.currentTimeMillis() - mLastHomeTime));
            if (LOG.ENABLE_DEBUG) log.error("onNewIntent", "alreadyOnHome=" + alreadyOnHome);
            return;
        }

        if (!Utils.isHome(getInstance()) || UninstallApp.mCancelUninstallWithoutAnimRun) {
            return;
        }
        log.error("DEBUG", "createScrollToLeftEvent");
        // The flag is set and the pending release event is removed before the scroll is queued, so
        // the following onResume neither releases nor reinitializes the screen.
        isHomeKeyScrollToLeft = true;
        World.getInstance().getEventManager().removeEvent(mReleaseEvent);
        createScrollToLeftEvent().send(0);
    }

    @Override
    public void onDestroy() {
        LauncherAgent.flush();
        log.error("DEBUG", "onDestroy");

        if (mLoadingUI != null) {
            // Leaves fullscreen only when the loading UI reports that it was actually destroyed.
            if (mLoadingUI.destroy()) {
                setLauncherWindowStatus(false);
            }
        }
        super.onDestroy();

        // PROC_ID must be 0 before the restart below. Otherwise the next onCreate would see its
        // own main tid recorded and restart the launcher again.
        if (mySelf == this) {
            mySelf = null;
            ApplicationProxy.PROC_ID = 0; // only clear pid if at normal exit
        }

        // Should clear PROC_ID before kill process
        rebootLauncher();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        languageChanged(this);
    }

    /**
     * Consumes the locale flag and raises launcher status 8388608. Before MESSAGE_COMPLETE, it
     * only sets FORCE_CHANGE_LANGUAGE for replay. After that, an event refreshes model data,
     * pending task titles, the edit-mode status bar text and app names on every page and the dock.
     * The status is cleared again only when the main view exists.
     */
    private void languageChanged(Context context){
        if(ApplicationProxy.localeChanged){
            ApplicationProxy.localeChanged = false;
            String oldLan = LauncherPreferences.getLanguage(mContext);
            String newLan = context.getResources().getConfiguration().locale.getDisplayName();
            if (LOG.ENABLE_DEBUG) log.error("switch language from [" + oldLan + "] to [" + newLan + "]");
            StatusManager.getInstance().setLauncherStatus(8388608,true);
            if (ENABLE_RECEIVER == false) {
                log.error("launcher startup not finish, languageChanged abandon, force reload when handle MESSAGE_COMPLETE");
                FORCE_CHANGE_LANGUAGE = true;
            } else {
                new Event(100) {
                    @Override
                    public void run() {
                        if (MainView.getInstance() != null && MainView.getInstance().getPageView() != null) {
                            LauncherModel.updateDataForLocaleChange(mContext);

                            // Refresh the titles of items held by pending add/update package tasks
                            List<DatabaseHandler.PackageTask> taskList = DatabaseHandler.PackageTask.listTasks();
                            if (taskList != null && taskList.size() > 0) {
                                try {
                                    int size = taskList.size();
                                    // The size is taken once, but each index is checked again
                                    // against the live list, so a list that shrinks is cut short
                                    // instead of throwing. Any other exception is printed so the
                                    // name refresh below still runs.
                                    for (int i = 0; i < size; i++) {
                                        if (i < taskList.size()) {
                                            DatabaseHandler.PackageTask task = taskList.get(i);
                                            int type = task.actionType;

                                            // Only tasks with action type 1 or 3 have their item
                                            // titles copied from the updated model entries with
                                            // the same id.
                                            if (type == 1 || type == 3) {
                                                List<ItemInfo> items = task.itemInfos;
                                                if ( items != null && items.size() > 0) {
                                                    for (ItemInfo item : items) {
                                                        long id = item.id;
                                                        ItemInfo info = LauncherModel.getItemInfo(id);
                                                        if (info != null) {
                                                            item.title = info.title;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                   e.printStackTrace();
                                }
                            }
                            MainView mv = MainView.getInstance();
                            if (mv.isEditMode()) {
                                if (StatusManager.getInstance().getLauncherStatus(524288)) {
                                    int sortType = mv.getStatusBar().mSortType;
                                    int resId = -1;
                                    // Maps the status bar's sort type to a label. An unmatched
                                    // type leaves resId at -1, so a null text is shown.
                                    switch (sortType) {
                                        case 4:
                                            resId = ResIds.string.sort_by_category;
                                            break;
                                        case 2:
                                            resId = ResIds.string.sort_by_install_time;
                                            break;
                                        case 3:
                                            resId = ResIds.string.sort_by_usage_frequency;
                                            break;
                                        case 1:
                                            resId = ResIds.string.sort_by_color;
                                            break;
                                        default: break;
                                    }
                                    String text = null;
                                    if (resId > 0) {
                                        text = getString(resId);
                                    }
                                    MainView.getInstance().getStatusBar().showTextOnStatusBar(null, 0, text);
                                } else {
                                    // Shows 0 when the multi-selection is about to be cleared, and
                                    // otherwise the current selected count.
                                    int count = mv.getPageView().mMultiSelectNode.getCurrentSelectedCellCount();
                                    if (mv.getPageView().mMultiSelectNode.multiSelectedCellListWillBeClear()) {
                                        MainView.getInstance().updateStatusBarText(0);
                                    } else {
                                        MainView.getInstance().updateStatusBarText(count);
                                    }
                                }
                            }

                            ArrayList<Page> pageList = mv.getPageView().getAllPages();
                            for (Page page : pageList) {
                                page.refreshAppName();
                            }
                            DockView dock = mv.getDockView();
                            if(dock != null){
                                dock.refreshAppName();
                            }
                            StatusManager.getInstance().setLauncherStatus(8388608,false);
                        }else{
                            log.error("onConfigurationChanged, main view is null !");
                        }
                    }
                }.send(0);
            }
        }
    }

    public Cell getLatestOpenCell() {
        return lastLaunchApp;
    }

    public void setLatestOpenCell(Cell cell) {
        lastLaunchApp = cell;
    }

    /**
     * Builds the list of home activities without the provisioning package's first entry. It then
     * registers the setup wizard package's activity as the preferred handler for MAIN/HOME/DEFAULT
     * over that set. If the wizard package is not among the candidates, no preference is added.
     */
    public void setSetupWizardToDefaultHome() {
        ArrayList<ResolveInfo> homeActivities = new ArrayList<ResolveInfo>();
        PackageManager pm = getPackageManager();
        InvisibleApi.getHomeActivities(pm, homeActivities);

        int filterIndex = -1;
        for (int i = 0; i < homeActivities.size(); i++) {
            ResolveInfo resolveInfo = homeActivities.get(i);
            if ("com.android.provision".equals(resolveInfo.activityInfo.packageName)) {
                filterIndex = i;
                break;
            }
        }
        if (filterIndex != -1) {
            homeActivities.remove(filterIndex);
        }
        ComponentName[] homeComponentSet = new ComponentName[homeActivities.size()];

        // Set the preferred home intent
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);

        ComponentName setupWizardHomeName = null;
        for (int i = 0; i < homeActivities.size(); i++) {
            ResolveInfo candidate = homeActivities.get(i);
            ActivityInfo info = candidate.activityInfo;
            ComponentName activityName = new ComponentName(info.packageName, info.name);
            homeComponentSet[i] = activityName;
            if (SystemPreInstallApps.WIZARD.pkg.equals(info.packageName) ) {
                setupWizardHomeName = activityName;
            }
        }
        if (setupWizardHomeName != null) {
            pm.addPreferredActivity(homeFilter, IntentFilter.MATCH_CATEGORY_EMPTY,
                    homeComponentSet, setupWizardHomeName);
        }
    }

    public Handler getMyHandler() {
      return mHandler;
    }

    /**
     * Created with the activity using the constructing thread's looper, which is the main looper
     * for an activity. Every startup message and the dialog posts run on the main thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (LOG.ENABLE_DEBUG) log.error("handleMessage begin, msg.what == " + msg.what);

            switch(msg.what) {
                // msg.obj is an Object[] with the item at index 0 and an optional activity at
                // index 1. When index 1 is null, this launcher is used as the context.
                case MESSAGE_REQUEST_DOWNLOAD_EMBEDDED_APP:
                    Object[] values = (Object[])msg.obj;
                    ItemInfo item = (ItemInfo)values[0];
                    if (values[1] == null) {
                        DownloadEmbeddedApp.handle(item, mContext);
                    } else {
                        DownloadEmbeddedApp.handle(item, (Activity)values[1]);
                    }
                    break;

                case MESSAGE_COMPLETE:
                    if (LOG.ENABLE_DEBUG) {log.error("#### MESSAGE_COMPLETE #####");}

                    // Receivers are enabled before the deferred language change is replayed, so
                    // languageChanged takes its event branch instead of deferring again.
                    ENABLE_RECEIVER = true;
                    // Some receiver was not performed, should be performed again.
                    if (FORCE_CHANGE_LANGUAGE) {
                        FORCE_CHANGE_LANGUAGE = false;
                        ApplicationProxy.localeChanged = true;
                        languageChanged(mContext);
                    }

                    // Replays intents and cached messages that arrived while receivers were still
                    // disabled.
                    LauncherReceiver.handleUnFinishIntent();

                    LauncherApplication.getInstance().getProxy().handleCacheMessageIntent();

                    // Requests a frame now and again 2 ms later on the main looper.
                    World.getInstance().updateGLView();
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            if (LOG.ENABLE_DEBUG) log.error("### delay update GL View #####");
                           World.getInstance().updateGLView();
                        }
                    };

                    if (LOG.ENABLE_DEBUG) log.error("#### loadAllApps #####");
                    new Handler(mContext.getMainLooper()).postDelayed(r, 2);

                    setLauncherWindowStatus(false);

                    // The application's loading flag is cleared only if the loading UI reports a
                    // real dismissal.
                    if(mLoadingUI.dismiss()){
                        LauncherApplication.getInstance().getProxy().setLoading(false);
                    }

                    long endTime = System.currentTimeMillis();
                    if (LOG.ENABLE_DEBUG) {log.error("launcher startup time ==> [" + (endTime - startUpTime) + "] ms");}

                    Intent intent = new Intent("com.mitara.launcher.ready");
                    sendBroadcast(intent);

                    Utils.requestSyncWeatherData(getApplicationContext());

                    // Launch Setup Wizard if needed
                    int wizard = 1;

                    if (LOG.ENABLE_DEBUG) log.error("## wizard value = " + wizard + " ###");
                    // With wizard equal to SETUP_WIZARD_COMPLETE, the screen is enabled at once.
                    // The other branch makes the wizard the preferred home, starts it 20 ms later
                    // and enables the screen 320 ms after posting.
                    if (wizard != SETUP_WIZARD_COMPLETE) {
                        setSetupWizardToDefaultHome();
                        final Handler mSetupWizardHander = mHandler;
                        mSetupWizardHander.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Intent intent = new Intent();
                                    intent.setComponent(new ComponentName(SystemPreInstallApps.WIZARD.pkg,
                                        "com.mitara.setupwizard.SetupWizardActivity"));
                                    intent.setAction("android.intent.action.MAIN");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    if (LOG.ENABLE_DEBUG) log.info("mHasStartSetupWizard set " + mHasStartSetupWizard);
                                    // Set before startActivity so that the onResume after the
                                    // wizard returns can force the unlock animation. It is reset
                                    // if the wizard activity cannot be found.
                                    mHasStartSetupWizard = true;
                                    startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    log.error("mHasStartSetupWizard set " + mHasStartSetupWizard);
                                    mHasStartSetupWizard = false;
                                    log.error("Unable to launch SetupWizard app." + ex);
                                }
                            }
                        }, 20);

                        mSetupWizardHander.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityManager activityManager = (ActivityManager)(Launcher.this.
                                        getSystemService(Context.ACTIVITY_SERVICE));
                                InvisibleApi.enableScreenAfterBoot(activityManager);
                            }
                        }, 300 + 20);
                    } else {
                        ActivityManager activityManager = (ActivityManager)(Launcher.this.
                                getSystemService(Context.ACTIVITY_SERVICE));
                        InvisibleApi.enableScreenAfterBoot(activityManager);
                    }

                    Utils.checkDefaultHome(Launcher.getInstance());
                    // Cleared here, so the first-startup state lasts only until the first
                    // completed load.
                    isFirstStartup = false;
                    break;
                case MESSAGE_CHANGE_THEME:
                    ColorThemeChanged.handleMessageForChangeTheme(msg);
                    break;
                case MESSAGE_UNLOCK_TOUCH:
                    MainView.getInstance().unLockTouchEvent();
                    break;
                case MESSAGE_RENDER_SCENE:
                    // Launch unlock animation now
                    DATA_INIT_RUNNING = false;
                    new Event(101) {
                        @Override
                        public void run() {
                            if (LOG.ENABLE_DEBUG) log.error("view create begin !");
                            Launcher launcher = Launcher.getInstance();
                            final MainView mainView = launcher.getMainView();
                            mainView.loadPage();

                            if (LOG.ENABLE_DEBUG) log.error("#### mainView loadPage #####");
                            World.getInstance().updateGLView();
                            if (LOG.ENABLE_DEBUG) log.error("view create done !");

                            new Event(100) {
                                @Override
                                public void run() {
                                    mHandler.sendEmptyMessage(MESSAGE_COMPLETE);
                                }
                            }.send(0);
                        }
                    }.send(0);
                    break;
                case MESSAGE_COLOR_THEME_CHANGED :
                    ColorThemeChanged.handleMessageForColorThemeChanged(msg);
                    break;
                // Message code 2 belongs to the uninstall flow and is forwarded to UninstallApp as
                // it is.
                case 2:
                    UninstallApp.handleInternalMessage(msg);
                    break;
            }
        }
    };

    /**
     * Cancels any earlier alarm intent before building a new broadcast with the date-update action
     * and an int extra. FLAG_UPDATE_CURRENT reuses a matching PendingIntent with the new extras.
     * The alarm is a single RTC_WAKEUP set at Utils.getNextDayTriggerTime().
     */
    public void setDateChangeIntent(){
        if (LOG.ENABLE_DEBUG) log.error("DEBUG", "setDateChangeIntent");
        String AlarmMsg = "smartisan.intent.action.update_calendar_date";
        Context context = LauncherApplication.getInstance();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(alarmManager == null){
            return;
        }
        try {
            if(mPendingIntent != null){
                mPendingIntent.cancel();
                mPendingIntent = null;
            }
            if(mDateChangeIntent != null){
                mDateChangeIntent = null;
            }
        } catch (Exception e) {

        }
        mDateChangeIntent = new Intent(AlarmMsg);
        mDateChangeIntent.putExtra("ttt", 2);
        mPendingIntent = PendingIntent.getBroadcast(context,0, mDateChangeIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, Utils.getNextDayTriggerTime(),mPendingIntent);
    }

    /**
     * Each call makes its own Timer. After 1000 ms the task queues the resume event from the timer
     * thread and then cancels the timer so that its thread ends.
     */
    private void delayResumeActiveIcons() {
        final Timer delayTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                resumeActiveIcons();
                delayTimer.cancel();
            }
        };
        final int DELAY = 1000;
        if (delayTimer != null && timerTask != null) {
            delayTimer.schedule(timerTask, DELAY);
        }
    }

    /**
     * Active icons are looked up by package name. A calendar or weather icon that is not on the
     * scene is skipped.
     */
    private void resumeActiveIcons() {
        new Event(100) {
            @Override
            public void run() {
                final CalendarView cv = (CalendarView) MainView.getInstance().getActiveIconView(CalendarView.PACKAGE_NAME);
                if (cv != null) {
                    cv.onResume();
                }
                final WeatherView wv = (WeatherView) MainView.getInstance().getActiveIconView(WeatherView.PACKAGE_NAME);
                if (wv != null) {
                    wv.onResume();
                }
            }
        }.send(0);
    }

    /**
     * The calendar icon is always paused. The weather icon is paused only when Utils.isHome
     * reports false.
     */
    private void pauseActiveIcons() {
        new Event(100) {
            @Override
            public void run() {
                final CalendarView cv = (CalendarView) MainView.getInstance().getActiveIconView(CalendarView.PACKAGE_NAME);
                if (cv != null) {
                    cv.onPause();
                }
                if (!Utils.isHome(Launcher.this)) {
                    final WeatherView wv = (WeatherView) MainView.getInstance().getActiveIconView(WeatherView.PACKAGE_NAME);
                    if (wv != null) {
                        wv.onPause();
                    }
                }
            }
        }.send(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case Launcher.REQUEST_CODE_LOCK_PASSWORD:
                log.error("DEBUG", "onActivityResult REQUEST_CODE_LOCK_PASSWORD requestCode == " + requestCode + ", Activity.RESULT_OK ["+ Activity.RESULT_OK +"]");
                // Only a successful result locks the waiting page. Other results leave the waiting
                // page and the verify-running status as they are.
                if (Activity.RESULT_OK == resultCode){
                    new Event(100) {
                        @Override
                        public void run() {
                            MainView.getInstance().setVerifyPasswordRunningStatus(false);
                            Page page = MainView.getInstance().getPageView().getWaitingToLockPage();
                            if (page != null) {
                                page.lockPageByEvent();
                                MainView.getInstance().getPageView().setWaitingToLockPage(null);
                            }

                        }
                    }.send(0);
                }
                break;
            case Launcher.REQUEST_CODE_VERIFY_PASSWORD:
                // Runs on a new thread that sleeps config_shortAnimTime milliseconds after a
                // successful result, then queues the engine event. The sleep keeps the main thread
                // free during the wait.
                Thread thread = new Thread(new Runnable(){

                    @Override
                    public void run() {
                        if (Activity.RESULT_OK == resultCode) {
                            try {
                                Thread.sleep(getResources().getInteger(ResIds.integer.config_shortAnimTime));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            new Event(100) {
                                @Override
                                public void run() {
                                    MainView.getInstance().setVerifyPasswordRunningStatus(false);
                                    Page page = MainView.getInstance().getPageView().getConfirmPasswordPage();
                                    if(page != null) {
                                        // The page is unlocked only in multi-page mode. In other
                                        // modes the confirm page is just cleared.
                                        if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
                                            MainView.getInstance().setHasVerifyPassword(true);
                                            sessionUnlockAllPackage();
                                            page.unLockPageByEvent();
                                        }
                                        MainView.getInstance().getPageView().setConfirmPasswordPage(null);

                                    }
                                }
                            }.send(0);
                        } else {
                            new Event(100) {
                                @Override
                                public void run() {
                                    MainView.getInstance().setVerifyPasswordRunningStatus(false);
                                }
                            }.send(0);
                        }
                    }
                });
                thread.start();
                break;
            case Launcher.REQUEST_CODE_JUST_VERIFY_PASSWORD:
                thread = new Thread(new Runnable(){
                    @Override
                    public void run() {
                        // Same delay and status reset as the verify path. Success in multi-page
                        // mode only queues the verify-OK event, which unlocks every package and
                        // notifies the confirm page.
                        if (Activity.RESULT_OK == resultCode) {
                            try {
                                Thread.sleep(getResources().getInteger(ResIds.integer.config_shortAnimTime));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            new Event(100) {
                                @Override
                                public void run() {
                                    MainView.getInstance().setVerifyPasswordRunningStatus(false);
                                    if (Constants.sPageMode == Constants.MULTI_PAGE_MODE) {
                                        createVerifyOkEvent().send(0);
                                    }
                                }
                            }.send(0);
                        } else {
                            new Event(100) {
                                @Override
                                public void run() {
                                    MainView.getInstance().setVerifyPasswordRunningStatus(false);
                                }
                            }.send(0);
                        }
                    }
                });
                thread.start();
                break;
        }
    }

    /**
     * With no main view, the pending theme change is completed at once. Otherwise, the loading
     * dialog is shown unless the change came from a four-finger swipe. The default theme is given
     * this activity's Resources, and the switch is queued with a 0.05 delay while a frame is
     * requested immediately.
     */
    public void changeTheme(Theme theme, String message) {
        if (mMainView == null) {
            ChangeThemeHandler.getInstance().forceCompleteChangeTheme();
            return;
        }
        if (ChangeThemeHandler.RequireChangeFrom.FOUR_FINGER_RIGHT
                != ChangeThemeHandler.getInstance().getRequireChangeFrom() &&
                ChangeThemeHandler.RequireChangeFrom.FOUR_FINGER_LEFT
                != ChangeThemeHandler.getInstance().getRequireChangeFrom()) {
            showDialog(true, message);
        }
        Theme tm = theme;
        if (ThemeManager.isDefaultTheme(this, theme)) {
            // Modifies the passed Theme object itself, because tm is the same reference as theme.
            tm.mResources = getResources();
        }
        final Theme the = tm;
        Event event = new Event(100) {
            @Override
            public void run() {
                ChangeThemeHandler.getInstance().changeTheme(the);
                World.getInstance().updateGLView();
            }
        };
        event.setName("ChangeThemeEvent");
        event.send(0.05f);
        World.getInstance().updateGLView();
    }

    /**
     * Posts to mHandler, so the loading UI is always touched on the main thread whatever thread
     * calls this.
     */
    public void showDialog(boolean isShow, String message) {
        final boolean show = isShow;
        final String msg = message;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showDialogWithoutPostThread(show, msg);
            }
        });
    }

    /**
     * Same as showDialog but delayed by the given number of milliseconds.
     * refreshPendingIconAppearance uses it to dismiss after 1500 ms.
     */
    public void showDialogDelayed(boolean isShow, String message, long delay) {
        final boolean show = isShow;
        final String msg = message;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showDialogWithoutPostThread(show, msg);
            }
        }, delay);
    }

    /**
     * Runs on the caller's thread. The showDialog variants are the ones that route through
     * mHandler.
     */
    public void showDialogWithoutPostThread(boolean isShow, String message) {
        if (isShow) {
            if (LOG.ENABLE_DEBUG) log.info("A140", "Show dialog [" + message + "]");
            mLoadingUI.create(getInstance(), message);
            mLoadingUI.show();
        } else {
            if (LOG.ENABLE_DEBUG) log.info("A140", "Dismiss dialog by showDialog(false)");
            mLoadingUI.dismiss();
        }
    }

    /**
     * One reusable event: onPause sends it, and onResume and onNewIntent remove it. It releases
     * the current screen only when no home scroll is pending, page initialization has finished and
     * launcher status 4 is clear.
     */
    private Event mReleaseEvent = new Event(100) {
        @Override
        public void run() {
            if (isHomeKeyScrollToLeft == false && mMainView != null
                    && mMainView.getPageView() != null && mMainView.getPageInitFinishStatus()
                    && !StatusManager.getInstance().getLauncherStatus(4)) {
                int screen = MainView.getInstance().getPageView().getScreenIndex();
                MainView.getInstance().getPageView().initOrReleaseScreen(screen, false);
            }
        }
    };

    public void disableAnimationScale(int witch) {
    }

    /**
     * Only indices 0 and 1 are handled, and a stored -1 means nothing was saved. After a saved
     * value is applied, it is reset to -1, so it is restored once. For example, a saved 0.5 is
     * applied, the preference becomes -1 and the next resume skips it.
     */
    public void restoreAnimationScale(int witch) {
        if (witch == 0 || witch == 1) {
            float scale = LauncherPreferences.getInstance().getAnimationScale(this, witch);
            if (scale != -1.0f) {
                try {
                    InvisibleApi.setAnimationScale(witch, scale);
                    LauncherPreferences.getInstance().setAnimationScale(this, witch, -1.0f);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cleared at the next onResume. getLauncherIsPreparingPowerOff reports it to other code.
     */
    public void setLauncherWillPreparePowerOff() {
        if (LOG.ENABLE_DEBUG) log.info("#### setLauncherWillPreparePowerOff");
        mLauncherIsPreparingPowerOff = true;
    }

    private void setLauncherFinishPowerOff() {
        if (LOG.ENABLE_DEBUG) log.info("#### setLauncherFinishPowerOff");
        mLauncherIsPreparingPowerOff = false;
    }

    public boolean getLauncherIsPreparingPowerOff() {
        return mLauncherIsPreparingPowerOff;
    }

    private void resetStatusBarColor(){
        // Only on devices whose Build.MANUFACTURER matches the checked name, ignoring case, are
        // dark status-bar icons turned off through StatusBarProxy.
        if("Meizu".equalsIgnoreCase(Build.MANUFACTURER)){
            StatusBarProxy.setStatusBarDarkIcon(getWindow(), false);
        }
    }

    private void refreshPendingIconAppearance()  {
        // The pending flag is cleared before the refresh, so the icons are reloaded once per
        // pending request.
        if (IconPackManager.isLauncherRefreshPending(this)) {
            IconPackManager.clearLauncherRefreshPending(this);
        } else {
            return;
        }

        ArrayList<String> packageNameList = new ArrayList<String>();
        Map<Long,ItemInfo> item = LauncherModel.getItemMap();

        // Iterates over a copy of the key set, and each item is looked up again with a null check,
        // so entries removed during the loop are skipped.
        List<Long> keyArray = new ArrayList<Long>(item.keySet());
        for (long key : keyArray) {
            ItemInfo temp = LauncherModel.getItemInfo(key);
            if (temp != null) {
                final String packageName = temp.packageName;
                // Keeps each distinct non-empty package name once. For example, items with
                // packages a, a, b and "" give two entries.
                if (!TextUtils.isEmpty(packageName) && !packageNameList.contains(packageName))  {
                    packageNameList.add(packageName);
                }
            }
        }

        int size = packageNameList.size();
        if (size > 0) {
            String information = getString(ResIds.string.initializing);
            showDialog(true, information);

            RedirectIconInfo[] params = new RedirectIconInfo[size];
            // Every RedirectIconInfo gets the same improved-icon setting from
            // ENABLE_SYNC_APP_ICON.
            boolean isUseImprovedAppIcon = Constants.ENABLE_SYNC_APP_ICON;
            for(int i = 0 ; i < size; i++) {
                RedirectIconInfo info = new RedirectIconInfo();
                info.packageName = packageNameList.get(i);
                info.useImprovedAppIcon = isUseImprovedAppIcon;
                params[i] = info;
            }

            LauncherModel.updateAppIcon(params);
            showDialogDelayed(false, information, 1500);
        }
    }

    /**
     * A click shows the particle property view only when particle config debugging is enabled.
     */
    private class FpsViewTouchListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (LOG.ENABLE_DEBUG) log.info("### on click ###");
            if(DebugInfoManager.isParitcleConfigDebugEnable) {
                ParticlePropertyView p = ParticlePropertyView.getInstance();
                p.showView();
            }
        }

    }
}
