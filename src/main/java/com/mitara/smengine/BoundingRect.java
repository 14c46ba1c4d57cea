/*
 * Holds an axis-aligned 2D rectangle as min and max corner vectors and implements the
 * BoundingVolume contract for it: point containment, overlap tests, and mapping through a Matrix4f
 * or Transform into another rectangle. Three-dimensional inputs are flattened by ignoring z, and
 * sizes report zero depth. Each two-argument transform borrows scratch vectors from TempVars,
 * transforms the corners, takes the componentwise minimum and maximum, and writes them into a
 * result rectangle. The one-argument forms allocate that result. Setters copy coordinates, so the
 * rectangle never aliases caller vectors, though the getters expose its own.
 */
package com.mitara.smengine;

import com.mitara.smengine.math.Matrix4f;
import com.mitara.smengine.math.Transform;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.util.GeomUtil;
import com.mitara.smengine.util.TempVars;

public class BoundingRect extends BoundingVolume {
    private static final String TAG = "BoundingRect";

    /**
     * Corners are stored without any ordering check; every test assumes min is at or below max on
     * each axis, and if it is not, no point is ever inside.
     */
    private Vector2f mMinPoint = new Vector2f();
    private Vector2f mMaxPoint = new Vector2f();

    public BoundingRect(){
    }

    public BoundingRect(float minx, float miny, float maxx, float maxy){
        setBoundingRect(minx, miny, maxx, maxy);
    }

    public BoundingRect(Vector2f minPoint, Vector2f maxPoint){
        setBoundingRect(minPoint, maxPoint);
    }

    public String toString(){
        return "mMinPoint = " + mMinPoint.toString() + " , mMaxPoint = " + mMaxPoint.toString();
    }

    /**
     * Returns the live corner, so changing it reshapes this rectangle.
     */
    public Vector2f getMaxPoint(){
        return mMaxPoint;
    }

    public Vector2f getMinPoint(){
        return mMinPoint;
    }

    /**
     * Width and height come from the corner difference; depth is zero because the rectangle is
     * flat.
     */
    public void getSize(Vector3f v){
        v.x = mMaxPoint.x - mMinPoint.x;
        v.y = mMaxPoint.y - mMinPoint.y;
        v.z = 0.0f;
    }

    /**
     * Coordinates are copied field by field, so later changes to the argument vectors leave this
     * rectangle alone.
     */
    public void setBoundingRect(Vector2f minPoint, Vector2f maxPoint){
        mMinPoint.x = minPoint.x;
        mMinPoint.y = minPoint.y;
        mMaxPoint.x = maxPoint.x;
        mMaxPoint.y = maxPoint.y;
    }

    public void setBoundingRect(float minx, float miny, float maxx, float maxy){
        mMinPoint.x = minx;
        mMinPoint.y = miny;
        mMaxPoint.x = maxx;
        mMaxPoint.y = maxy;
    }

    public boolean isPointInRect(Vector2f point){
        return isPointInRect(point.x, point.y);
    }

    /**
     * Bounds are inclusive: with corners (0,0) and (2,2), the point (2,1) is inside.
     */
    public boolean isPointInRect(float x, float y){
        if(x >= mMinPoint.x && y >= mMinPoint.y && x <= mMaxPoint.x && y <= mMaxPoint.y) {
            return true;
        }
        return false;
    }

    // return true if intersect
    public boolean isRectIntersect(BoundingRect rect){
        // Two rectangles overlap unless one lies wholly past the other on some axis; the strict
        // comparisons make shared edges count, so (0,0)-(2,2) and (2,1)-(3,3) intersect because 2
        // > 2 is false.
        boolean separatedX1 = mMinPoint.x > rect.mMaxPoint.x;
        boolean separatedX2 = rect.mMinPoint.x > mMaxPoint.x;
        boolean separatedY1 = mMinPoint.y > rect.mMaxPoint.y;
        boolean separatedY2 = rect.mMinPoint.y > mMaxPoint.y;
        boolean separated = separatedX1 || separatedX2 || separatedY1 || separatedY2;

        return !separated;
    }

