/*
 * Decides whether fingerprint verification is available and, if so, starts an external authorizer
 * activity for a result. showFingerPrintVerifyUI requires the Constants flag, API level M or
 * later, and both detected hardware and enrolled fingerprints via FingerprintManagerCompat. The
 * caller receives the outcome in onActivityResult under the request code it passed. A false return
 * means nothing was launched and the caller must handle verification another way.
 */
package com.mitara.launcher.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.Constants;

public class FingerPrintAction {
    private static final LOG log = LOG.getInstance(FingerPrintAction.class);
    private static final String PACKAGE_NAME = "smartisan.authorizer";
    private static final String COMPONENT_NAME = "com.draberen.authorizer.AuthorizerActivity";

    public static boolean verifyWithFingerPrint(Context context) {
        return isHardwareDetected(context) && hasEnrolledFingerprints(context);
    }

    public static boolean isSdkVersionSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Any exception from the compat manager is printed and reported as false, so a failing query
     * reads as "no hardware".
     */
    public static boolean isHardwareDetected(Context context) {
        boolean result = false;
        try {
            FingerprintManagerCompat fpmc = FingerprintManagerCompat.from(context);
            result = fpmc.isHardwareDetected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean hasEnrolledFingerprints(Context context) {
        boolean result = false;
        try {
            FingerprintManagerCompat fpmc = FingerprintManagerCompat.from(context);
            result = fpmc.hasEnrolledFingerprints();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean showFingerPrintVerifyUI(Activity activity, int actionCode) {
        boolean result = false;
        // The flag and SDK checks come first and short-circuit, so the fingerprint manager is only
        // queried when the feature is switched on.
        if (Constants.USE_FINGER_PRINT && isSdkVersionSupport()
                && verifyWithFingerPrint(activity)) {
            log.error("use finger print");
            Intent intent = new Intent();
            intent.setClassName(PACKAGE_NAME, COMPONENT_NAME);
            activity.startActivityForResult(intent, actionCode);
            result = true;
        }
        return result;
    }
}
