package com.mitara.launcher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.mitara.home.Launcher;
import com.mitara.launcher.StatusManager;
import host.Finger;
import host.LauncherHost;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LockPagePasswordTest {

    /**
     * Locking a page asks the vendor's password screen (TitleView.inputPassword: startActivityForResult to
     * com.android.settings/.ChooseLockPasswordFake, request 20; the first commit has no lock icon that calls it, so the test
     * calls it and marks the page waiting as that icon would); its OK (Launcher.onActivityResult 20) locks the page in
     * launcher.db; a verification for a look only (22) opens the locked page floating; then a verification's OK (21,
     * after TitleView.verifyPassword in the overview's edit mode) unlocks it.
     */
    @Test
    public void thePasswordScreensResultsLockAndUnlockAPage() throws Exception {
        LauncherHost.installApp("com.example.mail", "com.example.mail.MailActivity", "Mail", false);
        ActivityController<Launcher> controller = LauncherHost.start();
        Launcher launcher = controller.get();
        HomeSteps.toMultiPageMode();
        Page page = MainView.getInstance().getPageView().getAllPages().get(0);
        String status = "SELECT status FROM table_pageinfos WHERE pageIndex = " + page.pageIndex;

        Method inputPassword = TitleView.class.getDeclaredMethod("inputPassword");
        inputPassword.setAccessible(true);
        inputPassword.invoke(page.getTitleView());
        ShadowActivity.IntentForResult asked = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals("com.android.settings/com.android.settings.ChooseLockPasswordFake",
                asked.intent.getComponent().flattenToString());
        assertEquals(Launcher.REQUEST_CODE_LOCK_PASSWORD, asked.requestCode);
        assertTrue(asked.intent.getBooleanExtra("launcher_applications_lock", false));
        MainView.getInstance().getPageView().setWaitingToLockPage(page);
        shadowOf(launcher).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        HomeSteps.until(() -> "2\n".equals(HomeSteps.rows(status)), 3000);
        assertTrue(page.isPageLock());

        // outside the edit mode a locked page asks only to verify (request 22, TitleView.justVerifyPassword, empty in the
        // first commit, so the test marks the page as it would); the OK opens the page floating, and a tap closes it
        MainView.getInstance().getPageView().setConfirmPasswordPage(page);
        launcher.onActivityResult(Launcher.REQUEST_CODE_JUST_VERIFY_PASSWORD, Activity.RESULT_OK, new Intent());
        HomeSteps.until(() -> MainView.getInstance().getFloatPageNode() != null, 3000);
        assertTrue(MainView.getInstance().isVerifyPassword());
        HomeSteps.until(() -> StatusManager.getInstance().getLauncherStatus(32), 3000);
        new Finger().tap(new float[] {540, 1400});
        HomeSteps.until(() -> MainView.getInstance().getFloatPageNode() == null, 3000);

        HomeSteps.tapSettingButton(true);
        page.getTitleView().verifyPassword();
        launcher.onActivityResult(Launcher.REQUEST_CODE_VERIFY_PASSWORD, Activity.RESULT_OK, new Intent());
        HomeSteps.until(() -> "0\n".equals(HomeSteps.rows(status)), 5000);
        assertEquals(Page.VISIBLE, page.getPageStatus());

        LauncherHost.stop(controller);
    }
}
