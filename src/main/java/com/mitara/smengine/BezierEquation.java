/*
 * Tween Engine easing that follows a chain of cubic Bezier segments given as point lists. compute
 * picks the first segment whose x range holds the input, finds the curve parameter t for that x
 * with a bisection search in findTByX, and returns the curve's y at that t. Each segment must hold
 * at least four points, used as p1 to p4, and the segments must be set through the constructor or
 * setSegment before compute is called.
 */
package com.mitara.smengine;

import aurelienribon.tweenengine.TweenEquation;

import com.mitara.launcher.LOG;
import com.mitara.smengine.math.FastMath;
import com.mitara.smengine.math.Vector2f;

import java.util.ArrayList;

public class BezierEquation extends TweenEquation {
    private static final LOG log = LOG.getInstance(BezierEquation.class);
    private ArrayList<ArrayList<Vector2f>> mBezierSegments;

    public BezierEquation(){
        super();
    }

    public void setSegment(ArrayList<ArrayList<Vector2f>> seg){
        mBezierSegments = seg;
    }

    public BezierEquation(ArrayList<ArrayList<Vector2f>> segments) {
        mBezierSegments = segments;
    }

    /**
     * Bisection assumes x grows with t on the segment; with x controls 0, 1/3, 2/3, 1 (so x equals
     * t) and x = 0.3, t goes 0.5, 0.25, 0.375 and narrows until x is within 0.001.
     */
    private float findTByX(float x, ArrayList<Vector2f> segment) {
        Vector2f p1 = segment.get(0);
        Vector2f p2 = segment.get(1);
        Vector2f p3 = segment.get(2);
        Vector2f p4 = segment.get(3);

        float low = 0;
        float high = 1.0f;
        float mid = 0.5f;
        float t = mid;
        float a = (1 - t) * (1 - t) * (1 - t);
        float b = 3 * t * (1 - t) * (1 - t);
        float c = 3 * t * t * (1 - t);
        float d = t * t * t;

        float xTarget = a * p1.x + b * p2.x + c * p3.x + d * p4.x;
        float tolerance = 0.001f;
        int maxCount = 1000;
        // Stops on tolerance or after 1000 halvings, returning the last t in either case.
        while (FastMath.abs(xTarget - x) > tolerance && maxCount > 0) {
            if (xTarget > x) {
                high = mid;
            } else {
                low = mid;
            }
            mid = (low + high) / 2.0f;
            t = mid;
            a = (1 - t) * (1 - t) * (1 - t);
            b = 3 * t * (1 - t) * (1 - t);
            c = 3 * t * t * (1 - t);
            d = t * t * t;

            xTarget = a * p1.x + b * p2.x + c * p3.x + d * p4.x;
            maxCount -= 1;
        }

        if (maxCount == 0 && LOG.ENABLE_DEBUG) {
            log.info("can not find most suitable t");
        }

        return t;
    }

    @Override
    public float compute(float x) {
        boolean hasResult = false;
        float y = 0;

        for (ArrayList<Vector2f> segment : mBezierSegments) {
            Vector2f p1 = segment.get(0);
            Vector2f p4 = segment.get(3);

            // A shared endpoint between adjacent segments goes to the earlier segment because of
            // the break below.
            if (x >= p1.x && x <= p4.x) {
                hasResult = true;

                Vector2f p2 = segment.get(1);
                Vector2f p3 = segment.get(2);

                float t = findTByX(x, segment);

                float a = (1 - t) * (1 - t) * (1 - t);
                float b = 3 * t * (1 - t) * (1 - t);
                float c = 3 * t * t * (1 - t);
                float d = t * t * t;

                y = a * p1.y + b * p2.y + c * p3.y + d * p4.y;

                break;
            }
        }

        // An input outside every segment's x range, or an empty segment list, ends here as an
        // exception instead of a default value.
        if (!hasResult) {
            throw new RuntimeException("bezier curve has not result");
        }

        return y;
    }
}
