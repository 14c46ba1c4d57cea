/*
 * Checks the SunriseSunset calculator, built from latitude, longitude, a date and a UTC offset in
 * hours. One test compares a midsummer day in a mid-latitude city with published times within a
 * few minutes. The other checks that a point far inside the Arctic circle reports -1.
 */
package com.draberen.weather.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

public class SunriseSunsetTest {
    /**
     * Converts to minutes since midnight so times can be compared with a 3-minute tolerance, e.g.
     * 4:45 gives 4*60+45 = 285.
     */
    private static int minutes(int hour, int min) {
        return hour * 60 + min;
    }

    @Test
    public void beijingAtMidsummer() {
        Calendar day = Calendar.getInstance();
        day.set(2025, Calendar.JUNE, 21, 12, 0);
        SunriseSunset ss = new SunriseSunset(39.9042, 116.4074, day.getTime(), 8);
        // Published times: sunrise 04:45, sunset 19:46 (China Standard Time).
        assertTrue(Math.abs(minutes(ss.getSunriseHour(), ss.getSunriseMin()) - minutes(4, 45)) <= 3);
        assertTrue(Math.abs(minutes(ss.getSunsetHour(), ss.getSunsetMin()) - minutes(19, 46)) <= 3);
    }

    @Test
    public void midnightSunHasNoSunriseOrSunset() {
        Calendar day = Calendar.getInstance();
        day.set(2025, Calendar.JUNE, 21, 12, 0);
        // At 78.22° N the sun stays up around the solstice, so the getters return -1 instead of a
        // time.
        SunriseSunset ss = new SunriseSunset(78.22, 15.65, day.getTime(), 2);
        assertEquals(-1, ss.getSunriseHour());
        assertEquals(-1, ss.getSunsetMin());
    }
}
