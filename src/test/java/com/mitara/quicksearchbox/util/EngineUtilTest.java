/*
 * Checks that an engine chosen with setSearchEngine survives a second initEngineSetting, keeping
 * its id, display text and track type.
 */
package com.mitara.quicksearchbox.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineUtilTest {
    @Test
    public void chosenEngineIsKeptAcrossInit() {
        Context context = RuntimeEnvironment.getApplication();
        EngineUtil.initEngineSetting(context);
        EngineUtil.setSearchEngine(context, 1103);
        // The second init must not reset the choice made after the first.
        EngineUtil.initEngineSetting(context);
        assertEquals(1103, EngineUtil.getCurrentEngine(context));
        assertEquals("Bing", EngineUtil.getCurrentEngineText(context).toString());
        assertEquals(3, EngineUtil.getCurrentEngineTrackType(context));
    }
}
