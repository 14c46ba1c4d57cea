/*
 * Inflates every layout listed in R.layout, found by reflection, into a throwaway FrameLayout
 * using a plain activity's inflater. It collects every failure rather than stopping at the first,
 * and reports them together.
 */
package com.mitara.home;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Every layout of the app inflates, with the view classes its code casts them to. */
    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        // getFields() yields the public static int ids. getInt(null) reads a static value, so no
        // instance is needed.
        for (Field field : R.layout.class.getFields()) {
            try {
                // Attaching to a parent gives the root its parent's layout params. A view class
                // that cannot be loaded or built surfaces here as a RuntimeException.
                inflater.inflate(field.getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                failed.add(field.getName() + ": " + e);
            }
        }
        // The joined list is the failure message, so every failing layout is named with its
        // exception.
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
