/*
 * Plain holder for air quality readings: publish time, PM2.5 and index value.
 */
package com.draberen.weather.lib.bean;

/**
 * AQI中保存空气质量数据信息
 */
public class AQI {
    public String pubdate; // 发布时间
    public String pm25;
    public String AQIValue;
}
