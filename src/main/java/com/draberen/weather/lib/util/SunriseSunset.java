/*
 * All four times are computed once in the constructor; the getters only return the stored fields.
 */
package com.draberen.weather.lib.util;

import org.shredzone.commons.suncalc.SunTimes;

import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Local sunrise and sunset of a day at a place, computed by commons-suncalc. Polar day or night
 * gives hour and minute -1.
 */
public class SunriseSunset {
    private int mSunriseHour = -1;
    private int mSunriseMin = -1;
    private int mSunsetHour = -1;
    private int mSunsetMin = -1;

    public SunriseSunset(double latitude, double longitude, Date date, double timeZoneOffset) {
        // The offset in hours becomes milliseconds for a zone without daylight saving: 8 gives
        // 28800000, 5.5 gives 19800000.
        TimeZone zone = new SimpleTimeZone((int) Math.round(timeZoneOffset * 3600 * 1000), "");
        // The search starts at midnight of the date in that zone and covers one day, so a rise or
        // set outside that window stays null and its fields keep -1.
        SunTimes times = SunTimes.compute().timezone(zone).on(date).midnight()
                .at(latitude, longitude).oneDay().execute();
        Calendar cal = Calendar.getInstance(zone);
        if (times.getRise() != null) {
            cal.setTime(times.getRise());
            // Hour and minute are read in the same zone; seconds are dropped.
            mSunriseHour = cal.get(Calendar.HOUR_OF_DAY);
            mSunriseMin = cal.get(Calendar.MINUTE);
        }
        if (times.getSet() != null) {
            cal.setTime(times.getSet());
            mSunsetHour = cal.get(Calendar.HOUR_OF_DAY);
            mSunsetMin = cal.get(Calendar.MINUTE);
        }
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