    /**
     * Only rectangle-to-rectangle overlap is supported; any other volume type raises a
     * RuntimeException.
     */
    public boolean isIntersect(BoundingVolume bv){
        if (bv instanceof BoundingRect) {
            BoundingRect rect = (BoundingRect) bv;
            return isRectIntersect(rect);
        }
        throw new RuntimeException("unknown bounding volume intersect");
    }

    /**
     * Allocates a new result rather than changing this rectangle.
     */
    public BoundingVolume transform(Matrix4f tm){
        BoundingRect br = new BoundingRect();
        transform(tm, br);
        return br;
    }

    /**
     * Writes into result, which must be a BoundingRect since it is cast below; each branch borrows
     * TempVars scratch vectors first and releases them after the result is set.
     */
    public void transform(Matrix4f tm, BoundingVolume result){
        // With rotation any corner can become extreme, so all four are transformed: a 90-degree
        // turn about the origin, (x,y)->(-y,x), maps (0,0),(2,0),(2,1),(0,1) to points spanning
        // (-1,0)-(0,2).
        if(GeomUtil.isMatrixHasRotate(tm)){
            TempVars tmpVar = TempVars.get();
            Vector3f p1 = (tmpVar).vect1;
            Vector3f p2 = (tmpVar).vect2;
            Vector3f p3 = (tmpVar).vect3;
            Vector3f p4 = (tmpVar).vect4;
            p1.set(mMinPoint.x, mMinPoint.y, 0.0f);
            p2.set(mMaxPoint.x, mMinPoint.y, 0.0f);
            p3.set(mMaxPoint.x, mMaxPoint.y, 0.0f);
            p4.set(mMinPoint.x, mMaxPoint.y, 0.0f);
            p1 = tm.mult(p1);
            p2 = tm.mult(p2);
            p3 = tm.mult(p3);
            p4 = tm.mult(p4);
            // Start from the first transformed corner and widen by the remaining three.
            float minx = p1.x;
            float miny = p1.y;
            float maxx = p1.x;
            float maxy = p1.y;
            for (Vector3f p : new Vector3f[] { p2, p3, p4 }) {
                if (p.x < minx) {
                    minx = p.x;
                }
                if (p.y < miny) {
                    miny = p.y;
                }
                if (p.x > maxx) {
                    maxx = p.x;
                }
                if (p.y > maxy) {
                    maxy = p.y;
                }
            }
            BoundingRect br = (BoundingRect) result;
            br.setBoundingRect(minx, miny, maxx, maxy);
            ((TempVars)tmpVar).release();
        } else {
            // Without rotation two opposite corners suffice, but they are re-sorted because a
            // negative scale swaps them: scaling x by -1 sends 0 and 2 to 0 and -2, giving minx
            // -2.
            TempVars tmpVar = TempVars.get();
            Vector3f minPoint = (tmpVar).vect1;
            minPoint.x = mMinPoint.x;
            minPoint.y = mMinPoint.y;
            minPoint.z = 0.0f;
            Vector3f maxPoint = (tmpVar).vect2;
            maxPoint.x = mMaxPoint.x;
            maxPoint.y = mMaxPoint.y;
            maxPoint.z = 0.0f;
            Vector3f p1 = (tmpVar).vect3;
            Vector3f p2 = (tmpVar).vect4;
            tm.mult(minPoint, p1);
            tm.mult(maxPoint, p2);
            float minx = p1.x;
            float miny = p1.y;
            float maxx = p1.x;
            float maxy = p1.y;
            if (p2.x < minx) {
                minx = p2.x;
            }
            if (p2.y < miny) {
                miny = p2.y;
            }
            if (p2.x > maxx) {
                maxx = p2.x;
            }
            if (p2.y > maxy) {
                maxy = p2.y;
            }
            BoundingRect br = (BoundingRect) result;
            br.setBoundingRect(minx, miny, maxx, maxy);
            ((TempVars)tmpVar).release();
        }
    }

