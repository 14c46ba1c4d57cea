package com.mitara.launcher;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShortcutLaunchActivityTest {

    @Test
    public void startsTheNamedShortcutAndFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortcutLaunchActivity.class)
                .putExtra(ShortcutLaunchActivity.EXTRA_PACKAGE, "com.example.mail")
                .putExtra(ShortcutLaunchActivity.EXTRA_ID, "compose");
        ActivityController<ShortcutLaunchActivity> controller =
                Robolectric.buildActivity(ShortcutLaunchActivity.class, intent).create();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void finishesWithoutExtras() {
        ShortcutLaunchActivity activity = Robolectric.buildActivity(ShortcutLaunchActivity.class).create().get();
        assertTrue(activity.isFinishing());
    }
}
