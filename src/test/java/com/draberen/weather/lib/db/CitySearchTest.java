/*
 * Under the zh-CN qualifier, searches the city database helper singleton by pinyin initials and by
 * Chinese name. It expects the same single shipped city from both searches, and null for a city
 * that is not shipped.
 */
package com.draberen.weather.lib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draberen.weather.lib.bean.SinaCity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+zh-rCN")
public class CitySearchTest {

    /** In the zh-CN locale the shipped cities are found by their initials and by their Chinese name; an unknown name finds none. */
    @Test
    public void aCityIsFoundByItsInitialsAndItsChineseName() {
        CityDatabaseHelper helper = CityDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // The lower-case initials find the same single row as the full Chinese name does below.
        ArrayList<SinaCity> byInitials = helper.searchCitys("sz");
        assertEquals(1, byInitials.size());
        assertEquals("CHXX0120", byInitials.get(0).cityId);
        assertEquals("深圳", byInitials.get(0).cityChild);
        ArrayList<SinaCity> byName = helper.searchCitys("深圳");
        assertEquals(1, byName.size());
        assertEquals("CHXX0120", byName.get(0).cityId);
        // A miss returns null rather than an empty list, so callers have to check for null.
        assertNull(helper.searchCitys("杭州"));
    }
}
