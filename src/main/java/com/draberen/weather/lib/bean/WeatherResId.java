/*
 * Groups the resource ids for one weather state: large and small icons, each with an optional
 * night variant, plus a description string. The two getters fall back to the day icon whenever no
 * night id was supplied.
 */
package com.draberen.weather.lib.bean;

/**
 * 保存天气的图标（白天/夜间）、小图标（白天/夜间）和天气描述的资源 id
 */
public class WeatherResId {
    public int icon;// 天气图标
    public int iconNight;// 夜间天气图标
    public int littleIcon; // 天气小图标
    public int littleIconNight; // 夜间天气小图标
    public int description; // 天气描述

    public WeatherResId(int icon, int iconNight, int littleIcon, int littleIconNight, int description) {
        this.icon = icon;
        this.iconNight = iconNight;
        this.littleIcon = littleIcon;
        this.littleIconNight = littleIconNight;
        this.description = description;
    }

    public int getIcon(boolean isNight) {
        int result = icon;
        // A night id of 0 or less means "none"; with iconNight 0 and isNight true the day icon is
        // still returned.
        if (isNight && iconNight > 0) {
            result = iconNight;
        }
        return result;
    }

    public int getLittleIcon(boolean isNight) {
        int result = littleIcon;
        if (isNight && littleIconNight > 0) {
            result = littleIconNight;
        }
        return result;
    }

}
