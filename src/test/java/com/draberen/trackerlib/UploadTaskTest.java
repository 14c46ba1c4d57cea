/*
 * Checks that the tracking agent keeps events as a JSON array under "events" in its shared
 * preferences while no upload server is set. startedAgent() initialises the singleton, flushes it
 * and waits for the two events written at start, then clears them so the test counts only its own.
 * waitForStored() polls the preferences until the expected count and upload_time appear.
 */
package com.draberen.trackerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        // The file name has to match the one the agent writes to, or every wait below times out.
        return app.getSharedPreferences("com.mitara.realtrack", 0);
    }

    /** Waits until the store holds count events, the first one tried uploadTime times. */
    private JSONArray waitForStored(int count, int uploadTime) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            String s = prefs().getString("events", "");
            // A missing or empty value counts as nothing stored yet, so the loop keeps polling. A
            // count of 0 skips the first-event check, which would otherwise read past the end.
            JSONArray a = s.isEmpty() ? null : new JSONArray(s);
            if (a != null && a.length() == count
                    && (count == 0 || a.getJSONObject(0).getInt("upload_time") == uploadTime)) {
                return a;
            }
            Thread.sleep(20);
        }
        // When the 5 s run out, the message shows what was actually stored.
        throw new AssertionError("stored: " + prefs().getString("events", ""));
    }

    /** The agent as the application started it, with the application's own new-user and launch events put aside. */
    private Agent startedAgent() throws Exception {
        Agent agent = Agent.getInstance();
        agent.init(app);
        agent.flush();
        // Waiting for both start events before the removal keeps the removal from running before
        // they are written.
        waitForStored(2, 0);
        prefs().edit().remove("events").commit();
        return agent;
    }

    @Test
    public void tenthEventStoresTheBatchWhileNoServerIsSet() throws Exception {
        Agent agent = startedAgent();
        for (int i = 0; i < 10; i++) {
            // Only the first event carries data and the other nine pass null. The wait below needs
            // exactly ten stored, with upload_time 0 because there was no server to try.
            agent.onEvent("A260002", i == 0 ? "{\"k\":\"v\"}" : null);
        }
        // An eleventh event, with data that is not JSON, follows the batch. The wait passes once
        // exactly ten are stored.
        agent.onEvent("A260003", "not json");
        JSONArray stored = waitForStored(10, 0);
        assertEquals("A260002", stored.getJSONObject(0).getJSONObject("data").getString("event_id"));
        assertEquals("v", stored.getJSONObject(0).getJSONObject("data").getJSONObject("event_data").getString("k"));
        assertTrue(stored.getJSONObject(0).getBoolean("wifi_only"));
    }
}
