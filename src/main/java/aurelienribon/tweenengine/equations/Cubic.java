/*
 * These are cubic easing curves: IN is t³, OUT mirrors it as (t − 1)³ + 1, and INOUT runs each at
 * half scale in one half of the range.
 */
package aurelienribon.tweenengine.equations;

import aurelienribon.tweenengine.TweenEquation;

public abstract class Cubic extends TweenEquation {

    public static final Cubic IN = new Cubic() {
        @Override
        public float compute(float t) {
            return t * t * t;
        }

        @Override
        public String toString() {
            return "Cubic.IN";
        }
    };

    public static final Cubic OUT = new Cubic() {
        @Override
        public float compute(float t) {
            return (t -= 1) * t * t + 1;
        }

        @Override
        public String toString() {
            return "Cubic.OUT";
        }
    };

    public static final Cubic INOUT = new Cubic() {
        @Override
        public float compute(float t) {
            if ((t *= 2) < 1) return 0.5f * t * t * t;
            // Example: t = 0.75 becomes 1.5 and then −0.5, giving 0.5 × (−0.125 + 2) = 0.9375.
            return 0.5f * ((t -= 2) * t * t + 2);
        }

        @Override
        public String toString() {
            return "Cubic.INOUT";
        }
    };
}
