package com.draberen.weather.lib;

public final class R {

	public final static class drawable {
		public static final int ic_launcher = 0x7f020110;
	}
	public static final class style{
		public static final int AppTheme = 0x7f0a0091; 
		public static final int AppBaseTheme = 0x7f0a000b; 
		
	}

	public static final class layout {
		public static final int main_layout = 0x7f04003c;
	}

	public static final class id {
		public static final int tv = 0x7f0f00eb;
	}
	public static final class array {
		public static final int city_base = 0x7f0b0056; 
		public static final int city_cn = 0x7f0b0057;
		public static final int city_en = 0x7f0b0058;
		public static final int city_tw = 0x7f0b0059;
		public static final int hot_cities = 0x7f0b005c;
		public static final int wind_speed = 2131427432; 
		public static final int wind_speed_desc = 2131427433; 
		public static final int wind_speed_desc_kmh = 2131427434; 
		
		
		
	}
	public static final class string {

		public static final int app_name = 0x7f080022;
		public static final int cancel = 0x7f080032;
		public static final int add_weather_failed = 0x7f08010a;
		public static final int added_city = 0x7f08010b;
		public static final int agree = 0x7f08010c;
		public static final int aqi = 0x7f08010f;
		public static final int aqi_good = 0x7f080110;
		public static final int aqi_hazardous = 0x7f080111;
		public static final int aqi_moderate = 0x7f080112;
		public static final int aqi_unhealthy_hight = 0x7f080113;
		public static final int aqi_unhealthy_low = 0x7f080114;
		public static final int aqi_unhealthy_middle = 0x7f080115;
		public static final int can_not_delete_the_last_city = 0x7f080119;
		public static final int city_count_over_limit = 0x7f08011d;
		public static final int colder = 0x7f080120;
		public static final int compare_to_yesterday = 0x7f080121;
		public static final int current_city = 0x7f080122;
	    
