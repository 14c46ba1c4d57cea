/*
 * Builds the shadow of a page that swings through a quarter turn, about a horizontal axis
 * (createDU) or a vertical axis (createRL), and wraps it in a scene node with blending, depth test
 * and face culling turned on. For each sampled angle, getPointsDU or getPointsRL places three
 * cross-section points on each of the page's two edges. getPoint casts each point onto the z = 0
 * plane from a light at (0, offsetY, mainCameraZ). The mesh builder then pads the outline, scales
 * it and pushes it to z = -h or z = -w. The node also keeps a per-draw animation index and
 * position offset, and each offset is scaled by the same depth factor as the mesh.
 */
package com.mitara.launcher.animations;

import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.data.Constants;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.util.TempVars;

public class PageScrollShadowRotatePage extends SceneNode {

    /**
     * One offset per draw slot, stored already multiplied by mScale; an entry stays null until
     * setDrawPositionOffset fills it.
     */
    private Vector3f[] mPosOffsetList;
    /**
     * Animation index per draw slot; entries start at 0 until set.
     */
    private int[] mDrawAnimIndex;
    private int mDrawTimes;
    /**
     * Depth compensation factor chosen by the factory: (mainCameraZ + h) / mainCameraZ for DU, and
     * the same with w for RL.
     */
    private float mScale;
    /**
     * Both arrays are sized to drawTimes, so every index passed to the accessors must lie in
     * 0..drawTimes-1; both factories pass 1, leaving a single slot.
     */
    public PageScrollShadowRotatePage(String name, int drawTimes, float scale) {
        super(name);
        mPosOffsetList = new Vector3f[drawTimes];
        mDrawAnimIndex = new int[drawTimes];
        mDrawTimes = drawTimes;
        mScale = scale;
    }

    public int getDrawTimes() {
        return mDrawTimes;
    }

    public void setDrawAnimIndex(int index, int animIndex) {
        mDrawAnimIndex[index] = animIndex;
    }

    public int getDrawAnimIndex(int index) {
        return mDrawAnimIndex[index];
    }

    public Vector3f getDrawPositionOffset(int index) {
        return mPosOffsetList[index];
    }

    public void setDrawPositionOffset(int index, Vector3f posOffset) {
        // Multiplying by mScale keeps a shift given in z = 0 units in step with the mesh, whose x
        // and y were enlarged by the same factor.
        mPosOffsetList[index] = posOffset.mult(mScale);
    }

    public static PageScrollShadowRotatePage createDU(String name, float w, float h, float localX, float localY, int sampleCount, float offsetY) {
        // The mesh sits at z = -h, so its x and y are enlarged by (cZ + h) / cZ, the factor that
        // cancels perspective shrinkage for a viewpoint at z = cZ; for example cZ = 1000 and h =
        // 200 give 1.2.
        float scale = (Constants.mainCameraZ + h)/Constants.mainCameraZ;
        PageScrollShadowRotatePage pageScrollShadow = new PageScrollShadowRotatePage(name, 1, scale);
        Mesh mesh = createMeshDU(w, h, localX, localY, sampleCount, offsetY);
        pageScrollShadow.setMesh(mesh);
        Material m = MaterialDef.createMaterial("DrawMultiTimesMaterial");
        pageScrollShadow.setMaterial(m);
        pageScrollShadow.setRenderQueue(1);
        pageScrollShadow.getRenderState().setIsEnableDepthTest(true);
        pageScrollShadow.getRenderState().setIsUseVBO(true);
        pageScrollShadow.getRenderState().setIsEnableBlend(true);
        pageScrollShadow.getRenderState().setIsCullFaceEnable(true);
        pageScrollShadow.setLayer(2);
        pageScrollShadow.setImageName(ResourceValue.path("page_scroll_rotate_page.png"));
        return pageScrollShadow;
    }
    
