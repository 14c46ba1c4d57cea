/*
 * These exponential easing curves are built on powers of 2, with the ends pinned to exactly 0 and
 * 1.
 */
package aurelienribon.tweenengine.equations;

import aurelienribon.tweenengine.TweenEquation;

public abstract class Expo extends TweenEquation {

    public static final Expo IN = new Expo() {
        @Override
        public float compute(float t) {
            // The power alone gives 2^−10 ≈ 0.00098 at t = 0, so 0 is returned there to start
            // exactly at 0.
            return (t == 0) ? 0 : (float) Math.pow(2, 10 * (t - 1));
        }

        @Override
        public String toString() {
            return "Expo.IN";
        }
    };

    public static final Expo OUT = new Expo() {
        @Override
        public float compute(float t) {
            return (t == 1) ? 1 : -(float) Math.pow(2, -10 * t) + 1;
        }

        @Override
        public String toString() {
            return "Expo.OUT";
        }
    };

    public static final Expo INOUT = new Expo() {
        @Override
        public float compute(float t) {
            if (t == 0) return 0;
            if (t == 1) return 1;
            if ((t *= 2) < 1) return 0.5f * (float) Math.pow(2, 10 * (t - 1));
            // --t turns the doubled t from 1..2 into 0..1 before the decaying power is applied.
            return 0.5f * (-(float) Math.pow(2, -10 * --t) + 2);
        }

        @Override
        public String toString() {
            return "Expo.INOUT";
        }
    };
}
