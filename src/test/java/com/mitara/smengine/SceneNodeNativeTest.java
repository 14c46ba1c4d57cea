/*
 * Builds small node trees, sets translate, scale, rotation, pivots and local rectangles, and calls
 * updateGeometricState. It then checks the results against values worked out by hand. Every node
 * made by the helper gets a rectangle centred on its origin, and world rectangles are read back as
 * BoundingRect. Constants' window size and World's collision manager are static, so they carry
 * over between tests.
 */
package com.mitara.smengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mitara.launcher.data.Constants;
import com.mitara.smengine.math.Vector3f;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The scene graph's native part (launcher_opt): world transforms and rectangles, touch and
 * collision tests, the page window test and camera culling, through SceneNode and Camera.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneNodeNativeTest {
    /**
     * Tolerance for comparing floats, because results that pass through sin, cos and square roots
     * are not exact.
     */
    private static final float EPS = 1e-3f;

    @Before
    public void loadLibrary() {
        // World's static block loads the library, as in the app.
        World.getInstance();
    }

    /**
     * A node at (x, y) whose local rectangle reaches halfW and halfH on each side of its origin.
     * For example, halfW 5 gives a box 10 wide.
     */
    private static SceneNode node(String name, float x, float y, float halfW, float halfH) {
        SceneNode sn = new SceneNode(name);
        sn.setTranslate(x, y, 0);
        sn.setLocalBoundingVolume(-halfW, -halfH, halfW, halfH);
        return sn;
    }

    private static void assertRect(float minX, float minY, float maxX, float maxY,
            BoundingVolume bv) {
        // World bounding volumes are expected to be BoundingRect, and any other type fails this
        // cast.
        BoundingRect r = (BoundingRect) bv;
        assertEquals(minX, r.getMinPoint().x, EPS);
        assertEquals(minY, r.getMinPoint().y, EPS);
        assertEquals(maxX, r.getMaxPoint().x, EPS);
        assertEquals(maxY, r.getMaxPoint().y, EPS);
    }

    /** Parent at (100, 50), scale 2, turned 90 degrees; child at (10, 0) turned 45 degrees more. */
    private static SceneNode transformedChild() {
        SceneNode parent = new SceneNode("parent");
        parent.setTranslate(100, 50, 0);
        parent.setScale(2, 2, 1);
        parent.setRotation((float) (Math.PI / 2), new Vector3f(0, 0, 1));
        SceneNode child = node("child", 10, 0, 5, 5);
        child.setRotation((float) (Math.PI / 4), new Vector3f(0, 0, 1));
        parent.addChild(child);
        // Updating the parent after addChild computes the child's world state as well. Without
        // this call the child's world values would not be set.
        parent.updateGeometricState();
        return child;
    }

    @Test
    public void childUnderTransformedParentHasWorldTranslateAndReboxedRect() {
        SceneNode child = transformedChild();

        Vector3f t = new Vector3f();
        child.getWorldTranslate(t);
        // (10, 0) scaled by 2 and turned 90 degrees is (0, 20)
        assertEquals(100, t.x, EPS);
        assertEquals(70, t.y, EPS);
        // the 10 x 10 square, doubled and turned 135 degrees, is boxed by all four corners
        float half = 10 * (float) Math.sqrt(2);
        assertRect(100 - half, 70 - half, 100 + half, 70 + half, child.getWorldBoundingVolume());
        Vector3f size = new Vector3f();
        child.getSize(size);
        // getSize reports the width and height of that box, 2 × 14.142 ≈ 28.28, not the side of
        // the doubled square, which is 20.
        assertEquals(2 * half, size.x, EPS);
        assertEquals(2 * half, size.y, EPS);
        // the parent was given no rectangle
        assertNull(child.getParent().getWorldBoundingVolume());
        // the world matrix (RectNode.getWorldPoints) maps local (5, 0) the same way
        Vector3f p = child.getWorldMatrix().mult(new Vector3f(5, 0, 0));
        // Local (5, 0) doubled is (10, 0). Turned 135 degrees it becomes (-7.07, 7.07), which is
        // (-half/2, half/2).
        assertEquals(100 - half / 2, p.x, EPS);
        assertEquals(70 + half / 2, p.y, EPS);
    }

    @Test
    public void touchHitsOnlyInsideTheWorldRect() {
        // These static window sizes are used to move screen points into the centred scene, and
        // they stay set for later tests.
        Constants.window_width = 1080;
        Constants.window_height = 1920;
        SceneNode child = transformedChild();

        // screen (640, 890) is (100, 70) around the screen centre
        assertTrue(child.isTransformedTouchPointInView(640, 890));
        // (110, 80) lies 10 + 10 = 20 from the centre along the axes, so it is outside the turned
        // square but inside its axis-aligned box. This check is therefore against the box.
        assertTrue(child.isPointInBoundingVolume(new Vector3f(110, 80, 0)));
        // Screen x 660 is scene x 120, which is past the box's edge at 114.14.
        assertFalse(child.isTransformedTouchPointInView(660, 890));
        assertFalse(child.isPointInBoundingVolume(new Vector3f(100, 90, 0)));
    }

    @Test
    public void pivotsMoveTheLocalTransformButNotTheLocation() {
        SceneNode sn = node("pivot", 0, 0, 10, 1);
        // doubling about the pivot (10, 0) keeps the pivot in place; the translate pivot shifts
        sn.setScaleRotatePivot(10, 0, 0);
        sn.setTranslatePivot(5, 0, 0);
        sn.setScale(2, 2, 1);
        sn.updateGeometricState();

        assertEquals(0, sn.getLocation().x, EPS);
        assertEquals(2, sn.getScale().x, EPS);
        // The -15 matches 10 - 2 × 10 = -10 from scaling about the pivot, less the translate pivot
        // of 5. The world rectangle is local x -10..10 doubled and moved by -15, which gives
        // -35..5.
        assertEquals(-15, sn.getLocalTransform().getTranslation().x, EPS);
        assertRect(-35, -2, 5, 2, sn.getWorldBoundingVolume());
    }

    @Test
    public void draggedNodeEntersAndLeavesTheCellItOverlaps() {
        final SceneNode[] entered = new SceneNode[1];
        final SceneNode[] exited = new SceneNode[1];
        SceneNode page = node("page", 0, 0, 500, 500);
        // With the page at the origin, the cell spans x 50..150 and y -50..50.
        SceneNode cell = node("cell", 100, 0, 50, 50);
        page.addChild(cell);
        cell.setCollideListener(new SceneNode.CollideListener() {
            public int onCollideEnter(CollisionData cd) {
                entered[0] = cd.getCollidedNode();
                return CollisionData.COLLISION_ENTER_HANDLE_YES;
            }

            public int onCollideExit(CollisionData cd) {
                exited[0] = cd.getCollidedNode();
                return 1;
            }
        });
        // The dragged node is not in the page's tree. At (140, 30) it spans x 90..190 and y
        // -20..80, so it overlaps the cell.
        SceneNode drag = node("drag", 140, 30, 50, 50);
        page.updateGeometricState();
        // Both trees need up-to-date world rectangles before collideWith compares them.
        drag.updateGeometricState();

        assertEquals(0, page.collideWith(drag));
        // The enter listener receives data whose collided node is the cell inside the page, not
        // the dragged node.
        assertSame(cell, entered[0]);
        assertNull(exited[0]);

        // At x 300 the drag spans 250..350, which is clear of the cell's right edge at 150.
        drag.setTranslate(300, 0, 0);
        drag.updateGeometricState();
        assertFalse(cell.isCollidedWith(drag));
        page.collideWith(drag);
        assertSame(cell, exited[0]);
        // After the exit, the collision manager holds no current collision.
        assertNull(World.getInstance().getCollisionManager().getCurrentCollisionData());
    }

    @Test
    public void pagesFarFromTheWindowAreSkipped() {
        SceneNode page = new SceneNode("page");
        page.updateGeometricState();
        // The page has no rectangle. With the same arguments it counts as in the window at x 0 and
        // at x 1080, but not at x 2160.
        assertTrue(page.isInWindow(960, 1080, 0.8f));
        page.setTranslate(1080, 0, 0);
        page.updateGeometricState();
        assertTrue(page.isInWindow(960, 1080, 0.8f));
        page.setTranslate(2 * 1080, 0, 0);
        page.updateGeometricState();
        assertFalse(page.isInWindow(960, 1080, 0.8f));
    }

    @Test
    public void cameraCullsNodesOutsideItsView() {
        // the main camera's set-up: the z = 0 plane spans the screen, one unit per pixel
        Camera cam = new Camera(1080, 1920);
        cam.setFrustumPerspective(90, 1080f / 1920f, 1, 5000);
        cam.setLocation(new Vector3f(0, 0, 960));
        cam.lookAt(new Vector3f(0, 0, 0), Vector3f.UNIT_Y);
        SceneNode shown = node("shown", -500, 900, 50, 50);
        SceneNode aside = node("aside", 1000, 0, 50, 50);
        shown.updateGeometricState();
        aside.updateGeometricState();

        // With the camera at x 0, the view on the plane spans x -540..540 and y -960..960. shown
        // (x -550..-450, y 850..950) overlaps it and aside (x 950..1050) does not. A true result
        // means the node is culled.
        assertFalse(shown.cullWithCameraRect(cam));
        assertTrue(aside.cullWithCameraRect(cam));

        // Moving the camera to x 1000 shifts the view to x 460..1540, so the two results swap.
        cam.setLocation(new Vector3f(1000, 0, 960));
        cam.lookAt(new Vector3f(1000, 0, 0), Vector3f.UNIT_Y);
        assertFalse(aside.cullWithCameraRect(cam));
        assertTrue(shown.cullWithCameraRect(cam));
    }
}
