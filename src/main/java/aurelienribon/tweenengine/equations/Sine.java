/*
 * These easing curves are taken from a quarter wave (IN, OUT) or a half wave (INOUT) of cosine or
 * sine.
 */
package aurelienribon.tweenengine.equations;

import aurelienribon.tweenengine.TweenEquation;

public abstract class Sine extends TweenEquation {

    public static final Sine IN = new Sine() {
        @Override
        public float compute(float t) {
            // 1 − cos(tπ/2) has slope 0 at t = 0, so it starts gently.
            return (float) -Math.cos(t * (Math.PI / 2)) + 1;
        }

        @Override
        public String toString() {
            return "Sine.IN";
        }
    };

    public static final Sine OUT = new Sine() {
        @Override
        public float compute(float t) {
            return (float) Math.sin(t * (Math.PI / 2));
        }

        @Override
        public String toString() {
            return "Sine.OUT";
        }
    };

    public static final Sine INOUT = new Sine() {
        @Override
        public float compute(float t) {
            // (1 − cos πt) / 2; example: t = 0.5 gives cos(π/2) = 0, so the result is 0.5.
            return -0.5f * ((float) Math.cos(Math.PI * t) - 1);
        }

        @Override
        public String toString() {
            return "Sine.INOUT";
        }
    };
}
