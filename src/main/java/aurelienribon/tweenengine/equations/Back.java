/*
 * These easing curves go past their ends: IN dips below 0 before rising, OUT goes above 1 before
 * settling, and INOUT does both, one in each half.
 */
package aurelienribon.tweenengine.equations;

import aurelienribon.tweenengine.TweenEquation;

public abstract class Back extends TweenEquation {

    private static final float S = 1.70158f;

    public static final Back IN = new Back() {
        @Override
        public float compute(float t) {
            float s = S;
            // Example: t = 0.5 gives 0.25 × (2.70158 × 0.5 − 1.70158) ≈ −0.088, below the start.
            return t * t * ((s + 1) * t - s);
        }

        @Override
        public String toString() {
            return "Back.IN";
        }
    };

    public static final Back OUT = new Back() {
        @Override
        public float compute(float t) {
            float s = S;
            return (t -= 1) * t * ((s + 1) * t + s) + 1;
        }

        @Override
        public String toString() {
            return "Back.OUT";
        }
    };

    public static final Back INOUT = new Back() {
        @Override
        public float compute(float t) {
            // INOUT uses a larger s, and each half maps a doubled t back onto half of the output
            // range.
            float s = S * 1.525f;
            if ((t *= 2) < 1) return 0.5f * (t * t * ((s + 1) * t - s));
            return 0.5f * ((t -= 2) * t * ((s + 1) * t + s) + 2);
        }

        @Override
        public String toString() {
            return "Back.INOUT";
        }
    };
}