    /**
     * Same corner strategy as the matrix overload, with Transform.hasRotation choosing between
     * four corners and two; the transformed points go to scratch vectors separate from the inputs.
     */
    public void transform(Transform transform, BoundingVolume result){
        if(transform.hasRotation()) {
            TempVars tmpVar = TempVars.get();
            Vector3f p1 = (tmpVar).vect1;
            Vector3f p2 = (tmpVar).vect2;
            Vector3f p3 = (tmpVar).vect3;
            Vector3f p4 = (tmpVar).vect4;
            p1.set(mMinPoint.x, mMinPoint.y, 0.0f);
            p2.set(mMaxPoint.x, mMinPoint.y, 0.0f);
            p3.set(mMaxPoint.x, mMaxPoint.y, 0.0f);
            p4.set(mMinPoint.x, mMaxPoint.y, 0.0f);
            Vector3f outp1 = (tmpVar).vect5;
            Vector3f outp2 = (tmpVar).vect6;
            Vector3f outp3 = (tmpVar).vect7;
            Vector3f outp4 = (tmpVar).vect8;
            outp1 = transform.transformVector(p1, outp1);
            outp2 = transform.transformVector(p2, outp2);
            outp3 = transform.transformVector(p3, outp3);
            outp4 = transform.transformVector(p4, outp4);
            float minx = outp1.x;
            float miny = outp1.y;
            float maxx = outp1.x;
            float maxy = outp1.y;
            for (Vector3f p : new Vector3f[]{outp2, outp3, outp4}) {
                if (p.x < minx) {
                    minx = p.x;
                }
                if (p.y < miny) {
                    miny = p.y;
                }
                if (p.x > maxx) {
                    maxx = p.x;
                }
                if (p.y > maxy) {
                    maxy = p.y;
                }
            }
            BoundingRect br = (BoundingRect) result;
            br.setBoundingRect(minx, miny, maxx, maxy);
            ((TempVars)tmpVar).release();
        }else{
            // Two opposite corners, re-sorted as in the matrix branch.
            TempVars tmpVar = TempVars.get();
            Vector3f minPoint = (tmpVar).vect1;
            minPoint.x = mMinPoint.x;
            minPoint.y = mMinPoint.y;
            minPoint.z = 0.0f;
            Vector3f maxPoint = (tmpVar).vect2;
            maxPoint.x = mMaxPoint.x;
            maxPoint.y = mMaxPoint.y;
            maxPoint.z = 0.0f;
            Vector3f p1 = (tmpVar).vect3;
            Vector3f p2 = (tmpVar).vect4;
            transform.transformVector(minPoint, p1);
            transform.transformVector(maxPoint, p2);
            float minx = p1.x;
            float miny = p1.y;
            float maxx = p1.x;
            float maxy = p1.y;
            if (p2.x < minx) {
                minx = p2.x;
            }
            if (p2.y < miny) {
                miny = p2.y;
            }
            if (p2.x > maxx) {
                maxx = p2.x;
            }
            if (p2.y > maxy) {
                maxy = p2.y;
            }
            BoundingRect br = (BoundingRect) result;
            br.setBoundingRect(minx, miny, maxx, maxy);
            ((TempVars)tmpVar).release();
        }
    }

    /**
     * Allocates a fresh rectangle and fills it through the two-argument overload.
     */
    public BoundingVolume transform(Transform transform){
        BoundingRect br = new BoundingRect();
        transform(transform, br);
        return br;
    }

    /**
     * The z coordinate is ignored; containment is tested in the xy plane only.
     */
    public boolean isPointInBoundingVolume(Vector3f point) {
        return isPointInRect(point.x, point.y);
    }

    public boolean isPointInBoundingVolume(float x, float y, float z) {
        return isPointInRect(x, y);
    }

    /**
     * Compares all four coordinates with exact float equality; any non-rectangle, including null,
     * yields false.
     */
    public boolean equals(BoundingVolume bv){
        boolean result = false;
        if(bv instanceof BoundingRect){
            BoundingRect br = (BoundingRect)bv;
            if(mMinPoint.x == br.mMinPoint.x &&
               mMinPoint.y == br.mMinPoint.y &&
               mMaxPoint.x == br.mMaxPoint.x &&
               mMaxPoint.y == br.mMaxPoint.y){
                   result = true;
            }
        }
        return result;
    }
}