    private static Mesh createMeshDU(float w, float h, float localX, float localY, int sampleCount, float offsetY) {
        float scale = (Constants.mainCameraZ + h)/Constants.mainCameraZ;
        // Multiplying y by scale and then adding (1 - scale) * offsetY scales about y = offsetY,
        // the light's height in getPoint, rather than about 0: with scale 1.2 and offsetY 50, y =
        // 100 maps to 120 - 10 = 110 = 50 + 50 * 1.2.
        float offsetYscale = (1-scale) * offsetY;
        // The left edge moves left and the right edge right by sX, and the lowest and highest
        // points move out by sY, while the middle points keep their y.
        float sX = w * 0.06f;
        float sY = w * 0.08f;
        int rectNum = sampleCount;
        // Each sample gets 6 vertices (18 floats), 6 texture pairs (12 floats) and 4 triangles (12
        // indices), and samples share no vertices.
        float[] points = new float[rectNum * 3 * 3 * 2];
        float[] texPoints = new float[rectNum * 3 * 2 * 2];
        short[] faces = new short[rectNum * 2 * 2 * 3];
        for (int i = 0; i < rectNum ; i++) {
            // With sampleCount 4 the angles are 0, pi/8, pi/4 and 3pi/8, so pi/2 itself is never
            // sampled.
            float angle = (float) (Math.PI*i/(sampleCount * 2));
            Vector3f[] ps = getPointsDU(w, h, angle, localX, localY, offsetY);
            // Vertices m+0..m+2 are the left edge's lowest, middle and highest projected points,
            // and m+3..m+5 are the right edge's.
            int index = i * 18;
            points[index + 0] = (ps[0].x - sX) * scale;
            points[index + 1] = (ps[0].y - sY) * scale + offsetYscale;
            points[index + 2] = -h;
            points[index + 3] = (ps[1].x - sX) * scale;
            points[index + 4] = (ps[1].y) * scale + offsetYscale;
            points[index + 5] = -h;
            points[index + 6] = (ps[2].x - sX) * scale;
            points[index + 7] = (ps[2].y + sY) * scale + offsetYscale;
            points[index + 8] = -h;
            points[index + 9] = (ps[3].x + sX) * scale;
            points[index + 10] = (ps[3].y - sY) * scale + offsetYscale;
            points[index + 11] = -h;
            points[index + 12] = (ps[4].x + sX) * scale;
            points[index + 13] = (ps[4].y) * scale + offsetYscale;
            points[index + 14] = -h;
            points[index + 15] = (ps[5].x + sX) * scale;
            points[index + 16] = (ps[5].y +  sY) * scale + offsetYscale;
            points[index + 17] = -h;
            index = i * 12;
            // v is the middle point's place between the padded ends; since scale is uniform it
            // cancels. Example: ys 0, 30, 100 with sY 10 give (30 + 10) / (100 + 20) = 1/3.
            float v = (ps[1].y - ps[0].y + sY) / (ps[2].y - ps[0].y + 2.0f * sY);
            texPoints[index + 0] = 0.0f;
            texPoints[index + 1] = 0.0f;
            texPoints[index + 2] = 0.0f;
            texPoints[index + 3] = v;
            texPoints[index + 4] = 0.0f;
            texPoints[index + 5] = 1.0f;
            texPoints[index + 6] = 1.0f;
            texPoints[index + 7] = 0.0f;
            texPoints[index + 8] = 1.0f;
            texPoints[index + 9] = v;
            texPoints[index + 10] = 1.0f;
            texPoints[index + 11] = 1.0f;
            index = i* 12;
            // Indices are shorts, so 6 * sampleCount - 1 must stay within 32767, which means
            // sampleCount is at most 5461.
            int m = i*6;
            // The lower band splits into (0,3,4) and (4,1,0), and the upper band into (1,4,5) and
            // (5,2,1); face culling is on, so reordering these flips the winding and can hide
            // triangles.
            faces[index + 0] = (short) (m+0);
            faces[index + 1] = (short) (m+3);
            faces[index + 2] = (short) (m+4);
            faces[index + 3] = (short) (m+4);
            faces[index + 4] = (short) (m+1);
            faces[index + 5] = (short) (m+0);
            faces[index + 6] = (short) (m+1);
            faces[index + 7] = (short) (m+4);
            faces[index + 8] = (short) (m+5);
            faces[index + 9] = (short) (m+5);
            faces[index + 10] = (short) (m+2);
            faces[index + 11] = (short) (m+1);
        }
        Mesh mesh =new Mesh();
        mesh.create(points, texPoints, faces, null, true);
        return mesh;
    }


