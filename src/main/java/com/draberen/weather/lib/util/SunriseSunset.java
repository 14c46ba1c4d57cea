package com.draberen.weather.lib.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Local sunrise and sunset of a day at a place (sunrise equation of the nautical almanac, zenith
 * 90.833 degrees). Polar day or night gives hour and minute -1.
 */
public class SunriseSunset {
    private static final double ZENITH = 90.833;
    private int mSunriseHour = -1;
    private int mSunriseMin = -1;
    private int mSunsetHour = -1;
    private int mSunsetMin = -1;

    public SunriseSunset(double latitude, double longitude, Date date, double timeZoneOffset) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        double rise = compute(dayOfYear, latitude, longitude, timeZoneOffset, true);
        double set = compute(dayOfYear, latitude, longitude, timeZoneOffset, false);
        if (!Double.isNaN(rise)) {
            int minutes = (int) Math.round(rise * 60) % (24 * 60);
            mSunriseHour = minutes / 60;
            mSunriseMin = minutes % 60;
        }
        if (!Double.isNaN(set)) {
            int minutes = (int) Math.round(set * 60) % (24 * 60);
            mSunsetHour = minutes / 60;
            mSunsetMin = minutes % 60;
        }
    }

    /** Local time in hours, NaN when the sun does not cross the horizon. */
    private static double compute(int dayOfYear, double lat, double lon, double offset, boolean rising) {
        double lngHour = lon / 15;
        double t = dayOfYear + ((rising ? 6 : 18) - lngHour) / 24;
        double m = 0.9856 * t - 3.289;
        double l = normalize(m + 1.916 * sin(m) + 0.020 * sin(2 * m) + 282.634, 360);
        double ra = normalize(Math.toDegrees(Math.atan(0.91764 * tan(l))), 360);
        ra += Math.floor(l / 90) * 90 - Math.floor(ra / 90) * 90;
        ra /= 15;
        double sinDec = 0.39782 * sin(l);
        double cosDec = Math.cos(Math.asin(sinDec));
        double cosH = (cos(ZENITH) - sinDec * sin(lat)) / (cosDec * cos(lat));
        if (cosH > 1 || cosH < -1) {
            return Double.NaN;
        }
        double h = Math.toDegrees(Math.acos(cosH));
        if (rising) {
            h = 360 - h;
        }
        h /= 15;
        double ut = h + ra - 0.06571 * t - 6.622 - lngHour;
        return normalize(ut + offset, 24);
    }

    private static double normalize(double v, double range) {
        v %= range;
        return v < 0 ? v + range : v;
    }

    private static double sin(double deg) {
        return Math.sin(Math.toRadians(deg));
    }

    private static double cos(double deg) {
        return Math.cos(Math.toRadians(deg));
    }

    private static double tan(double deg) {
        return Math.tan(Math.toRadians(deg));
    }

    public int getSunriseHour() {
        return mSunriseHour;
    }

    public int getSunriseMin() {
        return mSunriseMin;
    }

    public int getSunsetHour() {
        return mSunsetHour;
    }

    public int getSunsetMin() {
        return mSunsetMin;
    }
}
