/*
 * Checks Version.parse against the installed version given in the class comment, using both reply
 * shapes it accepts. One is a release object with tag_name, body and assets. The other is a legacy
 * object with version_name, version_code, url and optional force. release() builds assets with a
 * text file before the apk, and the tests compare the parsed name, code, download URL, size and
 * notes.
 */
package com.draberen.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The installed app is v1.5.4.5 (versionCode 2026042005, from the manifest). */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static JSONObject release(String tag) throws Exception {
        // The body uses CRLF breaks, so the notes check can see them turned into LF. The .txt
        // asset comes first, so the parser has to pick the apk by more than position.
        return new JSONObject("{\"tag_name\":\"" + tag + "\",\"body\":\"fixes\\r\\nmore\",\"assets\":["
                + "{\"name\":\"notes.txt\",\"browser_download_url\":\"https://github.com/o/r/notes.txt\",\"size\":1},"
                + "{\"name\":\"launcher.apk\",\"browser_download_url\":"
                + "\"https://github.com/o/r/releases/download/" + tag + "/launcher.apk\",\"size\":4096}]}");
    }

    @Test
    public void newerReleaseNeedsUpdateWithItsApk() throws Exception {
        Version v = Version.parse(context, release("v1.5.5"));
        assertTrue(v.isNeedUpdate());
        assertEquals("1.5.5", v.getName());
        // As asserted, the tag parts 1, 5 and 5 end up as the code 10505.
        assertEquals(10505, v.getCode());
        // The download URL is the apk asset's URL with a proxy host put in front of it.
        assertEquals("https://gh-proxy.org/https://github.com/o/r/releases/download/v1.5.5/launcher.apk",
                v.getUpdateUrl());
        assertEquals(4096, v.getSize());
        assertEquals("fixes\nmore", v.getReleaseNotes());
    }

    @Test
    public void legacyFormatComparesVersionCodes() throws Exception {
        Version newer = Version.parse(context, new JSONObject(
                "{\"version_name\":\"x\",\"version_code\":2026042006,\"url\":\"http://h/a.apk\",\"force\":\"on\"}"));
        assertTrue(newer.isNeedUpdate());
        assertTrue(newer.isForceUpdateOn());
        Version same = Version.parse(context, new JSONObject(
                "{\"version_name\":\"x\",\"version_code\":2026042005,\"url\":\"http://h/a.apk\"}"));
        assertFalse(same.isNeedUpdate());
    }
}