    private static Vector3f[] getPointsDU(float w, float h, float angle, float localX, float localY, float offsetY) {
        // moveY slides the hinge from h/2 at angle 0 toward -h/2 as the angle nears pi/2. Around
        // the hinge a1 at z = 0, a0 and a2 lie at distance h along the perpendicular y-z
        // directions (-cos, -sin) and (sin, -cos); at angle 0, a0 sits at moveY - h on the plane
        // and a2 sits h behind the hinge.
        float moveY = (float) (h / 2.0f - (2.0f * angle * h) / Math.PI);
        float xa0 = -w / 2.0f + localX;
        float ya0 = (float) (moveY - h * Math.cos(angle)) + localY + offsetY;
        float za0 = (float) (-h * Math.sin(angle));
        float xa1 = -w / 2.0f + localX;
        float ya1 = moveY + localY + offsetY;
        float za1 = 0.0f;
        float xa2 = -w / 2.0f + localX;
        float ya2 = (float) (moveY + h * Math.sin(angle)) + localY + offsetY;
        float za2 = (float) (-h * Math.cos(angle));
        Vector3f[] result = new Vector3f[6];
        Vector3f pa0 = getPoint(new Vector3f(xa0, ya0, za0), offsetY);
        Vector3f pa1 = getPoint(new Vector3f(xa1, ya1, za1), offsetY);
        Vector3f pa2 = getPoint(new Vector3f(xa2, ya2, za2), offsetY);
        // minY and maxY break ties in different orders, so they never return the same object even
        // when y values are equal, and exactly one point is left for the middle slot.
        result[0] = minY(pa0, pa1, pa2);
        result[2] = maxY(pa0, pa1, pa2);
        if (pa0 != result[0] && pa0 != result[2]) {
            result[1] = pa0;
        } else if (pa1 != result[0] && pa1 != result[2]){
            result[1] = pa1;
        } else {
            result[1] = pa2;
        }
        // p is how far the middle point sits between the lowest and highest by y, and x is the
        // chord's x at that height; the left edge's middle point is pulled no further right than
        // that chord.
        float p = (result[1].y - result[0].y) / (result[2].y - result[0].y);
        float x = result[0].x + (result[2].x - result[0].x) * p ;
        if (result[1].x > x) {
            result[1].x = x;
        }
        // The right edge repeats the same three points at x = w / 2 + localX.
        float xb0 = w / 2.0f + localX;
        float yb0 = (float) (moveY - h * Math.cos(angle)) + localY + offsetY;
        float zb0 = (float) (-h * Math.sin(angle));
        float xb1 = w / 2.0f + localX;
        float yb1 = moveY + localY + offsetY;
        float zb1 = 0.0f;
        float xb2 = w / 2.0f + localX;
        float yb2 = (float) (moveY + h * Math.sin(angle)) + localY + offsetY;
        float zb2 = (float) (-h * Math.cos(angle));
        Vector3f pb0 = getPoint(new Vector3f(xb0, yb0, zb0), offsetY);
        Vector3f pb1 = getPoint(new Vector3f(xb1, yb1, zb1), offsetY);
        Vector3f pb2 = getPoint(new Vector3f(xb2, yb2, zb2), offsetY);
        result[3] = minY(pb0, pb1, pb2);
        result[5] = maxY(pb0, pb1, pb2);
        if (pb0 != result[3] && pb0 != result[5]) {
            result[4] = pb0;
        } else if (pb1 != result[3] && pb1 != result[5]){
            result[4] = pb1;
        } else {
            result[4] = pb2;
        }
        // Mirroring the left edge, this middle point is pulled no further left than the chord.
        p = (result[4].y - result[3].y) / (result[5].y - result[3].y);
        x = result[3].x + (result[5].x - result[3].x) * p ;
        if (result[4].x < x) {
            result[4].x = x;
        }
        return result;
    }

