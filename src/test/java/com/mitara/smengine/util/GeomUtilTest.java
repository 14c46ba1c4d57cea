/*
 * Checks GeomUtil's screen-to-scene point conversions and its rotation test. It also checks the
 * math types behind node transforms: Transform's mapping, inverse and combination with a parent,
 * and Matrix4f's projection and inversion, each against numbers worked out by hand.
 */
package com.mitara.smengine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mitara.smengine.math.Matrix4f;
import com.mitara.smengine.math.Transform;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;

import org.junit.Test;

public class GeomUtilTest {

    @Test
    public void screenPointsBecomeCentredScenePoints() {
        Vector3f p = new Vector3f(7, 7, 7);
        // From the top-left, half the screen (540, 960) is subtracted and y is flipped: (100 -
        // 540, 960 - 40) = (-440, 920). The old z of 7 becomes 0.
        GeomUtil.convertLeftTopPointToMidPointCoordinate(100, 40, 1080, 1920, p);
        assertEquals(new Vector3f(-440, 920, 0), p);
        Vector2f q = new Vector2f();
        // The bottom-right corner maps to (540, -960), and the Vector2f overload converts x and y
        // the same way.
        GeomUtil.convertLeftTopPointToMidPointCoordinate(1080, 1920, 1080, 1920, q);
        assertEquals(540f, q.x, 0f);
        assertEquals(-960f, q.y, 0f);
        // Measured from the bottom-left, y needs no flip: 40 - 960 = -920.
        GeomUtil.convertLeftBottomPointToMidPointCoordinate(100, 40, 1080, 1920, p);
        assertEquals(new Vector3f(-440, -920, 0), p);
    }

    @Test
    public void onlyOffDiagonalTermsCountAsRotation() {
        Matrix4f m = new Matrix4f();
        m.setScale(2, 3, 1);
        m.setTranslation(5, 6, 7);
        // Scale on the diagonal and the translation terms do not count as rotation.
        assertFalse(GeomUtil.isMatrixHasRotate(m));
        Transform t = new Transform();
        t.getRotation().fromAngleAxis((float) Math.PI / 2, new Vector3f(0, 0, 1));
        // Writing a 90-degree turn into the matrix puts non-zero terms off the diagonal, so the
        // check becomes true.
        t.scaleRotateMatrix(m);
        assertTrue(GeomUtil.isMatrixHasRotate(m));
    }

    @Test
    public void inverseTransformMapsWorldPointsBackIntoTheParent() {
        Transform parent = new Transform();
        parent.setTranslation(100, 50, 0);
        parent.setScale(2, 2, 1);
        parent.getRotation().fromAngleAxis((float) Math.PI / 2, new Vector3f(0, 0, 1));
        Vector3f world = parent.transformVector(new Vector3f(10, 0, 0), null);
        // (10,0) scaled to (20,0), turned to (0,20), moved to (100,70)
        assertEquals(100f, world.x, 1e-4f);
        assertEquals(70f, world.y, 1e-4f);
        assertTrue(parent.hasRotation());

        // The inverse undoes the translation, rotation and scale in reverse order, bringing (100,
        // 70) back to (10, 0).
        Vector3f local = parent.inverse().transformVector(world, new Vector3f());
        assertEquals(10f, local.x, 1e-4f);
        assertEquals(0f, local.y, 1e-4f);

        Transform child = new Transform();
        child.setTranslation(10, 0, 0);
        // The child is cloned before combining, so the original child transform is not the one
        // passed on here.
        Transform combined = child.clone().combineWithParent(parent);
        assertEquals(100f, combined.getTranslation().x, 1e-4f);
        assertEquals(70f, combined.getTranslation().y, 1e-4f);
        assertEquals(2f, combined.getScale().x, 0f);
        // Combining with the parent's inverse undoes the parent, returning the translation to (10,
        // 0) and the scale to 1.
        Transform back = combined.combineWithParent(parent.inverse());
        assertEquals(10f, back.getTranslation().x, 1e-4f);
        assertEquals(0f, back.getTranslation().y, 1e-4f);
        assertEquals(1f, back.getScale().x, 1e-6f);
    }

    @Test
    public void invertedMatrixUndoesTheProjection() {
        Matrix4f proj = new Matrix4f();
        proj.fromFrustum(1, 100, -0.5f, 0.5f, 0.5f, -0.5f, false);
        Matrix4f inv = new Matrix4f(proj).invertLocal();
        Vector3f p = new Vector3f(3, -2, -10);
        Vector3f clip = new Vector3f();
        // multProj returns the w term, which for this frustum equals -z, 10 here.
        float w = proj.multProj(p, clip);
        assertEquals(10f, w, 1e-4f);
        Vector3f back = new Vector3f();
        // Dividing by w gives the normalized point. The inverse matrix maps it to a homogeneous
        // point whose own w2 must be divided out to recover (3, -2, -10).
        float w2 = inv.multProj(clip.divideLocal(w), back);
        back.multLocal(1f / w2);
        assertEquals(3f, back.x, 1e-3f);
        assertEquals(-2f, back.y, 1e-3f);
        assertEquals(-10f, back.z, 1e-3f);
    }
}
