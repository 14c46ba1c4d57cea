package aurelienribon.tweenengine;

/**
 * Reads and writes the animated values of objects of one class; registered with
 * Tween.registerAccessor. tweenType tells which values.
 */
public interface TweenAccessor<T> {

    /** Writes the current values into returnValues and returns how many there are. */
    int getValues(T target, int tweenType, float[] returnValues);

    void setValues(T target, int tweenType, float[] newValues);
}
