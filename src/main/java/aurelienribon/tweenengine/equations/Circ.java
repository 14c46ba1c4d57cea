/*
 * These easing curves are made of quarter circles: IN rises slowly and then steeply, OUT does the
 * reverse, and INOUT joins half-size copies at t = 0.5.
 */
package aurelienribon.tweenengine.equations;

import aurelienribon.tweenengine.TweenEquation;

public abstract class Circ extends TweenEquation {

    public static final Circ IN = new Circ() {
        @Override
        public float compute(float t) {
            // Needs t within −1..1; outside that range the square root gets a negative number and
            // the result is NaN.
            return (float) -Math.sqrt(1 - t * t) + 1;
        }

        @Override
        public String toString() {
            return "Circ.IN";
        }
    };

    public static final Circ OUT = new Circ() {
        @Override
        public float compute(float t) {
            return (float) Math.sqrt(1 - (t -= 1) * t);
        }

        @Override
        public String toString() {
            return "Circ.OUT";
        }
    };

    public static final Circ INOUT = new Circ() {
        @Override
        public float compute(float t) {
            if ((t *= 2) < 1) return -0.5f * ((float) Math.sqrt(1 - t * t) - 1);
            // Second half: the doubled t of 1..2 is shifted to −1..0 before the root is taken.
            return 0.5f * ((float) Math.sqrt(1 - (t -= 2) * t) + 1);
        }

        @Override
        public String toString() {
            return "Circ.INOUT";
        }
    };
}