    /**
     * Same node setup as createDU; only the scale, which uses w, and the mesh builder differ.
     */
    public static PageScrollShadowRotatePage createRL(String name, float w, float h, float localX, float localY, int sampleCount, float offsetY) {
        float scale = (Constants.mainCameraZ + w)/Constants.mainCameraZ;
        PageScrollShadowRotatePage pageScrollShadow = new PageScrollShadowRotatePage(name, 1, scale);
        Mesh mesh = createMeshRL(w, h, sampleCount, localX, localY, offsetY);
        pageScrollShadow.setMesh(mesh);
        Material m = MaterialDef.createMaterial("DrawMultiTimesMaterial");
        pageScrollShadow.setMaterial(m);
        pageScrollShadow.setRenderQueue(1);
        pageScrollShadow.getRenderState().setIsEnableDepthTest(true);
        pageScrollShadow.getRenderState().setIsUseVBO(true);
        pageScrollShadow.getRenderState().setIsEnableBlend(true);
        pageScrollShadow.getRenderState().setIsCullFaceEnable(true);
        pageScrollShadow.setLayer(2);
        pageScrollShadow.setImageName(ResourceValue.path("page_scroll_rotate_page.png"));
        return pageScrollShadow;
    }

    private static Mesh createMeshRL(float w, float h, int sampleCount, float localX, float localY, float offsetY) {
        float scale = (Constants.mainCameraZ + w)/Constants.mainCameraZ;
        float offsetYscale = (1-scale) * offsetY;
        // Unlike DU, both paddings here are 0.08 * w.
        float sX = w * 0.08f;
        float sY = w * 0.08f;
        int rectNum = sampleCount;
        float[] points = new float[rectNum * 3 * 3 * 2];
        float[] texPoints = new float[rectNum * 3 * 2 * 2];
        short[] faces = new short[rectNum * 2 * 2 * 3];
        for (int i = 0; i < rectNum ; i++) {
            float angle = (float) (Math.PI*i/(sampleCount * 2));
            Vector3f[] ps = getPointsRL(w, h, angle, localX, localY, offsetY);
            // m+0..m+2 are the bottom edge's points ordered by x and m+3..m+5 the top edge's, all
            // at z = -w. Padding moves the bottom down and the top up by sY and pushes the outer
            // points out by sX; the middle x is unpadded.
            int index = i * 18;
            points[index + 0] = (ps[0].x - sX) * scale;
            points[index + 1] = (ps[0].y - sY) * scale + offsetYscale;
            points[index + 2] = -w;
            points[index + 3] = (ps[1].x) * scale;
            points[index + 4] = (ps[1].y - sY) * scale + offsetYscale;
            points[index + 5] = -w;
            points[index + 6] = (ps[2].x + sX) * scale;
            points[index + 7] = (ps[2].y - sY) * scale + offsetYscale;
            points[index + 8] = -w;
            points[index + 9] = (ps[3].x - sX) * scale;
            points[index + 10] = (ps[3].y + sY) * scale + offsetYscale;
            points[index + 11] = -w;
            points[index + 12] = (ps[4].x) * scale;
            points[index + 13] = (ps[4].y + sY) * scale + offsetYscale;
            points[index + 14] = -w;
            points[index + 15] = (ps[5].x + sX) * scale;
            points[index + 16] = (ps[5].y + sY) * scale + offsetYscale;
            points[index + 17] = -w;
            index = i * 12;
            // Here the fold position goes into the first texture coordinate, and the second is 0
            // along the bottom and 1 along the top, which swaps the roles the two coordinates have
            // in the DU mesh.
            float v = (ps[1].x - ps[0].x + sX) / (ps[2].x - ps[0].x + 2.0f * sX);
            texPoints[index + 0] = 0.0f;
            texPoints[index + 1] = 0.0f;
            texPoints[index + 2] = v;
            texPoints[index + 3] = 0.0f;
            texPoints[index + 4] = 1.0f;
            texPoints[index + 5] = 0.0f;
            texPoints[index + 6] = 0.0f;
            texPoints[index + 7] = 1.0f;
            texPoints[index + 8] = v;
            texPoints[index + 9] = 1.0f;
            texPoints[index + 10] = 1.0f;
            texPoints[index + 11] = 1.0f;
            index = i* 12;
            int m = i*6;
            // The left band splits into (0,1,4) and (4,3,0), and the right band into (1,2,5) and
            // (5,4,1), wound to survive face culling.
            faces[index + 0] = (short) (m+0);
            faces[index + 1] = (short) (m+1);
            faces[index + 2] = (short) (m+4);
            faces[index + 3] = (short) (m+4);
            faces[index + 4] = (short) (m+3);
            faces[index + 5] = (short) (m+0);
            faces[index + 6] = (short) (m+1);
            faces[index + 7] = (short) (m+2);
            faces[index + 8] = (short) (m+5);
            faces[index + 9] = (short) (m+5);
            faces[index + 10] = (short) (m+4);
            faces[index + 11] = (short) (m+1);
        }
        Mesh mesh =new Mesh();
        mesh.create(points, texPoints, faces, null, true);
        return mesh;
    }
    private static Vector3f[] getPointsRL(float w, float h, float angle, float localX, float localY, float offsetY) {
        // moveX slides the hinge from -w/2 toward w/2. a0 and a2 lie at distance w from it along
        // the perpendicular x-z directions (-sin, -cos) and (cos, -sin), with y fixed per edge.
        float moveX = (float) (-w / 2.0f + (2.0f * angle * w)/Math.PI);
        float xa0 =(float) (moveX - w * Math.sin(angle)) + localX;
        float ya0 = -h / 2.0f + localY + offsetY;
        float za0 = (float) (-w*Math.cos(angle));
        float xa1 = moveX + localX;
        float ya1 = -h / 2.0f + localY + offsetY;
        float za1 = 0.0f;
        float xa2 = (float) (moveX + w*Math.cos(angle)) + localX;
        float ya2 = -h / 2.0f + localY + offsetY;
        float za2 = (float) (-w*Math.sin(angle));
        Vector3f[] result = new Vector3f[6];
        Vector3f pa0 = getPoint(new Vector3f(xa0, ya0, za0), offsetY);
        Vector3f pa1 = getPoint(new Vector3f(xa1, ya1, za1), offsetY);
        Vector3f pa2 = getPoint(new Vector3f(xa2, ya2, za2), offsetY);
        // Points are ordered by x here, and the chord check that follows clamps y.
        result[0] = minX(pa0, pa1, pa2);
        result[2] = maxX(pa0, pa1, pa2);
        if (pa0 != result[0] && pa0 != result[2]) {
            result[1] = pa0;
        } else if (pa1 != result[0] && pa1 != result[2]){
            result[1] = pa1;
        } else {
            result[1] = pa2;
        }
        
        float p = (result[1].x - result[0].x) / (result[2].x - result[0].x);
        float y = result[0].y + (result[2].y - result[0].y) * p ;
        // The bottom edge's middle point is pulled no higher than the chord, and the top edge's
        // below is pulled no lower.
        if (result[1].y > y) {
            result[1].y = y;
        }
        
        float xb0 = (float) (moveX - w * Math.sin(angle)) + localX;
        float yb0 = h / 2.0f + localY + offsetY;
        float zb0 = (float) (-w*Math.cos(angle));
        float xb1 = moveX + localX;
        float yb1 = h / 2.0f + localY +offsetY;
        float zb1 = 0.0f;
        float xb2 = (float) (moveX + w*Math.cos(angle)) + localX;
        float yb2 = h / 2.0f + localY + offsetY;
        float zb2 = (float) (-w*Math.sin(angle));
        Vector3f pb0 = getPoint(new Vector3f(xb0, yb0, zb0), offsetY);
        Vector3f pb1 = getPoint(new Vector3f(xb1, yb1, zb1), offsetY);
        Vector3f pb2 = getPoint(new Vector3f(xb2, yb2, zb2), offsetY);
        result[3] = minX(pb0, pb1, pb2);
        result[5] = maxX(pb0, pb1, pb2);
        if (pb0 != result[3] && pb0 != result[5]) {
            result[4] = pb0;
        } else if (pb1 != result[3] && pb1 != result[5]){
            result[4] = pb1;
        } else {
            result[4] = pb2;
        }
        p = (result[4].x - result[3].x) / (result[5].x - result[3].x);
        y = result[3].y + (result[5].y - result[3].y) * p ;
        if (result[4].y < y) {
            result[4].y = y;
        }
        return result;
    }

