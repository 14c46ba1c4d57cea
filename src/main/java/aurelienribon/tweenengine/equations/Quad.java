/*
 * These are quadratic easing curves; Tween uses INOUT when no other easing is set.
 */
package aurelienribon.tweenengine.equations;

import aurelienribon.tweenengine.TweenEquation;

public abstract class Quad extends TweenEquation {

    public static final Quad IN = new Quad() {
        @Override
        public float compute(float t) {
            return t * t;
        }

        @Override
        public String toString() {
            return "Quad.IN";
        }
    };

    public static final Quad OUT = new Quad() {
        @Override
        public float compute(float t) {
            // This equals 2t − t², which rises quickly and flattens out at t = 1.
            return -t * (t - 2);
        }

        @Override
        public String toString() {
            return "Quad.OUT";
        }
    };

    public static final Quad INOUT = new Quad() {
        @Override
        public float compute(float t) {
            if ((t *= 2) < 1) return 0.5f * t * t;
            // Example: t = 0.75 doubles to 1.5, --t makes 0.5, and −0.5 × (0.5 × −1.5 − 1) gives
            // 0.875.
            return -0.5f * ((--t) * (t - 2) - 1);
        }

        @Override
        public String toString() {
            return "Quad.INOUT";
        }
    };
}
