/*
 * These are quartic easing curves: IN is t⁴, OUT is 1 − (t − 1)⁴, and INOUT uses each at half
 * scale in one half.
 */
package aurelienribon.tweenengine.equations;

import aurelienribon.tweenengine.TweenEquation;

public abstract class Quart extends TweenEquation {

    public static final Quart IN = new Quart() {
        @Override
        public float compute(float t) {
            return t * t * t * t;
        }

        @Override
        public String toString() {
            return "Quart.IN";
        }
    };

    public static final Quart OUT = new Quart() {
        @Override
        public float compute(float t) {
            // The fourth power is never negative, so OUT stays at or below 1.
            return -((t -= 1) * t * t * t - 1);
        }

        @Override
        public String toString() {
            return "Quart.OUT";
        }
    };

    public static final Quart INOUT = new Quart() {
        @Override
        public float compute(float t) {
            if ((t *= 2) < 1) return 0.5f * t * t * t * t;
            // Example: t = 0.75 becomes 1.5 and then −0.5; (−0.5)⁴ = 0.0625, so −0.5 × (0.0625 −
            // 2) gives 0.96875.
            return -0.5f * ((t -= 2) * t * t * t - 2);
        }

        @Override
        public String toString() {
            return "Quart.INOUT";
        }
    };
}
