package aurelienribon.tweenengine;

/**
 * An easing curve: maps the played fraction of an iteration (0..1) to the fraction of the way
 * from the start values to the target values.
 */
public abstract class TweenEquation {

    public abstract float compute(float t);
}
