/*
 * Drives the feedback screen under Robolectric. start() launches it with extras, and root()
 * reaches its views by child position. The first test stores a local test server's URL, fills the
 * text and contact fields, clicks send and checks the JSON body the server receives. It then waits
 * for the screen to finish. The second test stores no URL and checks the toasts for empty text and
 * for a failed send, with the screen left open.
 */
package com.draberen.feedbackhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * setup() runs create, start and resume, so the views exist before the tests look them up. The
     * back_text extra shows up as the bar's back button text, and package_name reappears in the
     * posted body, as the first test asserts.
     */
    private static FeedbackActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)
                .putExtra("app_name", "Launcher").putExtra("package_name", "com.mitara.home")
                .putExtra("back_text", "Settings");
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    /** root: [bar(back, title), content, contact, send] */
    private static LinearLayout root(FeedbackActivity a) {
        // Child 0 of the content frame is the screen's root layout. Every index the tests use
        // depends on its child order, so reordering those views breaks the lookups.
        return (LinearLayout) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void sendPostsTheTextToTheSetServer() throws Exception {
        StandInServer server = new StandInServer().serve("/feedback", 200, "");
        try {
            // The URL is committed before start(), so it is in the preferences at whatever moment
            // the screen reads it.
            RuntimeEnvironment.getApplication().getSharedPreferences(FeedbackActivity.PREFS, 0).edit()
                    .putString(FeedbackActivity.KEY_URL, server.url("/feedback")).commit();
            FeedbackActivity a = start();
            LinearLayout root = root(a);
            assertEquals("Settings", ((Button) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getText().toString());
            ((EditText) root.getChildAt(1)).setText("icons are blurry");
            ((EditText) root.getChildAt(2)).setText("me@example.com");
            root.getChildAt(3).performClick();
            // The send happens off the test thread, so the test waits for the request with a limit
            // of 5000 ms and parses the body as JSON.
            JSONObject body = new JSONObject(server.nextRequest(5000).body);
            assertEquals("icons are blurry", body.getString("content"));
            assertEquals("me@example.com", body.getString("contact"));
            assertEquals("com.mitara.home", body.getString("package_name"));
            // Polls every 20 ms for up to 5 s and idles the main looper each time, so work posted
            // back to the main thread can run and finish the screen.
            long end = System.currentTimeMillis() + 5000;
            while (!a.isFinishing() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(a.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void nothingIsSentWithoutTextOrServer() {
        FeedbackActivity a = start();
        LinearLayout root = root(a);
        root.getChildAt(3).performClick();
        // Clicking send with the text field empty only shows a toast.
        assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());
        ((EditText) root.getChildAt(1)).setText("hello");
        root.getChildAt(3).performClick();
        // With text but no server URL stored, the send fails with a toast and the screen stays
        // open.
        assertEquals("Feedback could not be sent", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
