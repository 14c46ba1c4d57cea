package com.mitara.launcher.view;

import host.Finger;
import java.util.function.BooleanSupplier;

/** Runs the launcher's frames on the device clock until a condition holds (animations take device time). */
final class Frames {
    private Frames() {
    }

    static void until(BooleanSupplier condition, long deviceMs) {
        for (long t = 0; !condition.getAsBoolean(); t += 16) {
            if (t > deviceMs) {
                throw new AssertionError("the launcher did not get there in " + deviceMs + " ms of device time");
            }
            Finger.frames(16);
        }
    }
}
