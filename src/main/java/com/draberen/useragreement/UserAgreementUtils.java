/*
 * Makes the status bar translucent by adding window flags looked up through reflection, choosing
 * the mechanism by API level and, on older releases, by the system's shared library names. On one
 * manufacturer's phones it also sets a vendor dark-mode status-bar flag. Device detection reads
 * system properties through reflection on android.os.SystemProperties. Each reflective lookup
 * catches its exceptions, so a missing field or method is skipped instead of thrown.
 */
package com.draberen.useragreement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class UserAgreementUtils {

    /**
     * Nothing happens when the flag is false. Otherwise the translucent flags are applied first,
     * then the dark-mode flag on matching devices.
     */
    public static void applyStatusBar(Activity context, boolean statusbar_transparent, Window win) {
        if (statusbar_transparent) {
            applyTransparentStatusBar(context, win);
            setMiuiStatusBarDarkMode(context, true);
        }
    }
    /**
     * 获取属性值
     */
    public static String getProp(String key) {
        // Any failure in the reflective call leaves value null.
        String value = null;
        try {
            Class<?> clsSystemProperties = Class.forName("android.os.SystemProperties");
            // The static get is invoked with the class object as receiver, which reflection
            // ignores for static methods.
            Method method = clsSystemProperties.getMethod("get", new Class[]{String.class, String.class});
            value = (String) method.invoke(clsSystemProperties, key, null);
        } catch (Exception e) {}
        return value;
    }

    /**
     * 获取产品信息（ro.product.manufacturer，没有时用 ro.product.model），小写
     */
    public static String getProductInfo() {
        String manufacturer = getProp(PROP_RO_PRODUCT_MANUFACTURER);
        // Only null triggers the fallback to the model property. A null or empty result then
        // becomes "", so the method never returns null.
        if (manufacturer == null) {
            manufacturer = getProp(PROP_RO_PROJECT_MODEL);
        }
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = "";
        }
        manufacturer = manufacturer.toLowerCase();
        return manufacturer;
    }
    /**
     * 是否小米系列手机
     */
    private static boolean isXiaoMiDevice() {
        String manufacturer = getProductInfo();
        // Prefix tests on the lowercased string, so any value that merely begins with the
        // two-letter prefix also counts as a match.
        return manufacturer.startsWith("xiaomi") || manufacturer.startsWith("mi");
    }

    /**
     * 通过反射设置 MIUI 状态栏的 EXTRA_FLAG_STATUS_BAR_DARK_MODE 标志
     *
     * @return 设置成功返回 true
     */
    @SuppressLint("PrivateApi")
    public static boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        boolean result = false;
        if (isXiaoMiDevice()) {
            Class clazz = activity.getWindow().getClass();
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the object passed to getInt is ignored.
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // Returns true only when every reflective step succeeded; otherwise the stack
                // trace is printed and false is returned.
                extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    public static final String PROP_RO_PRODUCT_MANUFACTURER = "ro.product.manufacturer";
    public static final String SETTING_PKG = "com.android.settings";
    public static final String PROP_RO_PROJECT_MODEL = "ro.product.model";



    public static void applyTransparentStatusBar(Context context, Window win) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // for >=android4.4
            int flag = 0;
            try {
                // A failed lookup leaves flag at 0, and the check below then skips addFlags.
                flag = WindowManager.LayoutParams.class.getField("FLAG_TRANSLUCENT_STATUS").getInt(WindowManager.LayoutParams.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (flag != 0) {
                win.addFlags(flag);
            }
            // Case-sensitive match; only that manufacturer's devices also get a translucent
            // navigation bar.
            if ("Meizu".equals(Build.MANUFACTURER)) {
                flag = 0;
                try {
                    flag = WindowManager.LayoutParams.class.getField("FLAG_TRANSLUCENT_NAVIGATION").getInt(WindowManager.LayoutParams.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (flag != 0) {
                    win.addFlags(flag);
                }
            }
        } else {
            // Before KitKat the flag's name depends on the shared library names. The first
            // matching library wins, and with no match the default name is kept.
            String FIELD_TRANSPARENT = "SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND";
            String[] libs = context.getPackageManager().getSystemSharedLibraryNames();
            // A null library list means no flag is set at all.
            if (libs != null) {
                for (String lib : libs) {
                    if (lib.equals("touchwiz")) {
                        FIELD_TRANSPARENT = "SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND";
                        break;
                    } else if (lib.startsWith("com.sonyericsson.navigationbar")) {
                        FIELD_TRANSPARENT = "SYSTEM_UI_FLAG_TRANSPARENT";
                        break;
                    } else if (lib.startsWith("com.htc.")) {
                        FIELD_TRANSPARENT = "SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND";
                        break;
                    }
                }
                try {
                    Field field = View.class.getField(FIELD_TRANSPARENT);
                    // Only an int field is used; its static value is set as the decor view's
                    // system UI visibility, replacing any flags already there.
                    if (field.getType() == int.class) {
                        int flag = field.getInt(null);
                        win.getDecorView().setSystemUiVisibility(flag);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

}
