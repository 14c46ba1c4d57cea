/*
 * Serializable container for one location's current conditions plus a list of Forecast entries,
 * with all values held as public fields. A new instance starts with pubdate set to the
 * NOTHING_PUBLISHED sentinel, so isEmpty() stays true until a real publish time is written. The
 * description text for a weather code is looked up at runtime as a string resource whose name is
 * built from the code.
 */
package com.draberen.weather.lib.bean;

import android.content.Context;

import com.draberen.weather.lib.Utility;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 承载天气数据信息。其中包含实时天气数据信息和天气预报数据信息。
 */
public class Weather implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 在内部使用的数据结构，用于描述是有没有数据
     */
    public boolean hasData = true;

    /**
     * 最后更新时间
     */
    public long lastUpdate = System.currentTimeMillis();

    /**
     * pubdate 更新时间
     * weatherCode 天气状况编码
     * relativeHumidity 相对湿度
     * realFeelTemp 体感温度
     * temp 温度（摄氏度）
     * fahrenheitTemp 华氏温度
     * realFeelFahrenheitTemp 华氏体感温度
     * windSpeed 风速
     * windDirection 风向
     * locationKey 城市编号
     * AQI 空气质量指数
     */
    public String pubdate = NOTHING_PUBLISHED;
    public String relativeHumidity;
    public String realFeelTemp;
    public String windSpeed;
    public String windDirection;
    public int compC;
    public int AQI;
    public String temp;
    public String fahrenheitTemp;
    public String realFeelFahrenheitTemp;
    public int compF;
    public String locationKey;
    /**
     * 今后几天的天气预报的信息
     */
    public ArrayList<Forecast> forecasts;
    /**
     * 天气状况编码
     */
    public String weatherCode;
    /**
     * 相关的指数信息
     */
    public Object otherData;
    /**
     * Compile-time constant, so it is usable as the pubdate initializer above; compared by
     * equals() in isEmpty().
     */
    public final static String NOTHING_PUBLISHED = "nothing_publish";

    /**
     * 判断是否有气象数据，如果发布时间为 NOTHING_PUBLISHED，则认为数据为空
     */
    public boolean isEmpty() {
        return NOTHING_PUBLISHED.equals(pubdate);
    }

    /**
     * 判断数据是否来自中国数据源
     */
    public boolean isChinaSource() {
        // Classification is delegated to Utility using locationKey, so the answer depends on that
        // field having been set.
        return Utility.isChinaWeather(locationKey);
    }

    public void setWindSpeed(String ws) {
        this.windSpeed = ws;
    }

    /**
     * Maps a speed onto a level from 0 to 17 using half-open bands [lower, upper); for example 9.0
     * fails every band below 8.0 and lands in [8.0, 10.8), giving 5.
     */
    private int getWindLevelFromSpeed(float speed) {
        int ret;
        if (speed >= 0.0F && speed < 0.3F) {
            ret = 0;
        } else if (speed >= 0.3F && speed < 1.6F) {
            ret = 1;
        } else if (speed >= 1.6F && speed < 3.4F) {
            ret = 2;
        } else if (speed >= 3.4F && speed < 5.5F) {
            ret = 3;
        } else if (speed >= 5.5F && speed < 8.0F) {
            ret = 4;
        } else if (speed >= 8.0F && speed < 10.8F) {
            ret = 5;
        } else if (speed >= 10.8F && speed < 13.9F) {
            ret = 6;
        } else if (speed >= 13.9F && speed < 17.2F) {
            ret = 7;
        } else if (speed >= 17.2F && speed < 20.8F) {
            ret = 8;
        } else if (speed >= 20.8F && speed < 24.5F) {
            ret = 9;
        } else if (speed >= 24.5F && speed < 28.5F) {
            ret = 10;
        } else if (speed >= 28.5F && speed < 32.7F) {
            ret = 11;
        } else if (speed >= 32.7F && speed < 37.0F) {
            ret = 12;
        } else if (speed >= 37.0F && speed < 41.5F) {
            ret = 13;
        } else if (speed >= 41.5F && speed < 46.2F) {
            ret = 14;
        } else if (speed >= 46.2F && speed < 51.0F) {
            ret = 15;
        } else if (speed >= 51.0F && speed < 56.1F) {
            ret = 16;
        } else if (speed >= 56.1F) {
            ret = 17;
        } else {
            // Reached only by values that pass no band test, such as negative speeds or NaN, which
            // are treated as level 0.
            ret = 0;
        }
        return ret;
    }

    public String getWeatherDesc(Context ctx) {
        return getWeatherDesc(ctx, weatherCode);

    }

    public static String getWeatherDesc(Context ctx, String weatherCode) {
        final String fmt = "weather_text_%s";
        // Builds a resource name from the code; code "7" gives "weather_text_7".
        final String fieldName = String.format(fmt, weatherCode);
        // getIdentifier returns 0 when no such string exists, and getString then throws
        // Resources.NotFoundException rather than returning null.
        final int resId = ctx.getResources().getIdentifier(fieldName, "string",
                ctx.getPackageName());
        return ctx.getString(resId);
    }
}
