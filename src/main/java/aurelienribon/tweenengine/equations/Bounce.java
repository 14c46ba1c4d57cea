/*
 * These are bouncing easing curves. OUT is four parabola arcs that join at value 1, with lows of
 * 0.75, 0.9375 and 0.984375 after the first. IN mirrors OUT in time and value. INOUT plays IN
 * squeezed into the first half and OUT into the second.
 */
package aurelienribon.tweenengine.equations;

import aurelienribon.tweenengine.TweenEquation;

public abstract class Bounce extends TweenEquation {

    public static final Bounce IN = new Bounce() {
        @Override
        public float compute(float t) {
            return 1 - OUT.compute(1 - t);
        }

        @Override
        public String toString() {
            return "Bounce.IN";
        }
    };

    public static final Bounce OUT = new Bounce() {
        @Override
        public float compute(float t) {
            if (t < 1 / 2.75f) return 7.5625f * t * t;
            if (t < 2 / 2.75f) return 7.5625f * (t -= 1.5f / 2.75f) * t + 0.75f;
            if (t < 2.5f / 2.75f) return 7.5625f * (t -= 2.25f / 2.75f) * t + 0.9375f;
            // Last arc: at t = 1 the offset is 0.125 / 2.75, whose square times 7.5625 is
            // 0.015625, adding up to exactly 1.
            return 7.5625f * (t -= 2.625f / 2.75f) * t + 0.984375f;
        }

        @Override
        public String toString() {
            return "Bounce.OUT";
        }
    };

    public static final Bounce INOUT = new Bounce() {
        @Override
        public float compute(float t) {
            if (t < 0.5f) return IN.compute(t * 2) * 0.5f;
            return OUT.compute(t * 2 - 1) * 0.5f + 0.5f;
        }

        @Override
        public String toString() {
            return "Bounce.INOUT";
        }
    };
}
