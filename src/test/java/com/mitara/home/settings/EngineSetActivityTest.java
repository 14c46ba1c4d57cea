/*
 * Opens the search engine screen from the default engine row of the settings main screen and
 * checks that its four engine rows are visible. It taps Bing and checks that Bing is stored and
 * that its check mark shows while Google's does not. Pausing and resuming the main screen must
 * then show the stored engine's name in its current_engine view.
 */
package com.mitara.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.mitara.home.R;
import com.mitara.home.settings.view.SettingMainActivity;
import com.mitara.quicksearchbox.util.EngineUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EngineSetActivityTest {

    @Test
    public void theTappedEngineIsKeptMarkedAndNamedOnTheMainScreen() {
        ActivityController<SettingMainActivity> main =
                Robolectric.buildActivity(SettingMainActivity.class, FromHome.settingsIntent()).setup();
        EngineSetActivity engines = FromHome.open(main.get(), R.id.setting_defaultsearchengine, EngineSetActivity.class);
        for (int row : new int[] {R.id.engine_baidu, R.id.engine_google, R.id.engine_bing, R.id.engine_sm}) {
            // shown also rejects a missing view, so a layout lacking one of these ids fails the
            // assertion instead of throwing.
            assertTrue(FromHome.shown(engines.findViewById(row)));
        }

        engines.findViewById(R.id.engine_bing).performClick();
        assertEquals(EngineUtil.ENGINE_BING, EngineUtil.getCurrentEngine(engines));
        assertTrue(engines.findViewById(R.id.engine_bing_select).isShown());
        assertFalse(engines.findViewById(R.id.engine_google_select).isShown());

        // The main screen's controller is kept so the screen can be paused and resumed. After the
        // resume, its summary must match the engine stored by the tap.
        main.pause().resume();
        assertEquals(EngineUtil.getCurrentEngineText(engines),
                ((TextView) main.get().findViewById(R.id.current_engine)).getText());
    }
}
