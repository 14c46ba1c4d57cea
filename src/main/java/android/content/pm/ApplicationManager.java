/*
 * Uninstalls packages through a deletePackage method found by reflection on the runtime
 * PackageManager class, and reports each result it sends as a UNINSTALL_COMPLETE message on the
 * caller's Handler, with arg1 holding the result code and obj the package name. The constructor
 * looks up that method once, and unInstallPackage uses it later. Real deletions report later,
 * through the shared PackageDeleteObserver. The setup-wizard package is handled apart:
 * uninstalling it only disables its component and reports DELETE_SUCCEEDED at once, and
 * enableApplication re-enables it.
 */
package android.content.pm;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.SystemPreInstallApps;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ApplicationManager {
    /**
     * Used as Message.what on every result message; the result code goes in arg1. The observer
     * passes the system's return code through unchanged, so arg1 is not limited to the constants
     * below.
     */
    public static final int UNINSTALL_COMPLETE = 2;

    public static final int DELETE_FAILED_INTERNAL_ERROR = -1;

    public static final int DELETE_FAILED_DEVICE_POLICY_MANAGER = -2;

    public static final int DELETE_SUCCEEDED = 1;
    private static LOG log = LOG.getInstance(ApplicationManager.class);

    private PackageManager mPackageManager;
    private Method mUninstallmethod;
    /**
     * Serializes the reflective deletePackage calls when unInstallPackage runs on several threads
     * at once.
     */
    private final Object mLock = new Object();
    private Handler mHandler;
    /**
     * initUninstallMethod reads mPackageManager, so that field must be set before the call.
     */
    public ApplicationManager(Context context, Handler handler) {
        mPackageManager = context.getPackageManager();
        mHandler = handler;
        initUninstallMethod();
    }

    /**
     * Acts only on the wizard package; any other name is silently ignored. A rejected component is
     * logged, not thrown.
     */
    public void enableApplication(String packageName) {
        if (TextUtils.isEmpty(packageName) || mPackageManager == null) {
            return;
        }

        if (packageName.equals(SystemPreInstallApps.WIZARD.pkg)) {
            try {
                ComponentName cmp = new ComponentName(SystemPreInstallApps.WIZARD.pkg, SystemPreInstallApps.WIZARD.cmp);
                // Flags 0, so DONT_KILL_APP is not requested.
                mPackageManager.setComponentEnabledSetting(cmp, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
            } catch (IllegalArgumentException ie) {
                log.error("Disable setupWizard fail, exception:" + ie.toString());
            }
        }
    }

    /**
     * getMethod finds only public methods with exactly the types (String, IPackageDeleteObserver,
     * int). If the lookup fails, mUninstallmethod stays null and uninstalls only log.
     */
    private void initUninstallMethod() {
        Class<?>[] uninstalltypes = new Class[] {
                String.class, IPackageDeleteObserver.class, int.class
        };
        try {
            mUninstallmethod = mPackageManager.getClass().getMethod("deletePackage", uninstalltypes);
        } catch (SecurityException es) {
            log.error(es.toString());
        } catch (NoSuchMethodException en) {
            log.error(en.toString());
        }
    }

    /**
     * A null or empty name returns without sending any message.
     */
    public void unInstallPackage(String packagename) {
        if (packagename == null || packagename.equals("")) {
            return;
        }
        if (packagename.equals(SystemPreInstallApps.WIZARD.pkg)) {
            try {
                ComponentName cmp = new ComponentName(SystemPreInstallApps.WIZARD.pkg, SystemPreInstallApps.WIZARD.cmp);
                mPackageManager.setComponentEnabledSetting(cmp, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
            } catch (IllegalArgumentException ie) {
                log.error("Enable setupWizard fail, exception:" + ie.toString());
            }
            // Sent even when disabling the component threw, so the handler sees success either
            // way.
            sendResultMessage(DELETE_SUCCEEDED, packagename);
        } else {
            if (mUninstallmethod != null) {
                synchronized (mLock) {
                    try {
                        // Flags 0. The result arrives later through mObserverdelete, not from this
                        // call. If invoke throws, the error is logged and DELETE_FAILED_INTERNAL_ERROR is sent.
                        mUninstallmethod.invoke(mPackageManager, packagename, mObserverdelete, 0);
                    } catch (IllegalArgumentException e) {
                        log.error(e.toString());
                        sendResultMessage(DELETE_FAILED_INTERNAL_ERROR, packagename);
                    } catch (IllegalAccessException e) {
                        log.error(e.toString());
                        sendResultMessage(DELETE_FAILED_INTERNAL_ERROR, packagename);
                    } catch (InvocationTargetException e) {
                        log.error(e.getTargetException().getMessage());
                        sendResultMessage(DELETE_FAILED_INTERNAL_ERROR, packagename);
                    }
                }
            } else {
                // No result message is sent here, so a caller waiting for UNINSTALL_COMPLETE hears
                // nothing.
                log.error("UninstallMethod is null");
            }
        }
    }

    /**
     * One observer serves all uninstall calls; the package name in each callback tells results
     * apart.
     */
    private PackageDeleteObserver mObserverdelete = new PackageDeleteObserver();

    /**
     * packageDeleted arrives on a binder thread; sendResultMessage hands the result to the
     * handler's thread.
     */
    class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
        @Override
        public void packageDeleted(String packageName, int returnCode) {
            sendResultMessage(returnCode, packageName);
        }
    }

    /**
     * mHandler must be non-null, or every report path throws NullPointerException.
     */
    private void sendResultMessage(int resultCode, String packageName) {
        Message msg = mHandler.obtainMessage(UNINSTALL_COMPLETE);
        msg.arg1 = resultCode;
        msg.obj = packageName;
        mHandler.sendMessage(msg);
    }
}
