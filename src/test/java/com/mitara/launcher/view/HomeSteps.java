package com.mitara.launcher.view;

import com.mitara.launcher.StatusManager;
import com.mitara.launcher.data.Constants;
import com.mitara.smengine.BoundingRect;
import com.mitara.smengine.BoundingVolume;
import com.mitara.smengine.SceneNode;
import host.Finger;
import host.HomeRows;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** Steps on the running home screen shared by the edit-mode tests: frames on the device clock, taps, launcher.db rows. */
final class HomeSteps {
    private HomeSteps() {
    }

    /** Runs the launcher's frames on the device clock until the condition holds (animations take device time). */
    static void until(BooleanSupplier condition, long deviceMs) {
        // past the device time, the launcher's worker threads (the database) get real time too
        long realEnd = System.currentTimeMillis() + 20000;
        for (long t = 0; !condition.getAsBoolean(); t += 16) {
            if (t > deviceMs) {
                if (System.currentTimeMillis() > realEnd) {
                    throw new AssertionError("the launcher did not get there in " + deviceMs + " ms of device time");
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            Finger.frames(16);
        }
    }

    /** Menu-less way into the overview: the pinch's end, PageView.switchPageMode, then its animation. */
    static void toMultiPageMode() {
        MainView.getInstance().getPageView().switchPageMode(null);
        until(() -> Constants.sPageMode == Constants.MULTI_PAGE_MODE && StatusManager.getInstance().canSWitchPage(), 5000);
        Finger.frames(500);
    }

    /** A finger tap on the GL view at a scene node (the engine's hit test routes it there). */
    static void tap(SceneNode node) {
        new Finger().tap(Finger.screenPoint(node));
    }

    /** A tap on the dock's setting button, which turns the overview's edit mode on or off. */
    static void tapSettingButton(boolean editMode) {
        SettingButton button = MainView.getInstance().getDockView().getSettingButton();
        tap(button);
        until(() -> MainView.getInstance().isEditMode() == editMode && !button.animationIsRunning(), 5000);
        Finger.frames(500);
    }

    /** The screen point of one of a page title's icons ("mEditIconRect", "mEyeIconRect"), as the title's hit test sees it. */
    static float[] titleIconPoint(TitleView title, String iconField) throws Exception {
        java.lang.reflect.Field field = TitleView.class.getDeclaredField(iconField);
        field.setAccessible(true);
        Method bv = TitleView.class.getDeclaredMethod("getRectIconBV", com.mitara.smengine.RectNode.class);
        bv.setAccessible(true);
        BoundingRect rect = (BoundingRect) (BoundingVolume) bv.invoke(title, field.get(title));
        return new float[] {(rect.getMinPoint().x + rect.getMaxPoint().x) / 2f + Constants.window_width / 2f,
                Constants.window_height / 2f - (rect.getMinPoint().y + rect.getMaxPoint().y) / 2f};
    }

    /** The rows of a query on launcher.db, one line each, columns joined by '|'. */
    static String rows(String sql, String... args) {
        StringBuilder out = new StringBuilder();
        for (String row : HomeRows.query(sql, args)) {
            out.append(row).append('\n');
        }
        return out.toString();
    }
}
