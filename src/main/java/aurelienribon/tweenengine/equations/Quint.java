/*
 * These are quintic easing curves: IN is t⁵, OUT is (t − 1)⁵ + 1, and INOUT runs each at half
 * scale in one half.
 */
package aurelienribon.tweenengine.equations;

import aurelienribon.tweenengine.TweenEquation;

public abstract class Quint extends TweenEquation {

    public static final Quint IN = new Quint() {
        @Override
        public float compute(float t) {
            return t * t * t * t * t;
        }

        @Override
        public String toString() {
            return "Quint.IN";
        }
    };

    public static final Quint OUT = new Quint() {
        @Override
        public float compute(float t) {
            // The odd power keeps the sign of t − 1, so the curve climbs from 0 to exactly 1 at t
            // = 1.
            return (t -= 1) * t * t * t * t + 1;
        }

        @Override
        public String toString() {
            return "Quint.OUT";
        }
    };

    public static final Quint INOUT = new Quint() {
        @Override
        public float compute(float t) {
            if ((t *= 2) < 1) return 0.5f * t * t * t * t * t;
            // Example: t = 0.75 gives 1.5 and then −0.5; (−0.5)⁵ = −0.03125, so 0.5 × (−0.03125 +
            // 2) ≈ 0.984.
            return 0.5f * ((t -= 2) * t * t * t * t + 2);
        }

        @Override
        public String toString() {
            return "Quint.INOUT";
        }
    };
}
