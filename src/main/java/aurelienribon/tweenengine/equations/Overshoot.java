/*
 * Overshoot easing equation with tension 2; only the INOUT variant exists.
 */
package aurelienribon.tweenengine.equations;

import aurelienribon.tweenengine.TweenEquation;

public abstract class Overshoot extends TweenEquation {
	private static final float mTension = 2;

	public static final Overshoot INOUT = new Overshoot() {
		@Override
		public float compute(float t) {
			// With u = t−1, returns u²(3u+2)+1: t=0 gives 0, t=0.5 gives 1.125, and t=1 gives 1.
			return (t -= 1.0) * t * ((mTension + 1) * t + mTension) + 1;
		}

		@Override
		public String toString() {
			return "Overshoot.INOUT";
		}
	};
}
