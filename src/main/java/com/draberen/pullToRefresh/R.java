package com.draberen.pullToRefresh;

public final class R {
    
    public static final class anim {
        public static final int refresh_anim = 0x7f05001b;
    }
    
    public static final class attr {
            public static final int back_ground = 0x7f0100ec;
            public static final int enablePullDown = 0x7f0100e9;
            public static final int enablePullUp = 0x7f0100ea;
            public static final int enableSwipe = 0x7f0100ed;
            public static final int pullUpStyle = 0x7f0100eb;
    }
    
    public static final class color {
        public static final int black = 0x7f0e0012;
        public static final int conversation_item_sender_color = 0x7f0e00c9;
        public static final int item_focus_color = 0x7f0e0050;
        public static final int item_sender_color = 0x7f0e0051;
        public static final int load_more_pressed = 0x7f0e0053;
    }
    
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f090017;
        public static final int activity_vertical_margin = 0x7f09007e;
    }
    
    public static final class drawable {
        public static final int load_more_item_selector = 0x7f020142;
        public static final int pull_to_refresh_anim_drawable = 0x7f020197;
    }
    
    public static final class id {
        public static final int footer_refresh_icon = 0x7f0f0113;
        public static final int footer_refresh_text = 0x7f0f0114;
        public static final int load = 0x7f0f0025;
        public static final int load_more = 0x7f0f00ae;
        public static final int load_more_text = 0x7f0f00af;
        public static final int loading = 0x7f0f00ad;
        public static final int pull_to_refresh_foot = 0x7f0f0112;
        public static final int pull_to_refresh_head = 0x7f0f010e;
        public static final int pull_up_no_more_text = 0x7f0f0111;
        public static final int refresh = 0x7f0f0026;
        public static final int refresh_icon = 0x7f0f010f;
        public static final int refresh_text = 0x7f0f0110;
    }
    
    public static final class layout {
        public static final int conversation_list_footer_view = 0x7f040021;
        public static final int pull_down_to_refresh_base_view = 0x7f040053;
        public static final int pull_to_refresh = 0x7f040054;
        public static final int pull_up_no_more = 0x7f040055;
        public static final int pull_up_to_refresh_base_view = 0x7f040056;
    }
    
    public static final class mipmap {
        public static final int pull_refresh_anim_01 = 0x7f030000;
        public static final int pull_refresh_anim_02 = 0x7f030001;
        public static final int pull_refresh_anim_03 = 0x7f030002;
        public static final int pull_refresh_anim_04 = 0x7f030003;
        public static final int pull_refresh_anim_05 = 0x7f030004;
        public static final int pull_refresh_anim_06 = 0x7f030005;
        public static final int pull_refresh_anim_07 = 0x7f030006;
        public static final int pull_refresh_anim_08 = 0x7f030007;
        public static final int pull_refresh_anim_09 = 0x7f030008;
        public static final int pull_refresh_anim_10 = 0x7f030009;
        public static final int pull_refresh_anim_11 = 0x7f03000a;
        public static final int pull_refresh_anim_12 = 0x7f03000b;
        public static final int pull_refresh_anim_13 = 0x7f03000c;
        public static final int pull_refresh_anim_14 = 0x7f03000d;
        public static final int pull_refresh_anim_15 = 0x7f03000e;
        public static final int pull_refresh_anim_16 = 0x7f03000f;
        public static final int pull_refresh_anim_17 = 0x7f030010;
        public static final int pull_refresh_anim_18 = 0x7f030011;
        public static final int pull_refresh_anim_19 = 0x7f030012;
        public static final int pull_refresh_anim_20 = 0x7f030013;
        public static final int pull_refresh_anim_21 = 0x7f030014;
        public static final int pull_refresh_anim_22 = 0x7f030015;
        public static final int pull_refresh_anim_23 = 0x7f030016;
        public static final int pull_refresh_anim_24 = 0x7f030017;
        public static final int pull_refresh_anim_25 = 0x7f030018;
        public static final int pull_refresh_anim_26 = 0x7f030019;
        public static final int pull_refresh_anim_27 = 0x7f03001a;
        public static final int pull_refresh_anim_28 = 0x7f03001b;
        public static final int pull_refresh_anim_29 = 0x7f03001c;
        public static final int pull_refresh_anim_30 = 0x7f03001d;
        public static final int pull_refresh_anim_31 = 0x7f03001e;
        public static final int pull_refresh_anim_32 = 0x7f03001f;
        public static final int pull_refresh_anim_33 = 0x7f030020;
        public static final int pull_refresh_anim_34 = 0x7f030021;
        public static final int pull_refresh_anim_35 = 0x7f030022;
        public static final int pull_refresh_anim_36 = 0x7f030023;
        public static final int pull_refresh_anim_37 = 0x7f030024;
        public static final int pull_refresh_anim_38 = 0x7f030025;
        public static final int pull_refresh_anim_39 = 0x7f030026;
        public static final int pull_refresh_anim_40 = 0x7f030027;
        public static final int pull_refresh_anim_41 = 0x7f030028;
        public static final int pull_refresh_anim_42 = 0x7f030029;
        public static final int pull_refresh_anim_43 = 0x7f03002a;
        public static final int pull_refresh_anim_44 = 0x7f03002b;
        public static final int pull_refresh_anim_45 = 0x7f03002c;
        public static final int pull_refresh_anim_46 = 0x7f03002d;
        public static final int pull_refresh_anim_47 = 0x7f03002e;
        public static final int pull_refresh_anim_48 = 0x7f03002f;
        public static final int pull_refresh_anim_49 = 0x7f030030;
        public static final int pull_refresh_anim_50 = 0x7f030031;
        public static final int pull_refresh_anim_51 = 0x7f030032;
        public static final int pull_refresh_anim_52 = 0x7f030033;
        public static final int pull_refresh_anim_53 = 0x7f030034;
        public static final int pull_refresh_anim_54 = 0x7f030035;
        public static final int pull_refresh_anim_55 = 0x7f030036;
        public static final int pull_refresh_anim_56 = 0x7f030037;
        public static final int pull_refresh_anim_57 = 0x7f030038;
        public static final int pull_refresh_anim_58 = 0x7f030039;
        public static final int pull_refresh_anim_59 = 0x7f03003a;
        public static final int pull_refresh_anim_60 = 0x7f03003b;
        public static final int pull_refresh_anim_61 = 0x7f03003c;
        public static final int pull_refresh_anim_62 = 0x7f03003d;
        public static final int pull_refresh_anim_63 = 0x7f03003e;
        public static final int pull_refresh_anim_64 = 0x7f03003f;
        public static final int pull_refresh_anim_65 = 0x7f030040;
        public static final int pull_refresh_anim_66 = 0x7f030041;
        public static final int pull_refresh_anim_67 = 0x7f030042;
        public static final int pull_refresh_anim_68 = 0x7f030043;
        public static final int pull_refresh_anim_69 = 0x7f030044;
        public static final int pull_refresh_anim_70 = 0x7f030045;
        public static final int pull_refresh_anim_71 = 0x7f030046;
        public static final int pull_refresh_anim_72 = 0x7f030047;
        public static final int pull_refresh_anim_73 = 0x7f030048;
        public static final int pull_refresh_anim_74 = 0x7f030049;
        public static final int pull_refresh_anim_75 = 0x7f03004a;
        public static final int pull_refresh_anim_76 = 0x7f03004b;
        public static final int pull_refresh_anim_77 = 0x7f03004c;
        public static final int pull_refresh_anim_78 = 0x7f03004d;
        public static final int pull_refresh_anim_79 = 0x7f03004e;
        public static final int pull_refresh_anim_80 = 0x7f03004f;
        public static final int pull_refresh_anim_81 = 0x7f030050;
        public static final int pull_refresh_anim_82 = 0x7f030051;
        public static final int pull_refresh_anim_83 = 0x7f030052;
        public static final int pull_refresh_anim_84 = 0x7f030053;
        public static final int pull_refresh_anim_85 = 0x7f030054;
    }
    
    public static final class string {
        public static final int app_name = 0x7f080022;
        public static final int pull_down_refreshing = 0x7f08024d;
        public static final int pull_down_to_refresh = 0x7f08024e;
        public static final int pull_down_to_release = 0x7f08024f;
        public static final int pull_up_no_more = 0x7f080250;
        public static final int pull_up_refreshing = 0x7f080251;
        public static final int pull_up_to_load_more = 0x7f080252;
        public static final int pull_up_to_refresh = 0x7f080253;
        public static final int pull_up_to_release = 0x7f080254;
    }
    
    public static final class style {
            public static final int ListShadowStyle = 0x7f0a00cc;
    }
    
    public static final class styleable {
        public static final int[] PullToRefreshListView = new int[] {
            0x7f0100e9,
            0x7f0100ea,
            0x7f0100eb,
            0x7f0100ec,
            0x7f0100ed
        };
        public static final int PullToRefreshListView_back_ground = 3;
        public static final int PullToRefreshListView_enablePullDown = 0;
        public static final int PullToRefreshListView_enablePullUp = 1;
        public static final int PullToRefreshListView_enableSwipe = 4;
        public static final int PullToRefreshListView_pullUpStyle = 2;
    }
}
