/*
 * Static entry points for system-level calls used by the launcher. Several of them accept their
 * arguments and return without side effects. The others read a system property through Utils, fill
 * a home activity list from PackageManager, or add a window flag.
 */
package com.mitara.launcher;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.view.Window;
import android.view.WindowManager;

import com.mitara.launcher.data.Utils;

import java.util.ArrayList;

public class InvisibleApi {

    private static final LOG log = LOG.getInstance(InvisibleApi.class);

    public static void resetWindowOneHandedState(WindowManager wm) {
        return ;
    }

    public static void resumeDownload(DownloadManager downloadManager, long id) {
        return ;
    }

    public static void pauseDownload(DownloadManager downloadManager, long id) {
        return ;
    }

    public static void setAccessAllDownloads(DownloadManager downloadManager, boolean allowed) {
        return ;
    }

    /**
     * HardwareAdaptation uses this as its fallback source for the board platform.
     */
    public static String getSystemProperties(String key) {
        return Utils.getProp(key);
    }

    public static void sessionUnlockPackageLPw(PackageManager pm, String packageName) {
        return ;
    }

    public static void sessionUnlockAllPackages(PackageManager pm) {
        return ;
    }

    public static void lockPackage(PackageManager pm, String packageName) {
        return ;
    }

    public static void unlockPackage(PackageManager pm, String packageName) {
        return ;
    }

    public static void enableScreenAfterBoot(ActivityManager am) {
        return ;
    }

    public static void getHomeActivities(PackageManager pm, ArrayList<ResolveInfo> outHomeCandidates) {
        // Any Throwable is swallowed, including one raised when the method is unavailable at
        // runtime. The caller's list is then left as it was and no error is reported.
        try {
            pm.getHomeActivities(outHomeCandidates);
        } catch (Throwable e) {
            ;
        }
    }

    public static void initWindow(Window window) {
        WindowManager.LayoutParams winParams = window.getAttributes();
        // OR-ing keeps the window's existing flags; the change only takes effect once the
        // attributes are set back on the window.
        winParams.flags = winParams.flags | 0x200;
        window.setAttributes(winParams);
    }

    public static void setAnimationScale(int which, float scale) throws RemoteException {
        return ;
    }

    public static void forceStopPackage(ActivityManager am, String packageName) {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