		public static final int deletecity = 0x7f080123;
		public static final int disagree = 0x7f080124;
		public static final int ester_egg = 0x7f08012d;
		public static final int findcity_update_failed_location_server_unavailable = 0x7f080133;
		public static final int findcity_update_failed_network_unavailable = 0x7f080134;
		public static final int friday = 0x7f080137;
		public static final int get_weather_data = 0x7f080138;
		public static final int get_weather_data_failed = 0x7f080139;
		public static final int green_land = 0x7f08013a;
		public static final int has_nodata = 0x7f08013b;
		public static final int hint_edittext_add_city = 0x7f08013c;
		public static final int hot_city_hint = 0x7f08013d;
		public static final int loading_current_city = 0x7f080140;
		public static final int loading_current_city_weather = 0x7f080141;
		public static final int local_city = 0x7f080142;
		public static final int location_server_unavailable = 0x7f080143;
		public static final int monday = 0x7f080144;
		public static final int network_dialog_content = 0x7f0801e1;
		public static final int network_dialog_title = 0x7f0801e2;
		public static final int network_not_avaiable = 0x7f080149;
		public static final int network_unavailable = 0x7f08014a;
		public static final int no = 0x7f08014b;
		public static final int protocal_content = 0x7f08015a;
		public static final int protocal_title = 0x7f08015b;
		public static final int real_feel_des = 0x7f08015e;
		public static final int real_feel_temp = 0x7f08015f;
		public static final int region_type_1 = 0x7f080160;
		public static final int region_type_2 = 0x7f080161;
		public static final int region_type_3 = 0x7f080162;
		public static final int region_type_4 = 0x7f080163;
		public static final int relative_Humidity = 0x7f080164;
		public static final int same_as_yesterday = 0x7f080167;
		public static final int saturday = 0x7f080168;
		public static final int search_has_nodata = 0x7f080169;
		public static final int search_hint = 0x7f08016a;
		public static final int separator = 0x7f08016b;
		public static final int sunday = 0x7f08016c;
		public static final int thursday = 0x7f08016f;
		public static final int today = 0x7f080170;
		public static final int tomorrow = 0x7f080171;
		public static final int tuesday = 0x7f080172;
		public static final int unknow = 0x7f080173;
		public static final int update_current_city_failed = 0x7f080175;
		public static final int update_current_city_failed_nocity = 0x7f080176;
		public static final int update_current_weather_failed = 0x7f080177;
		public static final int update_failed_location_server_unavailable = 0x7f080179;
		public static final int update_failed_network_unavailable = 0x7f08017a;
		public static final int update_location_not_find_city = 0x7f08017c;
		public static final int update_time = 0x7f08017d;
		public static final int warmer = 0x7f08017f;
		public static final int weather_data_not_complete = 0x7f080180;
		public static final int weather_text_00 = 0x7f080181;
		public static final int weather_text_01 = 0x7f080182;
		public static final int weather_text_02 = 0x7f080183;
		public static final int weather_text_03 = 0x7f080184;
		public static final int weather_text_04 = 0x7f080185;
		public static final int weather_text_05 = 0x7f080186;
		public static final int weather_text_06 = 0x7f080187;
		public static final int weather_text_07 = 0x7f080188;
		public static final int weather_text_08 = 0x7f080189;
		public static final int weather_text_09 = 0x7f08018a;
		public static final int weather_text_10 = 0x7f08018b;
		public static final int weather_text_11 = 0x7f08018c;
		public static final int weather_text_12 = 0x7f08018d;
		public static final int weather_text_13 = 0x7f08018e;
		public static final int weather_text_14 = 0x7f08018f;
		public static final int weather_text_15 = 0x7f080190;
		public static final int weather_text_16 = 0x7f080191;
		public static final int weather_text_17 = 0x7f080192;
		public static final int weather_text_18 = 0x7f080193;
		public static final int weather_text_19 = 0x7f080194;
		public static final int weather_text_20 = 0x7f080195;
		public static final int weather_text_21 = 0x7f080196;
		public static final int weather_text_22 = 0x7f080197;
		public static final int weather_text_23 = 0x7f080198;
		public static final int weather_text_24 = 0x7f080199;
		public static final int weather_text_25 = 0x7f08019a;
		public static final int weather_text_26 = 0x7f08019b;
		public static final int weather_text_27 = 0x7f08019c;
		public static final int weather_text_28 = 0x7f08019d;
		public static final int weather_text_29 = 0x7f08019e;
		public static final int weather_text_30 = 0x7f08019f;
		public static final int weather_text_31 = 0x7f0801a0;
		public static final int weather_text_32 = 0x7f0801c8;
		public static final int weather_text_49 = 0x7f0801c9;
		public static final int weather_text_53 = 0x7f0801a1;
		public static final int weather_text_54 = 0x7f0801ca;
		public static final int weather_text_55 = 0x7f0801cb;
		public static final int weather_text_56 = 0x7f0801cc;
		public static final int weather_text_57 = 0x7f0801cd;
		public static final int weather_text_58 = 0x7f0801ce;
		public static final int weather_text_99 = 0x7f0801a2;
		public static final int wednesday = 0x7f0801a3;
		public static final int whether_delete_city = 0x7f0801a4;
		public static final int whether_open_location_server = 0x7f0801a5;
		public static final int whether_open_network = 0x7f0801a6;
		public static final int wind_dir = 0x7f0801a7;
		public static final int wind_dir_0 = 0x7f0801a8;
		public static final int wind_dir_1 = 0x7f0801a9;
		public static final int wind_dir_2 = 0x7f0801aa;
		public static final int wind_dir_3 = 0x7f0801ab;
		public static final int wind_dir_4 = 0x7f0801ac;
		public static final int wind_dir_5 = 0x7f0801ad;
		public static final int wind_dir_6 = 0x7f0801ae;
		public static final int wind_dir_7 = 0x7f0801af;
		public static final int wind_dir_8 = 0x7f0801b0;
		public static final int wind_dir_9 = 0x7f0801b1;
		public static final int wind_power = 0x7f0801b2;
		public static final int wind_power_0 = 0x7f0801b3;
		public static final int wind_power_1 = 0x7f0801b4;
		public static final int wind_power_2 = 0x7f0801b5;
		public static final int wind_power_3 = 0x7f0801b6;
		public static final int wind_power_4 = 0x7f0801b7;
		public static final int wind_power_5 = 0x7f0801b8;
		public static final int wind_power_6 = 0x7f0801b9;
		public static final int wind_power_7 = 0x7f0801ba;
		public static final int wind_power_8 = 0x7f0801bb;
		public static final int wind_power_9 = 0x7f0801bc;
		public static final int wind_speed_breeze = 0x7f0801bd;
		public static final int wind_speed_unit = 0x7f0801be;
		public static final int yes = 0x7f0801bf;
		
		public static final int text_gap_feels_like = 0x7f0801c4;
		public static final int text_gap_humidity = 0x7f0801c5;
		public static final int text_gap_wind = 0x7f0801c6;
		public static final int text_gap_wind_speed = 0x7f0801c7;
		

	}

}
