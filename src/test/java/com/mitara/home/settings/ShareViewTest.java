/*
 * Registers an installed app whose activity accepts ACTION_SEND with image data, opens the share
 * dialog from the settings screen, and checks that only the installed target's button gets a click
 * listener. Clicking it must start that exact component with the share message as EXTRA_TEXT and a
 * non-empty image file as EXTRA_STREAM, and the dialog must close.
 */
package com.mitara.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import com.mitara.home.R;
import com.mitara.home.settings.view.SettingMainActivity;
import host.LauncherHost;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareViewTest {

    @Test
    public void anInstalledTargetSendsTheShareImageAndMessageAndAMissingOneIsOff() throws Exception {
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
        LauncherHost.installApp(twitter.getPackageName(), twitter.getClassName(), "Twitter", false);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        // The intent filter is what makes the app answer an image ACTION_SEND query from the
        // package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(twitter, send);

        SettingMainActivity main = Robolectric.buildActivity(SettingMainActivity.class, FromHome.settingsIntent())
                .setup().get();
        main.findViewById(R.id.setting_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareView && share.isShowing());
        // Listeners are attached after the dialog shows, so the test waits for the installed
        // target's button; the other target's app is never installed and its button must stay
        // without one.
        LauncherHost.runUntil(() -> share.findViewById(R.id.share_twitter).hasOnClickListeners(), 5000);
        assertFalse(share.findViewById(R.id.share_weibo).hasOnClickListeners());

        share.findViewById(R.id.share_twitter).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(twitter, sent.getComponent());
        assertEquals(main.getString(R.string.share_msg), sent.getStringExtra(Intent.EXTRA_TEXT));
        // The stream Uri's path is read as a local file; a length above zero shows the image was
        // written before the send.
        File image = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(image.length() > 0);
        assertFalse(share.isShowing());
    }
}
