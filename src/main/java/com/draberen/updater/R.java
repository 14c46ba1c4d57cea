package com.draberen.updater;

public final class R {
    public static final class style {
        public static final int AppBaseTheme = 0x7f0a000b;
        public static final int AppTheme = 0x7f0a0091;
    }

    public static final class menu {
        public static final int main = 0x7f100000;
    }

    public static final class string {
        public static final int action_settings = 0x7f080239;
        public static final int app_name = 0x7f080022;
        public static final int auto_update_var_mobile = 0x7f0801c0;
        public static final int auto_update_var_wifi = 0x7f080116;
        public static final int check_update = 0x7f08011b;
        public static final int check_update_fail = 0x7f08011c;
        public static final int check_update_message = 0x7f0801c1;
        public static final int dialog_exit_btn = 0x7f0801c2;
        public static final int force_update__var_mobile = 0x7f080135;
        public static final int force_update__var_wifi = 0x7f080136;
        public static final int hello_world = 0x7f080245;
        public static final int no_network = 0x7f08014c;
        public static final int no_updated_version = 0x7f08014d;
        public static final int ota_upate_hint = 0x7f080150;
        public static final int os_update_dlg_cancel_btn = 0x7f080249;
        public static final int os_update_dlg_msg = 0x7f08024a;
        public static final int os_update_dlg_ok_btn = 0x7f08024b;
        public static final int os_update_dlg_title = 0x7f08024c;
        public static final int system_downloader_err = 0x7f08016d;
        public static final int update_cancel = 0x7f080174;
        public static final int update_download = 0x7f080178;
        public static final int update_install = 0x7f08017b;
        public static final int updating = 0x7f0801f2;
    }

    public static final class layout {
        public static final int main = 0x7f04003a;
    }

    public static final class id {
        public static final int action_settings = 0x7f0f0186;
        public static final int additem = 0x7f0f00e6;
        public static final int flush = 0x7f0f00e7;
    }

    public static final class drawable {
        public static final int ic_launcher = 0x7f020110;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f090017;
        public static final int activity_vertical_margin = 0x7f09007e;
    }
}
