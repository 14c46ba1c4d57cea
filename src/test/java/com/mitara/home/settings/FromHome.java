package com.mitara.home.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.mitara.home.Launcher;
import com.mitara.launcher.actions.StartActivity;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.MainView;
import org.robolectric.Robolectric;

/** Opens the settings screens the way the started launcher does: its dock's settings cell, then a settings row. */
final class FromHome {
    private FromHome() {
    }

    /** The Intent the launcher starts when its dock's settings cell is tapped. */
    static Intent tapSettingsCell() {
        for (Cell cell : MainView.getInstance().getDockView().getAllCellsOnDock()) {
            if (cell.getItemInfo() != null && "com.mitara.home.settings".equals(cell.getItemInfo().packageName)) {
                new StartActivity(cell).launch();
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(Launcher.getInstance()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no settings cell on the dock");
    }

    /** The same Intent, for screens tested without starting the launcher. */
    static Intent settingsIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.mitara.home", "com.mitara.home.settings.view.SettingMainActivity")
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /** Taps the row with this id on a started screen and starts the screen it asks for. */
    static <T extends Activity> T open(Activity from, int rowId, Class<T> screen) {
        from.findViewById(rowId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(screen.getSimpleName() + " not started: " + intent);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static boolean shown(View view) {
        return view != null && view.isShown();
    }
}
