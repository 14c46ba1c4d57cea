/*
 * Serializable holder for one forecast period: date, high and low temperatures in two scales, a
 * forecast code and sunrise/sunset text.
 */
package com.draberen.weather.lib.bean;

import java.io.Serializable;

/**
 * 描述某一时段的天气预报数据信息
 */
public class Forecast implements Serializable{
    private static final long serialVersionUID = 1L;
    public String date;
    public String highTemp;
    public String highFahrenheitTemp;
    public String lowTemp;
    public String lowFahrenheitTemp;
    public String forecastCode;
    public String sunRiseAndSet;
}
