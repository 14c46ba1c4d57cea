/*
 * Application subclass that publishes itself as a process-wide singleton and forwards lifecycle
 * events to an ApplicationProxy. onCreate starts the tracking agent, then sets the singleton,
 * creates and starts the proxy, and finally queues category seeding. getInstance returns null
 * until onCreate has set the singleton. onConfigurationChanged records locale changes and marks
 * the proxy as loading before the framework handles the change.
 */
package com.mitara.launcher;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.mitara.expandservice.launcher.data.CategoryDB;
import com.mitara.expandservice.launcher.service.LauncherService;
import com.mitara.home.tracker.LauncherAgent;
import com.mitara.launcher.data.LauncherPreferences;

public class LauncherApplication extends Application {

    private static final LOG log = LOG.getInstance(LauncherApplication.class);
    private static LauncherApplication mSelf;
    private ApplicationProxy proxy = null;

    public static LauncherApplication getInstance() {
        if (mSelf == null) {
           if (LOG.ENABLE_DEBUG) log.error("DEBUG", "LauncherApplication getInstance() is null !!!");
        }
        return mSelf;
    }

    public ApplicationProxy getProxy() {
        return proxy;
    }

    @Override
    public void onCreate() {
        if (LOG.ENABLE_DEBUG) log.error("DEBUG", "LauncherApplication onCreate !");
        super.onCreate();
        // This runs before mSelf is assigned, so any getInstance call made during agent setup
        // returns null.
        initLauncherAgent(this);
        mSelf = this;
        proxy = new ApplicationProxy(this);
        proxy.onCreate();
        initService(this);
    }

    @Override
    public void onTerminate(){
        super.onTerminate();
        // The proxy is created in onCreate, which the framework calls before termination.
        proxy.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig != null) {
            // Compares the new locale's display name with the stored language string. A difference
            // is recorded both in ApplicationProxy's static flag and in LauncherPreferences.
            final String locale = newConfig.locale.getDisplayName();
            final String oldLan = LauncherPreferences.getLanguage(this);
            if( locale != null && !locale.equals(oldLan)) {
                ApplicationProxy.localeChanged = true;
                LauncherPreferences.setLocaleChangedStatus(this, true);
            }
        }
        // Exceptions from setLoading or the framework's handling are printed and not rethrown.
        try {
            proxy.setLoading(true);
            super.onConfigurationChanged(newConfig);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initService(Context context) {
        // The seeding task is only sent while the predefined_category table is empty, so later
        // launches do not queue it again.
        if(CategoryDB.isEmpty("predefined_category")) {
            log.error("initService ==> INIT_CATEGORY_DATA");
            LauncherService.send(context, LauncherService.Task.INIT_CATEGORY_DATA);
        }
    }

    private void initLauncherAgent(Application application) {
        LauncherAgent.init(application);
        LauncherAgent.reportNewUser(application);
        LauncherAgent.onLaunch();
        LauncherAgent.setAlarmToUploadTracker(application);
    }
}