    /**
     * Ties keep the candidate met first in the order v2, v0, v1, while minX scans v0, v1, v2;
     * because of these different orders, minX and maxX never return the same object.
     */
    private static Vector3f maxX (Vector3f v0, Vector3f v1, Vector3f v2) {
        Vector3f result = v2;
        if (v0.x > result.x) {
            result = v0;
        }
        if (v1.x > result.x) {
            result = v1;
        }
        return result;
    }

    private static Vector3f minX (Vector3f v0, Vector3f v1, Vector3f v2) {
        Vector3f result = v0;
        if (v1.x < result.x) {
            result = v1;
        }
        if (v2.x < result.x) {
            result = v2;
        }
        return result;
    }

    /**
     * maxY scans v0, v1, v2 while minY starts from v2, the same trick that keeps the two results
     * distinct objects.
     */
    private static Vector3f maxY (Vector3f v0, Vector3f v1, Vector3f v2) {
        Vector3f result = v0;
        if (v1.y > result.y) {
            result = v1;
        }
        if (v2.y > result.y) {
            result = v2;
        }
        return result;
    }

    private static Vector3f minY (Vector3f v0, Vector3f v1, Vector3f v2) {
        Vector3f result = v2;
        if (v0.y < result.y) {
            result = v0;
        }
        if (v1.y < result.y) {
            result = v1;
        }
        return result;
    }

    // Projects the point onto the z = 0 plane along the ray from the light at the camera.
    private static Vector3f getPoint(Vector3f src, float offsetY) {
        // Solving src.z + t * lightDir.z = 0 gives t = -src.z / lightDir.z, so the result lands at
        // z = 0, and a point already at z = 0 gets t = 0 and stays put. Example: cZ = 1000,
        // offsetY 0, src (100, 0, -100) lands at x = 100 * 1000 / 1100, about 90.9.
        float cZ = Constants.mainCameraZ;
        // light is a borrowed scratch vector, used only before release, and the vector returned is
        // not that borrowed one.
        TempVars tmpVars = TempVars.get();
        Vector3f light = tmpVars.vect1;
        light.set(0, offsetY , cZ);
        Vector3f lightDir = src.subtract(light).normalizeLocal();
        float distanceZ = src.z;
        float distance = - distanceZ / lightDir.z;
        Vector3f result = src.add(lightDir.mult(distance));
        tmpVars.release();
        return result;
    }
}
