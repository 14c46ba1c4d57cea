/*
 * Points the updater at a local server through the release URL preference, then presses the
 * settings screen's upgrade row four times against different answers. A newer tag brings a
 * progress dialog, then an offer whose positive button queues a DownloadManager request for the
 * asset URL. The installed version, once the download id is cleared, gives the no-update toast and
 * stores has_new_version as false. A 500 answer and a stopped server each give the failure toast.
 * All steps share one activity and one preference file, so each depends on the state the one
 * before left.
 */
package com.mitara.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import com.draberen.updater.R;
import com.draberen.updater.UpdateSharedPreference;
import com.mitara.home.settings.view.SettingMainActivity;
import com.mitara.launcher.data.Utils;

import host.LauncherHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * Builds a release JSON body with a tag, notes and one asset carrying its download URL and
     * size; release("v99.0.0", url) yields tag_name v99.0.0 and browser_download_url url.
     */
    private static String release(String tag, String apkUrl) {
        return "{\"tag_name\":\"" + tag + "\",\"body\":\"notes\",\"assets\":[{\"name\":\"home.apk\","
                + "\"browser_download_url\":\"" + apkUrl + "\",\"size\":10}]}";
    }

    /** The settings screen's check: a newer release is offered and downloaded, the same one and no answer are told. */
    @Test
    public void checkFromSettingsOffersNewerReleaseOrSaysWhyNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = new StandInServer();
        SharedPreferences settings = app.getSharedPreferences(Utils.SETTINGS_PREFS, Context.MODE_PRIVATE);
        // The release URL is stored before the activity starts so every check asks this server.
        settings.edit().putString(Utils.KEY_UPDATE_RELEASE_URL, server.url("/releases/latest")).commit();
        server.serve("/releases/latest", 200, release("v99.0.0", server.url("/home.apk")));
        SettingMainActivity settingsScreen = Robolectric.buildActivity(SettingMainActivity.class).setup().get();

        settingsScreen.findViewById(com.mitara.home.R.id.more_check_upgradation).performClick();
        // The check's progress dialog shows until the answer comes, then the offer.
        LauncherHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000);
        // The first shown dialog must be the progress one, already dismissed by the time the offer
        // appears.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getTitle().toString().contains("99.0.0"));
        // Finding a newer release sets has_new_version to true in the same preference file.
        assertTrue(settings.getBoolean("has_new_version", false));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the offer stores a download id, which is the key for fetching the queued
        // request from the DownloadManager shadow.
        long id = UpdateSharedPreference.getInstance(app).getDownloadId();
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE))
                .getRequest(id);
        assertEquals(server.url("/home.apk"), shadowOf(request).getUri().toString());

        // Once that download is gone, the same version as installed is no update.
        UpdateSharedPreference.getInstance(app).setDownloadId(-1);
        server.serve("/releases/latest", 200, release("v1.5.4.5", server.url("/home.apk")));
        settingsScreen.findViewById(com.mitara.home.R.id.more_check_upgradation).performClick();
        LauncherHost.runUntil(() -> app.getString(R.string.no_updated_version).equals(ShadowToast.getTextOfLatestToast()),
                10000);
        // The default of true in this read means the assertion only passes when false was actually
        // stored.
        assertFalse(settings.getBoolean("has_new_version", true));

        // A server error and no server at all both end in the failure toast.
        server.serve("/releases/latest", 500, "down");
        settingsScreen.findViewById(com.mitara.home.R.id.more_check_upgradation).performClick();
        LauncherHost.runUntil(() -> app.getString(R.string.check_update_fail).equals(ShadowToast.getTextOfLatestToast()),
                10000);
        // The failure text is already the latest toast, so without this reset the next wait would
        // pass at once.
        ShadowToast.reset();
        // With the server stopped the request cannot connect, which must end in the same failure
        // toast.
        server.stop();
        settingsScreen.findViewById(com.mitara.home.R.id.more_check_upgradation).performClick();
        LauncherHost.runUntil(() -> app.getString(R.string.check_update_fail).equals(ShadowToast.getTextOfLatestToast()),
                10000);
    }
}
