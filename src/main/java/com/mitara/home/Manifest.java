/*
 * Exposes the app's custom permission names as string constants in a nested permission class, so
 * code refers to them by field rather than repeating the literal text.
 */
package com.mitara.home;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String ACCESS_CALL_METHOD="com.mitara.launcher.ACCESS_CALL_METHOD";
        public static final java.lang.String APP_STORE_UPDATE="com.mitara.launcher.APP_STORE_UPDATE";
        public static final java.lang.String READ_DATABASE="com.mitara.launcher.READ_DATABASE";
        public static final java.lang.String THEME_DOWNLOAD="android.permission.THEME_DOWNLOAD";
        public static final java.lang.String WRITE_DATABASE="com.mitara.launcher.WRITE_DATABASE";
    }
}
